/*
 * Groups the user's coupons into three lists by state (unused, used and expired), all of the
 * nested CouponsInfoBean type, plus unused_count as a separate number. Nothing in the class ties
 * unused_count to the size of the unused list, so a caller showing the count reads the field
 * rather than counting. No setters exist, so every value is the one received.
 */
package com.quavizo.btgame.model.bean.innerbean.coupon;

import java.util.List;

/**
 * The user's coupons split by state.
 */
public class CouponsBean {

    private int unused_count;
    private List<CouponsInfoBean> unused;
    private List<CouponsInfoBean> used;
    private List<CouponsInfoBean> expired;

    public int getUnused_count() {
        return unused_count;
    }

    public List<CouponsInfoBean> getUnused() {
        return unused;
    }

    public List<CouponsInfoBean> getUsed() {
        return used;
    }

    public List<CouponsInfoBean> getExpired() {
        return expired;
    }

    /**
     * One coupon of the user.
     */
    public static class CouponsInfoBean {

        private String coupon_name;
        private String amount;
        /** Condition of use. */
        private String use_cdt;
        /** "0" means the discount game zone rather than one game. */
        private String gameid;
        private String gamename;
        /**
         * Unlike gameid, which is text, this is an int. If it is never assigned it stays 0, the
         * same value as an explicit 0.
         */
        private int game_type;
        /** 0 has no usage text. */
        private int coupon_type;
        /** Usage text. */
        private String rmark;
        /** Expiry time in seconds. */
        private long expiry;

        public String getCoupon_name() {
            return coupon_name;
        }

        public String getAmount() {
            return amount;
        }

        public String getUse_cdt() {
            return use_cdt;
        }

        public String getGameid() {
            return gameid;
        }

        public String getGamename() {
            return gamename;
        }

        public int getGame_type() {
            return game_type;
        }

        public int getCoupon_type() {
            return coupon_type;
        }

        public String getRmark() {
            return rmark;
        }

        public long getExpiry() {
            return expiry;
        }
    }
}
