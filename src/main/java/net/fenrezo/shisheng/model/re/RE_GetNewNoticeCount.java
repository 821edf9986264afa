package net.fenrezo.shisheng.model.re;

/**
 * New notice count and the server time. Fields stay null until their setters are called, and
 * getters return the stored value unchanged.
 */
public class RE_GetNewNoticeCount extends Result {
    private String time;
    private String count;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
