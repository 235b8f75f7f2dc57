package com.quavizo.btgame.utils.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavizo.btgame.R;

/**
 * Loads network images into ImageViews with Glide, showing a placeholder while loading and when
 * the load fails.
 */
public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Loads the image with the square placeholder (icons, avatars). */
    public void load(String url, ImageView view) {
        load(url, view, R.mipmap.ic_placeholder);
    }

    /** Loads the image with the given placeholder drawable. */
    public void load(String url, ImageView view, int placeholderResId) {
        Glide.with(view.getContext())
                .load(url)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .into(view);
    }

    /** Loads a wide image (banner, advert) with the horizontal placeholder. */
    public void loadBanner(String url, ImageView view) {
        load(url, view, R.mipmap.ic_placeholder_horizontal);
    }
}
