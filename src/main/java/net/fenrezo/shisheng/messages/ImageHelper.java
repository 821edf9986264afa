package net.fenrezo.shisheng.messages;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One gallery page: the full image (local path and download url), its thumbnail (smallpath and
 * smallurl), the owner ids and the page position. The bitmaps are not serialized; they are only
 * filled after the helper has been delivered.
 */
public class ImageHelper implements Serializable {
    private String path;
    private String smallpath;
    private String url;
    private String smallurl;
    private String uid;
    private String fid;
    private String type;
    private int postion;
    private transient Bitmap big;
    private transient Bitmap small;

    public ImageHelper() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSmallpath() {
        return smallpath;
    }

    public void setSmallpath(String smallpath) {
        this.smallpath = smallpath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSmallurl() {
        return smallurl;
    }

    public void setSmallurl(String smallurl) {
        this.smallurl = smallurl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public Bitmap getBig() {
        return big;
    }

    public void setBig(Bitmap big) {
        this.big = big;
    }

    public Bitmap getSmall() {
        return small;
    }

    public void setSmall(Bitmap small) {
        this.small = small;
    }
}
