package net.fenrezo.shisheng.model.re;

/**
 * State "1" signed in, "-1" already signed in today. Fields stay null until their setters are
 * called, and getters return the stored value unchanged.
 */
public class RE_SignUp extends Result {
    private String time;
    private String point;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
