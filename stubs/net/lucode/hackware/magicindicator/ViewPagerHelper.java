/*
 * Stands in for MagicIndicator's ViewPagerHelper (net.lucode.hackware.magicindicator), which no
 * registry serves. Written from the app's one call, bind(indicator, viewPager).
 */
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

/**
 * Keeps a {@link MagicIndicator} in step with a {@link ViewPager}.
 */
public class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * Shows the pager's current page in the indicator now and after every page change.
     */
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
