/*
 * Drives a registration screen with two forms, phone number plus SMS code and plain user name,
 * swapped inside a ViewAnimator by tapping the action text. Taps go through onClick, which checks
 * the visible form's fields locally and, on the first failure, shows the field hint or a message
 * as a toast; otherwise it calls mobileRegister or doRegister. Both send the request through
 * ApiClient and pass the JSON reply to registerResponse. On success that method stores the user in
 * SettingsStore, UserManager and CacheManager, sets a result code and pops the fragment.
 * Requesting a code starts a countdown kept in recLen and driven by handler and runnable, and the
 * code button's background follows that countdown.
 */
package com.quavizo.btgame.ui.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.AppApplication;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.common.AccountValidator;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.sdk.db.UserBean;

import java.lang.reflect.Type;

/**
 * @Description: 注册
 */

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Result code passed to setFragmentResult after a successful registration, so the launching
     * fragment can tell this outcome apart from others.
     */
    public static final int registerSuccessResultCode = 2001;//注册成功

    /**
     * Holds the phone and account layouts as children; whichever child is current decides which
     * form btn_register validates.
     */
    private ViewAnimator mMViewAnimator;

    //手机注册
    private LinearLayout mLlLayoutRegisterPhone;

    private EditText mEtRegisterPhone;
    private EditText mEtVerificationCode;
    private TextView mTvSendCode;

    private LinearLayout mLlReSend;
    private TextView mTvSecond;

    private EditText mEtPhonePassword;
    private CheckBox mCbPasswordVisiblePhone;

    //帐号密码
    private LinearLayout mLlLayoutRegisterAccount;

    private EditText mEtRegisterAccount;
    private EditText mEtRegisterAccountPassword;
    private CheckBox mCbPasswordVisible;
    private EditText mEtRegisterAccountPasswordConfirm;
    private CheckBox mCbPasswordVisibleConfirm;

    private CheckBox mCbAgreement;
    private TextView mTvUserAgreement;

    private Button mBtnRegister;

    private TextView mTvRegisterAction;

    private FrameLayout mFlCode;

    /**
     * Seconds left in the resend countdown. runnable decrements it before showing it, so a fresh
     * run displays 59 first, and resets it to 60 when the countdown ends.
     */
    private int recLen = 60;

    /**
     * Used to run one countdown tick per second and to cancel pending ticks.
     */
    Handler handler = new Handler();

    /**
     * One countdown tick. While recLen stays at zero or above, it hides the send text, shows the
     * seconds, greys the code area and reposts itself after 1000 ms. Starting from 60 it shows 59
     * down to 0 over about 60 ticks. The next tick takes recLen to -1, restores the send text and
     * primary background, and resets recLen to 60 for the next request.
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
                mTvSendCode.setVisibility(View.GONE);
                mLlReSend.setVisibility(View.VISIBLE);
                setCodeViewBg(true);
                mTvSecond.setText(String.valueOf(recLen));
                handler.postDelayed(this, 1000);

            }
        }
    };

    /**
     * Shared handler for the three show-password boxes; each box id maps to the single password
     * field it controls.
     */
    @OnCheckedChanged({R.id.cb_password_visible, R.id.cb_password_visible_confirm, R.id.cb_password_visible_phone})
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.cb_password_visible:
                CBCheckChange(mEtRegisterAccountPassword, isChecked);
                break;
            case R.id.cb_password_visible_confirm:
                CBCheckChange(mEtRegisterAccountPasswordConfirm, isChecked);
                break;
            case R.id.cb_password_visible_phone:
                CBCheckChange(mEtPhonePassword, isChecked);
                break;
        }
    }

    /**
     * Switches the field between visible-password and masked-password text input. Changing the
     * input type can move the cursor, so the selection is put back at the end of the current text.
     */
    private void CBCheckChange(EditText editText, boolean isChecked) {
        if (isChecked) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        editText.setSelection(editText.getText().length());
    }

    @OnClick(R.id.tv_user_agreement)
    public void agreement() {
        start(new AgreementFragment());
    }

    @Override
    protected String getBaseFragmentTag() {
        return "注册";
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is supplied; this fragment calls ApiClient directly.
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("手机快速注册");

        // Looks up every view used by the click handlers and the countdown; those fields stay null
        // until this runs.
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending countdown tick so runnable does not touch this fragment's views after
        // it is destroyed.
        handler.removeCallbacks(runnable);
    }

    private void initViews() {
        mMViewAnimator = (ViewAnimator) findViewById(R.id.mViewAnimator);
        mLlLayoutRegisterPhone = (LinearLayout) findViewById(R.id.ll_layout_register_phone);
        mLlLayoutRegisterAccount = (LinearLayout) findViewById(R.id.ll_layout_register_account);

        mEtRegisterPhone = (EditText) findViewById(R.id.et_register_phone);
        mEtVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        mTvSendCode = (TextView) findViewById(R.id.tv_send_code);
        mLlReSend = (LinearLayout) findViewById(R.id.ll_re_send);
        mTvSecond = (TextView) findViewById(R.id.tv_second);
        mEtPhonePassword = (EditText) findViewById(R.id.et_phone_password);
        mCbPasswordVisiblePhone = (CheckBox) findViewById(R.id.cb_password_visible_phone);

        mEtRegisterAccount = (EditText) findViewById(R.id.et_register_account);
        mEtRegisterAccountPassword = (EditText) findViewById(R.id.et_register_account_password);
        mCbPasswordVisible = (CheckBox) findViewById(R.id.cb_password_visible);
        mEtRegisterAccountPasswordConfirm = (EditText) findViewById(R.id.et_register_account_password_confirm);
        mCbPasswordVisibleConfirm = (CheckBox) findViewById(R.id.cb_password_visible_confirm);

        mCbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
        mTvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);

        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mTvRegisterAction = (TextView) findViewById(R.id.tv_register_action);

        mFlCode = (FrameLayout) findViewById(R.id.fl_code);

        // Starts the code area in the primary colour, matching the state where the send text can
        // be tapped.
        setCodeViewBg(false);

        // Only these three views use onClick; the password boxes and the agreement link are wired
        // through the binding class.
        mTvRegisterAction.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mTvSendCode.setOnClickListener(this);

        // The same slide-in-right and slide-out-left pair is used whichever form comes next.
        mMViewAnimator.setInAnimation(AnimationUtils.loadAnimation(_mActivity, R.anim.anim_in_slide_right));
        mMViewAnimator.setOutAnimation(AnimationUtils.loadAnimation(_mActivity, R.anim.anim_out_slide_left));

        // Checking this box gives the confirm field visible-password input through
        // onCheckedChanged, once the binding's listener is attached.
        mCbPasswordVisibleConfirm.setChecked(true);

    }

    /**
     * Builds a new rounded background on each call, with a 12 dp radius scaled by the inherited
     * density: grey while the countdown runs, primary colour otherwise.
     */
    private void setCodeViewBg(boolean isGray) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(12 * density);
        if (isGray) {
            gd.setColor(ContextCompat.getColor(_mActivity, R.color.color_eaeaea));
        } else {
            gd.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        }

        mFlCode.setBackground(gd);
    }

    //当前 界面为手机注册
    private boolean isPhoneRegister() {
        // Compares the animator's current child with the phone layout id; any other child counts
        // as account registration.
        View currentView = mMViewAnimator.getCurrentView();
        int currentId = currentView.getId();
        if (currentId == R.id.ll_layout_register_phone) {
            return true;
        }
        return false;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_register;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_code: {
                // Only the trimmed number's emptiness is checked here before a code is requested.
                String phoneNumber = mEtRegisterPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.show(R.string.string_phone_number_tips);
                    return;
                }

                getVerificationCode(phoneNumber);
                break;
            }
            case R.id.btn_register: {
                // Validates only the form currently shown; fields in the hidden form are ignored.
                if (isPhoneRegister()) {
                    String phoneNumber = mEtRegisterPhone.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        ToastUtil.show(R.string.string_phone_number_tips);
                        return;
                    }
                    String verificationCode = mEtVerificationCode.getText().toString().trim();
                    if (TextUtils.isEmpty(verificationCode)) {
                        ToastUtil.show(mEtVerificationCode.getHint());
                        return;
                    }
                    // Checks run in a fixed order: Chinese characters first, then emptiness, then
                    // length. An empty password and a 5-character one such as abcde both report
                    // the field hint.
                    String phonePassword = mEtPhonePassword.getText().toString().trim();

                    if (DensityUtil.containsChinese(phonePassword)) {
                        ToastUtil.show("密码不支持中文");
                        return;
                    }

                    if (TextUtils.isEmpty(phonePassword)) {
                        ToastUtil.show(mEtPhonePassword.getHint());
                        return;
                    } else {

                        // Accepted length is 6 to 18 characters inclusive after trimming; for
                        // example, a 19-character password fails here.
                        if (phonePassword.length() < 6 || phonePassword.length() > 18) {
                            ToastUtil.show(mEtPhonePassword.getHint());
                            return;
                        }
                    }

                    mobileRegister(phoneNumber, verificationCode, phonePassword);
                } else {
                    final String accountName = mEtRegisterAccount.getText().toString().trim();
                    // Account name rules are left to AccountValidator; a rejected name shows the
                    // account field's hint.
                    if (!AccountValidator.isValidAccount(accountName)) {
                        ToastUtil.show(mEtRegisterAccount.getHint());
                        return;
                    }

                    final String registerAccountPassword = mEtRegisterAccountPassword.getText().toString().trim();

                    if (DensityUtil.containsChinese(registerAccountPassword)) {
                        ToastUtil.show("密码不支持中文");
                        return;
                    }

                    if (TextUtils.isEmpty(registerAccountPassword)) {
                        ToastUtil.show(mEtRegisterAccountPassword.getHint());
                        return;
                    } else {
                        if (registerAccountPassword.length() < 6 || registerAccountPassword.length() > 18) {
                            ToastUtil.show(mEtRegisterAccountPassword.getHint());
                            return;
                        }


                        // The confirmation is compared only after the first password has passed
                        // its checks, and TextUtils.equals needs an exact match of the two trimmed
                        // strings.
                        String ensureRegisterAccountPassword = mEtRegisterAccountPasswordConfirm.getText().toString().trim();
                        if (TextUtils.isEmpty(ensureRegisterAccountPassword)) {
                            ToastUtil.show(mEtRegisterAccountPasswordConfirm.getHint());
                            return;
                        } else {
                            if (!TextUtils.equals(registerAccountPassword, ensureRegisterAccountPassword)) {
                                ToastUtil.show("两次密码不一致");
                                return;
                            }
                        }
                    }
                    // Account registration sends an empty security password.
                    doRegister(accountName, registerAccountPassword, "");
                }
                break;
            }
            case R.id.tv_register_action:
                // showNext moves to the animator's next child, and the child now current decides
                // the labels: the action text offers the other form and the title names the form
                // now shown.
                mMViewAnimator.showNext();
                View currentView = mMViewAnimator.getCurrentView();
                int currentId = currentView.getId();
                if (currentId == R.id.ll_layout_register_phone) {
                    mTvRegisterAction.setText("用户名注册");
                    setTitle("手机快速注册");
                } else {
                    mTvRegisterAction.setText("手机快速注册");
                    setTitle("用户名注册（不推荐）");
                }
                break;
            default:
                break;
        }
    }


    private void doRegister(final String accountName, final String registerAccountPassword, String securityPassword) {
        // The account password is passed in two consecutive arguments, followed by the security
        // password.
        ApiClient.getInstance().register(this, accountName, registerAccountPassword, registerAccountPassword, securityPassword, new DataCallback() {
            @Override
            public void onData(String data) {
                // The callback keeps the typed name and password so registerResponse can store
                // them locally.
                registerResponse(data, accountName, registerAccountPassword);
            }
        });
    }

    /**
     * Parses the reply as a BaseBean wrapping a UserInfoBean. Success needs both an OK state and
     * non-null data; anything else toasts the server message and leaves the form in place.
     */
    private void registerResponse(String data, String username, String password) {

        Type type = new TypeToken<BaseBean<UserInfoBean>>() {
        }.getType();

        BaseBean<UserInfoBean> baseData = new Gson().fromJson(data, type);
        if (baseData.isStateOK() && baseData.getData() != null) {

            UserInfoBean userInfoData = baseData.getData();
            // Name, token and auth are taken from the server's user info; the name as typed is
            // written separately below.
            SettingsStore settingsStore = new SettingsStore(AppApplication.getContext(), "BTGame_GeneralSettings");
            settingsStore.putString("lastUserName", userInfoData.getUsername());
            settingsStore.putString("lastToken", userInfoData.getToken());
            settingsStore.putString("lastAuth", userInfoData.getAuth());

            UserManager.getInstance().setUserInfo(userInfoData);

            // The typed identifier, phone number or account name, is stored as the last login name
            // and can differ from the server username saved above.
            settingsStore.putString("last_login_username", username);
            UserManager.getInstance().saveLastAccount(username);

            saveAccountToSDK(username, password);

            // The result is set before pop so the previous fragment receives
            // registerSuccessResultCode.
            setFragmentResult(registerSuccessResultCode, null);
            pop();
        } else {
            ToastUtil.show(baseData.getMsg());
        }
    }

    private void mobileRegister(final String phoneNumber, String verificationCode, final String phonePassword) {
        ApiClient.getInstance().registerByMobile(this, phoneNumber, verificationCode, phonePassword, new DataCallback() {
            @Override
            public void onData(String data) {
                registerResponse(data, phoneNumber, phonePassword);
            }
        });

    }


    private void getVerificationCode(String phoneNumber) {
        ApiClient.getInstance().sendVerificationCode(this, phoneNumber, "1", new DataCallback() {
            @Override
            public void onData(String data) {
                // The reply is read as a raw BaseBean; only its state and message are used here.
                Type type = new TypeToken<BaseBean>() {
                }.getType();

                BaseBean<UserInfoBean> baseData = new Gson().fromJson(data, type);
                if (baseData == null) {
                    return;
                }
                if (baseData.isStateOK()) {
                    ToastUtil.show(R.string.string_verification_code_sent);
                    // Removing before posting keeps a single countdown chain if a code is
                    // requested again before the countdown ends; recLen is not reset in that case,
                    // so the count continues from its current value.
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                } else {
                    ToastUtil.show(baseData.getMsg());
                }
            }
        });
    }


    /**
     * Stores the same name and password with the current time twice, once under each cache key.
     */
    public void saveAccountToSDK(String username, String password) {
        CacheManager.getInstance().saveUserBean(new UserBean(username, password, System.currentTimeMillis()), "BTGAME");
        CacheManager.getInstance().saveUserBean(new UserBean(username, password, System.currentTimeMillis()), "lehihi");
    }


    com.quavizo.btgame.widget.CenterDialog registerSuccessDialog;
    TextView tvName;

    /**
     * Builds the dialog once, sized to the full screen and not cancelable by back or an outside
     * touch, and then reuses it. Later calls only update the name text and show the dialog again.
     */
    public void showRegisterSuccessDialog(String userName) {
        if (registerSuccessDialog == null) {
            View dialogView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_register_success, null);
            registerSuccessDialog = new com.quavizo.btgame.widget.CenterDialog(_mActivity, dialogView, ScreenUtil.getScreenWidth(_mActivity), ScreenUtil.getScreenHeight(_mActivity), Gravity.CENTER);
            registerSuccessDialog.setCanceledOnTouchOutside(false);
            registerSuccessDialog.setCancelable(false);
            // With touch and back cancelling turned off, this listener is what dismisses the
            // dialog.
            registerSuccessDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
                if (registerSuccessDialog != null && registerSuccessDialog.isShowing()) {
                    registerSuccessDialog.dismiss();
                }
            });

            tvName = (TextView) registerSuccessDialog.findViewById(R.id.tv_name);
        }

        tvName.setText("您的账号:" + userName);

        registerSuccessDialog.show();
    }
}
