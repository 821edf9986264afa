/*
 * Holds one task entry as a plain mutable bean: callers fill it field by field through setters and
 * read it back through getters, with no logic or checks in between. Every field is a String, so
 * any numeric or date value arrives as text and must be parsed by whoever reads it.
 */
package net.fenrezo.shisheng.model;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class GetMyTasks {
    private String id;
    private String userid;
    private String realname;
    private String type;
    private String content;
    private String gradeclassname;
    /**
     * date and time are two separate strings; nothing here joins, parses or checks them against
     * each other.
     */
    private String date;
    private String time;
    private String partakenum;
    private String completion;

    public String getId() {
        return id;
    }

    /**
     * Like every setter here it stores the argument as is, null or empty included, without
     * trimming or checking.
     */
    public void setId(String id) {
        this.id = id;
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

    public String getGradeclassname() {
        return gradeclassname;
    }

    public void setGradeclassname(String gradeclassname) {
        this.gradeclassname = gradeclassname;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPartakenum() {
        return partakenum;
    }

    public void setPartakenum(String partakenum) {
        this.partakenum = partakenum;
    }

    public String getCompletion() {
        return completion;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }
}
