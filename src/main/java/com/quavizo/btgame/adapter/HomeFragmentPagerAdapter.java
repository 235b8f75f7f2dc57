package com.quavizo.btgame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of the home and server screens: one fragment per page, taken from a list the screen
 * owns. The screen may rebuild that list (clear it and add new fragments) and call
 * notifyDataSetChanged: each fragment instance gets its own item id, so the pager shows the new
 * fragments instead of the ones it made for the same positions before.
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;
    private final Map<Fragment, Long> mItemIds = new IdentityHashMap<>();
    private long mNextItemId;

    public HomeFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public long getItemId(int position) {
        Fragment fragment = mFragments.get(position);
        Long id = mItemIds.get(fragment);
        if (id == null) {
            id = mNextItemId++;
            mItemIds.put(fragment, id);
        }
        return id;
    }

    /** Keeps a fragment that is still in the list at its new position and drops the others. */
    @Override
    public int getItemPosition(Object object) {
        int index = -1;
        for (int i = 0; i < mFragments.size(); i++) {
            if (mFragments.get(i) == object) {
                index = i;
                break;
            }
        }
        return index >= 0 ? index : POSITION_NONE;
    }
}
