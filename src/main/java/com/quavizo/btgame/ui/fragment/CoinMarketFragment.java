/*
 * Lets a user exchange an entered amount of their platform gold balance, confirmed by a payment
 * password. recharge checks the amount locally; getAccountInfo then reloads the user from the
 * server to confirm a payment password exists; showRechargeDialog collects the password; and
 * doRecharge sends the pay request. The account name and balance shown come from UserManager's
 * cached user info. They are filled in bindView and refilled whenever update fires. Navigation to
 * other screens goes through the parent fragment, which must be a BaseFragment.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jungly.gridpasswordview.GridPasswordView;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.PayBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.PassView;

import java.lang.reflect.Type;
import java.util.Observable;

public class CoinMarketFragment extends PayBaseFragment {

    private TextView tvAccount;
    private TextView tvGoldCount;
    private FrameLayout flGold;
    private EditText etGoldCount;
    private GridPasswordView pswView;
    private TextView tvForgetPswd;
    private Button btnRecharge;
    private ViewGroup llRoot;

    /**
     * Passed as a string to the pay request by showRechargeDialog and used as the pay type for the
     * success dialog.
     */
    private int paytype = 5;

    @Override
    protected String getBaseFragmentTag() {
        return "金币商城";
    }

    /**
     * Opens the invite screen only when checkLogin passes; the parent fragment performs the
     * navigation.
     */
    @OnClick(R.id.btn_earn_gold)
    public void earnGold() {
        if (checkLogin()) {
            ((BaseFragment) getParentFragment()).start(new InviteFriendsFragment());
        }
    }

    @OnClick(R.id.tv_forget_pswd)
    public void tvForgetPwd() {
        ((BaseFragment) getParentFragment()).start(ModifyPasswordFragment.newInstance(2));
    }

    /**
     * Checks are applied in order: empty input, then the cached balance, then the minimum of 30.
     * For example, entering 50 with a balance of "40" stops at the balance check, and entering 20
     * with a balance of 100 shows the field's hint. The balance check is skipped when no user is
     * cached, but the minimum still applies.
     */
    @OnClick(R.id.btn_recharge)
    public void recharge() {
        String goldCount = etGoldCount.getText().toString().trim();
        if (TextUtils.isEmpty(goldCount)) {
            ToastUtil.show("请输入兑换数量");
        } else {
            try {
                UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    if (Float.parseFloat(goldCount) > Float.parseFloat(userInfo.getPingtaibi())) {
                        ToastUtil.show("金币余额不足，请先赚取金币");
                        return;
                    }
                }
                // minimum exchange amount; the hint describes the limit
                if (Float.parseFloat(goldCount) < 30) {
                    ToastUtil.show(etGoldCount.getHint());
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show("请输入兑换数量");
                return;
            }
            getAccountInfo(goldCount);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle bundle) {
        initViews();

        setViewValue();
    }


    private void setViewValue() {
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            tvAccount.setText(userInfo.getUsername());
            tvGoldCount.setText(userInfo.getPingtaibi());
        }
    }


    private void initViews() {
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvGoldCount = (TextView) findViewById(R.id.tv_gold_count);
        flGold = (FrameLayout) findViewById(R.id.fl_gold);
        etGoldCount = (EditText) findViewById(R.id.et_gold_count);
        pswView = (GridPasswordView) findViewById(R.id.pswView);
        tvForgetPswd = (TextView) findViewById(R.id.tv_forget_pswd);
        btnRecharge = (Button) findViewById(R.id.btn_recharge);
        llRoot = (ViewGroup) findViewById(R.id.ll_root);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_coin_market;
    }


    /**
     * Sends the amount and password with the cached username and token. On a successful state, the
     * amount is stored in the fragment's strAmount field before the success dialog is shown;
     * otherwise the server message is toasted.
     */
    private void doRecharge(String paytype, String strAmount, String strPassword) {
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            ApiClient.getInstance().pay(this, userInfo.getUsername(), userInfo.getToken(), paytype, strAmount, strPassword, new DataCallback() {
                @Override
                public void onData(String jsonData) {
                    Type type = new TypeToken<BaseBean<PayBean>>() {
                    }.getType();
                    BaseBean<PayBean> baseBean = new Gson().fromJson(jsonData, type);
                    if (baseBean.isStateOK()) {
                        CoinMarketFragment.this.strAmount = strAmount;
                        showPaySuccessDialog(paytype);
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            });
        }
    }


    /**
     * Shows the password pad in a full-width dialog anchored at the bottom of the screen. The
     * forgot-password link closes the dialog before opening the password screen, and tapping the
     * keyboard's blank area just closes it.
     */
    private void showRechargeDialog(String goldCount) {
        final PassView passView = new PassView(_mActivity);
        final CenterDialog dialog = new CenterDialog(_mActivity, passView, ScreenUtil.getScreenWidth(_mActivity), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        passView.findViewById(R.id.tv_forget_pswd).setOnClickListener(v -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            ((BaseFragment) getParentFragment()).start(ModifyPasswordFragment.newInstance(2));
        });
        passView.findViewById(R.id.pay_keyboard_space).setOnClickListener(v -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        // Runs once the password is fully entered: it submits, closes the dialog, then clears this
        // listener so a second completion cannot submit the same exchange again.
        passView.setOnFinishInput(() -> {
            String strPassword = passView.getStrPassword();
            doRecharge(String.valueOf(paytype), goldCount, strPassword);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            passView.setOnFinishInput(null);
        });
        passView.showKeyboard();

        dialog.show();
    }

    /**
     * Tapping the blank root area takes focus away from the password grid's inner input and gives
     * it to the amount field.
     */
    @OnClick(R.id.ll_root)
    public void onClickBlank() {
        EditText editText = (EditText) pswView.findViewById(R.id.inputView);
        editText.clearFocus();
        etGoldCount.setFocusable(true);
        etGoldCount.setFocusableInTouchMode(true);
        etGoldCount.requestFocus();

    }

    /**
     * Reloads user info instead of trusting the cache, so a payment password set elsewhere is
     * recognised. The dialog only opens when the response is OK, has data and the password is
     * non-empty; a failed response shows nothing.
     */
    private void getAccountInfo(final String goldCount) {
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            ApiClient.getInstance().getUserInfo(null, userInfo.getUsername(), userInfo.getToken(), new DataCallback() {
                @Override
                public void onData(String jsonData) {
                    Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                    }.getType();
                    final BaseBean<UserInfoBean> userInfoBaseBean = new Gson().fromJson(jsonData, type);
                    if (userInfoBaseBean.isStateOK() && userInfoBaseBean.getData() != null) {
                        if (TextUtils.isEmpty(userInfoBaseBean.getData().getPaypassword())) {
                            ToastUtil.show("您还未设置支付密码");
                        } else {
                            showRechargeDialog(goldCount);
                        }
                    }
                }
            });
        }
    }

    /**
     * Refreshes the displayed name and balance from UserManager whenever the observed object
     * notifies.
     */
    @Override
    public void update(Observable o, Object arg) {
        setViewValue();
    }
}
