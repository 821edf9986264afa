/*
 * Result subtype holding grades in a LinkedHashMap keyed by grade name, which keeps insertion
 * order, plus a classMax value.
 */
package net.fenrezo.shisheng.model.re;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.fenrezo.shisheng.model.Grade;

public class RE_GetClasses extends Result {
    private LinkedHashMap<String, Grade> grades;
    private Integer classMax;

    public RE_GetClasses() {
        super();
        grades = new LinkedHashMap<String, Grade>();
    }

    public HashMap<String, Grade> getGrades() {
        return grades;
    }

    public Integer getClassMax() {
        return classMax;
    }

    /**
     * Adds each grade whose name is not yet a key; a repeated name keeps the first grade seen, and
     * earlier entries are never cleared.
     */
    public void setGrades(List<Grade> grades) {
        for (Grade grade : grades) {
            if (!this.grades.containsKey(grade.getName())) {
                this.grades.put(grade.getName(), grade);
            }
        }
    }

    public void setClassMax(Integer classMax) {
        this.classMax = classMax;
    }
}
