/*
 * Result subtype that adds supportnum and supportlist strings; AnswerView's Task_ZanOrUn reads
 * both after a state "1" reply to redraw its support texts.
 */
package net.fenrezo.shisheng.model.re;

public class RE_SetSupport extends Result {

    public String getSupportnum() {
        return supportnum;
    }

    public void setSupportnum(String supportnum) {
        this.supportnum = supportnum;
    }

    private String supportnum;

    public String getSupportlist() {
        return supportlist;
    }

    public void setSupportlist(String supportlist) {
        this.supportlist = supportlist;
    }

    private String supportlist;


}
