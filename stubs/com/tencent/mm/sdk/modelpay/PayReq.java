/*
 * Stands in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay), a WeChat payment that can't
 * be had here: the fields of a WeChat pay order.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A pay order to hand to WeChat, as the app's server signed it.
 */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    /** The caller's own data, handed back in {@link PayResp#extData}. */
    public String extData;
}
