/*
 * Lets the user withdraw coins from a balance passed in as the "ptbBalance" argument. bindView
 * reads that balance, wires the views and then asks the server for the user's bank info. The reply
 * sets isBandBankInfo, and setBtnWithdrawal enables the confirm button only when that flag is
 * true. As the amount is typed, a watcher caps it at the balance and shows what arrives after the
 * 18% fee. Confirming an amount of at least 20 opens a dialog whose positive button sends the
 * withdrawal. A successful reply opens the success screen with request code 1929, and that
 * screen's result makes this one close as well.
 */
package com.quavizo.btgame.ui.fragment.transaction;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.quavizo.btgame.model.bean.innerbean.integral.IntegralWithdrawalBean;
import com.quavizo.btgame.ui.fragment.integral.BankCardFragment;

import java.lang.reflect.Type;

public class TransactionWithdrawalFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEtWithdrawalAmount;
    private TextView mTvWithdrawalAmount;
    private TextView mTvWithdrawalAll;
    private TextView mTvRealWithdrawalAmount;
    private LinearLayout mLlUserBankInfo;
    private TextView mTvBankInfos;
    private ImageView mIvArrow;
    private Button mBtnConfirmWithdrawal;

    /**
     * Balance read from the arguments. It caps the typed amount and is the value shown and filled
     * in by the "all" action. It stays 0 when no arguments were given.
     */
    private float ptbWithdrawalBalance;
    /**
     * True only after a bank-info reply carried data, and it gates the confirm button through
     * setBtnWithdrawal.
     */
    private boolean isBandBankInfo = false;

    /**
     * Puts the balance in the arguments Bundle so bindView can read it back under the same
     * "ptbBalance" key.
     */
    public static TransactionWithdrawalFragment newInstance(float ptbBalance) {
        TransactionWithdrawalFragment fragment = new TransactionWithdrawalFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("ptbBalance", ptbBalance);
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
        return R.layout.fragment_transaction_withdrawal;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        if (getArguments() != null) {
            ptbWithdrawalBalance = getArguments().getFloat("ptbBalance");
        }
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("提现");
        // initViews must run before initData, because the bank-info reply writes to the views that
        // initViews looks up.
        initViews();
        initData();
    }

    private void initData() {
        getBankInfo();
    }

    private void initViews() {
        mEtWithdrawalAmount = (EditText) findViewById(R.id.et_withdrawal_amount);
        mTvWithdrawalAmount = (TextView) findViewById(R.id.tv_withdrawal_amount);
        mTvWithdrawalAll = (TextView) findViewById(R.id.tv_withdrawal_all);
        mTvRealWithdrawalAmount = (TextView) findViewById(R.id.tv_real_withdrawal_amount);
        mLlUserBankInfo = (LinearLayout) findViewById(R.id.ll_user_bank_info);
        mTvBankInfos = (TextView) findViewById(R.id.tv_bank_infos);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);
        mBtnConfirmWithdrawal = (Button) findViewById(R.id.btn_confirm_withdrawal);

        mTvWithdrawalAll.setOnClickListener(this);
        mLlUserBankInfo.setOnClickListener(this);
        mBtnConfirmWithdrawal.setOnClickListener(this);

        // The bank row starts disabled, and only a reply saying no card is bound enables it. This
        // keeps the binding screen from opening before the state is known.
        mLlUserBankInfo.setEnabled(false);
        mTvWithdrawalAmount.setText(String.valueOf(ptbWithdrawalBalance));

        mEtWithdrawalAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s. Blank or non-numeric text counts as 0, so the fee
                // label is then computed for 0.
                String amountStr = mEtWithdrawalAmount.getText().toString().trim();
                float amount = 0f;
                if (!TextUtils.isEmpty(amountStr)) {
                    try {
                        amount = Float.parseFloat(amountStr);
                    } catch (NumberFormatException e) {
                        amount = 0f;
                    }
                }
                // Above the balance, the field is overwritten with the balance and the cursor is
                // moved to the end. That setText fires this watcher again, but the second pass
                // finds the amount equal to the balance, not above it, so it does not repeat.
                // Example: with a balance of 50, typing 80 leaves 50.0 in the field.
                if (amount > ptbWithdrawalBalance) {
                    mEtWithdrawalAmount.setText(String.valueOf(ptbWithdrawalBalance));
                    mEtWithdrawalAmount.setSelection(mEtWithdrawalAmount.getText().toString().length());
                    amount = ptbWithdrawalBalance;
                }
                // Multiplying by 0.82 keeps 82% of the amount, matching the 18% fee in the label.
                // For example, 100 gives 82.0 before DensityUtil.round is applied with arguments 2
                // and 1.
                float realAmount = DensityUtil.round(amount * 0.82f, 2, 1);
                StringBuilder sBuilder = new StringBuilder();
                sBuilder.append("交易手续费18%，实际到账金额").append(String.valueOf(realAmount)).append("元");
                mTvRealWithdrawalAmount.setText(sBuilder.toString());
            }
        });

        // Called here while isBandBankInfo is still false, so the button starts grey and disabled
        // until getBankInfo answers.
        setBtnWithdrawal();
    }

    private void setBtnWithdrawal() {
        GradientDrawable drawable = new GradientDrawable();
        // The corner radius is 48 times density, and the colour and enabled state follow
        // isBandBankInfo together.
        drawable.setCornerRadius(6 * 8 * density);
        if (isBandBankInfo) {
            drawable.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
            mBtnConfirmWithdrawal.setEnabled(true);
        } else {
            drawable.setColor(ContextCompat.getColor(_mActivity, R.color.color_cccccc));
            mBtnConfirmWithdrawal.setEnabled(false);
        }

        mBtnConfirmWithdrawal.setBackground(drawable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_withdrawal_all: {
                // Filling in the balance fires the text watcher, which refreshes the fee label.
                mEtWithdrawalAmount.setText(String.valueOf(ptbWithdrawalBalance));
                mEtWithdrawalAmount.setSelection(mEtWithdrawalAmount.getText().toString().length());
                break;
            }
            case R.id.ll_user_bank_info: {
                if (checkLogin()) {
                    // onFragmentResult matches 1365 to reload bank info when the card screen
                    // returns OK.
                    startForResult(new BankCardFragment(), 1365);
                }
                break;
            }
            case R.id.btn_confirm_withdrawal: {
                // The watcher has already capped the text at the balance, so the checks here cover
                // empty input and the minimum of 20.
                String amountStr = mEtWithdrawalAmount.getText().toString();
                if (TextUtils.isEmpty(amountStr)) {
                    ToastUtil.show("请输入提现金币");
                    break;
                }
                final float amount = Float.parseFloat(amountStr);

                if (amount < 20) {
                    ToastUtil.show("单次提现金币不低于20");
                    break;
                }
                AlertDialog alertDialog = new AlertDialog.Builder(_mActivity).create();
                alertDialog.setTitle("提示");
                alertDialog.setMessage("金币提现手续费为18％，提现行为不可逆，您确定要提现吗？");
                // amount is final so the lambda can capture it. The request is sent only after the
                // user confirms.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (dialog, which) -> {
                    dialog.dismiss();
                    actionWithdrawal(amount);
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "我再想想", (dialog, which) -> {
                    dialog.dismiss();
                });
                alertDialog.show();

                // The buttons are styled after show() because the AlertDialog creates them when it
                // is shown.
                Button btn1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn1.setTextColor(Color.GRAY);

                Button btn2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btn2.setTextColor(Color.BLACK);
                break;
            }

        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // -1 is the OK result code. 1365 comes back from the bank-card screen and re-fetches bank
        // info to refresh the row and the button.
        if (requestCode == 1365 && resultCode == -1) {
            initData();
        }

        // 1929 comes back from the success screen, whose pop reports -1. This screen passes -1 on
        // to its own caller and closes, so both screens leave the stack.
        if (requestCode == 1929 && resultCode == -1) {
            setFragmentResult(-1, null);
            pop();
        }
    }

    private void getBankInfo() {
        ApiClient.getInstance().getUserBankInfo(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<IntegralWithdrawalBean.BankInfoBean>>() {
                }.getType();

                BaseBean<IntegralWithdrawalBean.BankInfoBean> baseBean = new Gson().fromJson(data, type);

                // When parsing yields null, nothing changes except the button refresh at the end.
                // An error state shows the server message and keeps the previous flag.
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        if (baseBean.getData() != null) {
                            //已绑定
                            mTvBankInfos.setText(baseBean.getData().toString());
                            mTvBankInfos.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_999999));
                            mIvArrow.setVisibility(View.GONE);
                            // Once a card is bound, the row is disabled and the arrow hidden, so
                            // the card cannot be changed from here.
                            mLlUserBankInfo.setEnabled(false);
                            isBandBankInfo = true;
                        } else {
                            //未绑定
                            mTvBankInfos.setText("未绑定信息，点击去绑定");
                            mTvBankInfos.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff0000));
                            mIvArrow.setVisibility(View.VISIBLE);
                            // When nothing is bound, the row becomes clickable and leads to
                            // BankCardFragment through onClick.
                            mLlUserBankInfo.setEnabled(true);
                            isBandBankInfo = false;
                        }
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
                // Runs for every reply, including a null parse, so the button always reflects the
                // current isBandBankInfo.
                setBtnWithdrawal();
            }

        });
    }

    /**
     * 提现
     */
    private void actionWithdrawal(final float amount) {
        // Sends the confirmed amount. On success, the success screen receives the amount as text,
        // with request code 1929.
        ApiClient.getInstance().withdraw(this, amount, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();

                BaseBean baseBean = new Gson().fromJson(data, type);

                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        startForResult(TransactionWithdrawalSuccessFragment.newInstance(String.valueOf(amount)), 1929);
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }
        });
    }

}
