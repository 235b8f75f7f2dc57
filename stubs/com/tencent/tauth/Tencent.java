/*
 * Stands in for the QQ SDK's Tencent (com.tencent.tauth), a QQ service that can't be had here.
 * Written from the app's calls: QQ is not reached, so a share opens nothing and its listener
 * hears onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * QQ entry point for one app id.
 */
public class Tencent {

    private static final String TAG = "Tencent";

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Nothing is shared: the share is logged and the listener hears onCancel. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "not shared to QQ (no QQ here), app " + mAppId + ": " + params);
        listener.onCancel();
    }

    /** Nothing is published: the share is logged and the listener hears onCancel. */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "not published to Qzone (no QQ here), app " + mAppId + ": " + params);
        listener.onCancel();
    }

    /**
     * Hands an activity result to the listener if it came from a QQ screen. This stand-in never
     * opens one, so no result is QQ's: returns false and tells the listener nothing.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
