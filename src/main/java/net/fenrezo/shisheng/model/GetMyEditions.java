package net.fenrezo.shisheng.model;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class GetMyEditions {
    private String ecode;
    private String ename;

    public String getEcode() {
        return ecode;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }
}
