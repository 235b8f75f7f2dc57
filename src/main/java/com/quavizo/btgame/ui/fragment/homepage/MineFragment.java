/*
 * Builds the personal-centre screen: a header that switches between logged-in and logged-out
 * layouts, counters with rounded backgrounds, and a grid of entries that each open another
 * fragment through FragmentHolderActivity, most of them only after checkLogin() passes. The
 * fragment registers itself as an Observer of the UserManager, EventBusManager and GameMenuManager
 * singletons in bindView and removes itself in onDestroy. All three feed the same update method,
 * which redraws the header from a UserInfoBean or null, or reapplies the AppConfig visibility
 * flags. Pull-to-refresh asks getUserInfo for fresh data and only stops the spinner in its
 * callback.
 */
package com.quavizo.btgame.ui.fragment.homepage;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.model.EventBusManager;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.BusinessCooperationFragment;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.AppOpinionFragment;
import com.quavizo.btgame.ui.fragment.CouponsFragment;
import com.quavizo.btgame.ui.fragment.DownloadManagerFragment;
import com.quavizo.btgame.ui.fragment.InviteFriendsFragment;
import com.quavizo.btgame.ui.fragment.MyGiftFragment;
import com.quavizo.btgame.ui.fragment.OrderRecordFragment;
import com.quavizo.btgame.ui.fragment.PersonalFragment;
import com.quavizo.btgame.ui.fragment.RechargeFragment;
import com.quavizo.btgame.ui.fragment.UserCommentInfoFragment;
import com.quavizo.btgame.ui.fragment.kefu.NewKefuFragment;
import com.quavizo.btgame.ui.fragment.transfer.TransferHomePageFragment;
import com.quavizo.btgame.ui.fragment.user.NewMineFragment;
import com.quavizo.btgame.widget.imageview.BaseImageView;

import java.util.Observable;
import java.util.Observer;

public class MineFragment extends BaseFragment implements Observer {

    @BindView(R.id.tv_username)
    TextView mTvUsername;
    @BindView(R.id.iv_head_portrait)
    BaseImageView ivHeadPortrait;
    @BindView(R.id.ll_layout_login)
    LinearLayout mLlLayoutLogin;
    @BindView(R.id.tv_num_ptb)
    TextView tvNumPtb;
    @BindView(R.id.tv_num_earnings)
    TextView tvNumEarnings;
    @BindView(R.id.tv_num_comments)
    TextView tvNumComments;
    @BindView(R.id.ll_layout_no_login)
    LinearLayout mLlLayoutNoLogin;
    private LinearLayout mLlLookInfo;
    private TextView mTvLookInfo;
    private ImageView mIvWarn;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView mIvUpdateNew;


    /**
     * Bound to both the logged-out header block and the avatar, and also reached from the "look
     * info" pill through onLookInfoClick, so all three open the profile page under the same login
     * gate.
     */
    @OnClick({R.id.ll_layout_no_login, R.id.iv_head_portrait})
    public void login() {
        if (checkLogin()) {
            FragmentHolderActivity.startFragment(_mActivity, new PersonalFragment());
        }
    }

    /**
     * Opens customer service without a login check, like the business and settings entries below.
     */
    @OnClick(R.id.ll_kefu)
    public void kefuCenter() {
        FragmentHolderActivity.startFragment(_mActivity, new NewKefuFragment());
    }

    @OnClick(R.id.ll_recharge)
    public void recharge() {
        // When recharge is hidden by config, a tap does nothing; the matching currency-detail row
        // is also hidden in setHideInfo.
        if (AppConfig.isRechargeHidden()) {

        } else {
            if (checkLogin()) {
                FragmentHolderActivity.startFragment(_mActivity, new RechargeFragment());
            }
        }
    }

    @OnClick(R.id.ll_share_friends)
    public void inviteFriends() {
        // If either config flag is set, the share dialog opens directly and skips the login check;
        // otherwise the invite page needs a logged-in user.
        if (AppConfig.isShareDialogOnly() || AppConfig.isInviteDisabled()) {
            justShowShareDialog();
        } else {
            if (checkLogin()) {
                FragmentHolderActivity.startFragment(_mActivity, new InviteFriendsFragment());
            }
        }
    }

