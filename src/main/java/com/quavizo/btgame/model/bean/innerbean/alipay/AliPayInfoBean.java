/*
 * Read-only holder of a uid and an Alipay account and name, with no setters; toString formats each
 * string through DensityUtil and joins the two with a comma.
 */
package com.quavizo.btgame.model.bean.innerbean.alipay;

import com.quavizo.btgame.utils.DensityUtil;

public class AliPayInfoBean {
    private int uid;
    private String alipay_account;
    private String alipay_name;

    public int getUid() {
        return uid;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public String getAlipay_name() {
        return alipay_name;
    }

    @Override
    public String toString() {
        return DensityUtil.formatAccount(alipay_account) + "," + DensityUtil.formatRealName(alipay_name);
    }
}
