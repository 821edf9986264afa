/*
 * Result subtype carrying a list of GetMyEditionUnits; the list stays null until setUnits assigns
 * one.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.GetMyEditionUnits;

public class RE_GetMyEditionUnits extends Result {

    private List<GetMyEditionUnits> units;

    public List<GetMyEditionUnits> getUnits() {
        return units;
    }

    public void setUnits(List<GetMyEditionUnits> units) {
        this.units = units;
    }
}
