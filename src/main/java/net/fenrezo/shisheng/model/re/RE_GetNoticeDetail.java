/*
 * Result subtype wrapping a single GetNoticeDetail object in the field notice, null until set.
 */
package net.fenrezo.shisheng.model.re;

import net.fenrezo.shisheng.model.GetNoticeDetail;

/**
 * 通知详情
 *
 */
public class RE_GetNoticeDetail extends Result {
    private GetNoticeDetail notice;

    public GetNoticeDetail getNotice() {
        return notice;
    }

    public void setNotice(GetNoticeDetail notice) {
        this.notice = notice;
    }
}
