/*
 * Checks the phone field and asks the server to text a code. On success it locks the send button
 * for a 60-second countdown held in codeTimer. The reset request then sends phone, code and new
 * password together, and only an OK answer closes the screen. Input is checked locally before each
 * request, and codeTimer is cancelled when the view is destroyed.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;

/**
 * 找回密码: the user types the mobile bound to the account, gets its SMS code and sets a new login
 * password; the screen then closes back to the login form.
 */
public class ResetPasswordFragment extends BaseFragment {

    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.et_verification_code)
    EditText mEtVerificationCode;
    @BindView(R.id.tv_send_code)
    TextView mTvSendCode;
    @BindView(R.id.et_new_password)
    EditText mEtNewPassword;

    private CountDownTimer codeTimer;

    @Override
    protected String getBaseFragmentTag() {
        return "找回密码";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_reset_password;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("找回密码");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this cancel the timer would keep calling onTick and onFinish on a send button
        // whose view is gone.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    @OnClick(R.id.tv_send_code)
    public void sendCode() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(R.string.string_phone_number_tips);
            return;
        }
        // The phone is only checked for being non-empty; its format is left to the server. A null
        // parse result is dropped without any toast.
        ApiClient.getInstance().sendVerificationCode(this, phone, "1", new DataCallback() {
            @Override
            public void onData(String data) {
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean == null) {
                    return;
                }
                if (baseBean.isStateOK()) {
                    ToastUtil.show(R.string.string_verification_code_sent);
                    startCodeCountdown();
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    /**
     * The new password follows the registration rules: 6 to 18 characters, no Chinese.
     */
    @OnClick(R.id.btn_reset_password)
    public void resetPassword() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(R.string.string_phone_number_tips);
            return;
        }
        String code = mEtVerificationCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(R.string.string_verification_code_tips);
            return;
        }
        String password = mEtNewPassword.getText().toString().trim();
        // The password is trimmed before both checks, so surrounding spaces neither count toward
        // the length nor reach the server. The Chinese check runs first, so a short Chinese
        // password gets the Chinese message.
        if (DensityUtil.containsChinese(password)) {
            ToastUtil.show("密码不支持中文");
            return;
        }
        // Example: "12345" has length 5 and nineteen "a" characters have length 19, and both are
        // rejected with the field's hint; lengths 6 and 18 pass.
        if (password.length() < 6 || password.length() > 18) {
            ToastUtil.show(mEtNewPassword.getHint());
            return;
        }
        ApiClient.getInstance().resetPassword(this, phone, code, password, new DataCallback() {
            @Override
            public void onData(String data) {
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.isStateOK()) {
                    ToastUtil.show("密码已重置，请用新密码登录");
                    pop();
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    /**
     * The send button waits 60 seconds before a code can be sent again.
     */
    private void startCodeCountdown() {
        // The button is disabled before the timer starts, so taps during the countdown cannot
        // request another code.
        mTvSendCode.setEnabled(false);
        codeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms left shows "59秒后重发".
                mTvSendCode.setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                // Re-enabling and restoring the label here is the only way the button becomes
                // usable again after a code was sent.
                mTvSendCode.setEnabled(true);
                mTvSendCode.setText("获取验证码");
            }
        }.start();
    }
}
