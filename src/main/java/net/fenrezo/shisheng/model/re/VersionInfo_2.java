/*
 * Version-check result: isUpgrade and isForce are true only when updetail is non-null and its flag
 * equals "1", and isSuccess is true only when state equals "1".
 */
package net.fenrezo.shisheng.model.re;

import net.fenrezo.shisheng.model.Update;

public class VersionInfo_2 extends Result {

    public boolean isUpgrade() {
        if (updetail != null && "1".equals(updetail.getUpgrade()))
            return true;
        return false;
    }

    public boolean isForce() {
        if (updetail != null && "1".equals(updetail.getForce()))
            return true;
        return false;
    }

    public Update getUpdetail() {
        return updetail;
    }

    public void setUpdetail(Update updetail) {
        this.updetail = updetail;
    }

    private Update updetail;

    @Override
    public String getState() {
        return state;
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }

    /**
     * This field backs the overridden getState and setState, so for this type Result's own state
     * handling is bypassed.
     */
    private String state;

    @Override
    public boolean isSuccess() {
        if ("1".equals(state))
            return true;
        return false;
    }
}
