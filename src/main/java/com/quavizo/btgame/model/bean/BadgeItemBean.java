package com.quavizo.btgame.model.bean;

/**
 * One row of the badge level table, built from a "level@res@condition" string resource.
 */
public class BadgeItemBean {

    private String badgeLevel;
    /** mipmap name of the badge picture */
    private String badgeLevelRes;
    private String badgeLevelCondition;

    public String getBadgeLevel() {
        return badgeLevel;
    }

    public void setBadgeLevel(String badgeLevel) {
        this.badgeLevel = badgeLevel;
    }

    public String getBadgeLevelRes() {
        return badgeLevelRes;
    }

    public void setBadgeLevelRes(String badgeLevelRes) {
        this.badgeLevelRes = badgeLevelRes;
    }

    public String getBadgeLevelCondition() {
        return badgeLevelCondition;
    }

    public void setBadgeLevelCondition(String badgeLevelCondition) {
        this.badgeLevelCondition = badgeLevelCondition;
    }
}
