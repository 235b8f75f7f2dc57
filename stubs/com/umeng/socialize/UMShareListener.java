/*
 * Stands in for Umeng Share's UMShareListener (com.umeng.socialize), a share service that can't be
 * had here. Written from the app's implementation.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Told how a {@link ShareAction#share()} ended.
 */
public interface UMShareListener {

    /** The content was shared. */
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable throwable);

    /** Nothing was shared. */
    void onCancel(SHARE_MEDIA platform);
}