    @OnClick(R.id.ll_comment)
    public void comments() {
        if (checkLogin()) {
            // The uid is read only after checkLogin() passes, so it comes from the current user's
            // info.
            String uid = UserManager.getInstance().getUserInfo().getUid();
            FragmentHolderActivity.startFragment(_mActivity, UserCommentInfoFragment.newInstance(uid));
        }
    }

    @OnClick(R.id.ll_gift)
    public void myGift() {
        if (checkLogin())
            FragmentHolderActivity.startFragment(_mActivity, new MyGiftFragment());
    }

    @OnClick(R.id.ll_currency_detail)
    public void currencyDetail() {
        if (checkLogin())
            FragmentHolderActivity.startFragment(_mActivity, new OrderRecordFragment());
    }

    @OnClick(R.id.ll_coupons)
    public void toCoupons() {
        if (checkLogin())
            FragmentHolderActivity.startFragment(_mActivity, new CouponsFragment());
    }

    @OnClick(R.id.ll_download_manager)
    public void toDownloadManager() {
        if (checkLogin())
            FragmentHolderActivity.startFragment(_mActivity, new DownloadManagerFragment());
    }

    @OnClick(R.id.ll_business)
    public void onBusiness() {
        FragmentHolderActivity.startFragment(_mActivity, new BusinessCooperationFragment());
    }

    @OnClick(R.id.iv_setting)
    public void moreSettings() {
        FragmentHolderActivity.startFragment(_mActivity, new MoreSettingFragment());
    }

    @OnClick(R.id.tv_transfer_info)
    public void transferInfo() {
        if (checkLogin()) {
            FragmentHolderActivity.startFragment(_mActivity, new TransferHomePageFragment());
        }
    }

    @OnClick(R.id.btn_test)
    public void btnTest() {
        if (checkLogin()) {
            // Opens NewMineFragment with the argument 1, after the login check.
            FragmentHolderActivity.startFragment(_mActivity, NewMineFragment.newInstance(1));
        }
    }

    @OnClick(R.id.btn_test2)
    public void btnTest2() {
    }

    @OnClick(R.id.btn_test3)
    public void btnTest3() {
    }

    @OnClick(R.id.ll_opinion)
    public void appOpinion() {
        if (checkLogin()) {
            FragmentHolderActivity.startFragment(_mActivity, new AppOpinionFragment());
        }
    }

    @Override
    protected String getBaseFragmentTag() {
        return "个人中心";
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter, so the screen talks to the managers and views directly.
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Observers are added first so changes that arrive while the views are set up still reach
        // update.
        UserManager.getInstance().addObserver(this);
        EventBusManager.getInstance().addObserver(this);
        GameMenuManager.getInstance().addObserver(this);
        // These views are looked up by hand rather than bound, and they must exist before
        // setUserInfo runs, because it touches the refresh layout, the warning icon and the info
        // label.
        mTvLookInfo = (TextView) findViewById(R.id.tv_look_info);
        mLlLookInfo = (LinearLayout) findViewById(R.id.ll_look_info);
        mIvWarn = (ImageView) findViewById(R.id.iv_warn);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mIvUpdateNew = (ImageView) findViewById(R.id.iv_update_new);
        // The drawable is made in code rather than from a resource, giving the "look info" pill
        // its fill colour and a large fixed corner radius.
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#4fd64026"));
        gradientDrawable.setCornerRadius(100);
        mLlLookInfo.setBackground(gradientDrawable);

        mLlLookInfo.setOnClickListener(this::onLookInfoClick);

        // The current state is applied once by hand, because the Observer callback only reports
        // later changes.
        setUserInfo(UserManager.getInstance().getUserInfo());
        setHideInfo();
        setEarningsTxt();

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        /**
         * 新版本升级
         */
        com.bumptech.glide.Glide.with(this).load(R.drawable.ic_update_new).asGif().into(mIvUpdateNew);
    }

    /**
     * Method-reference target for the pill's click listener; it reuses login() so the pill has the
     * same gate and target as the avatar.
     */
    final void onLookInfoClick(View v) {
        login();
    }

