/*
 * Result subtype holding a list of GetMyMsgs, null until setMsgs assigns it.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.GetMyMsgs;

/**
 * 与我相关
 *
 */
public class RE_GetMyMsgs extends Result {
    private List<GetMyMsgs> msgs;

    public List<GetMyMsgs> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<GetMyMsgs> msgs) {
        this.msgs = msgs;
    }
}
