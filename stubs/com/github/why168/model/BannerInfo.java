/*
 * Stands in for the banner item model of why168's LoopViewPagerLayout (com.github.why168), which
 * no registry serves; the app named it by an obfuscated name (com.github.why168.e.a). Written from
 * the app's calls: one banner's image source and title.
 */
package com.github.why168.model;

/**
 * One banner page: the image source handed to the image loader and the banner's title.
 */
public class BannerInfo {

    private Object url;
    private String title;

    public BannerInfo(Object url, String title) {
        this.url = url;
        this.title = title;
    }

    /** The image source, passed unchanged to the image loader listener. */
    public Object getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
