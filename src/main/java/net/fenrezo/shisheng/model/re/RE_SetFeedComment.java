/*
 * Result subtype carrying a Comments object as info and a data string that starts empty rather
 * than null.
 */
package net.fenrezo.shisheng.model.re;

import net.fenrezo.shisheng.model.Comments;

public class RE_SetFeedComment extends Result {
    private Comments info;
    private String data = "";

    public Comments getInfo() {
        return info;
    }

    public void setInfo(Comments info) {
        this.info = info;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
