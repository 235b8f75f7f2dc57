/*
 * Stands in for Umeng Share's UMImage (com.umeng.socialize.media), a share service that can't be
 * had here. Written from the app's call: an image to share, by address.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image attached to a share.
 */
public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
