/*
 * Lets a logged-in user pick sub-accounts of one game for recycling, choose how the payout is
 * made, and submit the recycle request. The game id, name and recycle ratio come in through
 * newInstance arguments. Picking accounts opens SelectRecycleAccountFragment, and its result fills
 * the comma-joined names and recharge total and computes the payout. Coin payout is selected by
 * default (type 2). Cash payout (type 1) needs a payout of at least limitPrice and shows the bank
 * section, whose content comes from getUserBankInfo and is reloaded after the bank-card screen
 * returns or when UserManager reports a new UserInfoBean. The confirm button validates the input,
 * shows a confirmation dialog, and only its confirm button sends ApiClient.recycle.
 */
package com.quavizo.btgame.ui.fragment.recycle;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.integral.IntegralWithdrawalBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.ui.fragment.integral.BankCardFragment;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Observes UserManager so the bank info can be refreshed when user info changes; the registration
 * lasts from bindView to onDestroy.
 */
public class RecycleAccountFragment extends BaseFragment implements View.OnClickListener, Observer {
    private TextView mTvRecycleRecord;
    private TextView mTvGameName;
    private LinearLayout mLlRecycleAccount;
    private TextView mTvRecycleAccount;
    private TextView mTvTopUpAmount;
    private TextView mTvRecycleRatio;
    private TextView mTvRecycleReceive;
    private FrameLayout mFlRecycleByCoin;
    private TextView mTvRecycleByCoin;
    private ImageView mIvRecycleByCoin;
    private FrameLayout mFlRecycleByCash;
    private TextView mTvRecycleByCash;
    private ImageView mIvRecycleByCash;
    private TextView mTvAccountingDate;
    private Button mBtnUnBindBankCard;
    private Button mBtnConfirmRecycle;
    private LinearLayout mLlBindBankInfo;

    private FrameLayout mFlLayoutBank;
    private TextView mTvBindBankInfo;

    //弹窗
    private CenterDialog recycleActionDialog;
    private Button mBtnCancel;
    private Button mBtnConfirm;

    private String gameid;
    private String gamename;
    /**
     * Recycle ratio as a whole percentage; it is shown with a % sign and divides by 100 when the
     * payout is computed.
     */
    private int game_recycling_ratio;

    //提现最低金额（元）
    private final float limitPrice = 20.0f;

    /**
     * Creates the fragment with the game id, name and ratio in its arguments; bindView reads them
     * back under the same keys.
     */
    public static RecycleAccountFragment newInstance(String gameid, String gamename, int game_recycling_ratio) {
        RecycleAccountFragment recycleAccountFragment = new RecycleAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gameid", gameid);
        bundle.putString("gamename", gamename);
        bundle.putInt("game_recycling_ratio", game_recycling_ratio);
        recycleAccountFragment.setArguments(bundle);
        return recycleAccountFragment;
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
        // Registered before anything else; onDestroy removes it, so update calls stop once the
        // fragment is gone.
        UserManager.getInstance().addObserver(this);
        if (getArguments() != null) {
            gameid = getArguments().getString("gameid");
            gamename = getArguments().getString("gamename");
            game_recycling_ratio = getArguments().getInt("game_recycling_ratio");
        }
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("账号回收");
        initViews();
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
    }

    /**
     * First load on open, shown with a loading indicator; the later reloads pass false.
     */
    private void initData() {
        initData(true);
    }


