/*
 * Holds one post with its comment and file lists as a mutable bean, filled through setters and
 * read through getters. Scalar fields are Strings taken as they come, the two lists are held by
 * reference, and RE_GetQuansV2 carries a list of these beans.
 */
package net.fenrezo.shisheng.model;

import java.util.List;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class GetQuansV2 {
    private String id;
    private String userid;
    private String realname;
    private String head;
    private String content;
    private String time;
    private String type;
    private String del;
    private String support;
    private String supportlist;
    /**
     * Both list fields start as null, not empty, so a reader must null-check before iterating.
     */
    private List<Comments> comments;
    private List<Files> files;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDel() {
        return del;
    }

    public void setDel(String del) {
        this.del = del;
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

    public List<Comments> getComments() {
        return comments;
    }

    /**
     * Stores the caller's list itself, not a copy: later changes to that list, or to the one
     * returned by getComments, show through this bean.
     */
    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }

    public List<Files> getFiles() {
        return files;
    }

    /**
     * Same reference handling as setComments: the given list is kept, not copied.
     */
    public void setFiles(List<Files> files) {
        this.files = files;
    }
}
