/*
 * Plain record of one message as fourteen strings, including sender, recipient and timing values;
 * it has no logic, and each getter and setter pair works on its own field only. Nothing is parsed,
 * so numeric-looking values such as ids stay text.
 */
package net.fenrezo.shisheng.model;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class GetMyMsgs {
    private String id;
    private String userid;
    private String realname;
    private String head;
    private String content;
    private String time;
    /**
     * day and moth are stored as given, not taken from time as FileCache's getters do, so changing
     * time leaves them untouched and nothing keeps the three in agreement.
     */
    private String day;
    private String moth;
    private String tagid;
    private String relationid;
    private String url;
    /**
     * Held as text; no value of it is checked here.
     */
    private String state;
    /**
     * The two recipient fields are spelled differently; under bean naming their property names are
     * recipientname and recipentid exactly, so a mapper keyed on those names must use these
     * spellings.
     */
    private String recipientname;
    private String recipentid;

    public String getId() {
        return id;
    }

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

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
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

    public String getTagid() {
        return tagid;
    }

    public void setTagid(String tagid) {
        this.tagid = tagid;
    }

    public String getRelationid() {
        return relationid;
    }

    public void setRelationid(String relationid) {
        this.relationid = relationid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRecipientname() {
        return recipientname;
    }

    public void setRecipientname(String recipientname) {
        this.recipientname = recipientname;
    }

    public String getRecipentid() {
        return recipentid;
    }

    public void setRecipentid(String recipentid) {
        this.recipentid = recipentid;
    }
}
