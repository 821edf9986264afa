/*
 * Result subtype managing a list of UploadFiles, with add and remove helpers and fastjson
 * round-tripping. toJson serializes the whole object and returns an empty string on error;
 * fromJson returns a new instance parsed from text, or an empty one if parsing throws.
 */
package net.fenrezo.shisheng.model.re;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

import net.fenrezo.shisheng.model.UploadFiles;

public class RE_Resources extends Result {
    public static final String TAG = "RE_Resource";
    private List<UploadFiles> files;

    public List<UploadFiles> getFiles() {
        return files;
    }

    public void setFiles(List<UploadFiles> files) {
        this.files = files;
    }

    /**
     * Requires files to be set first: on a fresh instance files is null and this call throws
     * NullPointerException.
     */
    public void addFile(UploadFiles file) {
        this.files.add(file);
    }

    public void removeFile(UploadFiles file) {
        this.files.remove(file);
    }

    public String toJson() {
        String json = "";
        try {
            json = JSONArray.toJSONString(this, SerializerFeature.WriteDateUseDateFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public RE_Resources fromJson(String json) {
        RE_Resources re_r;
        try {
            re_r = JSONArray.parseObject(json, RE_Resources.class);
        } catch (Exception e) {
            re_r = new RE_Resources();
        }
        return re_r;
    }
}
