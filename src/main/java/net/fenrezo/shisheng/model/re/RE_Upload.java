/*
 * Result subtype that adds a tfid string and a message string, each stored and returned unchanged
 * by plain accessors.
 */
package net.fenrezo.shisheng.model.re;

public class RE_Upload extends Result {

    public String getTfid() {
        return tfid;
    }

    public void setTfid(String tfid) {
        this.tfid = tfid;
    }

    private String tfid;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private String message;
}
