/*
 * Minimal fragment that only supplies the fragment_test layout; it returns a null tag and a null
 * presenter, and its bindView does nothing.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

public class TestFragment extends BaseFragment {
    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle bundle) {
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_test;
    }
}
