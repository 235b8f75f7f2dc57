package com.quavizo.btgame.model.bean;

/**
 * 福利社 row: a first-recharge voucher or a coupon of one game. status 0 can be claimed, 1 was
 * claimed. rechargeType (2 voucher, 3 coupon), strFirstIndex (the group label on a group's first
 * row) and enable are set by the screen, not sent by the server.
 */
public class NewFreeRechargeInfoBean {

    private String gameid;
    private String gamename;
    private String gameicon;
    private String coupon_id;
    private String amount;
    private int status;
    private int rechargeType;
    private String strFirstIndex;
    private boolean enable;

    public String getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public String getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public int getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getStrFirstIndex() {
        return strFirstIndex;
    }

    public void setStrFirstIndex(String strFirstIndex) {
        this.strFirstIndex = strFirstIndex;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
