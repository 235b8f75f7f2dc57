/*
 * Stands in for Umeng Share's PlatformConfig (com.umeng.socialize), a share service that can't be
 * had here. Written from the app's calls: takes the WeChat and QQ app keys at start-up. No share
 * platform is reached here (ShareAction shares nothing), so the keys are not used.
 */
package com.umeng.socialize;

/**
 * App keys of the share platforms, set once at start-up.
 */
public class PlatformConfig {

    private PlatformConfig() {
    }

    /** Takes the WeChat app id and secret; unused, as nothing is shared to WeChat here. */
    public static void setWeixin(String id, String secret) {
    }

    /** Takes the QQ app id and key; unused, as nothing is shared to QQ here. */
    public static void setQQZone(String id, String key) {
    }
}
