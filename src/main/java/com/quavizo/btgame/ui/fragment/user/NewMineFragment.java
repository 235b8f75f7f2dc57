/*
 * Shows a user profile page: the signed-in user's own page (type 1) or another user's page (type
 * 2, identified by uid). ApiClient fetches the data, and Gson parses it into a UserMineInfoBean
 * that fills the nickname, avatar, level, counters, badges, ranking chips and label chips.
 * bindView reads the arguments, registers the fragment as an Observer of UserManager, finds and
 * styles the views, then sends the first request. Pull-to-refresh, an OK result from the label
 * settings screen, and a UserInfoBean notification all re-run that same request. Clicks go through
 * one onClick switch, either to other screens or to a badge dialog that is built once and reused.
 */
package com.quavizo.btgame.ui.fragment.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.BadgeItemBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.user.UserMineInfoBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.UserCommentInfoFragment;
import com.quavizo.btgame.ui.fragment.integral.IntegralMallFragment;
import com.quavizo.btgame.ui.fragment.question.UserQuestionFragment;
import com.quavizo.btgame.ui.fragment.task.TaskCenterFragment;
import com.quavizo.btgame.ui.fragment.task.TaskInfoFragment;
import com.quavizo.btgame.ui.holder.BadgeViewHolder;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.imageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 描述：我的页面
 */
public class NewMineFragment extends BaseFragment implements View.OnClickListener, Observer {
    /**
     * Pull-to-refresh container. Its listener calls initData again, and each request's onAfter
     * callback turns the spinner off through stopSwipeRefresh.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayout mLlMinePageTop;
    private ImageView mIvMineMenu;//更多
    private TextView mTvTaskCenter;//任务中心
    private TextView mTvMall;//积分商城
    private TextView mTvShareHomePage;//分享个人主页

    private TextView mTvUserNickname;//用户昵称
    private FrameLayout mLlUserLabels;//标签（流式布局）

    private FrameLayout mFlMedalMoney;//壕气冲天
    private FrameLayout mFlMedalSignIn;//签到达人
    private FrameLayout mFlMedalComment;//点评达人
    private FrameLayout mFlMedalAnswer;//乐于助人

    private CircleImageView mProfileImage;//用户头像

    private LinearLayout mLlLevelList;//等级榜
    private TextView mTvLevelList;//等级榜
    private ImageView mIvLevelCrown;
    private LinearLayout mLlTyrantsList;//土豪榜
    private TextView mTvTyrantsList;//土豪榜
    private ImageView mIvTyrantsCrown;
    private LinearLayout mLlActiveList;//活跃榜
    private TextView mTvActiveList;//活跃榜
    private ImageView mIvActiveCrown;

    private FrameLayout mFlGameLifeFootprint;//游戏足迹
    private TextView mTvGameLifeFootprintCount;//游戏足迹数量
    private FrameLayout mFlGameLifeComment;//游戏评论
    private TextView mTvGameLifeCommentCount;//游戏评论数量
    private FrameLayout mFlGameLifeAnswer;//游戏问答
    private TextView mTvGameLifeCommentAnswer;//游戏问答数量
    private FrameLayout mFlGameLifeLike;//获取赞
    private TextView mTvGameLifeCommentLike;//获取赞数量

    private FrameLayout mFlUserLevel;
    private TextView mTvUserLevel;//用户等级
    //流式布局标签
    private FlexboxLayout mFlexboxLayout;
    //底部升级（更多）
    private LinearLayout mLlMinePageMenu;
    private ImageView mIvBadgeType1;//壕气冲天
    private ImageView mIvBadgeType2;//签到达人
    private ImageView mIvBadgeType3;//点评达人
    private ImageView mIvBadgeType4;//乐于助人

    private ImageView mIvGameLife;//游戏人生

    /**
     * Last profile bean that was parsed successfully. It is null until the first response arrives,
     * so the badge dialog checks it before reading any level and the share button starts disabled.
     */
    private UserMineInfoBean userMineInfoBean;
    private String userIcon;
    private int userLevel;
    private String nickName;
    /**
     * For type 2 this starts with the argument value; setViewData replaces it with the response's
     * uid when that is non-empty. Click handlers that open per-user screens need it to be
     * non-empty.
     */
    private String uid;

    /**
     * The dialog and the view fields below are created on the first showBadgeDetailDialog call and
     * reused after that. mBadgeAdapter is assigned during that same first call, in initBadgeList.
     */
    private CenterDialog badgeDetailDialog;
    private ImageView mIvClose;
    private ImageView mIvBadge;
    private TextView mTvBadgeLevel;
    private TextView mTvBadgeLevel1;
    private FrameLayout mFlActionBadge;
    private LinearLayout mLlBadgeTable;
    private RecyclerView mRecyclerView;
    private HolderAdapter mBadgeAdapter;

