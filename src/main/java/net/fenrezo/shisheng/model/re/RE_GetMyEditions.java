/*
 * Result subtype carrying a list of GetMyEditions, which stays null until setEditions assigns one.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.GetMyEditions;

public class RE_GetMyEditions extends Result {

    private List<GetMyEditions> editions;

    public List<GetMyEditions> getEditions() {
        return editions;
    }

    public void setEditions(List<GetMyEditions> editions) {
        this.editions = editions;
    }
}