    private void initViews() {
        mTvRecycleRecord = (TextView) findViewById(R.id.tv_recycle_record);
        mTvGameName = (TextView) findViewById(R.id.tv_game_name);
        mLlRecycleAccount = (LinearLayout) findViewById(R.id.ll_recycle_account);
        mTvRecycleAccount = (TextView) findViewById(R.id.tv_recycle_account);
        mTvTopUpAmount = (TextView) findViewById(R.id.tv_top_up_amount);
        mTvRecycleRatio = (TextView) findViewById(R.id.tv_recycle_ratio);
        mTvRecycleReceive = (TextView) findViewById(R.id.tv_recycle_receive);
        mFlRecycleByCoin = (FrameLayout) findViewById(R.id.fl_recycle_by_coin);
        mTvRecycleByCoin = (TextView) findViewById(R.id.tv_recycle_by_coin);
        mIvRecycleByCoin = (ImageView) findViewById(R.id.iv_recycle_by_coin);
        mFlRecycleByCash = (FrameLayout) findViewById(R.id.fl_recycle_by_cash);
        mTvRecycleByCash = (TextView) findViewById(R.id.tv_recycle_by_cash);
        mIvRecycleByCash = (ImageView) findViewById(R.id.iv_recycle_by_cash);
        mTvAccountingDate = (TextView) findViewById(R.id.tv_accounting_date);
        mTvBindBankInfo = (TextView) findViewById(R.id.tv_bind_bank_info);
        mBtnUnBindBankCard = (Button) findViewById(R.id.btn_un_bind_bank_card);
        mBtnConfirmRecycle = (Button) findViewById(R.id.btn_confirm_recycle);
        mFlLayoutBank = (FrameLayout) findViewById(R.id.fl_layout_bank);
        mLlBindBankInfo = (LinearLayout) findViewById(R.id.ll_bind_bank_info);
        mTvTopUpAmountTip = (TextView) findViewById(R.id.tv_top_up_amount_tip);

        setLayoutViews();
        setLayoutListeners();

        // Coin payout is the default, so type is 2 before the user touches either tile.
        selectCoin();
    }

