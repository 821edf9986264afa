/*
 * Result subtype that adds a single tfid string to the inherited response fields.
 */
package net.fenrezo.shisheng.model.re;

public class RE_CheckFile extends Result {

    private String tfid;

    public String getTfid() {
        return tfid;
    }

    public void setTfid(String tfid) {
        this.tfid = tfid;
    }
}
