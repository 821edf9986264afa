package net.fenrezo.shisheng.model.re;

/**
 * Base of every server answer. state stays null until setState is called; only the exact string
 * "1" counts as success.
 */
public class Result {
    protected String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isSuccess() {
        return "1".equals(state);
    }
}
