/*
 * Result subtype wrapping one GetQuansV2 object as info, null until setInfo runs.
 */
package net.fenrezo.shisheng.model.re;

import net.fenrezo.shisheng.model.GetQuansV2;

public class RE_GetQuanDetail extends Result {
    private GetQuansV2 info;

    public GetQuansV2 getInfo() {
        return info;
    }

    public void setInfo(GetQuansV2 info) {
        this.info = info;
    }
}
