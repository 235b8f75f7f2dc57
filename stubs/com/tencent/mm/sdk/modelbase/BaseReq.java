/*
 * Stands in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), a WeChat service that
 * can't be had here: the base of a request sent with IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request to WeChat.
 */
public abstract class BaseReq {

    /** The caller's own tag for the request, handed back in the response. */
    public String transaction;
}
