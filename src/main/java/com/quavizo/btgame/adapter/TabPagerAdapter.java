package com.quavizo.btgame.adapter;

import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Pages of a tabbed ViewPager made from ready views, optionally with the tab titles (same order
 * as the views) that a TabLayout shows.
 */
public class TabPagerAdapter extends ViewPagerAdapter {

    private final List<String> mTitles;

    public TabPagerAdapter(List<View> views) {
        super(views);
        this.mTitles = null;
    }

    public TabPagerAdapter(View[] views, List<String> titles) {
        super(Arrays.asList(views));
        this.mTitles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mTitles != null && position < mTitles.size()) {
            return mTitles.get(position);
        }
        return super.getPageTitle(position);
    }
}
