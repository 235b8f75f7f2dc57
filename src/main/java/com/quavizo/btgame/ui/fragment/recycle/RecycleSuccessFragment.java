/*
 * Shows a read-only summary after an account recycle completes. newInstance packs the recharge
 * amount, recycle rate, received amount and type into arguments. bindView reads them back, sets up
 * the status bar and the titled back bar, then initViews fills the labels. The finish button
 * leaves through toMainPage.
 */
package com.quavizo.btgame.ui.fragment.recycle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.utils.DensityUtil;

public class RecycleSuccessFragment extends BaseFragment {

    private TextView mTvTime;
    private TextView mTvRechargeAmount;
    private TextView mTvGameRate;
    private TextView mTvRecycleReceive;
    private TextView mTvRecycleType;
    private TextView mTvArriveTime;
    private Button mBtnFinish;

    /**
     * Copied from the arguments in bindView; they stay null or zero when the fragment has no
     * arguments.
     */
    private String recharge_amount;
    private int game_recycle_rate;
    private String recycle_receive;
    private int type;


    /**
     * These argument keys must match the keys that bindView reads back.
     */
    public static RecycleSuccessFragment newInstance(String recharge_amount, int game_recycle_rate, String recycle_receive, int type) {
        RecycleSuccessFragment fragment = new RecycleSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("recharge_amount", recharge_amount);
        bundle.putInt("game_recycle_rate", game_recycle_rate);
        bundle.putString("recycle_receive", recycle_receive);
        bundle.putInt("type", type);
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
    public void bindView(Bundle savedInstanceState) {

        if (null != getArguments()) {
            recharge_amount = getArguments().getString("recharge_amount");
            game_recycle_rate = getArguments().getInt("game_recycle_rate");
            recycle_receive = getArguments().getString("recycle_receive");
            type = getArguments().getInt("type");
        }
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("账号回收");


        initViews();
        getUserInfo();
    }

    private void initViews() {

        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvRechargeAmount = (TextView) findViewById(R.id.tv_recharge_amount);
        mTvGameRate = (TextView) findViewById(R.id.tv_game_rate);
        mTvRecycleReceive = (TextView) findViewById(R.id.tv_recycle_receive);
        mTvRecycleType = (TextView) findViewById(R.id.tv_recycle_type);
        mTvArriveTime = (TextView) findViewById(R.id.tv_arrive_time);
        mBtnFinish = (Button) findViewById(R.id.btn_finish);

        // The date shown is the device's current time when the view is built, formatted as
        // year-month-day, rather than a time returned with the recycle result.
        mTvTime.setText(DensityUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
        mTvRechargeAmount.setText(recharge_amount);
        // The rate is a whole-number percentage, so 85 displays as 85%.
        mTvGameRate.setText(String.valueOf(game_recycle_rate) + "%");
        mTvRecycleReceive.setText(recycle_receive);
        // Type 2 is a payout as coins and is marked completed, while type 1 is a withdrawal shown
        // as arriving within five working days; any other value leaves both labels as the layout
        // defines them.
        if (type == 2){
            mTvRecycleType.setText("金币");
            mTvArriveTime.setText("已完成");
        } else if (type == 1){
            mTvRecycleType.setText("提现");
            mTvArriveTime.setText("五个工作日内到账");
        }
        mBtnFinish.setOnClickListener(v->toMainPage());
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_recycle_success;
    }
}
