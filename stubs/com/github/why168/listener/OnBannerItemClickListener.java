/*
 * Stands in for the banner click listener of why168's LoopViewPagerLayout (com.github.why168),
 * which no registry serves; the app named it by an obfuscated name (com.github.why168.c.a). Written
 * from the app's implementations.
 */
package com.github.why168.listener;

import com.github.why168.model.BannerInfo;

import java.util.ArrayList;

/**
 * Told when a banner page is tapped.
 */
public interface OnBannerItemClickListener {

    /**
     * @param position index of the tapped banner in {@code banners}
     * @param banners  the list last given to setLoopData
     */
    void onBannerClick(int position, ArrayList<BannerInfo> banners);
}
