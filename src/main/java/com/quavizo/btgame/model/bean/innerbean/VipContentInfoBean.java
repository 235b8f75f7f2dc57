package com.quavizo.btgame.model.bean.innerbean;

import java.util.List;

/**
 * Content of the VIP reward dialog.
 */
public class VipContentInfoBean {

    /** Id sent when the reward is received. */
    private String mt_id;
    /** Deadline in seconds; 0 means none. */
    private long endtime;
    private String content;
    /** Points given, as a number text. */
    private String intergral;
    private String intergral_explain;
    /** Coins given, as a number text. */
    private String gold;
    private String gold_explain;
    /** Names of the coupons given. */
    private List<String> coupon_names;
    private String coupon_explain;
    /** 1 shows the mystery gift row. */
    private int is_show_tip;
    private String tip_explain;

    public String getMt_id() {
        return mt_id;
    }

    public long getEndtime() {
        return endtime;
    }

    public String getContent() {
        return content;
    }

    public String getIntergral() {
        return intergral;
    }

    public String getIntergral_explain() {
        return intergral_explain;
    }

    public String getGold() {
        return gold;
    }

    public String getGold_explain() {
        return gold_explain;
    }

    public List<String> getCoupon_names() {
        return coupon_names;
    }

    public String getCoupon_explain() {
        return coupon_explain;
    }

    public int getIs_show_tip() {
        return is_show_tip;
    }

    public String getTip_explain() {
        return tip_explain;
    }
}
