package net.fenrezo.shisheng.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Local index entry of a downloaded or uploaded file, kept in the file RE_FileCache. type is
 * "teacher" or "student", preview "pic", "video" or "audio", aid and aname the unit. Fields stay
 * null until their setters are called, and getters return the stored value unchanged.
 */
public class FileCache {
    private String path;
    private String uid;
    private String fid;
    private String type;
    private String preview;
    private String name;
    private String time;
    private String url;
    private String aid;
    private String aname;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUid() {
        return uid;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    /**
     * The getters below are read from time ("yyyy-MM-dd HH:mm:ss"); each gives 0 (or "0") while time
     * is null or too short, so toJson works on entries saved without a time.
     */
    public int getYearInt() {
        return part(0, 4);
    }

    public int getMonthInt() {
        return part(5, 7);
    }

    public int getDateInt() {
        return part(8, 10);
    }

    /**
     * The digits of time as one number (yyyyMMddHHmmss), so a later time gives a larger value.
     */
    public long getTimeInt() {
        return time == null ? 0 : Long.parseLong("0" + time.replaceAll("\\D", ""));
    }

    public String getDay() {
        return "" + getDateInt();
    }

    public String getMoth() {
        return "" + getMonthInt();
    }

    private int part(int start, int end) {
        return time == null || time.length() < end ? 0 : Integer.parseInt(time.substring(start, end));
    }

    /**
     * One JSON object, as RE_FileCache.toJson puts it in its list. Returns an empty string if
     * serialization throws.
     */
    public String toJson() {
        String json = "";
        try {
            json = JSONArray.toJSONString(this, SerializerFeature.WriteDateUseDateFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
