package com.quavizo.btgame.model.bean.innerbean.coupon;

/**
 * One coupon of the user-management coupon list. Status is set by the list from the tab that was
 * requested.
 */
public class CouponListBean {

    private String coupon_name;
    private String amount;
    /** Condition of use. */
    private String use_cdt;
    /** Validity text. */
    private String expiry;
    /** Where the coupon can be used. */
    private String range;
    /** "0" means not tied to one game. */
    private String gameid;
    private String game_type;
    /** 0 unused, 1 used, 2 expired. */
    private int status;

    public String getCoupon_name() {
        return coupon_name;
    }

    public String getAmount() {
        return amount;
    }

    public String getUse_cdt() {
        return use_cdt;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getRange() {
        return range;
    }

    public String getGameid() {
        return gameid;
    }

    public String getGame_type() {
        return game_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
