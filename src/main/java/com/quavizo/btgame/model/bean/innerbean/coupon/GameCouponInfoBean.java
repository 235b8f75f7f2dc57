/*
 * One coupon a game offers, identified by coupon_id, with text fields for display. status is the
 * only field with a setter, so it can be changed after the bean is built, for example to 10 to
 * show the coupon as received.
 */
package com.quavizo.btgame.model.bean.innerbean.coupon;

/**
 * One coupon offered by a game.
 */
public class GameCouponInfoBean {

    private String coupon_id;
    private String coupon_name;
    private String amount;
    /** Condition of use. */
    private String use_cdt;
    /** Validity text. */
    private String expiry;
    /** 10 means received. */
    private int status;

    public String getCoupon_id() {
        return coupon_id;
    }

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

    public int getStatus() {
        return status;
    }

    /**
     * Overwrites the received value without any check, so any int is accepted.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
