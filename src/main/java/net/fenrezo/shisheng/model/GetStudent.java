/*
 * Holds one student row as a four-field mutable bean whose String values are stored and returned
 * exactly as set, with no checks or derived data.
 */
package net.fenrezo.shisheng.model;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class GetStudent {
    private String userid;
    private String username;
    private String gradeclass;
    /**
     * state is free text; no allowed values are enforced, so null or empty is stored as given.
     */
    private String state;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGradeclass() {
        return gradeclass;
    }

    public void setGradeclass(String gradeclass) {
        this.gradeclass = gradeclass;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
