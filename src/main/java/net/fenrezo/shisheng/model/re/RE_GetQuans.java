/*
 * Result subtype carrying a list of GetQuans entries, stored by reference through setQuans.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.GetQuans;

public class RE_GetQuans extends Result {
    private List<GetQuans> quans;

    public List<GetQuans> getQuans() {
        return quans;
    }

    public void setQuans(List<GetQuans> quans) {
        this.quans = quans;
    }
}
