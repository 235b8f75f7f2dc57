/*
 * Gives out the given views as pages. instantiateItem attaches a view and returns it as the page's
 * key, isViewFromObject matches keys by identity, and destroyItem detaches the view.
 */
package com.quavizo.btgame.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager made from ready views, one page per view, in list order.
 */
public class ViewPagerAdapter extends PagerAdapter {

    protected final List<View> viewList;

    public ViewPagerAdapter(List<View> views) {
        this.viewList = views;
    }

    @Override
    public int getCount() {
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        // addView throws when the view still has a parent, so the view is first detached from
        // wherever it is.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
