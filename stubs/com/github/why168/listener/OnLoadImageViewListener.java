/*
 * Stands in for the image loading listener of why168's LoopViewPagerLayout (com.github.why168),
 * which no registry serves; the app named it by an obfuscated name (com.github.why168.d.a). Written
 * from the app's implementations.
 */
package com.github.why168.listener;

import android.widget.ImageView;

/**
 * Loads a banner's image into the page's image view.
 */
public interface OnLoadImageViewListener {

    /**
     * @param view the page's image view
     * @param url  the banner's image source ({@link com.github.why168.model.BannerInfo#getUrl()})
     */
    void onLoadImageView(ImageView view, Object url);
}
