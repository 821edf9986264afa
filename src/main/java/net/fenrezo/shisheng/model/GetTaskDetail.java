/*
 * Holds the details of one task as a mutable bean; RE_GetTaskDetailNew carries one as its taskinfo
 * alongside the attachment list. All twelve fields are Strings stored and returned unchanged, so
 * any numeric or time value must be parsed by the reader.
 */
package net.fenrezo.shisheng.model;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class GetTaskDetail {
    private String taskid;
    private String userid;
    private String realname;
    private String type;
    private String content;
    /**
     * gradeclass and gradeclassname are set separately; nothing keeps the name matching the class
     * value.
     */
    private String gradeclass;
    private String gradeclassname;
    private String time;
    /**
     * support, supportlist and supportnum are unrelated strings to this class, so a caller
     * updating one must update the others itself.
     */
    private String support;
    private String supportlist;
    private String supportnum;
    /**
     * state is stored as text with no allowed values checked; unlike Result.state it has no
     * isSuccess test attached.
     */
    private String state;

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
