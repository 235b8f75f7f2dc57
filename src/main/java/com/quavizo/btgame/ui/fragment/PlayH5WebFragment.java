/*
 * Placeholder screen that only supplies the browser layout and a tag to the base fragment, with no
 * presenter and nothing to bind.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

public class PlayH5WebFragment extends BaseFragment {


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {

    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_browser;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "Play--H5-页面";
    }
}
