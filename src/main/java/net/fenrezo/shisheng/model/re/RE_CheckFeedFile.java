/*
 * Result subtype that adds one ffid string to the inherited response fields.
 */
package net.fenrezo.shisheng.model.re;

public class RE_CheckFeedFile extends Result {
    private String ffid;

    public String getFfid() {
        return ffid;
    }

    public void setFfid(String ffid) {
        this.ffid = ffid;
    }
}
