package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.Subject;

/**
 * The list stays null until setSubjects is called.
 */
public class RE_Subjects extends Result {
    private List<Subject> subjects;

    public List<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }
}
