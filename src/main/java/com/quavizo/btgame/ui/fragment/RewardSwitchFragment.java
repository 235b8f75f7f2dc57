/*
 * Acts as the entry screen for self-service reward applications. Three tiles each open
 * ApplyNewRewardFragment with a game-type code: "1" for BT, "2" for discount and "3" for H5. Both
 * the kefu icon and the ll_kefu row open customer service. bindView sets up the bar and title,
 * then calls initViews, which finds the views and attaches this fragment as their shared click
 * handler.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

public class RewardSwitchFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mIcKefu;
    private FrameLayout mFlRewardBt;
    private FrameLayout mFlRewardDiscount;
    private FrameLayout mFlRewardH5;

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("自助申请");

        initViews();
    }

    private void initViews() {
        mIcKefu = (ImageView) findViewById(R.id.ic_kefu);
        mFlRewardBt = (FrameLayout) findViewById(R.id.fl_reward_bt);
        mFlRewardDiscount = (FrameLayout) findViewById(R.id.fl_reward_discount);
        mFlRewardH5 = (FrameLayout) findViewById(R.id.fl_reward_h5);

        mIcKefu.setOnClickListener(this);
        mFlRewardBt.setOnClickListener(this);
        mFlRewardDiscount.setOnClickListener(this);
        mFlRewardH5.setOnClickListener(this);

        // This row gets its own lambda instead of the shared handler, but it leads to the same
        // goToNewKefu call as the icon.
        findViewById(R.id.ll_kefu).setOnClickListener(v -> goToNewKefu());
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_reward_switch;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id selects the action. The codes passed to newInstance match the game
        // types that RewardRecordFragment also handles.
        switch (v.getId()) {
            case R.id.ic_kefu:
                goToNewKefu();
                break;
            case R.id.fl_reward_bt:
                start(ApplyNewRewardFragment.newInstance("1"));
                break;
            case R.id.fl_reward_discount:
                start(ApplyNewRewardFragment.newInstance("2"));
                break;
            case R.id.fl_reward_h5:
                start(ApplyNewRewardFragment.newInstance("3"));
                break;
        }
    }
}
