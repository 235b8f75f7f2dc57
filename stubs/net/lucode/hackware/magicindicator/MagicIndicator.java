/*
 * Stands in for MagicIndicator's MagicIndicator view (net.lucode.hackware.magicindicator), which no
 * registry serves. Written from the app's calls: a FrameLayout that holds one navigator view and
 * passes the pager's page events on to it.
 */
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

/**
 * Container for a page indicator. {@link #setNavigator} puts the navigator inside this view;
 * {@link ViewPagerHelper#bind} forwards the pager's selection to it.
 */
public class MagicIndicator extends FrameLayout {

    private CircleNavigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the shown navigator with the given one, filling this view.
     */
    public void setNavigator(CircleNavigator navigator) {
        if (mNavigator == navigator) {
            return;
        }
        removeAllViews();
        mNavigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Marks the page at {@code position} as the current one in the navigator.
     */
    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }
}