    /**
     * Both callbacks only stop the spinner; the null and isRefreshing checks make each a no-op
     * when there is no layout or nothing is spinning.
     */
    final void onRefresh() {
        getUserInfo(new RefreshCallback() {
            @Override
            public void onSuccess() {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure() {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void setEarningsTxt() {
        // One drawable instance is shared by all three counters, so any later change to it shows
        // on all of them.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#FFF6ED"));
        // The radius is 8 dp turned into pixels, e.g. density 3.0 gives 8 × 3 = 24 px.
        gradientDrawable.setCornerRadius(8f * DensityUtil.getDensity(_mActivity));
        tvNumPtb.setBackground(gradientDrawable);
        tvNumEarnings.setBackground(gradientDrawable);
        tvNumComments.setBackground(gradientDrawable);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Reapplies the AppConfig hide flags to the download, gift and currency-detail rows. It runs
     * on every user-info change and on the 4369 code, so the rows follow flags that change at
     * runtime.
     */
    private void setHideInfo() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_download_manager);

        if (AppConfig.isDownloadHidden() && linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.ll_gift);
        if (AppConfig.isGiftHidden() && linearLayout2 != null) {
            linearLayout2.setVisibility(View.GONE);
        } else {
            linearLayout2.setVisibility(View.VISIBLE);
        }

        LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.ll_currency_detail);
        if (AppConfig.isRechargeHidden() && linearLayout3 != null) {
            linearLayout3.setVisibility(View.GONE);
        } else {
            linearLayout3.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void update(Observable o, Object arg) {
        // A null argument counts as a logout and is passed on as null, so setUserInfo shows the
        // logged-out state. The cast of null is allowed.
        if (arg == null || arg instanceof UserInfoBean) {
            setUserInfo((UserInfoBean) arg);
            setHideInfo();
        }
        // Among Integer arguments, only 4369 is acted on, and it refreshes visibility alone. Any
        // other argument type or value is ignored, and the method cannot tell which of the three
        // observables sent it.
        if (arg instanceof Integer) {
            Integer updateCode = (Integer) arg;
            if (updateCode == 4369) {
                setHideInfo();
                return;
            }
        }
    }


    public void setUserInfo(UserInfoBean userInfo) {
        // Pull-to-refresh is enabled only while a user is present, so a logged-out screen can't
        // start a refresh.
        mSwipeRefreshLayout.setEnabled(userInfo != null);
        if (userInfo == null) {
            mLlLayoutLogin.setVisibility(View.GONE);
            mLlLayoutNoLogin.setVisibility(View.VISIBLE);

            // Counters are reset to "0" and the avatar to the default image, so no earlier user's
            // numbers stay on screen after logout.
            tvNumPtb.setText("0");
            tvNumEarnings.setText("0");
            tvNumComments.setText("0");
            ivHeadPortrait.setImageResource(R.mipmap.ic_head_image_unlogin);

        } else {
            mLlLayoutLogin.setVisibility(View.VISIBLE);
            mLlLayoutNoLogin.setVisibility(View.GONE);

            tvNumPtb.setText(userInfo.getPingtaibi());
            tvNumEarnings.setText(userInfo.getShare_got_total());
            tvNumComments.setText(userInfo.getComment_got_total());
            // The placeholder shows the logged-out avatar until the user icon loads.
            com.bumptech.glide.Glide.with(_mActivity).load(userInfo.getUser_icon()).asBitmap().placeholder(R.mipmap.ic_head_image_unlogin).into(ivHeadPortrait);
            mTvUsername.setText(userInfo.getUser_nickname());

            // A present mobile value hides the warning icon and shows the "view my profile" text.
            // An empty or null one shows the warning and the account-risk text, both pointing to
            // the same profile page.
            if (!TextUtils.isEmpty(userInfo.getMob())) {
                mIvWarn.setVisibility(View.GONE);
                mTvLookInfo.setText("查看我的资料>");
            } else {
                mIvWarn.setVisibility(View.VISIBLE);
                mTvLookInfo.setText("您的账号有安全风险>");
            }
        }
    }

    @Override
    public void onDestroy() {
        // The managers are singletons, so without these removals they would keep this fragment
        // alive and keep calling update on a destroyed view.
        UserManager.getInstance().deleteObserver(this);
        EventBusManager.getInstance().deleteObserver(this);
        GameMenuManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
