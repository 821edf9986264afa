/*
 * Carries one GetTaskDetail as taskinfo and its attachment list in a server answer; as a Result it
 * inherits state, so isSuccess can be checked before reading either field.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.Attachments;
import net.fenrezo.shisheng.model.GetTaskDetail;

/**
 * Both fields stay null until their setters run.
 */
public class RE_GetTaskDetailNew extends Result {
    private List<Attachments> attachments;
    private GetTaskDetail taskinfo;

    public List<Attachments> getAttachments() {
        return attachments;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }

    public GetTaskDetail getTaskinfo() {
        return taskinfo;
    }

    public void setTaskinfo(GetTaskDetail taskinfo) {
        this.taskinfo = taskinfo;
    }
}
