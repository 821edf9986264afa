/*
 * Result subtype wrapping a list of FileCache entries and converting it to and from JSON. toJson
 * builds the text by hand from each entry's own toJson, while fromJson parses with fastjson and
 * falls back to an empty instance on any error.
 */
package net.fenrezo.shisheng.model.re;

import com.alibaba.fastjson.JSONArray;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.model.FileCache;

public class RE_FileCache extends Result {
    public static final String TAG = "RE_FileCache";
    private List<FileCache> filecaches;


    public RE_FileCache() {
        this.filecaches = new LinkedList<FileCache>();
    }

    public List<FileCache> getFilecaches() {
        return filecaches;
    }

    public void setFilecaches(List<FileCache> filecaches) {
        this.filecaches = filecaches;
    }

    public String toJson() {
        String str = "";
        for (int i = 0; i < filecaches.size(); i++) {
            // The comma goes before every entry but the first: two entries give [a,b] and none
            // gives [].
            if (!str.equals("")) {
                str += ",";
            }
            str += filecaches.get(i).toJson();
        }
        // The state written here is the literal "1", whatever the inherited state field holds.
        String json = "{\"state\":\"1\",\"filecaches\":[" + str + "]}";
        return json;
    }

    /**
     * Builds and returns a new object from the text; the receiver itself is left unchanged.
     */
    public RE_FileCache fromJson(String json) {
        RE_FileCache re;
        try {
            re = JSONArray.parseObject(json, RE_FileCache.class);
        } catch (Exception e) {
            re = new RE_FileCache();
        }
        return re;
    }
}
