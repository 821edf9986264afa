/*
 * Holds the detail of one notice as a mutable bean with no behavior beyond storing and returning
 * values. All fields are Strings, so identifiers and any value that looks numeric arrive as text
 * for the reader to parse.
 */
package net.fenrezo.shisheng.model;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class GetNoticeDetail {
    private String userid;
    private String realname;
    private String content;
    /**
     * day and moth are kept as two unrelated strings; nothing here combines or validates them.
     */
    private String day;
    private String moth;
    /**
     * gradeclass and gradeclassname are set independently, so a caller that changes one must
     * change the other itself to keep them matching.
     */
    private String gradeclass;
    private String gradeclassname;
    /**
     * support, supportlist and supportnum are three separate values; no setter keeps them in step,
     * so updating one leaves the others as they were.
     */
    private String support;
    private String supportlist;
    private String supportnum;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMoth() {
        return moth;
    }

    public void setMoth(String moth) {
        this.moth = moth;
    }

    public String getGradeclass() {
        return gradeclass;
    }

    public void setGradeclass(String gradeclass) {
        this.gradeclass = gradeclass;
    }

    public String getGradeclassname() {
        return gradeclassname;
    }

    public void setGradeclassname(String gradeclassname) {
        this.gradeclassname = gradeclassname;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public String getSupportlist() {
        return supportlist;
    }

    public void setSupportlist(String supportlist) {
        this.supportlist = supportlist;
    }

    public String getSupportnum() {
        return supportnum;
    }

    public void setSupportnum(String supportnum) {
        this.supportnum = supportnum;
    }
}
