/*
 * Result subtype that adds one SetTask object, read and written through getInfo and setInfo.
 */
package net.fenrezo.shisheng.model.re;

import net.fenrezo.shisheng.model.SetTask;

public class RE_SetTask extends Result {

    public SetTask getInfo() {
        return info;
    }

    public void setInfo(SetTask info) {
        this.info = info;
    }

    private SetTask info;
}
