/*
 * Changes the logged-in user's password after an SMS code is sent to the mobile number stored on
 * the user. The type argument is read in onCreate, before the title and the input setup in
 * bindView depend on it. confirm checks the code, the password rules for the type and the
 * confirmation field in that order. For a login password it makes a single reset request with the
 * mobile, code and password. For a pay password it first checks the code with checkMobile, then
 * saves paypassword through modifyUserInfo. Either path pops the fragment on success.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 修改密码 of the logged-in user, confirmed by an SMS code sent to the bound mobile. Type
 * {@link #TYPE_LOGIN_PASSWORD}: the login password (6 to 18 characters, no Chinese), set with the
 * code. Type {@link #TYPE_PAY_PASSWORD}: the 6-digit pay password, set once the code has been
 * checked.
 */
public class ModifyPasswordFragment extends BaseFragment {

    /**
     * Every check compares only with TYPE_PAY_PASSWORD, so any type other than 2 behaves as the
     * login password.
     */
    public static final int TYPE_LOGIN_PASSWORD = 1;
    public static final int TYPE_PAY_PASSWORD = 2;

    private TextView mTvPhone;
    private EditText mEtVerificationCode;
    private TextView mTvSendCode;
    private EditText mEtNewPassword;
    private EditText mEtConfirmPassword;

    /**
     * Read in onCreate, defaulting to TYPE_LOGIN_PASSWORD when the argument is missing.
     */
    private int type;
    /**
     * Holds the latest countdown, which onDestroyView cancels so its ticks stop updating views
     * that no longer exist.
     */
    private CountDownTimer codeTimer;

    public static ModifyPasswordFragment newInstance(int type) {
        ModifyPasswordFragment fragment = new ModifyPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        // Also used as the action bar title in bindView, so it depends on type being read in
        // onCreate first.
        return type == TYPE_PAY_PASSWORD ? "修改支付密码" : "修改登录密码";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the view is created, so type is ready for getBaseFragmentTag and
        // bindView.
        type = getArguments().getInt("type", TYPE_LOGIN_PASSWORD);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_modify_password;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        mTvPhone = findViewById(R.id.tv_phone);
        mEtVerificationCode = findViewById(R.id.et_verification_code);
        mTvSendCode = findViewById(R.id.tv_send_code);
        mEtNewPassword = findViewById(R.id.et_new_password);
        mEtConfirmPassword = findViewById(R.id.et_confirm_password);
        mTvSendCode.setOnClickListener(v -> sendCode());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> confirm());
        initActionBackBarAndTitle(getBaseFragmentTag());
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            mTvPhone.setText(userInfo.getMob());
        }
        if (type == TYPE_PAY_PASSWORD) {
            // Combines the number class with the password variation, giving a numeric keyboard
            // with masked input.
            int numberPassword = InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            // LengthFilter stops typing after 6 characters; confirm still requires exactly 6,
            // because fewer can be entered.
            InputFilter[] sixDigits = {new InputFilter.LengthFilter(6)};
            mEtNewPassword.setInputType(numberPassword);
            mEtNewPassword.setFilters(sixDigits);
            mEtNewPassword.setHint("请输入6位数字支付密码");
            mEtConfirmPassword.setInputType(numberPassword);
            mEtConfirmPassword.setFilters(sixDigits);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    /** Sends the code to the mobile on record (type "2"). */
    private void sendCode() {
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        // With no user or no stored mobile, only the toast is shown and no request is made.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getMob())) {
            ToastUtil.show("您还未绑定手机号");
            return;
        }
        ApiClient.getInstance().sendVerificationCode(this, userInfo.getMob(), "2",
                new DataCallback() {
                    @Override
                    public void onData(String data) {
                        BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                        // Gson returns null for empty response text, and in that case nothing is
                        // shown.
                        if (baseBean == null) {
                            return;
                        }
                        if (baseBean.isStateOK()) {
                            ToastUtil.show(R.string.string_verification_code_sent);
                            // The countdown starts only after the server accepts the send.
                            startCodeCountdown();
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }
                });
    }

    private void confirm() {
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        // Without a logged-in user, confirm returns without any message.
        if (userInfo == null) {
            return;
        }
        String code = mEtVerificationCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(R.string.string_verification_code_tips);
            return;
        }
        String password = mEtNewPassword.getText().toString().trim();
        if (type == TYPE_PAY_PASSWORD) {
            // For a pay password the trimmed text must be exactly 6 characters, so 5 or 7 are
            // rejected.
            if (password.length() != 6) {
                ToastUtil.show("请输入6位支付密码");
                return;
            }
        } else {
            // For a login password, Chinese characters are rejected first, then the length must be
            // 6 to 18 inclusive: 5 and 19 fail, 6 and 18 pass.
            if (DensityUtil.containsChinese(password)) {
                ToastUtil.show("密码不支持中文");
                return;
            }
            if (password.length() < 6 || password.length() > 18) {
                // The new-password field's hint text is reused as the error message.
                ToastUtil.show(mEtNewPassword.getHint());
                return;
            }
        }
        // Both fields are compared after trimming, with an exact, case-sensitive equals.
        if (!password.equals(mEtConfirmPassword.getText().toString().trim())) {
            ToastUtil.show("两次输入的密码不一致");
            return;
        }
        if (type == TYPE_PAY_PASSWORD) {
            modifyPayPassword(userInfo, code, password);
        } else {
            modifyLoginPassword(userInfo, code, password);
        }
    }

    private void modifyLoginPassword(UserInfoBean userInfo, String code, String password) {
        // The login password is reset with the mobile, code and new password only; the username
        // and token are not sent.
        ApiClient.getInstance().resetPassword(this, userInfo.getMob(), code, password,
                new DataCallback() {
                    @Override
                    public void onData(String data) {
                        BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                        if (baseBean.isStateOK()) {
                            ToastUtil.show("登录密码已修改");
                            pop();
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }
                });
    }

    /** The code is checked first; only then is the new pay password sent. */
    private void modifyPayPassword(final UserInfoBean userInfo, String code,
            final String password) {
        ApiClient.getInstance().checkMobile(this, userInfo.getUsername(), userInfo.getToken(), code,
                new DataCallback() {
                    @Override
                    public void onData(String data) {
                        BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                        if (baseBean.isStateOK()) {
                            // The pay password is saved only after checkMobile accepts the code.
                            // On failure the server message is shown and nothing is saved.
                            savePayPassword(userInfo, password);
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }
                });
    }

    private void savePayPassword(UserInfoBean userInfo, String password) {
        // TreeMap keeps its keys in sorted order; here it holds the single paypassword entry.
        Map<String, String> params = new TreeMap<>();
        params.put("paypassword", password);
        ApiClient.getInstance().modifyUserInfo(this, userInfo.getUsername(), userInfo.getToken(),
                params, new DataCallback() {
                    @Override
                    public void onData(String data) {
                        BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                        if (baseBean.isStateOK()) {
                            ToastUtil.show("支付密码已修改");
                            pop();
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }
                });
    }

    /** The send button waits 60 seconds before a code can be sent again. */
    private void startCodeCountdown() {
        mTvSendCode.setEnabled(false);
        // Runs 60 seconds in 1-second ticks. Integer division truncates, so 59500 ms remaining
        // shows 59秒后重发.
        codeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvSendCode.setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                // Re-enables the send button and restores its label.
                mTvSendCode.setEnabled(true);
                mTvSendCode.setText("获取验证码");
            }
        }.start();
    }
}
