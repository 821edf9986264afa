/*
 * Result subtype combining three parts of a task response: the GetTaskDetail taskinfo, a list of
 * Attachments and a list of GetTaskDetailUsers. Each field starts null and its setter stores the
 * given reference, so a caller should check for null before using any part that was never set.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.Attachments;
import net.fenrezo.shisheng.model.GetTaskDetail;
import net.fenrezo.shisheng.model.GetTaskDetailUsers;

public class RE_GetTaskDetail extends Result {
    private List<Attachments> attachments;
    private GetTaskDetail taskinfo;
    private List<GetTaskDetailUsers> users;

    public List<Attachments> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }

    public GetTaskDetail getTaskinfo() {
        return taskinfo;
    }

    public void setTaskinfo(GetTaskDetail taskinfo) {
        this.taskinfo = taskinfo;
    }

    public List<GetTaskDetailUsers> getUsers() {
        return users;
    }

    public void setUsers(List<GetTaskDetailUsers> users) {
        this.users = users;
    }
}
