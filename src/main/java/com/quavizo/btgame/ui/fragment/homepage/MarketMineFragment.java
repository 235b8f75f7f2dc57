/*
 * Shows the user header on the "mine" page, switching between a logged-out layout and a logged-in
 * layout and sending taps to the login, phone-binding, message, account-security and settings
 * screens. The fragment observes UserManager from bindView until onDestroy, and each notification
 * carrying a UserInfoBean or null is drawn by setUserInfo. initViews must run before setUserInfo
 * because setUserInfo writes straight into the view fields. The phone line's text, the action
 * button's label and the arguments passed to BindPhoneFragment all depend on whether the user's
 * mob is empty.
 */
package com.quavizo.btgame.ui.fragment.homepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.AccountSecurityFragment;
import com.quavizo.btgame.ui.fragment.BindPhoneFragment;
import com.quavizo.btgame.ui.fragment.SettingManagerFragment;
import com.quavizo.btgame.widget.imageview.CircleImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * 我的
 */
public class MarketMineFragment extends BaseFragment implements View.OnClickListener, Observer {
    private CircleImageView mIvHeadPortrait;
    /**
     * Only one of these two layouts is visible at a time: setUserInfo toggles them according to
     * whether a user is present.
     */
    private LinearLayout mLlLayoutNoLogin;
    private LinearLayout mLlLayoutLogin;
    private TextView mTvUsername;
    private TextView mTvBindPhone;
    /**
     * Its label switches between bind and rebind to match the current mobile number, and tapping
     * it opens BindPhoneFragment in the matching mode.
     */
    private TextView mTvPhoneAction;
    private LinearLayout mLlMessage;
    private LinearLayout mLlAccountSecurity;
    private LinearLayout mLlSettings;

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
        // Registered before the first render so that later login or logout notifications reach
        // update. onDestroy removes this registration.
        UserManager.getInstance().addObserver(this);
        initViews();
        // Draws whatever UserManager holds now. A null value gives the logged-out header.
        setUserInfo(UserManager.getInstance().getUserInfo());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to shown calls getUserInfo. Hiding the fragment does nothing here.
        if (!hidden) {
            getUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call, the UserManager instance would keep a reference to this fragment and
        // keep notifying it after its views are gone.
        UserManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // A non-null argument of any other type is ignored. A null argument passes through and
        // shows the logged-out state.
        if (arg != null && !(arg instanceof UserInfoBean)) {
            return;
        }
        setUserInfo((UserInfoBean) arg);
    }

    private void initViews() {
        mIvHeadPortrait = (CircleImageView) findViewById(R.id.iv_head_portrait);
        mLlLayoutNoLogin = (LinearLayout) findViewById(R.id.ll_layout_no_login);
        mLlLayoutLogin = (LinearLayout) findViewById(R.id.ll_layout_login);
        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mTvBindPhone = (TextView) findViewById(R.id.tv_bind_phone);
        mTvPhoneAction = (TextView) findViewById(R.id.tv_phone_action);
        mLlMessage = (LinearLayout) findViewById(R.id.ll_message);
        mLlAccountSecurity = (LinearLayout) findViewById(R.id.ll_account_security);
        mLlSettings = (LinearLayout) findViewById(R.id.ll_settings);

        mLlMessage.setOnClickListener(this);
        mLlAccountSecurity.setOnClickListener(this);
        mLlSettings.setOnClickListener(this);
        mLlLayoutNoLogin.setOnClickListener(this);
        mIvHeadPortrait.setOnClickListener(this);
        mTvPhoneAction.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the avatar falls through to the logged-out banner's case, so both call
            // checkLogin and ignore its result.
            case R.id.iv_head_portrait:
            case R.id.ll_layout_no_login://去登录
                checkLogin();
                break;
            case R.id.tv_phone_action://绑定or换绑手机号
                // Reads the user from UserManager at tap time, and with no user the tap does
                // nothing. An empty mob opens the bind mode with an empty number. Any other mob
                // opens the rebind mode with the current number.
                UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    String mob = userInfo.getMob();
                    if (TextUtils.isEmpty(mob)) {
                        FragmentHolderActivity.startFragment(_mActivity, BindPhoneFragment.newInstance(false, ""));
                    } else {
                        FragmentHolderActivity.startFragment(_mActivity, BindPhoneFragment.newInstance(true, mob));
                    }
                }
                break;
            case R.id.ll_message://消息
                FragmentHolderActivity.startFragment(_mActivity, new MessageFragment());
                break;
            case R.id.ll_account_security://账号安全
                // Account security, unlike messages and settings, opens only when checkLogin
                // returns true.
                if (checkLogin()) {
                    FragmentHolderActivity.startFragment(_mActivity, new AccountSecurityFragment());
                }
                break;
            case R.id.ll_settings://设置
                FragmentHolderActivity.startFragment(_mActivity, new SettingManagerFragment());
                break;
        }
    }

    /**
     * 设置个人信息显示
     */
    public void setUserInfo(UserInfoBean userInfo) {
        // Null is the logged-out case: the login layout is hidden, the login prompt is shown and
        // the avatar uses the unlogged image.
        if (userInfo == null) {
            mLlLayoutLogin.setVisibility(View.GONE);
            mLlLayoutNoLogin.setVisibility(View.VISIBLE);
            mIvHeadPortrait.setImageResource(R.mipmap.ic_head_image_unlogin);
        } else {
            mLlLayoutLogin.setVisibility(View.VISIBLE);
            mLlLayoutNoLogin.setVisibility(View.GONE);
            mIvHeadPortrait.setImageResource(R.mipmap.ic_head_image);

            mTvUsername.setText("用户名：" + userInfo.getUsername());

            // Example: an empty mob shows 未绑定手机号 with the action 绑定. A stored number shows 当前绑定：
            // followed by that number, with the action 换绑.
            String mob = userInfo.getMob();
            if (TextUtils.isEmpty(mob)) {
                mTvBindPhone.setText("未绑定手机号");
                mTvPhoneAction.setText("绑定");
            } else {
                mTvBindPhone.setText("当前绑定：" + mob);
                mTvPhoneAction.setText("换绑");
            }

        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_market_mine;
    }
}
