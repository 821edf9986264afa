/*
 * Result subtype whose only field, list, holds GetWeiJiaoYu entries and starts null.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.GetWeiJiaoYu;

public class RE_GetWeiJiaoYu extends Result {
    private List<GetWeiJiaoYu> list;

    public List<GetWeiJiaoYu> getList() {
        return list;
    }

    public void setList(List<GetWeiJiaoYu> list) {
        this.list = list;
    }
}