    //1:我的页面   2：别人的页面
    private int type = 1;

    //别人的页面
    public static NewMineFragment newInstance(String uid) {
        // Builds another user's page: type is fixed to 2 and the uid is stored so bindView can
        // read both back.
        Bundle args = new Bundle();
        args.putInt("type", 2);
        args.putString("uid", uid);
        NewMineFragment fragment = new NewMineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //1:我的页面   2：别人的页面
    public static NewMineFragment newInstance(int type1) {
        // The caller picks the type and no uid is stored. uid then stays null until a response
        // supplies one, and the uid-guarded game-life clicks do nothing until then.
        Bundle args = new Bundle();
        args.putInt("type", type1);
        NewMineFragment fragment = new NewMineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        // No tag is supplied to the base class.
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_new_main;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter; this fragment calls ApiClient directly.
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Registered first so update() can reload the page when UserManager notifies its
        // observers. onDestroy removes this registration.
        UserManager.getInstance().addObserver(this);

        if (getArguments() != null) {
            // If the key is missing, the field's initial value 1 is kept, so the page defaults to
            // the user's own page.
            type = getArguments().getInt("type", type);
            uid = getArguments().getString("uid");
        }

        // Views must be looked up before initData runs, because the response callbacks write
        // straight into these fields.
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in bindView so UserManager stops calling update() on a
        // destroyed fragment.
        UserManager.getInstance().deleteObserver(this);
    }

    /**
     * Finds every view field first, then styles and wires them. setLayoutViews and
     * setListenerViews use those fields, so the lookups must come before them.
     */
    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mLlMinePageTop = (LinearLayout) findViewById(R.id.ll_mine_page_top);

        mIvMineMenu = (ImageView) findViewById(R.id.iv_mine_menu);
        mTvTaskCenter = (TextView) findViewById(R.id.tv_task_center);
        mTvMall = (TextView) findViewById(R.id.tv_mall);
        mTvShareHomePage = (TextView) findViewById(R.id.tv_share_home_page);

        mTvUserNickname = (TextView) findViewById(R.id.tv_user_nickname);
        mLlUserLabels = (FrameLayout) findViewById(R.id.ll_user_labels);

        mFlMedalMoney = (FrameLayout) findViewById(R.id.fl_medal_money);
        mFlMedalSignIn = (FrameLayout) findViewById(R.id.fl_medal_sign_in);
        mFlMedalComment = (FrameLayout) findViewById(R.id.fl_medal_comment);
        mFlMedalAnswer = (FrameLayout) findViewById(R.id.fl_medal_answer);

        mProfileImage = (CircleImageView) findViewById(R.id.profile_image);

        mLlLevelList = (LinearLayout) findViewById(R.id.ll_level_list);
        mTvLevelList = (TextView) findViewById(R.id.tv_level_list);
        mIvLevelCrown = (ImageView) findViewById(R.id.iv_level_crown);
        mLlTyrantsList = (LinearLayout) findViewById(R.id.ll_tyrants_list);
        mTvTyrantsList = (TextView) findViewById(R.id.tv_tyrants_list);
        mIvTyrantsCrown = (ImageView) findViewById(R.id.iv_tyrants_crown);
        mLlActiveList = (LinearLayout) findViewById(R.id.ll_active_list);
        mTvActiveList = (TextView) findViewById(R.id.tv_active_list);
        mIvActiveCrown = (ImageView) findViewById(R.id.iv_active_crown);

        mFlGameLifeFootprint = (FrameLayout) findViewById(R.id.fl_game_life_footprint);
        mTvGameLifeFootprintCount = (TextView) findViewById(R.id.tv_game_life_footprint_count);
        mFlGameLifeComment = (FrameLayout) findViewById(R.id.fl_game_life_comment);
        mTvGameLifeCommentCount = (TextView) findViewById(R.id.tv_game_life_comment_count);
        mFlGameLifeAnswer = (FrameLayout) findViewById(R.id.fl_game_life_answer);
        mTvGameLifeCommentAnswer = (TextView) findViewById(R.id.tv_game_life_comment_answer);
        mFlGameLifeLike = (FrameLayout) findViewById(R.id.fl_game_life_like);
        mTvGameLifeCommentLike = (TextView) findViewById(R.id.tv_game_life_comment_like);

        mTvUserLevel = (TextView) findViewById(R.id.tv_user_level);
        mFlexboxLayout = (FlexboxLayout) findViewById(R.id.flexbox_layout);

        mLlMinePageMenu = (LinearLayout) findViewById(R.id.ll_mine_page_menu);
        mIvBadgeType1 = (ImageView) findViewById(R.id.iv_badge_type_1);
        mIvBadgeType2 = (ImageView) findViewById(R.id.iv_badge_type_2);
        mIvBadgeType3 = (ImageView) findViewById(R.id.iv_badge_type_3);
        mIvBadgeType4 = (ImageView) findViewById(R.id.iv_badge_type_4);

        mIvGameLife = (ImageView) findViewById(R.id.iv_game_life);

        mFlUserLevel = (FrameLayout) findViewById(R.id.fl_user_level);

        // Kept disabled until setViewData stores a bean, because the share click passes
        // userMineInfoBean on as an argument.
        mTvShareHomePage.setEnabled(false);

        setLayoutViews();
        setListenerViews();

        // The own page shows a menu icon that opens the user center, and another user's page shows
        // a back icon. The iv_mine_menu case in onClick makes the matching choice from the same
        // type value.
        if (type == 1) {
            mIvMineMenu.setImageResource(R.mipmap.ic_new_mine_menu);
        } else {
            mIvMineMenu.setImageResource(R.mipmap.ic_actionbar_back);
        }

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_blue_bright
                , android.R.color.holo_green_light
                , android.R.color.holo_orange_light
                , android.R.color.holo_red_light);
        // A pull simply repeats initData; the spinner is cleared when the request finishes.
        mSwipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);

        // The "mine" artwork is also used for a type-2 page whose uid equals the signed-in user's
        // uid, for example when the user opens their own profile from somewhere else.
        if (type == 1 || isLoginedUser()) {
            mIvGameLife.setImageResource(R.mipmap.ic_new_mine_game_life);
        } else {
            mIvGameLife.setImageResource(R.mipmap.ic_new_other_game_life);
        }

        //type = 1：我的页面   2：别人的页面
        if (type == 1) {
            // The upgrade menu strip appears only on the user's own page.
            mLlMinePageMenu.setVisibility(View.VISIBLE);
        } else {
            mLlMinePageMenu.setVisibility(View.GONE);
        }
    }

    private void onSwipeRefresh() {
        initData();
    }

    /**
     * Returns true only when UserManager holds a user, this page's uid is non-empty, and the two
     * uids are equal. On a type-1 page before the first response, uid is null, so this returns
     * false.
     */
    private boolean isLoginedUser() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        boolean isLogindUser = false;
        if (userInfoBean != null && !TextUtils.isEmpty(uid)) {
            isLogindUser = uid.equals(userInfoBean.getUid());
        }
        return isLogindUser;
    }

    /**
     * Builds rounded backgrounds in code, converting dp to px by multiplying by density; for
     * example, 12 * density gives a 36 px radius at density 3. The three chips share one drawable
     * instance, and so do the four game-life tiles.
     */
    private void setLayoutViews() {
        GradientDrawable gradientDrawable_red_22 = new GradientDrawable();
        gradientDrawable_red_22.setCornerRadius(12 * density);
        // The stroke width is truncated to an int after scaling: 0.8 * 3 = 2.4 becomes 2 px at
        // density 3.
        gradientDrawable_red_22.setStroke((int) (0.8 * density), ContextCompat.getColor(_mActivity, R.color.white));
        mTvTaskCenter.setBackground(gradientDrawable_red_22);

        GradientDrawable gradientDrawable_red_22_1 = new GradientDrawable();
        gradientDrawable_red_22_1.setCornerRadius(12 * density);
        gradientDrawable_red_22_1.setStroke((int) (0.8 * density), ContextCompat.getColor(_mActivity, R.color.white));
        mTvMall.setBackground(gradientDrawable_red_22_1);

        GradientDrawable gradientDrawable_red_22_2 = new GradientDrawable();
        gradientDrawable_red_22_2.setCornerRadius(12 * density);
        gradientDrawable_red_22_2.setStroke((int) (0.8 * density), ContextCompat.getColor(_mActivity, R.color.white));
        mTvShareHomePage.setBackground(gradientDrawable_red_22_2);

        GradientDrawable gradientDrawable_red_12 = new GradientDrawable();
        gradientDrawable_red_12.setCornerRadius(12 * density);
        gradientDrawable_red_12.setColor(ContextCompat.getColor(_mActivity, R.color.color_cccccc));
        // Grey default for the three ranking chips. setViewData later replaces each chip's
        // background with either the gradient or a new grey drawable.
        mTvLevelList.setBackground(gradientDrawable_red_12);
        mTvTyrantsList.setBackground(gradientDrawable_red_12);
        mTvActiveList.setBackground(gradientDrawable_red_12);

        //游戏人生
        GradientDrawable gradientDrawable_red = new GradientDrawable();
        gradientDrawable_red.setCornerRadius(5 * density);
        gradientDrawable_red.setColor(ContextCompat.getColor(_mActivity, R.color.white));
        gradientDrawable_red.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.color_e7e7e7));
        mFlGameLifeFootprint.setBackground(gradientDrawable_red);
        mFlGameLifeComment.setBackground(gradientDrawable_red);
        mFlGameLifeAnswer.setBackground(gradientDrawable_red);
        mFlGameLifeLike.setBackground(gradientDrawable_red);

    }

    private void setListenerViews() {
        // Every listener here is this fragment, so all taps arrive in onClick(View) and are told
        // apart by view id.
        mIvMineMenu.setOnClickListener(this);
        mTvTaskCenter.setOnClickListener(this);
        mTvMall.setOnClickListener(this);
        mTvShareHomePage.setOnClickListener(this);

        mProfileImage.setOnClickListener(this);

        mLlLevelList.setOnClickListener(this);
        mLlTyrantsList.setOnClickListener(this);
        mLlActiveList.setOnClickListener(this);

        mFlGameLifeFootprint.setOnClickListener(this);
        mFlGameLifeComment.setOnClickListener(this);
        mFlGameLifeAnswer.setOnClickListener(this);
        mFlGameLifeLike.setOnClickListener(this);

        mFlMedalMoney.setOnClickListener(this);
        mFlMedalSignIn.setOnClickListener(this);
        mFlMedalComment.setOnClickListener(this);
        mFlMedalAnswer.setOnClickListener(this);
    }

    /**
     * Screens that act on the signed-in account are opened only after checkLogin() passes. The
     * ranking lists open without that check, and the game-life tiles depend only on uid.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_image://头像
                // Passes the cached icon URL, which is still null if no response has arrived yet.
                ShowOnePicDetail(1, userIcon);
                break;
            case R.id.fl_medal_money://壕气冲天
                // The four medal tiles map to badge types 1 to 4. getBadgeListType and the
                // dialog's switch use the same numbering.
                showBadgeDetailDialog(1);
                break;
            case R.id.fl_medal_sign_in://签到达人
                showBadgeDetailDialog(2);
                break;
            case R.id.fl_medal_comment://点评达人
                showBadgeDetailDialog(3);
                break;
            case R.id.fl_medal_answer://乐于助人
                showBadgeDetailDialog(4);
                break;
            case R.id.iv_mine_menu://更多
                //1:我的页面   2：别人的页面
                if (type == 1) {
                    if (checkLogin()) {
                        FragmentHolderActivity.startFragment(_mActivity, new UserCenterFragment());
                    }
                } else if (type == 2) {
                    // On another user's page this icon is the back arrow set in initViews, so
                    // tapping it pops this fragment.
                    pop();
                }
                break;
            case R.id.tv_task_center://任务中心
                if (checkLogin()) {
                    FragmentHolderActivity.startFragment(_mActivity, new TaskCenterFragment());
                }
                break;
            case R.id.tv_mall://积分商城
                if (checkLogin()) {
                    FragmentHolderActivity.startFragment(_mActivity, new IntegralMallFragment());
                }
                break;
            case R.id.tv_share_home_page://分享个人主页
                if (checkLogin()) {
                    // Hands over the last bean shown as a Serializable argument. The button is
                    // enabled only after setViewData has stored that bean.
                    MinePageShareFragment minePageShareFragment = new MinePageShareFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("UserMineInfoBean", userMineInfoBean);
                    minePageShareFragment.setArguments(bundle1);
                    FragmentHolderActivity.startFragment(_mActivity, minePageShareFragment);
                }
                break;
            case R.id.ll_level_list://等级榜
                // Each ranking screen is selected by a key string passed through unchanged:
                // "intergral", "pay_week" or "sign".
                FragmentHolderActivity.startFragment(_mActivity, UserRankingFragment.newInstance("intergral"));
                break;
            case R.id.ll_tyrants_list://土豪榜
                FragmentHolderActivity.startFragment(_mActivity, UserRankingFragment.newInstance("pay_week"));
                break;
            case R.id.ll_active_list://活跃榜
                FragmentHolderActivity.startFragment(_mActivity, UserRankingFragment.newInstance("sign"));
                break;
            case R.id.fl_game_life_footprint://游戏足迹
                // On the user's own page, uid is known only after the first response copies it
                // from the bean, so this tile does nothing before then.
                if (!TextUtils.isEmpty(uid)) {
                    // The footprint screen also receives the page type plus the nickname, icon and
                    // level that setViewData cached.
                    FragmentHolderActivity.startFragment(_mActivity, UserFootprintFragment.newInstance(type, uid, nickName, userIcon, userLevel));
                }
                break;
            case R.id.fl_game_life_comment://游戏评论
                if (!TextUtils.isEmpty(uid)) {
                    FragmentHolderActivity.startFragment(_mActivity, UserCommentInfoFragment.newInstance(uid));
                }
                break;
            case R.id.fl_game_life_answer://游戏问答
                if (!TextUtils.isEmpty(uid)) {
                    FragmentHolderActivity.startFragment(_mActivity, UserQuestionFragment.newInstance(uid));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the whole page from one response. A null bean leaves everything as it was, including
     * the disabled share button. The icon, nickname, level and uid are cached for the click
     * handlers.
     */
    private void setViewData(UserMineInfoBean userMineInfoBean) {
        if (userMineInfoBean != null) {
            this.userMineInfoBean = userMineInfoBean;
            userIcon = userMineInfoBean.getUser_icon();
            nickName = userMineInfoBean.getUser_nickname();
            userLevel = userMineInfoBean.getUser_level();
            // Keeps the argument uid when the response has none, so a type-2 page keeps pointing
            // at the user it was opened for.
            if (!TextUtils.isEmpty(userMineInfoBean.getUid())) {
                uid = userMineInfoBean.getUid();
            }
            mTvUserNickname.setText(userMineInfoBean.getUser_nickname());//用户昵称

            // Loads the avatar as a Bitmap through a SimpleTarget and sets it only when it is
            // non-null, so a missing bitmap leaves the previous image in place.
            Glide.with(this).load(userMineInfoBean.getUser_icon()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (bitmap != null) {
                        mProfileImage.setImageBitmap(bitmap);
                    }
                }
            });

            // The level frame is shown only once data has arrived.
            mFlUserLevel.setVisibility(View.VISIBLE);
            mTvUserLevel.setText(getUserLevelTxt(userMineInfoBean.getUser_level()));//用户等级

            mTvGameLifeFootprintCount.setText(String.valueOf(userMineInfoBean.getHistory_count()));//游戏足迹数量
            mTvGameLifeCommentCount.setText(String.valueOf(userMineInfoBean.getComment_verify_count()));//游戏评论数量
            mTvGameLifeCommentAnswer.setText(String.valueOf(userMineInfoBean.getAnswer_verify_count()));//历史问答
            mTvGameLifeCommentLike.setText(String.valueOf(userMineInfoBean.getLike_total_count()));//获取赞

            //勋章
            mIvBadgeType1.setImageResource(getUserPayLevelRes(userMineInfoBean.getPay_level()));
            // Each badge image is chosen from its level by a helper. showBadgeDetailDialog calls
            // the same helpers, so the page and the dialog show the same image for the same level.
            mIvBadgeType2.setImageResource(getUserSignLevelRes(userMineInfoBean.getSign_level()));
            mIvBadgeType3.setImageResource(getUserCommentLevelRes(userMineInfoBean.getComment_level()));
            mIvBadgeType4.setImageResource(getUserAnswerLevelRes(userMineInfoBean.getAnswer_level()));

            // Each call makes two new drawables: grey for unranked chips, and a left-to-right
            // two-color gradient for ranked ones. Each drawable is shared by every chip that uses
            // it.
            GradientDrawable gradientTopRanking = new GradientDrawable();
            gradientTopRanking.setCornerRadius(12 * density);
            gradientTopRanking.setColor(ContextCompat.getColor(_mActivity, R.color.color_cccccc));

            GradientDrawable gradientTopRankingCrown = new GradientDrawable();
            gradientTopRankingCrown.setCornerRadius(12 * density);
            gradientTopRankingCrown.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            gradientTopRankingCrown.setColors(new int[]{Color.parseColor("#FFC619"), Color.parseColor("#FC9418")});
            //积分
            if (userMineInfoBean.getIntergral_ranking() <= 30 && userMineInfoBean.getIntergral_ranking() > 0) {
                // A rank counts as listed only when it is between 1 and 30. Rank 7 shows "No.7"
                // with the gradient and the crown; rank 0, a negative rank or rank 31 shows the
                // unranked text, the grey background and no crown.
                mTvLevelList.setText("No." + String.valueOf(userMineInfoBean.getIntergral_ranking()));
                mTvLevelList.setBackground(gradientTopRankingCrown);
                mIvLevelCrown.setVisibility(View.VISIBLE);
            } else {
                mTvLevelList.setText("未上榜");
                mTvLevelList.setBackground(gradientTopRanking);
                mIvLevelCrown.setVisibility(View.GONE);
            }

            //支付
            if (userMineInfoBean.getPay_week_ranking() <= 30 && userMineInfoBean.getPay_week_ranking() > 0) {
                // Uses the same 1 to 30 rule as the level chip, applied to the weekly pay ranking.
                mTvTyrantsList.setText("No." + String.valueOf(userMineInfoBean.getPay_week_ranking()));
                mTvTyrantsList.setBackground(gradientTopRankingCrown);
                mIvTyrantsCrown.setVisibility(View.VISIBLE);
            } else {
                mTvTyrantsList.setText("未上榜");
                mTvTyrantsList.setBackground(gradientTopRanking);
                mIvTyrantsCrown.setVisibility(View.GONE);
            }

            //签到
            if (userMineInfoBean.getSign_rangking() <= 30 && userMineInfoBean.getSign_rangking() > 0) {
                // Uses the same 1 to 30 rule again, applied to the sign-in ranking.
                mTvActiveList.setText("No." + String.valueOf(userMineInfoBean.getSign_rangking()));
                mTvActiveList.setBackground(gradientTopRankingCrown);
                mIvActiveCrown.setVisibility(View.VISIBLE);
            } else {
                mTvActiveList.setText("未上榜");
                mTvActiveList.setBackground(gradientTopRanking);
                mIvActiveCrown.setVisibility(View.GONE);
            }

            // Cleared first so that each refresh rebuilds the chips instead of adding duplicates
            // after the old ones.
            mFlexboxLayout.removeAllViews();
            if (userMineInfoBean.getLabels() != null) {
                TextView biaoqianTv;
                GradientDrawable gradientDrawableRed;
                // Adds one rounded chip per label, 25 dp high with 3 dp side and 5 dp vertical
                // margins. At density 2 that is 50 px high with 16 px horizontal padding.
                for (String biaoqian : userMineInfoBean.getLabels()) {
                    biaoqianTv = new TextView(_mActivity);
                    biaoqianTv.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_666666));
                    biaoqianTv.setTextSize(12);
                    biaoqianTv.setGravity(Gravity.CENTER);
                    gradientDrawableRed = new GradientDrawable();
                    gradientDrawableRed.setCornerRadius(16 * density);
                    gradientDrawableRed.setColor(Color.parseColor("#75FFFFFF"));
                    biaoqianTv.setBackground(gradientDrawableRed);
                    biaoqianTv.setText(biaoqian);
                    biaoqianTv.setPadding(((int) (8 * density)), 0, ((int) (8 * density)), 0);
                    FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT
                            , (int) (25 * density));
                    layoutParams.setMargins((int) (3 * density), (int) (5 * density), (int) (3 * density), (int) (5 * density));
                    mFlexboxLayout.addView(biaoqianTv, layoutParams);
                }
            }

            // The add button appears only when the page uid matches the signed-in user. uid was
            // just updated from the response, so on a type-1 page this holds once the bean carries
            // the user's uid.
            if (isLoginedUser()) {
                ImageView addbiaoqianTv = new ImageView(_mActivity);
                addbiaoqianTv.setImageResource(R.mipmap.ic_mine_label_add);
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams((int) (25 * density)
                        , (int) (25 * density));
                layoutParams.setMargins((int) (3 * density), (int) (5 * density), (int) (3 * density), (int) (5 * density));
                mFlexboxLayout.addView(addbiaoqianTv, layoutParams);
                addbiaoqianTv.setOnClickListener(this::onLabelAddClick);
            }

            // When there are no labels, a bold hint chip follows the add button. Both open the
            // same settings screen with the same request code.
            if (isLoginedUser() && (userMineInfoBean.getLabels() == null || userMineInfoBean.getLabels().size() == 0)) {
                TextView biaoqianTv = new TextView(_mActivity);
                biaoqianTv.setTextColor(ContextCompat.getColor(_mActivity, R.color.white));
                biaoqianTv.setTextSize(12);
                biaoqianTv.setGravity(Gravity.CENTER);
                biaoqianTv.setText("点击添加个性标签");
                biaoqianTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                biaoqianTv.getPaint().setFakeBoldText(true);
                biaoqianTv.setPadding(((int) (4 * density)), 0, ((int) (4 * density)), 0);
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT
                        , (int) (25 * density));
                layoutParams.setMargins((int) (3 * density), (int) (5 * density), (int) (3 * density), (int) (5 * density));
                mFlexboxLayout.addView(biaoqianTv, layoutParams);
                biaoqianTv.postInvalidate();
                biaoqianTv.setOnClickListener(this::onLabelHintClick);
            }
            // Share is enabled only here, after a non-null bean has been stored.
            mTvShareHomePage.setEnabled(true);
        }
    }

    private void onLabelAddClick(View v) {
        // Request code 1929 is the value onActivityResult checks before reloading the page with an
        // OK result.
        FragmentHolderActivity.startFragmentForResult(this, new PersonalizedSettingFragment(), 1929);
    }

    private void onLabelHintClick(View v) {
        // Same request as the add button, so returning from either one triggers the same reload.
        FragmentHolderActivity.startFragmentForResult(this, new PersonalizedSettingFragment(), 1929);
    }

    //badgeType 1:壕气冲天   2：签到达人    3：点评达人     4：乐于助人
    private void showBadgeDetailDialog(int badgeType) {
        // The dialog is built only on first use: it inflates the layout, looks up the child views,
        // wires the close and upgrade buttons, and creates the adapter. Later calls only refill
        // the content.
        if (badgeDetailDialog == null) {
            badgeDetailDialog = new CenterDialog(_mActivity, LayoutInflater.from(_mActivity).inflate(R.layout.layout_badge_detail, null)
                    , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    , Gravity.CENTER);
            mIvClose = (ImageView) badgeDetailDialog.findViewById(R.id.iv_close);
            mIvBadge = (ImageView) badgeDetailDialog.findViewById(R.id.iv_badge);
            mTvBadgeLevel = (TextView) badgeDetailDialog.findViewById(R.id.tv_badge_level);
            mTvBadgeLevel1 = (TextView) badgeDetailDialog.findViewById(R.id.tv_badge_level_1);
            mFlActionBadge = (FrameLayout) badgeDetailDialog.findViewById(R.id.fl_action_badge);
            mLlBadgeTable = (LinearLayout) badgeDetailDialog.findViewById(R.id.ll_badge_table);
            mRecyclerView = (RecyclerView) badgeDetailDialog.findViewById(R.id.recyclerView);

            mIvClose.setOnClickListener(this::onBadgeCloseClick);
            mFlActionBadge.setOnClickListener(this::onBadgeActionClick);
            initBadgeList();
        }
        // Rebuilds the rows for the chosen badge type on every call and replaces the adapter's
        // whole contents.
        List<BadgeItemBean> badgeItemBeanList = getBadgeListType(badgeType);
        if (mBadgeAdapter != null) {
            mBadgeAdapter.clearData();
            mBadgeAdapter.addData(badgeItemBeanList);
            mBadgeAdapter.notifyDataSetChanged();
        }

        // For an unknown type the title stays empty and the level stays 0. Without a bean the
        // level also stays 0, so the subtitle shows the not-yet-lit text and mIvBadge keeps its
        // previous image.
        String badgeT = "";
        int badgeLevel = 0;
        switch (badgeType) {
            case 1:
                if (userMineInfoBean != null) {
                    mIvBadge.setImageResource(getUserPayLevelRes(userMineInfoBean.getPay_level()));
                    badgeLevel = userMineInfoBean.getPay_level();
                }
                badgeT = "壕气冲天";
                break;
            case 2:
                if (userMineInfoBean != null) {
                    mIvBadge.setImageResource(getUserSignLevelRes(userMineInfoBean.getSign_level()));
                    badgeLevel = userMineInfoBean.getSign_level();
                }
                badgeT = "签到达人";
                break;
            case 3:
                if (userMineInfoBean != null) {
                    mIvBadge.setImageResource(getUserCommentLevelRes(userMineInfoBean.getComment_level()));
                    badgeLevel = userMineInfoBean.getComment_level();
                }
                badgeT = "点评达人";
                break;
            case 4:
                if (userMineInfoBean != null) {
                    mIvBadge.setImageResource(getUserAnswerLevelRes(userMineInfoBean.getAnswer_level()));
                    badgeLevel = userMineInfoBean.getAnswer_level();
                }
                badgeT = "乐于助人";
                break;
            default:
                break;
        }
        mTvBadgeLevel.setText(badgeT);
        // Level 0 means the badge is not yet earned; any other level shows as a number, for
        // example 3 gives "3级勋章".
        if (badgeLevel == 0) {
            mTvBadgeLevel1.setText("暂未点亮");
        } else {
            mTvBadgeLevel1.setText(String.valueOf(badgeLevel) + "级勋章");
        }
        badgeDetailDialog.show();
    }

    /**
     * Dismisses only when the dialog exists and is currently showing.
     */
    private void onBadgeCloseClick(View v) {
        if (badgeDetailDialog != null && badgeDetailDialog.isShowing()) {
            badgeDetailDialog.dismiss();
        }
    }

    /**
     * 立即升级
     */
    private void onBadgeActionClick(View v) {
        // Closes the dialog before navigating to the task info screen with argument 3.
        if (badgeDetailDialog != null && badgeDetailDialog.isShowing()) {
            badgeDetailDialog.dismiss();
        }
        FragmentHolderActivity.startFragment(_mActivity, TaskInfoFragment.newInstance(3));
    }

    /**
     * Creates the adapter with an empty list; showBadgeDetailDialog fills it in afterwards. Nested
     * scrolling is turned off on this RecyclerView.
     */
    private void initBadgeList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        List<BadgeItemBean> badgeItemBeanList = new ArrayList<>();
        mBadgeAdapter = new HolderAdapter<>(badgeItemBeanList, R.layout.item_badge, BadgeViewHolder.class);
        mRecyclerView.setAdapter(mBadgeAdapter);
    }

    // 每项格式：等级@图片资源名@点亮条件
    private List<BadgeItemBean> getBadgeListType(int type) {
        // Maps types 1 to 4 to their string-array resources. Any other type leaves arrayId at 0,
        // so an empty list is returned.
        List<BadgeItemBean> list = new ArrayList<>();
        int arrayId = 0;
        switch (type) {
            case 1:
                arrayId = R.array.badge_list_1;
                break;
            case 2:
                arrayId = R.array.badge_list_2;
                break;
            case 3:
                arrayId = R.array.badge_list_3;
                break;
            case 4:
                arrayId = R.array.badge_list_4;
                break;
            default:
                arrayId = 0;
                break;
        }
        if (arrayId != 0) {
            String[] strings = getActivity().getResources().getStringArray(arrayId);
            if (strings != null) {
                for (int i = 0; i < strings.length; i++) {
                    // The limit of -1 keeps trailing empty fields, so "3@@" splits into three
                    // parts with an empty resource name and condition. An entry with fewer parts
                    // leaves the remaining bean fields unset.
                    String[] stringss = strings[i].split("@", -1);
                    BadgeItemBean badgeItemBean = new BadgeItemBean();
                    if (stringss.length > 0) {
                        badgeItemBean.setBadgeLevel(stringss[0]);
                    }
                    if (stringss.length > 1) {
                        badgeItemBean.setBadgeLevelRes(stringss[1]);
                    }
                    if (stringss.length > 2) {
                        badgeItemBean.setBadgeLevelCondition(stringss[2]);
                    }
                    list.add(badgeItemBean);
                }
            }
        }

        return list;
    }

    /**
     * Chooses the endpoint by type: the own-profile request without a uid, or the other-user
     * request with uid. Both hand the raw string to fixJsonData and call stopSwipeRefresh in
     * onAfter. Any type other than 1 or 2 sends no request.
     */
    private void initData() {
        //1:我的页面   2：别人的页面
        if (type == 1) {
            ApiClient.getInstance().getMineInfo(null, new DataCallback() {
                @Override
                public void onData(String data) {
                    fixJsonData(data);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    stopSwipeRefresh();
                }
            });
        } else if (type == 2) {
            ApiClient.getInstance().getOtherUserInfo(null, uid, new DataCallback() {
                @Override
                public void onData(String data) {
                    fixJsonData(data);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    stopSwipeRefresh();
                }
            });
        }
    }

    private void stopSwipeRefresh() {
        // Clears the spinner only if it is showing, so the first load, which did not start from a
        // pull, is unaffected.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Parses the response as a BaseBean wrapping a UserMineInfoBean. A state-OK response fills the
     * page, any other state shows the server message as a toast, and a null parse result is
     * ignored.
     */
    private void fixJsonData(String data) {
        // The TypeToken keeps the generic argument so Gson can build the inner UserMineInfoBean.
        // This local variable hides the int field type only inside this method.
        Type type = new TypeToken<BaseBean<UserMineInfoBean>>() {
        }.getType();
        BaseBean<UserMineInfoBean> bean = new Gson().fromJson(data, type);

        if (bean != null) {
            if (bean.isStateOK()) {
                setViewData(bean.getData());
            } else {
                ToastUtil.show(bean.getMsg());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the label-settings request code combined with an OK result; all other
        // results are passed to the superclass only.
        if (requestCode == 1929 && resultCode == Activity.RESULT_OK) {
            initData();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // UserManager may pass any argument to its observers; only a UserInfoBean argument causes
        // the profile to be fetched again.
        if (arg instanceof UserInfoBean) {
            initData();
        }
    }
}
