/*
 * Result subtype holding a list of GetMyNotices; the getter is named getMyNoticeses while the
 * setter is setNotices.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.GetMyNotices;

/**
 * 通知列表
 *
 */
public class RE_GetMyNotices extends Result {
    private List<GetMyNotices> notices;

    public List<GetMyNotices> getMyNoticeses() {
        return notices;
    }

    public void setNotices(List<GetMyNotices> notices) {
        this.notices = notices;
    }

}
