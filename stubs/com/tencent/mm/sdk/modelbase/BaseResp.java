/*
 * Stands in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), a WeChat service that
 * can't be had here: the base of a response handed to IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request.
 */
public abstract class BaseResp {

    /** Result codes. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    /** {@link ErrCode#ERR_OK} on success, else why it failed. */
    public int errCode;
    public String errStr;
    /** The request's transaction. */
    public String transaction;
}
