/*
 * Stands in for the WeChat SDK's PayResp (com.tencent.mm.sdk.modelpay), a WeChat payment that
 * can't be had here: the answer to a PayReq.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's answer to a pay order; errCode tells whether it was paid.
 */
public class PayResp extends BaseResp {

    public String prepayId;
    public String extData;
}
