/*
 * Plain record of one attachment whose values, the size included, are all kept as strings with no
 * parsing or checks; a caller needing the size as a number must parse it and handle null or bad
 * text itself.
 */
package net.fenrezo.shisheng.model;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class Attachments {
    private String id;
    private String filetype;
    private String extension;
    /**
     * Being a string, sizes compare as text, so "9" sorts after "10".
     */
    private String filesize;
    private String smallurl;
    private String bigurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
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
}
