/*
 * Holds one entry of eight String fields as a mutable bean; setters store values as given and no
 * field is derived from another.
 */
package net.fenrezo.shisheng.model;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class GetWeiJiaoYu {
    private String id;
    private String title;
    /**
     * introduction and content are separate strings; neither is built from the other.
     */
    private String introduction;
    private String content;
    /**
     * time is plain text with no parsing or format check.
     */
    private String time;
    /**
     * smallurl, bigurl and imageurl are three independent strings; setting one never fills in or
     * checks the others, so each may be null on its own.
     */
    private String smallurl;
    private String bigurl;
    private String imageurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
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

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
