/*
 * Binds an Alipay account: the user enters the account twice, their real name and an SMS
 * verification code, then submits. bindView sets the status bar and title, then initViews finds
 * the views and, through setLayoutViews, fills the phone field from the logged-in user. Tapping
 * send-code calls getCodeByMob, and a successful reply starts a runnable on the shared handler
 * that counts recLen down once a second and swaps the send label for the countdown. Submitting
 * checks the fields and calls addAlipayCardInfo; on success it sets a result, refreshes user info
 * and pops the fragment. onDestroy cancels any pending tick.
 */
package com.quavizo.btgame.ui.fragment.integral;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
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
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;

import java.lang.reflect.Type;

/**
 * 绑定支付宝
 */

public class BankAlipayFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEtBankCardId;
    private EditText mEtBankCardIdAgain;
    private EditText mEtUserRealName;
    private TextView mTvPhone;
    private EditText mEtUserPhoneNumber;
    private EditText mEtVerificationCode;
    private FrameLayout mFlCode;
    private TextView mTvSendCode;
    private LinearLayout mLlReSend;
    private TextView mTvSecond;
    private Button mBtnBindBankCard;

    /**
     * Phone number of the logged-in user; it stays null unless a logged-in user supplies one, and
     * when set it is used for code requests instead of the field text.
     */
    private String userMob;


    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; network calls go straight through ApiClient.
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("绑定支付宝");
        initViews();
    }

    private void initViews() {
        mEtBankCardId = (EditText) findViewById(R.id.et_bank_card_id);
        mEtBankCardIdAgain = (EditText) findViewById(R.id.et_bank_card_id_again);
        mEtUserRealName = (EditText) findViewById(R.id.et_user_real_name);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mEtUserPhoneNumber = (EditText) findViewById(R.id.et_user_phone_number);
        mEtVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        mFlCode = (FrameLayout) findViewById(R.id.fl_code);
        mTvSendCode = (TextView) findViewById(R.id.tv_send_code);
        mLlReSend = (LinearLayout) findViewById(R.id.ll_re_send);
        mTvSecond = (TextView) findViewById(R.id.tv_second);
        mBtnBindBankCard = (Button) findViewById(R.id.btn_bind_bank_card);

        setLayoutViews();

        mTvSendCode.setOnClickListener(this);
        mBtnBindBankCard.setOnClickListener(this);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_bank_alipay;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code:

                // A stored number takes priority over the field, because the field then holds only
                // the formatted, disabled display text rather than the raw number.
                if (TextUtils.isEmpty(userMob)) {
                    String phone = mEtUserPhoneNumber.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(mEtUserPhoneNumber.getHint());
                        return;
                    }
                    getCodeByMob(phone);
                } else {
                    getCodeByMob(userMob);
                }
                break;
            case R.id.btn_bind_bank_card:
                // Checks run in field order and stop at the first empty field, showing that
                // field's hint as a toast; the phone field is not checked on submit.
                String cardId = mEtBankCardId.getText().toString().trim();
                if (TextUtils.isEmpty(cardId)) {
                    ToastUtil.show(mEtBankCardId.getHint());
                    return;
                }
                String cardIdAgain = mEtBankCardIdAgain.getText().toString().trim();
                if (TextUtils.isEmpty(cardIdAgain)) {
                    ToastUtil.show(mEtBankCardIdAgain.getHint());
                    return;
                }

                // Both entries must match exactly after trimming, e.g. "abc " and "abc" pass,
                // while "abc" and "abd" are rejected.
                if (!cardId.equals(cardIdAgain)) {
                    ToastUtil.show("两次卡号不一致");
                    return;
                }
                String realName = mEtUserRealName.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtil.show(mEtUserRealName.getHint());
                    return;
                }

                String code = mEtVerificationCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(mEtVerificationCode.getHint());
                    return;
                }
                // Only the account, the real name and the code are sent; the phone number is not
                // passed to the bind request.
                addAlipayCardInfo(cardId, realName, code);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick, so the runnable does not touch this fragment's views
        // after it is destroyed.
        handler.removeCallbacks(runnable);
    }

    private void setLayoutViews() {
        setCodeViewBg(false);
        if (UserManager.getInstance().isLoggedIn()) {
            userMob = UserManager.getInstance().getUserInfo().getMob();
        }

        setLayoutPhone(userMob);
    }

    /**
     * A known number is shown formatted in a disabled field so it cannot be edited; with no
     * number, the user must type one before requesting a code.
     */
    private void setLayoutPhone(String realMob) {
        this.userMob = realMob;
        if (!TextUtils.isEmpty(userMob)) {
            mEtUserPhoneNumber.setText(DensityUtil.formatPhone(userMob));
            mEtUserPhoneNumber.setEnabled(false);
        } else {
            mEtUserPhoneNumber.setEnabled(true);
        }

    }

    /**
     * Builds a new rounded background on each call: color_eaeaea while counting, colorPrimary when
     * a code can be requested.
     */
    private void setCodeViewBg(boolean isCounting) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(12 * density);

        if (isCounting) {
            drawable.setColor(
                    ContextCompat.getColor(_mActivity, R.color.color_eaeaea));
        } else {
            drawable.setColor(ContextCompat
                    .getColor(_mActivity, R.color.colorPrimary));
        }
        mFlCode.setBackground(drawable);
    }

    /**
     * Seconds left in the resend countdown; set back to 60 once the countdown runs out.
     */
    private int recLen = 60;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The value is decremented before it is shown, so the first tick shows 59 and the last
            // shows 0. The tick after that sees -1, restores the send label and resets recLen to
            // 60, so one cycle takes about 60 one-second posts.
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
     * 根据电话号码获取验证码
     *
     * @param mob 手机号
     */
    private void getCodeByMob(String mob) {
        if (TextUtils.isEmpty(mob)) {
            return;
        }
        // Sends type "2" when mob is the stored user number and "1" for a number typed into the
        // field.
        String type = mob.equals(userMob) ? "2" : "1";

        ApiClient.getInstance().sendVerificationCode(this, mob, type, new DataCallback() {
            @Override
            public void onData(String content) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean info = new Gson().fromJson(content, type);
                // An empty or unparseable reply gives no toast and starts no countdown.
                if (info == null) {
                    return;
                }
                if (info.isStateOK()) {
                    ToastUtil.show(R.string.string_verification_code_sent);
                    // Removing the runnable before posting it keeps only one pending tick, so a
                    // second successful request does not make the countdown run twice as fast.
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                } else {
                    ToastUtil.show(info.getMsg());
                }
            }
        });
    }

    private void addAlipayCardInfo(String cardId, String cardname, String code) {
        ApiClient.getInstance().bindAlipay(this, cardId, cardname, code, new DataCallback() {
            @Override
            public void onData(String content) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean info = new Gson().fromJson(content, type);

                if (info != null) {
                    if (info.isStateOK()) {
                        ToastUtil.show("绑定成功");
                        // -1 equals Activity.RESULT_OK, which tells the caller that the binding
                        // succeeded.
                        setFragmentResult(-1, null);
                        // User info is refreshed after binding. The fragment is popped once that
                        // refresh ends, whether it succeeds or fails.
                        getUserInfo(new RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                pop();
                            }

                            @Override
                            public void onFailure() {
                                pop();
                            }
                        });
                    } else {
                        ToastUtil.show(info.getMsg());
                    }
                }
            }
        });
    }
}
