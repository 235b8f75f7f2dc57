/*
 * Stands in for the WeChat SDK's IWXAPIEventHandler (com.tencent.mm.sdk.openapi), a WeChat service
 * that can't be had here: what IWXAPI.handleIntent hands WeChat's answers to.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives WeChat's requests and answers.
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
