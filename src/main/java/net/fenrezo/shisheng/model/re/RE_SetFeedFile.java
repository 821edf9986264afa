/*
 * Result subtype that adds an ffid string and a message string, each stored and returned unchanged
 * by plain accessors.
 */
package net.fenrezo.shisheng.model.re;

public class RE_SetFeedFile extends Result{

    public String getFfid() {
        return ffid;
    }

    public void setFfid(String ffid) {
        this.ffid = ffid;
    }

    private String ffid;


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private String message;
}
