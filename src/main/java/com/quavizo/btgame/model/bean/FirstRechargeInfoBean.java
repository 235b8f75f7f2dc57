package com.quavizo.btgame.model.bean;

/**
 * A first-recharge voucher of the user (我的礼包, 首充): the game it belongs to, the points it gave,
 * how much of it is used and the points-to-money ratio.
 */
public class FirstRechargeInfoBean {

    private String gamename;
    private String gameicon;
    /** Points received in all. */
    private String total_score;
    /** Amount already used. */
    private String used_amount;
    /** Exchange ratio of points to money, as text. */
    private String score_ratio;

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }

    public String getTotal_score() {
        return total_score;
    }

    public String getUsed_amount() {
        return used_amount;
    }

    public String getScore_ratio() {
        return score_ratio;
    }
}
