/*
 * Stands in for Umeng Share's SHARE_MEDIA (com.umeng.socialize.bean), a share service that can't
 * be had here. Written from the platforms the app names.
 */
package com.umeng.socialize.bean;

/**
 * Share targets: WeChat chat, WeChat moments, QQ, Qzone.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
