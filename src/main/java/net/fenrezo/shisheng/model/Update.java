/*
 * Holds version-update data as five strings: an explanation text, upgrade and force values, and
 * two URLs, each read and written through plain accessors.
 */
package net.fenrezo.shisheng.model;

/**
 * 版本更新
 *
 */
public class Update {
    private String upexplain;
    private String upgrade;
    /**
     * force and upgrade are stored as strings rather than booleans; no parsing or checking happens
     * in this class.
     */
    private String force;
    private String upgradeurl;
    private String guideurl;

    public String getUpexplain() {
        return upexplain;
    }

    public void setUpexplain(String upexplain) {
        this.upexplain = upexplain;
    }

    public String getUpgrade() {
        return upgrade;
    }

    public String getForce() {
        return force;
    }

    public String getUpgradeurl() {
        return upgradeurl;
    }

    public String getGuideurl() {
        return guideurl;
    }

    public void setUpgrade(String upgrade) {
        this.upgrade = upgrade;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public void setUpgradeurl(String upgradeurl) {
        this.upgradeurl = upgradeurl;
    }

    public void setGuideurl(String guideurl) {
        this.guideurl = guideurl;
    }
}
