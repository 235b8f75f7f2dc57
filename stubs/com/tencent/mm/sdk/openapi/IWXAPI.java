/*
 * Stands in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), a WeChat service that can't
 * be had here. Made by WXAPIFactory.createWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    /** Whether the WeChat app is on the device. */
    boolean isWXAppInstalled();

    /** Sends a request; WeChat's answer comes back through {@link #handleIntent}. */
    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer carried by {@code intent} to {@code handler}; false if it has none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
