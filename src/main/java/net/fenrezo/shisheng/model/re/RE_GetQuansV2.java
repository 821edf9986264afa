/*
 * Carries a list of GetQuansV2 posts plus a time and two activity fields in a server answer; being
 * a Result, it lets callers test isSuccess before reading the payload.
 */
package net.fenrezo.shisheng.model.re;

import java.util.List;

import net.fenrezo.shisheng.model.GetQuansV2;

/**
 * Fields stay null until their setters are called, and getters return the stored value unchanged.
 */
public class RE_GetQuansV2 extends Result {
    private String time;
    /**
     * quans starts null and setQuans keeps the caller's list by reference, so an answer without
     * posts may give null rather than an empty list.
     */
    private List<GetQuansV2> quans;
    private String activityImg;
    private String activityUrl;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<GetQuansV2> getQuans() {
        return quans;
    }

    public void setQuans(List<GetQuansV2> quans) {
        this.quans = quans;
    }

    public String getActivityImg() {
        return activityImg;
    }

    public void setActivityImg(String activityImg) {
        this.activityImg = activityImg;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }
}
