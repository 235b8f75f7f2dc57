/*
 * Shows the account security screen and its rows for phone, real name, ID card, security
 * questions, pay password and password change. bindView looks up the rows and calls
 * getAccountInfo, which requests the current user's info with the stored username and token. On a
 * successful response, setViewValue fills the rows and sets the four isSet flags, which the click
 * handlers read to choose what to open or when to show a toast. Child screens opened with request
 * code 200 trigger a reload when they return result code 210, so the rows and flags show the
 * change.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;

import java.lang.reflect.Type;

/**
 * 账号安全设置
 */
public class AccountSecurityFragment extends BaseFragment {

    /**
     * These arrows are visible only while real name (ivArrow1) or ID card (ivArrow2) is unset, the
     * only states in which tapping those rows opens anything.
     */
    @BindView(R.id.iv_arrow_1)
    ImageView ivArrow1;
    @BindView(R.id.iv_arrow_2)
    ImageView ivArrow2;

    private LinearLayout llBindPhone;
    private TextView tvBindPhone;
    private LinearLayout llRealName;
    private TextView tvRealName;
    private LinearLayout llIdCard;
    private TextView tvIdCard;
    private LinearLayout llEncrypted;
    private TextView tvEncrypted;
    private LinearLayout llPay;
    private TextView tvPay;
    private LinearLayout llModify;

    /**
     * All four stay false until a successful response arrives, so taps made before then act as if
     * nothing is set.
     */
    boolean isSetBindPhone = false;
    boolean isSetRealName = false;
    boolean isSetCardID = false;
    boolean isSetPayPassword = false;

    @OnClick(R.id.ll_bind_phone)
    public void bindPhone() {
        // Passes the current flag and the text shown in the row, which is either the phone number
        // or "未设置".
        startForResult(BindPhoneFragment.newInstance(isSetBindPhone, tvBindPhone.getText().toString()), 200);
    }

    @OnClick(R.id.ll_real_name)
    public void realName() {
        // Opens only while unset; once a real name is recorded, tapping the row does nothing.
        // Argument 1 selects real name and 2 selects ID card below.
        if (!isSetRealName) {
            startForResult(SimpleFragment.newInstance(1), 200);
        }
    }

    @OnClick(R.id.ll_id_card)
    public void idCard() {
        if (!isSetCardID) {
            startForResult(SimpleFragment.newInstance(2), 200);
        }
    }

    @OnClick(R.id.ll_encrypted)
    public void encrypted() {
        start(new SecurityQuestionFragment());
    }

    @OnClick(R.id.ll_pay)
    public void payPassword() {
        // When unset, setup opens. When set, changing the pay password needs a bound phone.
        // Request code 17476 is not handled in onFragmentResult, so coming back from that screen
        // does not reload.
        if (!isSetPayPassword) {
            startForResult(new SettingPayPasswordFragment(), 200);
        } else {
            if (isSetBindPhone) {
                startForResult(ModifyPasswordFragment.newInstance(2), 17476);
            } else {
                ToastUtil.show("您还未绑定手机号");
            }
        }
    }

    @OnClick(R.id.ll_modify)
    public void modifyPassword() {
        if (isSetBindPhone) {
            // Opened without a result, so returning from it does not refresh the rows.
            start(ModifyPasswordFragment.newInstance(1));
        } else {
            ToastUtil.show("您还未绑定手机号");
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("账号安全设置");
        initViews();
        // Runs after initViews, because the response callback writes into the views found there.
        getAccountInfo();
    }

    private void initViews() {
        llBindPhone = (LinearLayout) findViewById(R.id.ll_bind_phone);
        tvBindPhone = (TextView) findViewById(R.id.tv_bind_phone);
        llRealName = (LinearLayout) findViewById(R.id.ll_real_name);
        tvRealName = (TextView) findViewById(R.id.tv_real_name);
        llIdCard = (LinearLayout) findViewById(R.id.ll_id_card);
        tvIdCard = (TextView) findViewById(R.id.tv_id_card);
        llEncrypted = (LinearLayout) findViewById(R.id.ll_encrypted);
        tvEncrypted = (TextView) findViewById(R.id.tv_encrypted);
        llPay = (LinearLayout) findViewById(R.id.ll_pay);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        llModify = (LinearLayout) findViewById(R.id.ll_modify);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_account_security;
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only this pair reloads the account info; any other code or result is ignored here.
        if (requestCode == 200 && resultCode == 210) {
            getAccountInfo();
        }
    }

    /**
     * 设置界面数据
     *
     * @param data
     */
    private void setViewValue(UserInfoBean data) {
        // A null bean leaves every row and flag unchanged.
        if (data != null) {
            //设置手机号
            String mob = data.getMob();
            if (!TextUtils.isEmpty(mob)) {
                tvBindPhone.setText(mob);
                isSetBindPhone = true;
            } else {
                tvBindPhone.setText("未设置");
                isSetBindPhone = false;
            }
            //实名认证
            String sfzname = data.getSfzname();
            if (!TextUtils.isEmpty(sfzname)) {
                tvRealName.setText(sfzname);
                isSetRealName = true;
                ivArrow1.setVisibility(View.GONE);
            } else {
                tvRealName.setText("未设置");
                isSetRealName = false;
                ivArrow1.setVisibility(View.VISIBLE);
            }
            String sfzid = data.getSfzid();
            if (!TextUtils.isEmpty(sfzid)) {
                tvIdCard.setText(sfzid);
                isSetCardID = true;
                ivArrow2.setVisibility(View.GONE);
            } else {
                tvIdCard.setText("未设置");
                isSetCardID = false;
                ivArrow2.setVisibility(View.VISIBLE);
            }
            // Only emptiness is tested; the password itself is never shown, and the row reads "修改"
            // when one is set.
            if (TextUtils.isEmpty(data.getPaypassword())) {
                tvPay.setText("未设置");
                isSetPayPassword = false;
            } else {
                tvPay.setText("修改");
                isSetPayPassword = true;
            }
        }
    }

    public void getAccountInfo() {
        // With no stored user, no request is made and the rows keep their layout defaults.
        final UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            getUserInfo();
            ApiClient.getInstance().getUserInfo(this, userInfoBean.getUsername(), userInfoBean.getToken(), new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                    }.getType();
                    BaseBean<UserInfoBean> userInfoBeanBaseBean = new Gson().fromJson(data, type);
                    // A non-OK state or missing data leaves the screen as it was.
                    if (userInfoBeanBaseBean.isStateOK()) {
                        if (userInfoBeanBaseBean.getData() != null) {
                            setViewValue(userInfoBeanBaseBean.getData());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected String getBaseFragmentTag() {
        // Tag string for this fragment, the same text as its title.
        return "账号安全设置";
    }
}
