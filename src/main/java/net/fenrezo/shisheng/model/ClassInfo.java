/*
 * Plain record of one class's grade and name values as four independent strings; nothing derives
 * one from another, so setting gradeClass leaves grade and gradeName as they were.
 */
package net.fenrezo.shisheng.model;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class ClassInfo {
    private String gradeClass;
    private String name;
    private String grade;
    private String gradeName;

    /**
     * Bean name gradeClass, unlike gradeclass in GetMyNotices, so the two types do not share this
     * key.
     */
    public String getGradeClass() {
        return gradeClass;
    }

    public void setGradeClass(String gradeClass) {
        this.gradeClass = gradeClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
