package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.GetMyTasks;

/**
 * Like RE_GetMyNotices, bean tools read the list as myTaskses but write it as tasks, so the JSON
 * key is tasks. Fields stay null until their setters are called, and getters return the stored
 * value unchanged.
 */
public class RE_GetMyTasks extends Result {
    private String message;
    private String appactivitytext;
    private String appactivityurl;
    private List<GetMyTasks> tasks;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAppactivitytext() {
        return appactivitytext;
    }

    public void setAppactivitytext(String appactivitytext) {
        this.appactivitytext = appactivitytext;
    }

    public String getAppactivityurl() {
        return appactivityurl;
    }

    public void setAppactivityurl(String appactivityurl) {
        this.appactivityurl = appactivityurl;
    }

    public List<GetMyTasks> getMyTaskses() {
        return tasks;
    }

    public void setTasks(List<GetMyTasks> tasks) {
        this.tasks = tasks;
    }
}
