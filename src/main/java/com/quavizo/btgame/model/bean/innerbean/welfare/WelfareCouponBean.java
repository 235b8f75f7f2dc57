package com.quavizo.btgame.model.bean.innerbean.welfare;

import com.quavizo.btgame.model.bean.NewFreeRechargeInfoBean;

import java.util.List;

/**
 * Offers unlocked by the share task.
 */
public class WelfareCouponBean {

    /** 1 when the share task is done. */
    private int share_status;
    /** First-recharge vouchers. */
    private List<NewFreeRechargeInfoBean> shouchong_list;
    private List<NewFreeRechargeInfoBean> coupon_list;

    public int getShare_status() {
        return share_status;
    }

    public List<NewFreeRechargeInfoBean> getShouchong_list() {
        return shouchong_list;
    }

    public List<NewFreeRechargeInfoBean> getCoupon_list() {
        return coupon_list;
    }
}