    private void setLayoutViews() {

        GradientDrawable gb1 = new GradientDrawable();
        gb1.setCornerRadius(20 * density);
        gb1.setColor(ContextCompat.getColor(_mActivity, R.color.white));
        gb1.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.color_c1c1c1));
        mBtnUnBindBankCard.setBackground(gb1);

        GradientDrawable gb2 = new GradientDrawable();
        gb2.setCornerRadius(20 * density);
        gb2.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mBtnConfirmRecycle.setBackground(gb2);

        mTvGameName.setText(gamename);
        mTvRecycleRatio.setText(String.valueOf(game_recycling_ratio) + "%");
        mTvTopUpAmount.setText("0.00元");
        mTvRecycleReceive.setText("0.00金币");

        // The tip is shown only when the game id parses to a number below 6000; an id that fails
        // to parse hides it.
        try {
            int gid = Integer.parseInt(gameid);
            if (gid < 6000) {
                mTvTopUpAmountTip.setVisibility(View.VISIBLE);
            } else {
                mTvTopUpAmountTip.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mTvTopUpAmountTip.setVisibility(View.GONE);
        }
    }

    private void setLayoutListeners() {


        mFlRecycleByCoin.setOnClickListener(itemOnClickListener);
        mFlRecycleByCash.setOnClickListener(itemOnClickListener);

        mBtnUnBindBankCard.setOnClickListener(this);
        mBtnConfirmRecycle.setOnClickListener(this);

        mLlRecycleAccount.setOnClickListener(this);

        mTvRecycleRecord.setOnClickListener(this);
    }

    /**
     * Resets both payout tiles to the unselected look and hides the bank section; both select
     * methods call this first so only one tile looks selected.
     */
    private void restoreViews() {

        GradientDrawable gb = new GradientDrawable();
        gb.setCornerRadius(5 * density);
        gb.setColor(ContextCompat.getColor(_mActivity, R.color.white));
        gb.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.color_c1c1c1));

        mFlRecycleByCoin.setBackground(gb);
        mFlRecycleByCash.setBackground(gb);

        mTvRecycleByCoin.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_999999));
        mTvRecycleByCash.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_999999));

        mIvRecycleByCoin.setVisibility(View.GONE);
        mIvRecycleByCash.setVisibility(View.GONE);

        mFlLayoutBank.setVisibility(View.GONE);
    }

    /**
     * Always succeeds: it needs no login and no minimum amount.
     */
    private void selectCoin() {
        restoreViews();

        GradientDrawable gb = new GradientDrawable();
        gb.setCornerRadius(5 * density);
        gb.setColor(ContextCompat.getColor(_mActivity, R.color.color_12ff8f19));
        gb.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.color_ff8f19));

        mFlRecycleByCoin.setBackground(gb);

        mTvRecycleByCoin.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));

        mIvRecycleByCoin.setVisibility(View.VISIBLE);

        type = 2;
        mTvAccountingDate.setText("实时到账");
    }

    /**
     * The checks run before restoreViews, so a refused switch leaves the coin selection and type 2
     * as they were.
     */
    private void selectCash() {
        if (!checkLogin()) {
            return;
        }
        // Before any account is picked, recycle_receive is 0, so cash is always refused at that
        // point; with a payout of 30 it passes the 20 minimum.
        if (recycle_receive < limitPrice) {
            ToastUtil.show("满" + ((int) limitPrice) + "元，才可提现哦！");
            return;
        }
        restoreViews();

        GradientDrawable gb = new GradientDrawable();
        gb.setCornerRadius(5 * density);
        gb.setColor(ContextCompat.getColor(_mActivity, R.color.color_12ff8f19));
        gb.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.color_ff8f19));

        mFlRecycleByCash.setBackground(gb);

        mTvRecycleByCash.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        mIvRecycleByCash.setVisibility(View.VISIBLE);

        mFlLayoutBank.setVisibility(View.VISIBLE);

        type = 1;
        mTvAccountingDate.setText("五个工作日内到账");
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_recycle_account;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recycle_record:
                if (!checkLogin()) return;
                start(new GameRecycleRecordFragment());
                break;
            case R.id.ll_recycle_account:
                if (!checkLogin()) return;
                // Passes the current name list, which is null until the first pick; the picked
                // accounts come back through onFragmentResult with request code 1366.
                startForResult(SelectRecycleAccountFragment.newInstance(gameid, userNameList), 1366);
                break;
            case R.id.btn_un_bind_bank_card:
                if (!checkLogin()) return;
                // When the bank-card screen returns with code 1365 and result OK, onFragmentResult
                // reloads the bank info.
                startForResult(new BankCardFragment(), 1365);
                break;
            case R.id.btn_confirm_recycle:
                if (!checkLogin()) return;
                recycleAction();
                break;
        }
    }

    /**
     * Validates on the client before asking for confirmation: at least one account must be picked,
     * and a cash payout must still meet the minimum.
     */
    private void recycleAction() {
        if (TextUtils.isEmpty(xh_usernames)) {
            ToastUtil.show("请选择小号");
            return;
        }
        // Checked again here because a later account pick can lower recycle_receive after cash was
        // already selected.
        if (type == 1 && recycle_receive < limitPrice) {
            ToastUtil.show("满" + ((int) limitPrice) + "元，才可提现哦！");
            return;
        }
        showRecycleActionDialog();
    }

    /**
     * Sends the recycle request for the picked accounts and the chosen payout type; it is called
     * only from the dialog's confirm button.
     */
    private void recycleAction2() {
        ApiClient.getInstance().recycle(this, gameid, type, xh_usernames, new DataCallback() {
            @Override
            public void onData(String data) {
                // This local named type hides the payout-type field, which is why the success
                // branch refers to RecycleAccountFragment.this.type.
                Type type = new TypeToken<

                        BaseBean

                        >() {
                }.getType();

                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        ToastUtil.show("回收成功");
                        // Passes the texts currently shown for the recharge total and the payout,
                        // not the raw floats.
                        start(RecycleSuccessFragment.newInstance(mTvTopUpAmount.getText().toString(), game_recycling_ratio, mTvRecycleReceive.getText().toString(), RecycleAccountFragment.this.type));
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onAfter() {
                // Closes the confirmation dialog in onAfter, so it does not stay open after the
                // request, whatever the outcome shown by onData.
                super.onAfter();
                if (recycleActionDialog != null) {
                    if (recycleActionDialog.isShowing()) {
                        recycleActionDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Loads the user's bank card info. If a card exists, its text is shown and the bind button is
     * hidden; otherwise the bind button is shown.
     */
    private void initData(final boolean isShowLoading) {
        // When nobody is logged in, no request is made and the bank views stay as laid out.
        if (!UserManager.getInstance().isLoggedIn()) return;
        // The fragment is passed only when isShowLoading is true; the quiet reloads pass null
        // instead.
        ApiClient.getInstance().getUserBankInfo(isShowLoading ? this : null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<

                        BaseBean<IntegralWithdrawalBean.BankInfoBean>

                        >() {
                }.getType();

                BaseBean<IntegralWithdrawalBean.BankInfoBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        // State OK with null data means no card is bound.
                        if (baseBean.getData() != null) {
                            mLlBindBankInfo.setVisibility(View.VISIBLE);
                            mTvBindBankInfo.setText(baseBean.getData().toString());
                            mBtnUnBindBankCard.setVisibility(View.GONE);
                        } else {
                            mLlBindBankInfo.setVisibility(View.GONE);
                            mBtnUnBindBankCard.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }
        });

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // -1 is the value of Activity.RESULT_OK; other result codes are ignored.
        if (requestCode == 1365 && resultCode == -1) {
            initData(false);
        }
        if (requestCode == 1366 && resultCode == -1) {
            if (data != null) {
                userNameList = data.getStringArrayList("userNameList");
                StringBuilder sb = new StringBuilder();
                if (userNameList != null) {
                    for (String s : userNameList) {
                        sb.append(s).append(",");
                    }
                    // Joins the names and drops the final comma: ["a","b"] becomes "a,b," and then
                    // "a,b".
                    xh_usernames = sb.toString().substring(0, sb.length() - 1);
                }

                xh_userNicknames = data.getString("xh_userNicknames");
                mTvRecycleAccount.setText(xh_userNicknames);

                xh_recharge_total = data.getFloat("xh_recharge_total", 0f);
                mTvTopUpAmount.setText(String.valueOf(DensityUtil.round(xh_recharge_total, 2, 1)) + "元");
                // For example, a recharge total of 150 with a ratio of 20 gives 150 * 20 / 100 =
                // 30.
                recycle_receive = xh_recharge_total * game_recycling_ratio / 100;
                mTvRecycleReceive.setText(String.valueOf(DensityUtil.round(recycle_receive, 2, 1)) + "元");
            }
        }
    }

    private TextView mTvTopUpAmountTip;
    /**
     * Comma-joined names of the picked accounts; while it is empty, recycleAction refuses to
     * continue.
     */
    String xh_usernames;
    String xh_userNicknames;
    float xh_recharge_total;
    float recycle_receive;
    private int type;//回收形式：1-提现；2-返回游戏账户
    private ArrayList<String> userNameList;

    /**
     * Shared by the two payout tiles; onItemClick chooses coin or cash from the clicked view's id.
     */
    View.OnClickListener itemOnClickListener = this::onItemClick;

    final void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.fl_recycle_by_coin:
                selectCoin();
                break;
            case R.id.fl_recycle_by_cash:
                selectCash();
                break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a UserInfoBean argument triggers a quiet bank-info reload; other notifications are
        // ignored.
        if (arg instanceof UserInfoBean) {
            initData(false);
        }
    }

    /**
     * Creates the dialog once and reuses it; the cancel listener is set only at creation, while
     * the confirm listener is set again on each show.
     */
    private void showRecycleActionDialog() {
        if (recycleActionDialog == null) {
            recycleActionDialog = new CenterDialog(_mActivity, LayoutInflater.from(_mActivity).inflate(R.layout.layout_dialog_recycle_action_tips, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            mBtnCancel = (Button) recycleActionDialog.findViewById(R.id.btn_cancel);
            mBtnConfirm = (Button) recycleActionDialog.findViewById(R.id.btn_confirm);
            mBtnCancel.setOnClickListener(this::onCancelClick);
        }
        mBtnConfirm.setOnClickListener(this::onConfirmClick);
        recycleActionDialog.show();
    }

    final void onCancelClick(View view) {
        if (recycleActionDialog != null) {
            if (recycleActionDialog.isShowing()) {
                recycleActionDialog.dismiss();
            }
        }
    }

    final void onConfirmClick(View view) {
        recycleAction2();
    }
}
