/*
 * Result subtype pairing a time string with a list of Notification entries; both stay null until
 * their setters run, and the list is stored as the reference given.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.Notification;

public class RE_GetNotificationBar extends Result {
    private String time;
    private List<Notification> notification;

    public String getTime() {
        return time;
    }

    public List<Notification> getNotification() {
        return notification;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setNotification(List<Notification> notification) {
        this.notification = notification;
    }
}
