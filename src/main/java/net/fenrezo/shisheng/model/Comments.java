package net.fenrezo.shisheng.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * One comment on a feed item. antherrealname is the name of the user replied to, null or empty
 * when there is none. Fields stay null until their setters are called.
 */
public class Comments {
    private String id;
    private String userid;
    private String realname;
    private String antherrealname;
    private String content;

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

    public String getAntherrealname() {
        return antherrealname;
    }

    public void setAntherrealname(String antherrealname) {
        this.antherrealname = antherrealname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns an empty string if serialization throws.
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

    /**
     * Reads the text written by toJson. A parse failure gives an empty Comments, not an exception.
     */
    public static Comments fromJson(String json) {
        Comments comments;
        try {
            comments = JSONArray.parseObject(json, Comments.class);
        } catch (Exception e) {
            comments = new Comments();
        }
        return comments;
    }
}
