/*
 * Shows the upgrade guide screen with the fragment_upgrade_strategy layout and a back bar titled
 * with the upgrade guide text. It returns a null tag and presenter. Its initView and onClick
 * bodies contain no statements.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

public class UpgradeStrategyFragment extends BaseFragment implements View.OnClickListener{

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
        initActionBackBarAndTitle("升级攻略");
        initView();
    }

    private void initView() {

    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_upgrade_strategy;
    }

    @Override
    public void onClick(View v) {

    }
}
