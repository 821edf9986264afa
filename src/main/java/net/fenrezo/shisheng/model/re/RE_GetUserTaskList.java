/*
 * Result subtype carrying a list of Usertasks, stored by reference and null until setUsertasks
 * runs.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.Usertasks;

public class RE_GetUserTaskList extends Result {
    private List<Usertasks> usertasks;

    public List<Usertasks> getUsertasks() {
        return usertasks;
    }

    public void setUsertasks(List<Usertasks> usertasks) {
        this.usertasks = usertasks;
    }
}
