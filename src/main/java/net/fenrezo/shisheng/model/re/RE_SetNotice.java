/*
 * Result subtype that adds one SetNotice object, read and written through getInfo and setInfo.
 */
package net.fenrezo.shisheng.model.re;

import net.fenrezo.shisheng.model.SetNotice;

public class RE_SetNotice extends Result {

    public SetNotice getInfo() {
        return info;
    }

    public void setInfo(SetNotice info) {
        this.info = info;
    }

    private SetNotice info;
}
