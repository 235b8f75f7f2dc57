/*
 * Confirms a finished withdrawal by showing today's date and the amount text passed in as
 * "recharge_amount", with a finish button that calls toMainPage. Its pop override reports result
 * -1 before closing. TransactionWithdrawalFragment, waiting with request code 1929, answers that
 * result by closing as well.
 */
package com.quavizo.btgame.ui.fragment.transaction;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.utils.DensityUtil;

public class TransactionWithdrawalSuccessFragment extends BaseFragment {
    private TextView mTvTime;
    private TextView mTvRechargeAmount;
    private TextView mTvRecycleType;
    private TextView mTvArriveTime;
    private Button mBtnFinish;

    /**
     * Amount as text, read from the arguments. It stays null when no arguments were given.
     */
    private String recharge_amount;

    public static TransactionWithdrawalSuccessFragment newInstance(String recharge_amount) {
        TransactionWithdrawalSuccessFragment fragment = new TransactionWithdrawalSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("recharge_amount", recharge_amount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_transaction_withdrawal_success;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        if (getArguments() != null) {
            recharge_amount = getArguments().getString("recharge_amount");
        }

        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("详情");
        initViews();
        getUserInfo();
    }

    private void initViews() {
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvRechargeAmount = (TextView) findViewById(R.id.tv_recharge_amount);
        mTvRecycleType = (TextView) findViewById(R.id.tv_recycle_type);
        mTvArriveTime = (TextView) findViewById(R.id.tv_arrive_time);
        mBtnFinish = (Button) findViewById(R.id.btn_finish);

        // The date comes from the device clock when the screen opens, not from the server reply.
        mTvTime.setText(DensityUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
        mTvRechargeAmount.setText(recharge_amount);
        mBtnFinish.setOnClickListener(v -> {
            toMainPage();
        });

        GradientDrawable drawable = new GradientDrawable();
        // The radius is 40 times density. The stroke width is 0.8 times density truncated to an
        // int, so density 2 gives 1 px (from 1.6).
        drawable.setCornerRadius(5 * 8 * density);
        drawable.setColor(ContextCompat.getColor(_mActivity, R.color.color_fff5eb));
        drawable.setStroke((int) (0.8 * density), ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        mBtnFinish.setBackground(drawable);
    }

    @Override
    public void pop() {
        // Setting -1 first lets the caller see an OK result for request 1929 and close as well.
        setFragmentResult(-1, null);
        super.pop();
    }
}
