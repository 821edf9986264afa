/*
 * Plain record of one notice as ten strings with no logic; each setter writes only its own field
 * and nothing is parsed or checked.
 */
package net.fenrezo.shisheng.model;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class GetMyNotices {
    private String id;
    private String realname;
    private String content;
    private String time;
    /**
     * As in GetMyMsgs, day and moth are set on their own and are not derived from time.
     */
    private String day;
    private String moth;
    /**
     * Bean names gradeclass and gradeclassname are lower-case, unlike ClassInfo's gradeClass and
     * gradeName, so the two types do not share keys.
     */
    private String gradeclass;
    private String gradeclassname;
    /**
     * supportlist and supportnum are independent strings: supportnum is not counted from
     * supportlist, so both must be set to stay in step.
     */
    private String supportlist;
    private String supportnum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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
