/*
 * Stands in for Umeng Share's ShareAction (com.umeng.socialize), a share service that can't be had
 * here. Written from the app's calls: collects what to share; share() opens nothing, since no share
 * platform can be reached, and reports onCancel to the callback, unless a test sets another answer
 * with setShareAnswer.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * One share: platform, content and callback.
 */
public class ShareAction {

    private static final String TAG = "ShareAction";

    private static volatile boolean shareAnswer = false;

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mCallback;
    private String mTitle;
    private String mText;
    private String mTargetUrl;
    private UMImage mMedia;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    /**
     * For tests: whether later shares are answered as shared (onResult) instead of cancelled
     * (false until set).
     */
    public static void setShareAnswer(boolean shared) {
        shareAnswer = shared;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        mMedia = media;
        return this;
    }

    /**
     * Nothing is shared: the share is logged and the callback hears onCancel (or onResult when a
     * test set that answer).
     */
    public void share() {
        Log.i(TAG, "not shared (no share platform here) from " + mActivity.getClass().getSimpleName()
                + ": " + mPlatform + " title=" + mTitle + " text=" + mText + " url=" + mTargetUrl
                + " image=" + (mMedia != null ? mMedia.getUrl() : null));
        if (mCallback != null) {
            if (shareAnswer) {
                mCallback.onResult(mPlatform);
            } else {
                mCallback.onCancel(mPlatform);
            }
        }
    }
}
