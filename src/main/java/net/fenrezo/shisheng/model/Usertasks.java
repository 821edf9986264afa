/*
 * Holds one entry of thirteen String fields as a mutable bean that setters fill and getters read
 * back unchanged, with no validation and no derived values. Even filesize is text, so the reader
 * parses it and must handle null or non-numeric input.
 */
package net.fenrezo.shisheng.model;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class Usertasks {
    private String taskfileid;
    private String userid;
    private String username;
    private String head;
    private String gradeclassname;
    private String time;
    /**
     * filesize is kept as given, so its unit and format are whatever the caller supplied; nothing
     * converts it.
     */
    private String filesize;
    /**
     * smallurl and bigurl are set independently; one being present says nothing about the other.
     */
    private String smallurl;
    private String bigurl;
    /**
     * support, supportlist and supportnum are not kept in step by this class; updating one leaves
     * the other two as they were.
     */
    private String support;
    private String supportlist;
    private String supportnum;
    /**
     * comment is a single String, not a list, so it holds at most one value at a time.
     */
    private String comment;

    public String getTaskfileid() {
        return taskfileid;
    }

    public void setTaskfileid(String taskfileid) {
        this.taskfileid = taskfileid;
    }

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

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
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

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getSmallurl() {
        return smallurl;
    }

    public void setSmallurl(String smallurl) {
        this.smallurl = smallurl;
    }

    public String getBigurl() {
        return bigurl;
    }

    public void setBigurl(String bigurl) {
        this.bigurl = bigurl;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
