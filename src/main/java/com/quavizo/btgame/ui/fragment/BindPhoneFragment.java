package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;

/**
 * 绑定手机 / 更换手机. Without a bound phone the user types a number, gets its SMS code and binds
 * it. With one, the code sent to the bound number is checked first; then a new number is bound
 * the same way. A successful bind refreshes the stored user and answers result code 210.
 */
public class BindPhoneFragment extends BaseFragment {

    /** Result code the account screens refresh on. */
    public static final int BIND_SUCCESS_RESULT_CODE = 210;

    @BindView(R.id.tv_bind_phone_tips)
    TextView mTvBindPhoneTips;
    @BindView(R.id.et_bind_phone)
    EditText mEtBindPhone;
    @BindView(R.id.et_verification_code)
    EditText mEtVerificationCode;
    @BindView(R.id.tv_send_code)
    TextView mTvSendCode;
    @BindView(R.id.btn_bind_phone)
    Button mBtnBindPhone;

    /** The bound number, or "" when none is bound. */
    private String boundMobile;

    /** True while the code sent to the bound number still has to be checked. */
    private boolean checkingOldMobile;

    private CountDownTimer codeTimer;

    /**
     * @param isBind true when the account has a bound phone
     * @param mob    the bound number as shown on the caller's screen
     */
    public static BindPhoneFragment newInstance(boolean isBind, String mob) {
        BindPhoneFragment fragment = new BindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBind", isBind);
        bundle.putString("mob", mob);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "绑定手机";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_bind_phone;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        boolean isBind = getArguments() != null && getArguments().getBoolean("isBind");
        boundMobile = getArguments() == null ? "" : getArguments().getString("mob", "");
        checkingOldMobile = isBind;
        if (isBind) {
            initActionBackBarAndTitle("更换手机");
            mTvBindPhoneTips.setText("当前绑定的手机：" + boundMobile + "\n请先验证当前手机");
            mEtBindPhone.setVisibility(View.GONE);
            mBtnBindPhone.setText("下一步");
        } else {
            initActionBackBarAndTitle("绑定手机");
            mTvBindPhoneTips.setText("绑定手机后可用手机找回密码");
            mBtnBindPhone.setText("绑定");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    @OnClick(R.id.tv_send_code)
    public void sendCode() {
        if (checkingOldMobile) {
            // type "2": the number on record
            sendVerificationCode(boundMobile, "2");
        } else {
            String phone = mEtBindPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(R.string.string_phone_number_tips);
                return;
            }
            sendVerificationCode(phone, "1");
        }
    }

    @OnClick(R.id.btn_bind_phone)
    public void confirm() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean == null) {
            checkLogin();
            return;
        }
        String code = mEtVerificationCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(R.string.string_verification_code_tips);
            return;
        }
        if (checkingOldMobile) {
            checkOldMobile(userInfoBean, code);
        } else {
            String phone = mEtBindPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(R.string.string_phone_number_tips);
                return;
            }
            bindMobile(userInfoBean, code, phone);
        }
    }

    private void sendVerificationCode(String mobile, String type) {
        ApiClient.getInstance().sendVerificationCode(this, mobile, type, new DataCallback() {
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
     * After the bound number's code is accepted, the screen asks for the new number.
     */
    private void checkOldMobile(UserInfoBean userInfoBean, String code) {
        ApiClient.getInstance().checkMobile(this, userInfoBean.getUsername(), userInfoBean.getToken(), code, new DataCallback() {
            @Override
            public void onData(String data) {
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.isStateOK()) {
                    checkingOldMobile = false;
                    if (codeTimer != null) {
                        codeTimer.onFinish();
                        codeTimer.cancel();
                    }
                    mTvBindPhoneTips.setText("请输入新的手机号");
                    mEtVerificationCode.getText().clear();
                    mEtBindPhone.setVisibility(View.VISIBLE);
                    mBtnBindPhone.setText("绑定");
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    private void bindMobile(UserInfoBean userInfoBean, String code, String phone) {
        ApiClient.getInstance().bindMobile(this, userInfoBean.getUsername(), userInfoBean.getToken(), code, phone, new DataCallback() {
            @Override
            public void onData(String data) {
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.isStateOK()) {
                    ToastUtil.show("绑定成功");
                    // The stored user gets the new number; its observers refresh.
                    getUserInfo();
                    setFragmentResult(BIND_SUCCESS_RESULT_CODE, null);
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
        mTvSendCode.setEnabled(false);
        codeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvSendCode.setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                mTvSendCode.setEnabled(true);
                mTvSendCode.setText("获取验证码");
            }
        }.start();
    }
}
