/*
 * Shows the user's profile screen and routes taps on it to other screens. bindView registers the
 * fragment with the UserManager singleton, looks up and styles the views, fills them from the
 * cached user bean, then calls getUserInfo. Whenever UserManager notifies with a UserInfoBean,
 * update re-reads the bean and redraws every field through setViewData, and onDestroy removes the
 * registration. initViews has to run before setViewData, because setViewData writes to the view
 * fields that initViews assigns.
 */
package com.quavizo.btgame.ui.fragment.user;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.BusinessCooperationFragment;
import com.quavizo.btgame.ui.fragment.InviteFriendsFragment;
import com.quavizo.btgame.ui.fragment.PersonalFragment;
import com.quavizo.btgame.ui.fragment.RechargeFragment;
import com.quavizo.btgame.ui.fragment.homepage.MoreSettingFragment;
import com.quavizo.btgame.ui.fragment.task.TaskCenterFragment;
import com.quavizo.btgame.widget.imageview.CircleImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * @描述 个人中心
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, Observer {

    private ImageView mIvShare;
    private TextView mTvUserNickname;
    private LinearLayout mLlUserInfo;
    private TextView mTvUserPhoneInfo;
    private TextView mTvUsername;
    private LinearLayout mLlUserGoldBalance;
    private TextView mTvGoldBalance;
    private LinearLayout mLlUserIntegral;
    private TextView mTvUserIntegral;
    private TextView mTvUserIntegralUnReceive;
    private FrameLayout mFlAccountSetting;
    private FrameLayout mFlCurrencyDetail;
    private FrameLayout mFlBusinessCooperation;
    private FrameLayout mFlMoreSetting;
    private CircleImageView mProfileImage;
    private TextView mTvUserLevel;
    private ImageView mIvBadge1;
    private ImageView mIvBadge2;
    private ImageView mIvBadge3;
    private ImageView mIvBadge4;

    /**
     * The bean last read from UserManager by setViewData; it is replaced on each refresh and is
     * null when there is no user info.
     */
    UserInfoBean userInfoBean;

    @Override
    protected String getBaseFragmentTag() {
        return "个人中心";
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; the screen reads its data straight from UserManager.
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Registering here lets later notifications reach update. It is paired with deleteObserver
        // in onDestroy, without which the singleton would keep calling update on a destroyed
        // fragment whose views are gone.
        UserManager.getInstance().addObserver(this);
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("个人中心");
        initViews();

        // setViewData runs before getUserInfo, so any cached bean is shown at once.
        setViewData();
        getUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a UserInfoBean payload triggers a redraw, and the data is then re-read from
        // UserManager rather than taken from arg; other payloads are ignored.
        if (arg instanceof UserInfoBean) {
            setViewData();
        }
    }

    private void initViews() {
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mTvUserNickname = (TextView) findViewById(R.id.tv_user_nickname);
        mLlUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
        mTvUserPhoneInfo = (TextView) findViewById(R.id.tv_user_phone_info);
        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mLlUserGoldBalance = (LinearLayout) findViewById(R.id.ll_user_gold_balance);
        mTvGoldBalance = (TextView) findViewById(R.id.tv_gold_balance);
        mLlUserIntegral = (LinearLayout) findViewById(R.id.ll_user_integral);
        mTvUserIntegral = (TextView) findViewById(R.id.tv_user_integral);
        mTvUserIntegralUnReceive = (TextView) findViewById(R.id.tv_user_integral_un_receive);
        mFlAccountSetting = (FrameLayout) findViewById(R.id.fl_account_setting);
        mFlCurrencyDetail = (FrameLayout) findViewById(R.id.fl_currency_detail);
        mFlBusinessCooperation = (FrameLayout) findViewById(R.id.fl_business_cooperation);
        mFlMoreSetting = (FrameLayout) findViewById(R.id.fl_more_setting);
        mProfileImage = (CircleImageView) findViewById(R.id.profile_image);
        mTvUserLevel = (TextView) findViewById(R.id.tv_user_level);
        mIvBadge1 = (ImageView) findViewById(R.id.iv_badge_1);
        mIvBadge2 = (ImageView) findViewById(R.id.iv_badge_2);
        mIvBadge3 = (ImageView) findViewById(R.id.iv_badge_3);
        mIvBadge4 = (ImageView) findViewById(R.id.iv_badge_4);

        // These eight views are the only click targets, and each id has a case in onClick.
        mLlUserGoldBalance.setOnClickListener(this);
        mLlUserIntegral.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mTvUserPhoneInfo.setOnClickListener(this);
        mFlAccountSetting.setOnClickListener(this);
        mFlCurrencyDetail.setOnClickListener(this);
        mFlBusinessCooperation.setOnClickListener(this);
        mFlMoreSetting.setOnClickListener(this);

        // Runs last because it styles views that must already be assigned above.
        setLayoutViews();
    }

    private void setLayoutViews() {
        GradientDrawable background = new GradientDrawable();
        // density scales dp to pixels: with density 3.0 the 16dp radius becomes 48px, and the 1dp
        // stroke below becomes (int) 3.0 = 3px, with the cast truncating fractional results.
        background.setCornerRadius(16 * density);
        background.setColor(ContextCompat.getColor(_mActivity, R.color.color_efefef));
        mTvUsername.setBackground(background);

        // Each styled view gets its own GradientDrawable instance rather than sharing one.
        GradientDrawable background2 = new GradientDrawable();
        background2.setCornerRadius(16 * density);
        background2.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mTvGoldBalance.setBackground(background2);

        GradientDrawable background3 = new GradientDrawable();
        background3.setCornerRadius(16 * density);
        background3.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mTvUserIntegral.setBackground(background3);


        // The text uses the same colorPrimary as the outlines set above, so the numbers match
        // their borders.
        mTvGoldBalance.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mTvUserIntegral.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));

    }

    private void setViewData() {
        userInfoBean = UserManager.getInstance().getUserInfo();
        // With no bean the user views are cleared, so a refresh after the bean becomes null does
        // not leave the previous user's data showing.
        if (userInfoBean != null) {
            ImageLoader.getInstance().load(userInfoBean.getUser_icon(), mProfileImage, R.mipmap.ic_placeholder);
            mTvUserNickname.setText(userInfoBean.getUser_nickname());
            // Each level value is mapped by a helper to a label or a drawable resource, one badge
            // image per level kind.
            mTvUserLevel.setText(getUserLevelTxt(userInfoBean.getUser_level()));
            mIvBadge1.setImageResource(getUserPayLevelRes(userInfoBean.getPay_level()));
            mIvBadge2.setImageResource(getUserSignLevelRes(userInfoBean.getSign_level()));
            mIvBadge3.setImageResource(getUserCommentLevelRes(userInfoBean.getComment_level()));
            mIvBadge4.setImageResource(getUserAnswerLevelRes(userInfoBean.getAnswer_level()));

            SpannableString spStr = new SpannableString("我的用户名：" + userInfoBean.getUsername());
            // The span starts at 6, the length of the prefix "我的用户名：", so only the username is
            // colored. For example, username "abc" gives a 9-character string and a span from 6 to
            // 9.
            spStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.colorPrimary)), 6, spStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mTvUsername.setText(spStr);

            mTvGoldBalance.setText(String.valueOf(userInfoBean.getPingtaibi()));
            mTvUserIntegral.setText(String.valueOf(userInfoBean.getIntergral()));

            String mob = userInfoBean.getMob();
            // TextUtils.isEmpty treats both null and "" as no phone bound.
            if (TextUtils.isEmpty(mob)) {
                SpannableString spStr2 = new SpannableString("未绑定手机（不安全）>");
                // The string is 11 characters: five for the first phrase, five for the
                // parenthesized warning and one for ">". Span 5 to 10 colors just the warning red
                // and leaves the trailing ">" uncolored.
                spStr2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 5, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvUserPhoneInfo.setText(spStr2);
            } else {
                // The bound number is shown with a trailing ">", matching the unbound text, since
                // this view also opens the personal screen.
                mTvUserPhoneInfo.setText("绑定手机：" + mob + " >");
            }

            // The unclaimed points value is concatenated into the sentence as is, with no
            // formatting.
            mTvUserIntegralUnReceive.setText("还有" + userInfoBean.getReceive_intergral() + "积分未领取");
        } else {
            // The placeholder here is the same one passed to ImageLoader above, so the empty state
            // looks like an avatar that has not loaded yet.
            mProfileImage.setImageResource(R.mipmap.ic_placeholder);
            mTvUserNickname.setText("");
            mTvUserLevel.setText("");
            // A null drawable removes the badge image entirely instead of showing a default badge.
            mIvBadge1.setImageDrawable(null);
            mIvBadge2.setImageDrawable(null);
            mIvBadge3.setImageDrawable(null);
            mIvBadge4.setImageDrawable(null);
            mTvUsername.setText("");
            mTvGoldBalance.setText("");
            mTvUserIntegral.setText("");
            mTvUserPhoneInfo.setText("");
            mTvUserIntegralUnReceive.setText("");
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_user_center;
    }

    @Override
    public void onClick(View view) {
        // Share, business cooperation and more settings open with no login check. Phone info and
        // account setting share a case that opens PersonalFragment. The remaining targets open
        // their screen only when checkLogin returns true, and otherwise start nothing here.
        switch (view.getId()) {
            case R.id.iv_share:
                start(new InviteFriendsFragment());
                break;
            case R.id.tv_user_phone_info:
            case R.id.fl_account_setting:
                if (checkLogin()) {
                    start(new PersonalFragment());
                }
                break;
            case R.id.ll_user_gold_balance:
                if (checkLogin()) {
                    start(new RechargeFragment());
                }
                break;
            case R.id.ll_user_integral:
                if (checkLogin()) {
                    start(new TaskCenterFragment());
                }
                break;
            case R.id.fl_currency_detail:
                if (checkLogin()) {
                    start(new UserCurrencyDetailFragment());
                }
                break;
            case R.id.fl_business_cooperation:
                start(new BusinessCooperationFragment());
                break;
            case R.id.fl_more_setting:
                start(new MoreSettingFragment());
                break;

        }
    }
}
