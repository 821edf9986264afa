/*
 * Result subtype carrying users as a list of GetStudent entries, null until setUsers assigns one.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.GetStudent;

public class RE_GetStudent extends Result {
    private List<GetStudent> users;

    public List<GetStudent> getUsers() {
        return users;
    }

    public void setUsers(List<GetStudent> users) {
        this.users = users;
    }
}
