/*
 * Plain bean describing one file by its extension, file type, ffid and two URLs, smallurl and
 * bigurl; each field has a getter and setter and starts null.
 */
package net.fenrezo.shisheng.model;

public class Files {
    private String extension;
    private String filetype;
    private String ffid;
    /**
     * Getters return whatever was last set, so an unset URL comes back null.
     */
    private String smallurl;
    private String bigurl;

    public String getFfid() {
        return ffid;
    }

    public String getExtension() {
        return extension;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setFfid(String ffid) {
        this.ffid = ffid;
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
