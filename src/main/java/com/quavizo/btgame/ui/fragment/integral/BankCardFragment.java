/*
 * Builds a screen for binding a bank card: the user picks a bank from a grid dialog, fills in
 * branch, card number (twice), real name and an SMS code, then submits everything to the server.
 * bindView finds the views first and only then requests the bank list, because that response fills
 * in the phone field and builds the bank dialog. The send-code button starts a 60-step countdown
 * driven by a shared Handler and Runnable. A successful bind sets RESULT_OK, refreshes user info
 * and pops the fragment. Selection state is shared between the adapter and the fragment through
 * choosedBankInfoBean.
 */
package com.quavizo.btgame.ui.fragment.integral;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.innerbean.BankBean;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.List;

public class BankCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * View references are found once in initViews; every later method assumes they are non-null,
     * so initViews must run before any click or network callback.
     */
    private LinearLayout mLlChooseBank;
    private TextView mTvBankType;
    private EditText mEtBankName;
    private EditText mEtBankCardId;
    private EditText mEtBankCardIdAgain;
    private EditText mEtUserRealName;
    private EditText mEtUserPhoneNumber;
    private EditText mEtVerificationCode;
    private FrameLayout mFlCode;
    private TextView mTvSendCode;
    private LinearLayout mLlReSend;
    private TextView mTvSecond;
    private TextView mTvPhone;
    private Button mBtnBindBankCard;
    private TextView mTvBankTips;

    private CenterDialog chooseBankDialog;
    private LinearLayout mLlDialogTop;
    private TextView mTvTitle;
    private RecyclerView mRecyclerView;
    private BankAdapter mBankAdapter;
    /**
     * Phone number returned with the bank list; while it is empty the user types a number instead,
     * and it decides both the mob_type sent with a code request and the mobile sent when binding.
     */
    private String userMob;


    /**
     * Seconds left in the resend countdown. Each tick decrements first, so the label shows 59 down
     * to 0, and the value is reset to 60 once it reaches -1.
     */
    private int recLen = 60;
    Handler handler = new Handler();
    /**
     * Each run re-posts itself after 1000 ms until recLen drops below zero. At that point it shows
     * the send button again, restores the primary-colour background and resets the counter.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            if (recLen < 0) {
                mTvSendCode.setVisibility(View.VISIBLE);
                mLlReSend.setVisibility(View.GONE);
                setCodeViewBg(false);
                recLen = 60;
                handler.removeCallbacks(this);
            } else {
                // While counting, the send label is hidden, so its click listener cannot fire
                // another request until the countdown ends.
                mTvSendCode.setVisibility(View.GONE);
                mLlReSend.setVisibility(View.VISIBLE);

                setCodeViewBg(true);
                mTvSecond.setText(String.valueOf(recLen));
                handler.postDelayed(this, 1000);
            }
        }
    };

    private List<BankBean.BankInfoBean> bankInfoBeanList;
    /**
     * Bank picked in the dialog; null until the user taps a grid item, and the bind button refuses
     * to submit while it is null.
     */
    private BankBean.BankInfoBean choosedBankInfoBean;

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    /**
     * No presenter is used; all requests go directly through ApiClient with inline callbacks.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("我的银行卡");
        initViews();
        initData();
    }

    private void initData() {
        getBankListData();
    }

    private void initViews() {
        mLlChooseBank = (LinearLayout) findViewById(R.id.ll_choose_bank);
        mTvBankType = (TextView) findViewById(R.id.tv_bank_type);
        mEtBankName = (EditText) findViewById(R.id.et_bank_name);
        mEtBankCardId = (EditText) findViewById(R.id.et_bank_card_id);
        mEtBankCardIdAgain = (EditText) findViewById(R.id.et_bank_card_id_again);
        mEtUserRealName = (EditText) findViewById(R.id.et_user_real_name);
        mEtUserPhoneNumber = (EditText) findViewById(R.id.et_user_phone_number);
        mEtVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        mFlCode = (FrameLayout) findViewById(R.id.fl_code);
        mTvSendCode = (TextView) findViewById(R.id.tv_send_code);
        mLlReSend = (LinearLayout) findViewById(R.id.ll_re_send);
        mTvSecond = (TextView) findViewById(R.id.tv_second);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mBtnBindBankCard = (Button) findViewById(R.id.btn_bind_bank_card);
        mTvBankTips = (TextView) findViewById(R.id.tv_bank_tips);

        setLayoutViews();

        setLayoutListeners();
    }

    private void setLayoutViews() {
        setCodeViewBg(false);

        // userMob is still null here, so the phone field starts enabled. It is filled and locked
        // only after the bank list response supplies a number.
        setLayoutPhone(userMob);
    }

    private void setLayoutPhone(String mob) {
        userMob = mob;
        // A known number is shown in the form DensityUtil.formatPhone returns and made read-only.
        // An empty one leaves the field editable for manual entry.
        if (!TextUtils.isEmpty(userMob)) {
            this.mEtUserPhoneNumber.setText(DensityUtil.formatPhone(userMob));
            this.mEtUserPhoneNumber.setEnabled(false);
        } else {
            this.mEtUserPhoneNumber.setEnabled(true);
        }
    }

    private void setLayoutListeners() {
        this.mTvSendCode.setOnClickListener(this);
        this.mLlChooseBank.setOnClickListener(this);
        this.mBtnBindBankCard.setOnClickListener(this);
    }

    /**
     * Rebuilds a rounded background (12 × density px corners, e.g. 36 px at density 3) each call.
     * It is grey while a countdown runs and primary colour when a new code can be requested.
     */
    private void setCodeViewBg(boolean isSending) {
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setCornerRadius(12f * density);
        if (isSending) {
            myGrad.setColor(ContextCompat.getColor(_mActivity, R.color.color_eaeaea));
        } else {
            myGrad.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        }
        mFlCode.setBackground(myGrad);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_bank_card;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code:
                //发送验证码
                if (TextUtils.isEmpty(userMob)) {
                    String phone = mEtUserPhoneNumber.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(mEtUserPhoneNumber.getHint());
                    } else {
                        getCodeByMob(phone);
                    }
                } else {
                    getCodeByMob(userMob);
                }
                break;
            case R.id.btn_bind_bank_card:
                // Checks run in screen order and stop at the first problem, so only one toast
                // appears per tap. Most empty fields report their own hint text.
                if (choosedBankInfoBean == null) {
                    ToastUtil.show(mTvBankType.getHint());
                } else {
                    String bank_code = choosedBankInfoBean.getBank_name();

                    String bank_name = mEtBankName.getText().toString().trim();
                    if (TextUtils.isEmpty(bank_name)) {
                        ToastUtil.show("请输入开户行名称");
                        return;
                    }
                    String bank_no = mEtBankCardId.getText().toString().trim();
                    if (TextUtils.isEmpty(bank_no)) {
                        ToastUtil.show(mEtBankCardId.getHint());
                        return;
                    }

                    String bank_no_again = mEtBankCardIdAgain.getText().toString().trim();
                    if (TextUtils.isEmpty(bank_no_again)) {
                        ToastUtil.show(mEtBankCardIdAgain.getHint());
                        return;
                    }

                    // Comparison is exact after trimming the ends, so "1234" against "1243" or
                    // "123" fails here.
                    if (!bank_no.equals(bank_no_again)) {
                        ToastUtil.show("两次卡号不一致");
                        return;
                    }

                    String usr_name = mEtUserRealName.getText().toString().trim();
                    if (TextUtils.isEmpty(usr_name)) {
                        ToastUtil.show(mEtUserRealName.getHint());
                        return;
                    }

                    String code = mEtVerificationCode.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show(mEtVerificationCode.getHint());
                        return;
                    }
                    String mobile;
                    // The mobile is sent only when the user typed it; when the server already
                    // knows the number an empty string is passed.
                    if (TextUtils.isEmpty(userMob)) {
                        mobile = mEtUserPhoneNumber.getText().toString().trim();
                    } else {
                        mobile = "";
                    }
                    AddBankCardInfo(bank_code, bank_no, bank_name, usr_name, code, mobile);
                }


                break;
            case R.id.ll_choose_bank:
                showChooseBankDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending countdown tick so the Runnable no longer touches this fragment's views
        // after it is destroyed.
        handler.removeCallbacks(runnable);
    }


    /**
     * --------------------------------------------------数据相关------------------------------------------------------------------------
     */
    private void getBankListData() {

        // The response is parsed as BaseBean<BankBean>. A null parse is ignored silently, while a
        // non-OK state shows the server message.
        ApiClient.getInstance().getBankList(this, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<BankBean>>() {}.getType();
                BaseBean<BankBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        BankBean bankBean = baseBean.getData();
                        if (bankBean != null) {
                            setLayoutPhone(bankBean.getMobile());
                            bankInfoBeanList = bankBean.getBank_list();
                            // Rebuilds the dialog and adapter with the fetched list. This also
                            // replaces any dialog built earlier from a null list, which would have
                            // shown no items.
                            initChooseBankDialog();
                        }
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }
        });
    }

    private void getCodeByMob(String mob) {
        if (!TextUtils.isEmpty(mob)) {
            String mob_type;
            // A number equal to userMob is sent with type "2" and any other number with "1". Typed
            // numbers only reach here while userMob is empty, so they always get "1".
            if (mob.equals(userMob)) {
                mob_type = "2";
            } else {
                mob_type = "1";
            }
            ApiClient.getInstance().sendVerificationCode(this, mob, mob_type, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean>() {}.getType();
                    BaseBean baseBean = new Gson().fromJson(data, type);
                    if (baseBean == null) {
                        return;
                    }
                    if (baseBean.isStateOK()) {
                        ToastUtil.show(R.string.string_verification_code_sent);
                        //倒计时
                        handler.removeCallbacks(runnable);
                        handler.post(runnable);
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            });
        }
    }

    private void AddBankCardInfo(String bank_code, String bank_no, String bank_name, String usr_name, String code, String mobile) {
        ApiClient.getInstance().addBankCard(this, bank_code, bank_no, bank_name, usr_name, code, mobile, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {}.getType();
                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        ToastUtil.show("绑定成功");
                        // The result is set before the user-info refresh, so the caller receives
                        // RESULT_OK even though pop only happens in onSuccess.
                        setFragmentResult(Activity.RESULT_OK, null);

                        getUserInfo(new RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                pop();
                            }

                            @Override
                            public void onStart() {

                            }
                        });
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }
        });
    }


    /**
     * --------------------------------------------------Dialog相关------------------------------------------------------------------------
     */

    private void showChooseBankDialog() {
        // If the bank list has not arrived yet, this builds a dialog from a null list;
        // getItemCount then reports 0 and the grid is empty.
        if (chooseBankDialog == null) {
            initChooseBankDialog();
        }
        chooseBankDialog.show();
    }

    private void initChooseBankDialog() {
        View contentView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_dialog_list, null);

        // The dialog spans the screen width minus DensityUtils.dp2px(mContext, 12f) and half the
        // screen height, centred.
        chooseBankDialog = new CenterDialog(_mActivity, contentView, ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(mContext, 12f), ScreenUtil.getScreenHeight(_mActivity) / 2, Gravity.CENTER);

        mLlDialogTop = (LinearLayout) chooseBankDialog.findViewById(R.id.ll_dialog_top);
        mTvTitle = (TextView) chooseBankDialog.findViewById(R.id.tv_title);
        mRecyclerView = (RecyclerView) chooseBankDialog.findViewById(R.id.recyclerView);
        // Padding of 6 × density px on each side; at density 3 that is 18 px.
        mRecyclerView.setPadding((int) (6 * density), (int) (6 * density), (int) (6 * density), (int) (6 * density));
        // The shared list layout's header row is hidden, so only the grid is shown.
        mLlDialogTop.setVisibility(View.GONE);

        GridLayoutManager mLayoutManager = new GridLayoutManager(_mActivity, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mBankAdapter = new BankAdapter(bankInfoBeanList);
        mRecyclerView.setAdapter(mBankAdapter);
    }

    /**
     * --------------------------------------------------类------------------------------------------------------------------------
     */

    class BankAdapter extends RecyclerView.Adapter {

        private List<BankBean.BankInfoBean> bankInfoList;
        /**
         * Index of the highlighted bank. -1 means none, so no item is highlighted until a tap; a
         * new adapter from initChooseBankDialog starts at -1 again.
         */
        private int selectedPosition = -1;

        public BankAdapter(List<BankBean.BankInfoBean> bankInfoList) {
            this.bankInfoList = bankInfoList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_coin_choose, null);
            return new BankViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final BankBean.BankInfoBean bankInfoBean = bankInfoList.get(position);

            BankViewHolder mHolder = (BankViewHolder) holder;

            // Only the selected position gets white text on the primary shape. Every other item is
            // reset to dark text and a grey stroke, which matters because views are recycled.
            if (selectedPosition == position) {
                mHolder.mTvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                mHolder.itemView.setBackgroundResource(R.drawable.shape_primary_radius);
            } else {
                mHolder.mTvLabel.setTextColor(Color.parseColor("#1B1B1B"));
                mHolder.itemView.setBackgroundResource(R.drawable.bg_shape_stroke_gray_1);
            }

            mHolder.mTvLabel.setText(bankInfoBean.getBank_name());
            // position is captured at bind time; after notifyDataSetChanged every item is rebound,
            // so the captured values stay current.
            mHolder.itemView.setOnClickListener(v -> onItemChosen(position, bankInfoBean, v));
        }

        /**
         * Records the choice in both the adapter and the fragment, closes the dialog and shows the
         * bank's name and phone in the tips line. It then rebinds every item so the old highlight
         * is cleared.
         */
        final void onItemChosen(int position, BankBean.BankInfoBean bankInfoBean, View view) {
            selectedPosition = position;
            if (chooseBankDialog != null && chooseBankDialog.isShowing()) {
                chooseBankDialog.dismiss();
            }
            choosedBankInfoBean = bankInfoBean;

            mTvBankType.setText(bankInfoBean.getBank_name());
            mTvBankTips.setVisibility(View.VISIBLE);
            mTvBankTips.setText("可联系银行热线查询：（" + bankInfoBean.getBank_name() + ":" + bankInfoBean.getTel() + "）");
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list, as when the dialog is opened before the bank list loads, counts as zero
            // items instead of throwing.
            return bankInfoList == null ? 0 : bankInfoList.size();
        }

    }

    class BankViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout mRootView;
        public TextView mTvLabel;

        public BankViewHolder(View itemView) {
            super(itemView);
            mRootView = (FrameLayout) itemView.findViewById(R.id.rootView);
            mTvLabel = (TextView) itemView.findViewById(R.id.tv_ptb);

            // Items are inflated without a parent, so layout params are set here: full width (-1),
            // wrapped height (-2) and 3 × density margins, giving 6 × density px between
            // neighbouring cells in the three-column grid.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins((int) (3 * BankCardFragment.this.density),
                    (int) (3 * BankCardFragment.this.density),
                    (int) (3 * BankCardFragment.this.density),
                    (int) (3 * BankCardFragment.this.density));

            itemView.setPadding((int) (6 * BankCardFragment.this.density),
                    (int) (6 * BankCardFragment.this.density),
                    (int) (6 * BankCardFragment.this.density),
                    (int) (6 * BankCardFragment.this.density));

            itemView.setLayoutParams(params);
        }
    }

}
