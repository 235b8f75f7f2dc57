package com.quavizo.btgame.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavizo.btgame.R;
import com.quavizo.btgame.utils.image.ImageLoader;

/**
 * ImageView that loads a network image into itself through the app's {@link ImageLoader}.
 */
public class BaseImageView extends ImageView {

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads url with the wide placeholder (adverts, banners). */
    public void loadImage(String url) {
        loadImage(url, R.mipmap.ic_placeholder_horizontal);
    }

    /** Loads url, showing the placeholder drawable while it loads and if it fails. */
    public void loadImage(String url, int placeholderResId) {
        ImageLoader.getInstance().load(url, this, placeholderResId);
    }

    /** Shows only the placeholder drawable, dropping any load still under way into this view. */
    public void setPlaceholder(int placeholderResId) {
        Glide.clear(this);
        setImageResource(placeholderResId);
    }
}
