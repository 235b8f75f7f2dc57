/*
 * Shows the user's point balance, whether a bank card is bound, and a three-column grid of
 * cash-out options, and sends a withdrawal for the chosen option. Loading is chained: bindView
 * fetches the point count, and that callback calls initData, which sends two independent requests
 * (withdrawal info and bank info). Each of those callbacks redraws the withdraw button. The button
 * depends on three pieces of state: userIntegralCount, selectedIntegralCashInfoBean, and the
 * visibility of the bank info text, which acts as the "card bound" flag. A successful withdrawal,
 * the refresh icon, and a positive return from the bank card screen all reload this data.
 */
package com.quavizo.btgame.ui.fragment.integral;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.IntegralCashAdapter;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.innerbean.integral.IntegralWithdrawalBean;
import com.quavizo.btgame.ui.fragment.task.TaskCenterFragment;

import java.lang.reflect.Type;

/**
 * @Description: 积分提现界面
 */

public class IntegralWithdrawalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Every view field is assigned in initViews, so any code touching them must run after bindView
     * has called initViews.
     */
    private ImageView mIvQuestion;
    private LinearLayout mLlIntegralMall;
    private TextView mTvIntegralCount;
    private ImageView mIvIntegralCountRefresh;
    private LinearLayout mLlIntegralDetail;
    private TextView mTvIntegralBankBind;
    private TextView mTvIntegralBankInfo;
    private RecyclerView mRecyclerviewIntegral;
    private Button mBtnIntegralWithdrawal;

    /**
     * Holds the count from the most recent getUserIntegral callback; it is 0 until that callback
     * arrives, so a bound card with any positive-cost option shows the insufficient-points state
     * until then.
     */
    private int userIntegralCount;
    private IntegralCashAdapter integralAdapter;
    /**
     * Set to the first cash option when a non-empty list arrives and replaced on each item click;
     * while it is null the withdraw click does nothing.
     */
    IntegralWithdrawalBean.IntegralCashInfoBean selectedIntegralCashInfoBean;
    private TextView mTvIntegralTips;

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_integral_withdrawal;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Views must be bound and the grid configured before getCurrentUserIntegral, because its
        // callback writes into mTvIntegralCount and then loads data into the RecyclerView.
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("积分提现");
        initViews();
        initList();
        getCurrentUserIntegral();
    }

    private void initViews() {
        mIvQuestion = (ImageView) findViewById(R.id.iv_question);
        mLlIntegralMall = (LinearLayout) findViewById(R.id.ll_integral_mall);
        mTvIntegralCount = (TextView) findViewById(R.id.tv_integral_count);
        mIvIntegralCountRefresh = (ImageView) findViewById(R.id.iv_integral_count_refresh);
        mLlIntegralDetail = (LinearLayout) findViewById(R.id.ll_integral_detail);
        mTvIntegralBankBind = (TextView) findViewById(R.id.tv_integral_bank_bind);
        mTvIntegralBankInfo = (TextView) findViewById(R.id.tv_integral_bank_info);
        mRecyclerviewIntegral = (RecyclerView) findViewById(R.id.recyclerview_integral);
        mBtnIntegralWithdrawal = (Button) findViewById(R.id.btn_integral_withdrawal);

        mTvIntegralTips = (TextView) findViewById(R.id.tv_integral_tips);

        setLayoutViews();

        setLayoutListeners();
    }

    private void setLayoutListeners() {
        mTvIntegralBankBind.setOnClickListener(this);
        mBtnIntegralWithdrawal.setOnClickListener(this);
        mIvIntegralCountRefresh.setOnClickListener(this);
        mLlIntegralDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_integral_count_refresh:
                getCurrentUserIntegral();
                break;
            case R.id.ll_integral_detail:
                if (checkLogin()) {
                    start(new TaskCenterFragment());
                }
                break;
            case R.id.tv_integral_bank_bind: {
                // The request code 1365 must match the check in onFragmentResult, or returning
                // from the bank card screen will not refresh.
                startForResult(new BankCardFragment(), 1365);
            }
            break;
            case R.id.btn_integral_withdrawal:
                // The selected option's point cost is sent as the withdrawal amount; no local
                // balance check happens here, so this relies on setBtnWithdrawalView having
                // disabled the button when points are short.
                if (selectedIntegralCashInfoBean != null) {
                    getIntegralWithdrawal(selectedIntegralCashInfoBean.getIntergral());
                }
                break;
            default:
                break;
        }
    }

    private void setLayoutViews() {
        GradientDrawable gDrawable_1 = new GradientDrawable();
        // Sizes are dp values multiplied by screen density; for example, at density 3.0 this
        // corner radius is 42px and the stroke is 3px.
        gDrawable_1.setCornerRadius(14 * density);
        gDrawable_1.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mLlIntegralMall.setBackground(gDrawable_1);

        GradientDrawable gDrawable_2 = new GradientDrawable();
        gDrawable_2.setCornerRadius(14 * density);
        gDrawable_2.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mLlIntegralDetail.setBackground(gDrawable_2);

        mLlIntegralDetail.setVisibility(View.GONE);

        GradientDrawable gDrawable_3 = new GradientDrawable();
        gDrawable_3.setCornerRadius(15 * density);
        gDrawable_3.setColor(ContextCompat.getColor(_mActivity, R.color.color_f6f6f6));
        mTvIntegralBankBind.setBackground(gDrawable_3);

        GradientDrawable gDrawable_4 = new GradientDrawable();
        gDrawable_4.setCornerRadius(20 * density);
        gDrawable_4.setColor(ContextCompat.getColor(_mActivity, R.color.color_c1c1c1));
        // Starts the button grey, matching the disabled look it keeps until setBtnWithdrawalView
        // runs with real data.
        mBtnIntegralWithdrawal.setBackground(gDrawable_4);

        GradientDrawable gDrawable_5 = new GradientDrawable();
        gDrawable_5.setCornerRadius(12 * density);
        gDrawable_5.setColor(ContextCompat.getColor(_mActivity, R.color.white));
        gDrawable_5.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.color_cccccc));
        mTvIntegralTips.setBackground(gDrawable_5);
    }

    private void initList() {
        // Three columns, so for example seven cash options fill three rows, the last holding one
        // item.
        GridLayoutManager manager = new GridLayoutManager(_mActivity, 3);
        mRecyclerviewIntegral.setLayoutManager(manager);
    }

    /**
     * The withdrawal info response carries its own bank info, so this shows or hides the bank
     * views the same way the bank info callback does; whichever response arrives last decides what
     * is displayed.
     */
    private void setViewData(final IntegralWithdrawalBean data) {
        if (data != null) {
            if (data.getBank_info() != null) {
                mTvIntegralBankInfo.setVisibility(View.VISIBLE);
                mTvIntegralBankBind.setVisibility(View.GONE);
                mTvIntegralBankInfo.setText(data.getBank_info().toString());
            } else {
                mTvIntegralBankBind.setVisibility(View.VISIBLE);
                mTvIntegralBankInfo.setVisibility(View.GONE);
            }

            if (data.getCash_list() != null) {
                // A new adapter is built on every load, so each refresh resets the grid and the
                // selection back to the first option.
                integralAdapter = new IntegralCashAdapter(getActivity(), data.getCash_list());
                mRecyclerviewIntegral.setAdapter(integralAdapter);
                // The lambda captures this response's data, so a clicked position indexes the same
                // list the adapter was built from.
                integralAdapter.setOnItemClickListener((view, position) -> onCashSelected(data, view, position));
                if (data.getCash_list().size() > 0) {
                    integralAdapter.setSelectedPosition(0);
                    selectedIntegralCashInfoBean = data.getCash_list().get(0);
                }
            }

            setBtnWithdrawalView();
        }
    }

    final void onCashSelected(IntegralWithdrawalBean data, View view, int position) {
        // The position comes from the adapter built on data, so it is expected to be in range for
        // data.getCash_list().
        selectedIntegralCashInfoBean = data.getCash_list().get(position);
        setBtnWithdrawalView();
    }

    private void setBtnWithdrawalView() {
        GradientDrawable gDrawable_4 = new GradientDrawable();
        gDrawable_4.setCornerRadius(20 * density);
        // Bank binding is read from the visibility of the bank info text, so callers must set that
        // visibility before calling this; the getBankInfo callback calls this method after changing
        // it.
        if (mTvIntegralBankInfo.getVisibility() == View.GONE) {
            gDrawable_4.setColor(ContextCompat.getColor(_mActivity, R.color.color_c1c1c1));
            mBtnIntegralWithdrawal.setText("请先绑定银行卡信息");
            mBtnIntegralWithdrawal.setEnabled(false);
        } else {
            // For example, with a bound card and 800 points, a 1000-point option gives "积分不足" and
            // a disabled button; with 1000 points the comparison passes because it uses >=.
            if (selectedIntegralCashInfoBean != null && userIntegralCount >= selectedIntegralCashInfoBean.getIntergral()) {
                gDrawable_4.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                mBtnIntegralWithdrawal.setText("5个工作日内到账，确认提现");
                mBtnIntegralWithdrawal.setEnabled(true);
            }else {
                gDrawable_4.setColor(ContextCompat.getColor(_mActivity, R.color.color_c1c1c1));
                mBtnIntegralWithdrawal.setText("积分不足");
                mBtnIntegralWithdrawal.setEnabled(false);
            }
        }
        // A fresh drawable is built on every call because its colour depends on the branch taken
        // above.
        mBtnIntegralWithdrawal.setBackground(gDrawable_4);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // -1 is the value of Activity.RESULT_OK; the reload runs without a loading indicator
        // because the user has just come back from another screen.
        if (requestCode == 1365 && resultCode == -1) {
            initData(false);
        }
    }

    private void initData() {
        // The no-argument form shows loading; it is used from the point count callback.
        initData(true);
    }
    private void initData(boolean isShowLoading){
        //获取积分提现信息详情
        ApiClient.getInstance().getWithdrawalInfo(isShowLoading?this:null, new DataCallback() {
            @Override
            public void onData(String data) {
                // A TypeToken is used so Gson keeps the generic parameter; deserialising with
                // BaseBean.class alone would lose the IntegralWithdrawalBean type of data.
                Type type = new TypeToken<BaseBean<IntegralWithdrawalBean>>() {
                }.getType();
                BaseBean<IntegralWithdrawalBean> bean = new Gson().fromJson(data, type);

                // A null bean, as Gson returns for empty input, is ignored with no message shown.
                if (bean != null) {
                    if (bean.isStateOK()) {
                        setViewData(bean.getData());
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }
            }
        });

        //获取用户绑定银行卡信息
        ApiClient.getInstance().getUserBankInfo(isShowLoading?this:null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<IntegralWithdrawalBean.BankInfoBean>>() {
                }.getType();
                BaseBean<IntegralWithdrawalBean.BankInfoBean> bean = new Gson().fromJson(data, type);

                if (bean != null) {
                    if (bean.isStateOK()) {
                        // A successful response with null data is treated as "no card bound",
                        // which disables the button in setBtnWithdrawalView.
                        if (bean.getData() != null) {
                            mTvIntegralBankInfo.setVisibility(View.VISIBLE);
                            mTvIntegralBankBind.setVisibility(View.GONE);
                            mTvIntegralBankInfo.setText(bean.getData().toString());
                        } else {
                            mTvIntegralBankBind.setVisibility(View.VISIBLE);
                            mTvIntegralBankInfo.setVisibility(View.GONE);
                        }
                        // The button is redrawn only after the visibility above has changed,
                        // because setBtnWithdrawalView reads the binding state from that
                        // visibility.
                        setBtnWithdrawalView();
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }
            }
        });
    }

    private void getIntegralWithdrawal(int intergral) {
        // The withdrawal request always passes this, so it shows loading regardless of how the
        // screen was refreshed.
        ApiClient.getInstance().withdrawIntegral(this, intergral, new DataCallback() {
            @Override
            public void onData(String data) {
                // The raw BaseBean is enough here because only the state and message are read.
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean bean = new Gson().fromJson(data, type);
                if (bean != null) {
                    if (bean.isStateOK()) {
                        ToastUtil.show("提现成功，预计5个工作日内到账");
                        // Refreshing the point count also runs initData through its callback, so
                        // after a withdrawal the grid, the bank info and the button state are all
                        // reloaded.
                        getCurrentUserIntegral();
                        getUserInfo();
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }
            }
        });
    }

    /*---------------------------------获取用户积分信息--------------------------------- */
    private void getCurrentUserIntegral() {
        getUserIntegral(new UserIntegralCallback() {
            @Override
            public void onUserIntegral(int integral) {
                // Stored before initData runs, so both data callbacks compare the selected option
                // against the new count.
                userIntegralCount = integral;
                mTvIntegralCount.setText(String.valueOf(userIntegralCount));
                initData();
            }
        });
    }
}
