/*
 * Shows one game's detail page and handles its actions: header and tags, three tabs (info,
 * activities, gifts), a related-games grid, two collapsible welfare texts, a choice between the
 * accelerated and the ordinary download, and a first-charge application flow. bindView binds every
 * view, sets up the lists and the app-bar listener, picks the starting tab and requests related
 * games. bindGameInfo fills the page from a GameInfoBean and sets accelerated and speedEnabled,
 * which getDownloadUrl, getActionLabel and the download dialog read. The first-charge flow runs
 * from applyFirstCharge to requestFirstCharge to showCardDialog. There, hasFirstCharge chooses
 * between two dialogs, and the first dialog can trigger checkFirstCharge to reach the second.
 */
package com.quavizo.btgame.ui.activity.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.AppBarStateChangeListener;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.NewActivityInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.ActivityInfoFragment;
import com.quavizo.btgame.ui.fragment.ApplyNewRewardFragment;
import com.quavizo.btgame.ui.holder.GameServerHolder;
import com.quavizo.btgame.ui.holder.MoreGameHolder;
import com.quavizo.btgame.ui.holder.NewsHolder;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.MoreTextView;
import com.quavizo.btgame.widget.imageview.BaseImageView;
import com.quavizo.btgame.widget.tag.TagLinearLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * 游戏详情
 */
public class BTGameDetailActivity extends AbstractGameDownloadActivity {

    /**
     * Toolbar, app bar and collapsing toolbar are looked up in bindViews; onNewIntent re-expands
     * appBarLayout for each new game.
     */
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;

    //region 属性及点击事件
    //开服表
    com.jcodecraeer.xrecyclerview.adapter.HolderAdapter serverAdapter;
    //游戏资讯
    com.jcodecraeer.xrecyclerview.adapter.HolderAdapter newsAdapter;
    //更多相关游戏
    com.jcodecraeer.xrecyclerview.adapter.HolderAdapter moreGameAdapter;
    protected ArrayList<String> stringList;

    /**
     * Built on first use in initTopButtons and reused afterwards; the dialog's checkbox and text
     * fields below are bound only at that first creation.
     */
    CenterDialog downloadMoreDialog;

    /**
     * Built on first use in showFirstChargeDialog; its four TextViews are bound only then.
     */
    CenterDialog firstChargeDialog;

    /**
     * Built on first use in showSecondChargeDialog and reused, like the first-charge dialog.
     */
    CenterDialog secondChargeDialog;

    private TagLinearLayout tagLayout;
    private ImageView gameIcon;
    private TextView typeText;
    private TextView sizeText;
    private MoreTextView welfareText1;
    private ImageView backIcon;
    private TextView titleText;
    private ImageView shareIcon;
    private ImageView downloadManagerIcon;
    private View downloadTipView2;
    private TextView newActivityText;
    private TextView vipActivityText;
    private TextView applyRewardText;
    private MoreTextView welfareText2;
    private TextView lookMoreText;
    private TextView infoTabText;
    private TextView activityTabText;
    private TextView giftTabText;
    private View infoTabLine;
    private View activityTabLine;
    private View giftTabLine;
    private FrameLayout infoLayout;
    private RecyclerView activityRecycler;
    private BaseImageView desImage1;
    private BaseImageView desImage2;
    private BaseImageView desImage3;
    private TextView desText;
    private RecyclerView moreGameRecycler;
    private FrameLayout activitiesLayout;
    private RecyclerView serverRecycler;
    private ImageView noActivityDataIcon;
    private FrameLayout giftLayout;
    private RecyclerView giftRecycler;
    private ImageView noGiftDataIcon;
    private FrameLayout downloadLayout2;
    private ProgressBar downloadProgress2;
    private ImageView downloadIcon2;
    private TextView downloadText2;
    private LinearLayout newActivityLayout;
    private LinearLayout vipActivityLayout;
    private TextView gameNameText;
    private NestedScrollView scrollView;
    private TextView welfareTagText;
    private LinearLayout welfareLayout;
    private LinearLayout topIndexLayout;
    private LinearLayout btTagLayout;

    /**
     * Palette of color strings loaded from R.array.color_list in onCreate; pickTagColor cycles
     * through it for tags with no usable background color.
     */
    private List<String> colorList;
    private LinearLayout welfareRebateLayout;
    private TextView welfareTagText2;
    private TextView firstChargeText;
    private MoreTextView welfareText3;
    private TextView lookMoreText2;
    private TextView downloadMoreText;
    private CheckBox attentionCheckBox;

    private ImageView speedTagIcon;
    /**
     * Assigned only in bindGameInfo, from whether the accelerated download URL is non-empty;
     * downloadMore, getActionLabel and the visibility of the download-more button and speed tag
     * all depend on it.
     */
    private boolean speedEnabled = false;//是否支持加速版
    //对话框
    private LinearLayout speedLayout;
    private CheckBox speedCheckBox;
    private LinearLayout ordinaryLayout;
    private CheckBox ordinaryCheckBox;
    private TextView cancelText;
    private TextView speedGameNameText;
    private TextView ordinaryGameNameText;

    //首次充值
    private boolean hasFirstCharge = false;
    private TextView chargeText1;
    private TextView chargeText2;
    private TextView chargeButton1;
    private TextView chargeButton2;
    private TextView secondChargeText1;
    private TextView secondChargeText2;
    private TextView secondChargeButton1;
    private TextView secondChargeButton2;

    /**
     * One listener shared by both rows of the download dialog; onPictureClick tells them apart by
     * view id.
     */
    View.OnClickListener clickListener = this::onPictureClick;

    //endregion

    public static void start(Activity activity, String gameId) {
        // Plain entry point: same as startFromSdk with isFromSDK false and an empty package name.
        startFromSdk(activity, gameId, false, "");
    }

    /**
     * Packs the game id and SDK details under the keys "gameid", "isFromSDK" and "SDKPackageName";
     * onNewIntent reads "gameid" back under the same key, so the key strings must stay in step.
     */
    public static void startFromSdk(Activity activity, String gameId, boolean isFromSDK, String SDKPackageName) {
        Intent intent = new Intent(activity, BTGameDetailActivity.class);
        intent.putExtra("gameid", gameId);
        intent.putExtra("isFromSDK", isFromSDK);
        intent.putExtra("SDKPackageName", SDKPackageName);
        activity.startActivity(intent);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Resets all three tabs through initDownloadViews, then highlights and reveals only the tapped
     * one. An id outside the three cases leaves every panel hidden. bindView also calls this
     * directly with a tab TextView, so it relies on view.getId() matching these ids.
     */
    @OnClick({R.id.tv_game_info, R.id.tv_game_gift, R.id.tv_game_activity})
    public void switchTab(View view) {
        initDownloadViews();
        switch (view.getId()) {
            case R.id.tv_game_info:
                infoTabText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                infoTabLine.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_game_gift:
                giftTabText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                giftTabLine.setVisibility(View.VISIBLE);
                giftLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_game_activity:
                activityTabText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                activityTabLine.setVisibility(View.VISIBLE);
                activitiesLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts every tab into its unselected state: dark text, hidden underline and hidden panel, so
     * switchTab only has to switch one back on.
     */
    private void initDownloadViews() {
        infoTabText.setTextColor(Color.parseColor("#1B1B1B"));
        activityTabText.setTextColor(Color.parseColor("#1B1B1B"));
        giftTabText.setTextColor(Color.parseColor("#1B1B1B"));
        infoTabLine.setVisibility(View.INVISIBLE);
        activityTabLine.setVisibility(View.INVISIBLE);
        // When the gift tab text itself is not visible, its underline becomes GONE instead of
        // INVISIBLE, so the hidden tab's line takes no space.
        giftTabLine.setVisibility(giftTabText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.GONE);
        infoLayout.setVisibility(View.GONE);
        activitiesLayout.setVisibility(View.GONE);
        giftLayout.setVisibility(View.GONE);
    }

    /**
     * Requires login; opens ApplyNewRewardFragment, created with the argument "1", inside
     * FragmentHolderActivity.
     */
    @OnClick({R.id.tv_apply_reward})
    public void applyRward() {
        if (!checkLogin()) return;
        FragmentHolderActivity.startFragment(BTGameDetailActivity.this, ApplyNewRewardFragment.newInstance("1"));
    }

    /**
     * Requires login, then speedEnabled; without an accelerated package it only shows a toast.
     * Otherwise initTopButtons opens the accelerated-or-ordinary choice dialog.
     */
    @OnClick({R.id.tv_download_more})
    public void downloadMore() {
        if (!checkLogin()) return;
        if (!speedEnabled) {
            ToastUtil.show("暂无加速版");
            return;
        }
        initTopButtons();
    }

    /**
     * Three guards run in order before any network call: the user must be logged in, gameInfo must
     * be loaded, and the first-charge amount must be non-zero. bindGameInfo already hides the
     * entry when the amount is 0, but the check here still stops a request.
     */
    @OnClick({R.id.tv_apply_first_charge})
    public void applyFirstCharge() {
        if (!checkLogin()) return;
        if (gameInfo == null) return;
        if (gameInfo.getShouchong_amount() == 0) {
            ToastUtil.show("该游戏暂无首冲");
            return;
        }
        requestFirstCharge();
    }

    /**
     * Builds the dialog text from the loaded game and the current user, turning the amount into a
     * string (for example 30 becomes "30"). hasFirstCharge is set by the network callback just
     * before this call and decides which dialog opens. Callers must make sure gameInfo and the
     * user info are non-null; both request methods check the user before sending.
     */
    private void showCardDialog(String sdk_appId) {
        String gameName = gameInfo.getGamename();
        String userName = UserManager.getInstance().getUserInfo().getUsername();
        String money = String.valueOf(gameInfo.getShouchong_amount());
        if (!hasFirstCharge) {
            //首次申请
            showFirstChargeDialog(gameName, userName, money);
        } else {
            //再次申请
            showSecondChargeDialog(gameName, money, sdk_appId);
        }
    }

    @OnCheckedChanged({R.id.cb_attention})
    public void gameCollection(CompoundButton compoundButton, boolean isCheck) {
    }

    /**
     * Loads the tag palette after the base onCreate and sets the inherited gameType to "1".
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        colorList = Arrays.asList(getResources().getStringArray(R.array.color_list));
        gameType = "1";
    }

    @Override
    protected void initViewsOverride() {

    }

    /**
     * Reuses this screen for a different game. It clears Glide's memory cache, reads the new id
     * and reloads both game info and related games. It then resets the view state left by the
     * previous game: app bar expanded, scroll at the top, "look more" links visible again and
     * welfare texts collapsed. This reset is needed because bindGameInfo can only hide those
     * links, never show them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        com.bumptech.glide.Glide.get(this).clearMemory();
        super.onNewIntent(intent);
        gameId = intent.getStringExtra("gameid");

        loadGameInfo();
        loadGameDetail();

        appBarLayout.setExpanded(true, true);

        // Posted rather than called directly, so the scroll runs from the view's message queue
        // after the current work has finished.
        scrollView.post(this::scrollToTop);
        lookMoreText.setVisibility(View.VISIBLE);
        if (welfareText2.isExpanded()) {
            welfareText2.toggle();
        }

        lookMoreText2.setVisibility(View.VISIBLE);
        if (welfareText3.isExpanded()) {
            welfareText3.toggle();
        }
    }

    /**
     * Jumps the NestedScrollView to its top edge.
     */
    final void scrollToTop() {
        scrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Order matters here. bindViews must run first because every later step uses the fields it
     * assigns. The app-bar listener is registered next. The starting tab is the gift tab when the
     * screen was opened from the SDK and the info tab otherwise. initGameShotViews then applies
     * the expanded toolbar look before any scroll event arrives. Finally, related games are
     * requested.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        UltimateBar ultimateBar = new UltimateBar(this);
        ultimateBar.setColorBar(ContextCompat.getColor(this, R.color.colorPrimary));
        showTitleBar("游戏详情页");

        bindViews();

        setupRecyclers();

        initGiftList();

        if (fromSdk) {
            switchTab(giftTabText);
        } else {
            switchTab(infoTabText);
        }
        initGameShotViews();

        loadGameDetail();
        loadExtras();
    }

    private void initGiftList() {
        // Expanded shows black icons on a light toolbar, and collapsed shows white icons and the
        // title on a dark toolbar. Any state in between only hides the title and leaves the icons.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    initGameShotViews();
                } else if (state == State.COLLAPSED) {
                    initEmpty();
                } else {
                    setTitleVisible(false);
                }
            }
        });
    }

    /**
     * Expanded-toolbar look: title hidden, black back, share and download icons and the dark-style
     * attention checkbox background. It is also applied once at startup in bindView.
     */
    private void initGameShotViews() {
        setTitleVisible(false);

        setBackIcon(R.mipmap.ic_actionbar_back_black);
        shareIcon.setImageResource(R.mipmap.ic_game_share_black);
        downloadManagerIcon.setImageResource(R.mipmap.ic_game_download_black);
        attentionCheckBox.setBackgroundResource(R.drawable.drawable_selector_checkbox_game_info_collection_2);
    }

    /**
     * Collapsed-toolbar look: title shown, with the white icon set and the other attention
     * checkbox background.
     */
    private void initEmpty() {
        setTitleVisible(true);

        setBackIcon(R.mipmap.ic_actionbar_back);
        shareIcon.setImageResource(R.mipmap.ic_game_share_white);
        downloadManagerIcon.setImageResource(R.mipmap.ic_game_download_white);
        attentionCheckBox.setBackgroundResource(R.drawable.drawable_selector_checkbox_game_info_collection);
    }

    private void loadExtras() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both lists start empty. The news list is filled by bindGameInfo and the more-games grid by
     * loadGameDetail. Nested scrolling is turned off on both, so the outer NestedScrollView
     * scrolls the whole page. The more-games grid uses 3 columns.
     */
    private void setupRecyclers() {
        //游戏资讯
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        activityRecycler.setLayoutManager(mLayoutManager);
        activityRecycler.setNestedScrollingEnabled(false);
        List<GameInfoBean.NewslistBean> listBean = new ArrayList<>();
        newsAdapter = new com.jcodecraeer.xrecyclerview.adapter.HolderAdapter(listBean, R.layout.item_game_news, NewsHolder.class);
        activityRecycler.setAdapter(newsAdapter);

        newsAdapter.setOnItemClickListener(this::onNewsItemClick);

        //更多推荐
        GridLayoutManager mLayoutManager2 = new GridLayoutManager(this, 3);
        mLayoutManager2.setSmoothScrollbarEnabled(true);
        moreGameRecycler.setLayoutManager(mLayoutManager2);
        moreGameRecycler.setNestedScrollingEnabled(false);
        List<GameInfoBean> listMore = new ArrayList<>();
        moreGameAdapter = new com.jcodecraeer.xrecyclerview.adapter.HolderAdapter(listMore, R.layout.item_more_game, MoreGameHolder.class);
        moreGameRecycler.setAdapter(moreGameAdapter);
        moreGameAdapter.setOnItemClickListener(this::onMoreGameClick);
    }

    /**
     * Only NewslistBean items react; anything else, including null, is ignored. The news id opens
     * ActivityInfoFragment in FragmentHolderActivity.
     */
    private void onNewsItemClick(View view, int position, Object item) {
        if (item != null && item instanceof GameInfoBean.NewslistBean) {
            GameInfoBean.NewslistBean info = (GameInfoBean.NewslistBean) item;
            FragmentHolderActivity.startFragment(BTGameDetailActivity.this, ActivityInfoFragment.newInstance(info.getId()));
        }
    }

    /**
     * Opens this same activity for the tapped related game through start, so it carries no SDK
     * extras.
     */
    private void onMoreGameClick(View view, int position, Object item) {
        if (item != null && item instanceof GameInfoBean) {
            GameInfoBean info = (GameInfoBean) item;
            BTGameDetailActivity.start(this, info.getGameid());
        }
    }

    /**
     * Looks up every view used by the page. The collapsing title is black while expanded and white
     * while collapsed, matching the icon sets that initGameShotViews and initEmpty switch between.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbar.setExpandedTitleColor(Color.BLACK);
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);

        tagLayout = (TagLinearLayout) findViewById(R.id.tag_cloud_layout);
        gameIcon = (ImageView) findViewById(R.id.gameIconIV);
        typeText = (TextView) findViewById(R.id.tv_game_type);
        sizeText = (TextView) findViewById(R.id.tv_game_size);
        welfareText1 = (MoreTextView) findViewById(R.id.mtv_welfare_1);
        backIcon = (ImageView) findViewById(R.id.ic_actionbar_back);
        titleText = (TextView) findViewById(R.id.ic_actionbar_title);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        downloadManagerIcon = (ImageView) findViewById(R.id.iv_download_manager);
        downloadTipView2 = findViewById(R.id.view_download_tip);
        newActivityText = (TextView) findViewById(R.id.tv_new_activity);
        vipActivityText = (TextView) findViewById(R.id.tv_vip_activity);
        applyRewardText = (TextView) findViewById(R.id.tv_apply_reward);
        welfareText2 = (MoreTextView) findViewById(R.id.mtv_welfare_2);
        lookMoreText = (TextView) findViewById(R.id.tv_look_more);

        infoTabText = (TextView) findViewById(R.id.tv_game_info);
        activityTabText = (TextView) findViewById(R.id.tv_game_activity);
        giftTabText = (TextView) findViewById(R.id.tv_game_gift);

        infoTabLine = (View) findViewById(R.id.line_tab_1);
        activityTabLine = (View) findViewById(R.id.line_tab_2);
        giftTabLine = (View) findViewById(R.id.line_tab_3);

        //游戏信息
        infoLayout = (FrameLayout) findViewById(R.id.fl_bt_info);
        activityRecycler = (RecyclerView) findViewById(R.id.recyclerView_activity);
        desImage1 = (BaseImageView) findViewById(R.id.iv_des_1);
        desImage2 = (BaseImageView) findViewById(R.id.iv_des_2);
        desImage3 = (BaseImageView) findViewById(R.id.iv_des_3);
        desText = (TextView) findViewById(R.id.tv_des);
        moreGameRecycler = (RecyclerView) findViewById(R.id.recyclerView_more_game);

        //活动
        activitiesLayout = (FrameLayout) findViewById(R.id.fl_top_up_activities);
        serverRecycler = (RecyclerView) findViewById(R.id.recyclerView_server);
        noActivityDataIcon = (ImageView) findViewById(R.id.iv_no_data_activity);

        //礼包
        giftLayout = (FrameLayout) findViewById(R.id.fl_gift);
        giftRecycler = (RecyclerView) findViewById(R.id.recyclerView_gift);
        noGiftDataIcon = (ImageView) findViewById(R.id.iv_no_data_gift);

        downloadLayout2 = (FrameLayout) findViewById(R.id.fl_download);
        downloadProgress2 = (ProgressBar) findViewById(R.id.download_progress);
        downloadIcon2 = (ImageView) findViewById(R.id.iv_download);
        downloadText2 = (TextView) findViewById(R.id.tv_download);
        newActivityLayout = (LinearLayout) findViewById(R.id.ll_new_activity);
        vipActivityLayout = (LinearLayout) findViewById(R.id.ll_vip_activity);
        gameNameText = (TextView) findViewById(R.id.tv_game_name);
        scrollView = (NestedScrollView) findViewById(R.id.nestScrollView);
        welfareTagText = (TextView) findViewById(R.id.tv_welfare_tag);
        welfareLayout = (LinearLayout) findViewById(R.id.ll_welfare);
        topIndexLayout = (LinearLayout) findViewById(R.id.ll_top_index);
        btTagLayout = (LinearLayout) findViewById(R.id.ll_bt_tag);
        welfareRebateLayout = (LinearLayout) findViewById(R.id.ll_welfare_rebate);
        welfareTagText2 = (TextView) findViewById(R.id.tv_game_welfare_tag);
        firstChargeText = (TextView) findViewById(R.id.tv_apply_first_charge);
        welfareText3 = (MoreTextView) findViewById(R.id.mtv_welfare_3);
        lookMoreText2 = (TextView) findViewById(R.id.tv_look_more_2);
        downloadMoreText = (TextView) findViewById(R.id.tv_download_more);

        attentionCheckBox = (CheckBox) findViewById(R.id.cb_attention);
        speedTagIcon = (ImageView) findViewById(R.id.iv_speed_tag);

        // The rebate text loses its own arrow and click handling, so only lookMoreText expands or
        // collapses it. Its expand listener keeps the link's label and arrow in sync.
        welfareText2.setArrowVisible(false);
        welfareText2.setOnClickListener(null);
        lookMoreText.setOnClickListener(this::onWelfare1Click);
        welfareText2.setOnExpandListener(this::updateLookMoreState);

        // Same setup for the game-welfare text, controlled by lookMoreText2.
        welfareText3.setArrowVisible(false);
        welfareText3.setOnClickListener(null);
        lookMoreText2.setOnClickListener(this::onPictureClick2);
        welfareText3.setOnExpandListener(this::updateLookMoreState2);
    }

    private void onWelfare1Click(View view) {
        welfareText2.toggle();
    }

    /**
     * Expand listener for welfareText2; forwards the new state to updateLookMoreText.
     */
    final void updateLookMoreState(boolean isExpand) {
        updateLookMoreText(isExpand);
    }

    /**
     * Click handler for lookMoreText2; toggles welfareText3, whose expand listener then updates
     * the link.
     */
    private void onPictureClick2(View view) {
        welfareText3.toggle();
    }

    private void updateLookMoreState2(boolean isExpand) {
        updateLookMoreText2(isExpand);
    }

    /**
     * When collapsed, the link reads "展开" (expand) with a down arrow; when expanded, it reads "收起"
     * (collapse) with an up arrow.
     */
    private void updateLookMoreText(boolean isExpand) {
        if (!isExpand) {
            lookMoreText.setText("展开");
            lookMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_game_detail_arrow_down), null);
        } else {
            lookMoreText.setText("收起");
            lookMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_game_detail_arrow_up), null);
        }
    }

    /**
     * Same label and arrow switch as updateLookMoreText, applied to lookMoreText2.
     */
    private void updateLookMoreText2(boolean isExpand) {
        if (!isExpand) {
            lookMoreText2.setText("展开");
            lookMoreText2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_game_detail_arrow_down), null);
        } else {
            lookMoreText2.setText("收起");
            lookMoreText2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_game_detail_arrow_up), null);
        }
    }

    /**
     * Inflates one tag chip and paints its rounded background. The bean's bgcolor is used when
     * Color.parseColor accepts it. When bgcolor is empty, or parseColor throws (for example "abc"
     * with no leading '#' and no known color name), the palette color for this position is used
     * instead.
     */
    private View createTagView(GameInfoBean.BiaoqianBean bean, int position) {
        View tagView = LayoutInflaterUtil.from(this).inflate(R.layout.layout_tagview, null);


        TextView tagBtn = (TextView) tagView.findViewById(R.id.tag_btn);
        tagBtn.setText(bean.getBiaoqian());
        GradientDrawable drawable = new GradientDrawable();
        String colorStr = "";
        if (TextUtils.isEmpty(bean.getBgcolor())) {
            colorStr = pickTagColor(position);
            drawable.setColor(Color.parseColor(colorStr));
        } else {
            try {
                colorStr = bean.getBgcolor();
                drawable.setColor(Color.parseColor(colorStr));
            } catch (Exception e) {
                e.printStackTrace();
                colorStr = pickTagColor(position);
                drawable.setColor(Color.parseColor(colorStr));
            }
        }
        // GradientDrawable takes the corner radius in pixels, so this is 4 px whatever the screen
        // density.
        drawable.setCornerRadius(4);
        tagBtn.setBackgroundDrawable(drawable);
        return tagView;
    }

    /**
     * Both branches give the same value as position modulo the palette size. With 5 colors,
     * position 2 gives the third color and position 7 gives 7 % 5 = 2, the third color again.
     * Requires a non-empty colorList; with size 0 the modulo divides by zero and throws
     * ArithmeticException.
     */
    public String pickTagColor(int position) {
        return position < colorList.size() ? colorList.get(position) : colorList.get(position % colorList.size());
    }

    /**
     * A null info leaves the page untouched. Otherwise the base class binds first, then this fills
     * the header, tags, servers, news, activity links, rebate and welfare texts and the speed
     * flags. Sections whose data is null mostly keep whatever the previous bind showed.
     */
    @Override
    protected void bindGameInfo(GameInfoBean info) {
        if (info != null) {

            super.bindGameInfo(info);
            setTitleText(info.getGamename());

            //顶部游戏信息
            gameNameText.setText(info.getGamename());
            ImageLoader.getInstance().load(info.getGameicon(), gameIcon);
            typeText.setText(info.getGenre_name());
            // Appends "M" to the raw size, so a size of 356 shows as "356M".
            sizeText.setText(info.getApksize() + "M");

            //初始化游戏标签
            List<View> viewList = new ArrayList<>();
            // The index i is passed so tags without a usable color take successive palette
            // entries. A null tag list leaves the previously set tags in place.
            List<GameInfoBean.BiaoqianBean> list = info.getBiaoqianarr();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    viewList.add(createTagView(list.get(i), i));
                }
                tagLayout.setTagViews(viewList);
            }

            //游戏开服表
            if (info.getServerlist() != null) {
                List<GameInfoBean.ServerlistBean> serverBeanList = new ArrayList<>();
                if (info.getServerlist().size() > 2) {
                    serverBeanList.add(info.getServerlist().get(0));
                    serverBeanList.add(info.getServerlist().get(1));
                } else {
                    serverBeanList.addAll(info.getServerlist());
                }

                GridLayoutManager mServerRecyclerLayoutManager = new GridLayoutManager(this, Math.max(1, serverBeanList.size()));
                serverRecycler.setLayoutManager(mServerRecyclerLayoutManager);
                serverAdapter = new com.jcodecraeer.xrecyclerview.adapter.HolderAdapter(serverBeanList, R.layout.item_game_server, GameServerHolder.class);
                serverRecycler.setAdapter(serverAdapter);
            }


            //游戏资讯
            if (info.getNewslist() != null) {
                newsAdapter.clearData();
                newsAdapter.addData(info.getNewslist());
                newsAdapter.notifyDataSetChanged();
            }
            if (newsAdapter.getItemCount() == 0) {
                noActivityDataIcon.setVisibility(View.VISIBLE);
            } else {
                noActivityDataIcon.setVisibility(View.GONE);
            }

            //最新活动

            boolean hasNew = false;
            NewActivityInfoBean newActivityInfoBean = info.getZuixinhuodong();
            if (newActivityInfoBean != null) {
                newActivityLayout.setVisibility(View.VISIBLE);
                newActivityText.setText(newActivityInfoBean.getTitle());
                // The lambda captures this bean, so a tap opens this activity's id even after
                // later binds.
                newActivityLayout.setOnClickListener(v -> onNewActivityClick(newActivityInfoBean, v));
                hasNew = true;
            } else {
                newActivityLayout.setVisibility(View.GONE);
            }

            //VIP拥有特权
            boolean hasVip = false;
            NewActivityInfoBean newActivityInfoBean2 = info.getVipjieshao();
            if (newActivityInfoBean2 != null) {
                vipActivityLayout.setVisibility(View.VISIBLE);
                vipActivityText.setText(newActivityInfoBean2.getTitle());
                vipActivityLayout.setOnClickListener(v -> onVipActivityClick(newActivityInfoBean2, v));
                hasVip = true;
            } else {
                vipActivityLayout.setVisibility(View.GONE);
            }

            if (hasNew || hasVip) {
                topIndexLayout.setVisibility(View.VISIBLE);
            } else {
                topIndexLayout.setVisibility(View.GONE);
            }

            //申请返利
            try {
                if (Integer.parseInt(info.getFl_zuigaobili()) > 0) {
                    welfareTagText.setText("专属充值返利");
                    applyRewardText.setVisibility(View.VISIBLE);
                } else {
                    welfareTagText.setText("专属游戏福利");
                    applyRewardText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            //两个福利
            if (gameInfo.getShouchong_amount() == 0) {
                firstChargeText.setVisibility(View.GONE);
            } else {
                firstChargeText.setVisibility(View.VISIBLE);
            }
            // Each welfare block is hidden when its text is empty; otherwise the text is rendered
            // from HTML. Its "look more" link is hidden when getMoreTextLineCount() is below
            // getMaxLine(). Nothing here shows the link again; onNewIntent does that.
            if (TextUtils.isEmpty(info.getZhuanshuchongzhifanli())) {
                welfareRebateLayout.setVisibility(View.GONE);
            } else {
                welfareRebateLayout.setVisibility(View.VISIBLE);
                welfareText2.setText(Html.fromHtml(info.getZhuanshuchongzhifanli()));
                if (welfareText2.getMoreTextLineCount() < welfareText2.getMaxLine()) {
                    lookMoreText.setVisibility(View.GONE);
                }
            }
            if (TextUtils.isEmpty(info.getZhuanshuyouxifuli())) {
                welfareLayout.setVisibility(View.GONE);
            } else {
                welfareLayout.setVisibility(View.VISIBLE);
                welfareText3.setText(Html.fromHtml(info.getZhuanshuyouxifuli()));
                if (welfareText3.getMoreTextLineCount() < welfareText3.getMaxLine()) {
                    lookMoreText2.setVisibility(View.GONE);
                }
            }
            // A non-empty accelerated URL makes the accelerated package both available and
            // pre-selected. An empty one turns both flags off, so getDownloadUrl falls back to the
            // normal URL.
            if (TextUtils.isEmpty(info.getGame_download_jiasu())) {
                accelerated = false;
                speedEnabled = false;
            } else {
                accelerated = true;
                speedEnabled = true;
            }

            // The download-more button and the speed tag appear only when an accelerated package
            // exists.
            downloadMoreText.setVisibility(speedEnabled ? View.VISIBLE : View.GONE);
            speedTagIcon.setVisibility(speedEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the VIP privilege entry's id in ActivityInfoFragment.
     */
    private void onVipActivityClick(NewActivityInfoBean newActivityInfoBean, View view) {
        FragmentHolderActivity.startFragment(BTGameDetailActivity.this, ActivityInfoFragment.newInstance(newActivityInfoBean.getId()));
    }

    /**
     * Opens the latest-activity entry's id in ActivityInfoFragment, the same way as the VIP entry.
     */
    private void onNewActivityClick(NewActivityInfoBean newActivityInfoBean, View view) {
        FragmentHolderActivity.startFragment(BTGameDetailActivity.this, ActivityInfoFragment.newInstance(newActivityInfoBean.getId()));
    }


    /**
     * With accelerated set, the result is the accelerated URL, or "" when that is empty; otherwise
     * it is the normal download URL. Needs gameInfo to be loaded.
     */
    @Override
    protected String getDownloadUrl() {
        if (accelerated) {
            return TextUtils.isEmpty(gameInfo.getGame_download_jiasu()) ? "" : gameInfo.getGame_download_jiasu();
        }
        return gameInfo.getGame_download();
    }

    /**
     * Three results: "BT加速版" when speed is supported and selected, "BT版" when supported but not
     * selected, and "" when no accelerated package exists.
     */
    @Override
    protected String getActionLabel() {
        String label;
        if (speedEnabled) {
            label = accelerated ? "BT加速版" : "BT版";
        } else {
            label = "";
        }
        return label;
    }

    /**
     * Enables the download-more button only when canDownload is true, and swaps its background
     * between a gradient and a gray shape to match.
     */
    @Override
    protected void setStatusBarDarkMode(boolean canDownload) {
        downloadMoreText.setEnabled(canDownload);
        if (canDownload) {
            downloadMoreText.setBackgroundResource(R.drawable.bg_gradient_radius);
        } else {
            downloadMoreText.setBackgroundResource(R.drawable.shape_gray_radius_2);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_new_detail;
    }

    /**
     * Observer callback. After the base handling, the related-games grid is redrawn only when the
     * notification is the Integer 0x1111, so its holders are bound again. Any other value, or a
     * null grid adapter, skips the redraw.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        boolean isInstall = false;
        if (data != null && data instanceof Integer) {
            int state = (Integer) data;
            if (state == 0x1111) {
                isInstall = true;
            }
        }
        if (isInstall && moreGameAdapter != null) {
            moreGameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取更多游戏
     */
    private void loadGameDetail() {
        // Skipped when no game id is known. A response with an OK state replaces the grid's
        // contents, leaving it empty when data is null. Any other state shows the server's message
        // as a toast. Runs from bindView and again from onNewIntent for each new game.
        if (!TextUtils.isEmpty(gameId)) {
            ApiClient.getInstance().getRelatedGames(null, gameId, new DataCallback() {
                @Override
                public void onData(String data) {
                    // The anonymous TypeToken subclass keeps the full generic type
                    // BaseBean<List<GameInfoBean>> for Gson, which a plain Class object cannot
                    // carry.
                    Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                    }.getType();
                    BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK()) {
                        moreGameAdapter.clearData();
                        if (baseBean.getData() != null) {
                            moreGameAdapter.addData(baseBean.getData());
                        }
                        moreGameAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            });
        }
    }

    //检查是否首冲
    private void checkFirstCharge() {
        // Needs a game id and a logged-in user. An OK response marks the first charge as done, so
        // showCardDialog opens the second dialog with the returned value. Any other state does
        // nothing, and no loading dialog is shown for this request.
        if (!TextUtils.isEmpty(gameId)) {
            UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
            if (userInfoBean != null) {
                ApiClient.getInstance().checkFirstCharge(null, userInfoBean.getUsername(), userInfoBean.getToken(), gameId, new DataCallback() {
                    @Override
                    public void onData(String data) {
                        Type type = new TypeToken<BaseBean<ChargeInfo>>() {
                        }.getType();
                        BaseBean<ChargeInfo> baseBean = new Gson().fromJson(data, type);
                        if (baseBean.isStateOK()) {
                            hasFirstCharge = true;
                            String sdk_appId = "";
                            if (baseBean.getData() != null) {
                                sdk_appId = baseBean.getData().getValue();
                            }
                            showCardDialog(sdk_appId);
                        }
                    }
                });
            }
        }
    }

    //申请首冲
    private void requestFirstCharge() {
        // Shows the loading dialog before sending and hides it in both callbacks. On an OK
        // response, null data means no first charge yet, so the first dialog opens. Data means one
        // exists, and its value is passed on to the second dialog. A non-OK state only hides the
        // loader.
        if (!TextUtils.isEmpty(gameId)) {
            UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
            if (userInfoBean != null) {
                showDefaultLoading();
                ApiClient.getInstance().applyFirstCharge(null, userInfoBean.getUsername(), userInfoBean.getToken(), gameId, true, new DataCallback() {
                    @Override
                    public void onData(String data) {
                        dismissLoadingDialog();
                        Type type = new TypeToken<BaseBean<ChargeInfo>>() {
                        }.getType();
                        BaseBean<ChargeInfo> baseBean = new Gson().fromJson(data, type);
                        if (baseBean.isStateOK()) {
                            String sdk_appId = "";
                            if (baseBean.getData() == null) {
                                hasFirstCharge = false;
                            } else {
                                sdk_appId = baseBean.getData().getValue();
                                hasFirstCharge = true;
                            }
                            showCardDialog(sdk_appId);
                        }
                    }

                    // Hides the loader on network failure as well, so it does not stay on screen.
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        dismissLoadingDialog();
                    }
                });
            }
        }
    }

    /**
     * Opens the accelerated-or-ordinary choice. It does nothing until gameInfo is loaded. The
     * bottom dialog spans the screen width and is built once. On every show, both checkboxes are
     * re-synced from accelerated and both names from the current game, so the dialog reflects the
     * latest choice and the current game.
     */
    public void initTopButtons() {
        if (gameInfo == null) {
            return;
        }
        if (downloadMoreDialog == null) {
            View view = LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_game_download_more, null);
            downloadMoreDialog = new CenterDialog(this, view,
                    ScreenUtil.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            speedLayout = (LinearLayout) downloadMoreDialog.findViewById(R.id.ll_bt_game_speed);
            speedCheckBox = (CheckBox) downloadMoreDialog.findViewById(R.id.cb_speed);
            ordinaryLayout = (LinearLayout) downloadMoreDialog.findViewById(R.id.ll_bt_game_ordinary);
            ordinaryCheckBox = (CheckBox) downloadMoreDialog.findViewById(R.id.cb_ordinary);

            cancelText = (TextView) downloadMoreDialog.findViewById(R.id.tv_cancel);

            speedGameNameText = (TextView) downloadMoreDialog.findViewById(R.id.tv_game_name_speed);
            ordinaryGameNameText = (TextView) downloadMoreDialog.findViewById(R.id.tv_game_name_ordinary);
            cancelText.setOnClickListener(this::dismissWifiTip);
        }

        speedCheckBox.setChecked(accelerated);
        ordinaryCheckBox.setChecked(!accelerated);
        speedLayout.setOnClickListener(clickListener);
        ordinaryLayout.setOnClickListener(clickListener);

        speedGameNameText.setText(gameInfo.getGamename());
        ordinaryGameNameText.setText(gameInfo.getGamename());

        downloadMoreDialog.show();
    }

    /**
     * Cancel button of the download dialog; dismisses it only while it is showing.
     */
    private void dismissWifiTip(View v) {

        if (null != downloadMoreDialog && downloadMoreDialog.isShowing()) {
            downloadMoreDialog.dismiss();
        }

    }

    /**
     * The speed row selects the accelerated package and the ordinary row selects the normal one;
     * other ids leave the flag as it is. The dialog is closed, then handleDownloadClick runs with
     * the updated flag, which getDownloadUrl and getActionLabel read.
     */
    private void onPictureClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bt_game_speed:
                accelerated = true;
                break;
            case R.id.ll_bt_game_ordinary:
                accelerated = false;
                break;

        }
        if (null != downloadMoreDialog && downloadMoreDialog.isShowing()) {
            downloadMoreDialog.dismiss();
        }
        handleDownloadClick();
    }

    /**
     * Both texts are re-formatted from string resources on every show, with the user name, game
     * name and amount. The first button only closes the dialog. The second closes it and calls
     * checkFirstCharge, which on success leads to the second dialog.
     */
    private void showFirstChargeDialog(String gameName, String userName, String money) {
        if (firstChargeDialog == null) {
            View view = LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_game_first_charge_1, null);
            firstChargeDialog = new CenterDialog(this, view,
                    ScreenUtil.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            chargeText1 = (TextView) firstChargeDialog.findViewById(R.id.tv_text_1);
            chargeText2 = (TextView) firstChargeDialog.findViewById(R.id.tv_text_2);
            chargeButton1 = (TextView) firstChargeDialog.findViewById(R.id.tv_button_1);
            chargeButton2 = (TextView) firstChargeDialog.findViewById(R.id.tv_button_2);
            chargeButton1.setOnClickListener(this::dismissDialog);
            chargeButton2.setOnClickListener(this::onBackClicked);
        }
        chargeText1.setText(getResources().getString(R.string.string_first_charge_1, userName, gameName, money));
        chargeText2.setText(getResources().getString(R.string.string_first_charge_2, userName, money));
        firstChargeDialog.show();
    }


    /**
     * First-charge dialog's dismiss button; closes it only while it is showing.
     */
    private void dismissDialog(View v) {
        if (firstChargeDialog != null && firstChargeDialog.isShowing()) {
            firstChargeDialog.dismiss();
        }
    }

    /**
     * Closes the first-charge dialog, then asks the server again through checkFirstCharge.
     */
    private void onBackClicked(View v) {
        if (firstChargeDialog != null && firstChargeDialog.isShowing()) {
            firstChargeDialog.dismiss();
        }
        checkFirstCharge();
    }

    /**
     * Built once and re-filled on every show. A null sdk_appId is turned into "" first, because
     * formatting a null argument would print the word "null" in the dialog. checkFirstCharge can
     * pass a null value when the server's data omits it.
     */
    private void showSecondChargeDialog(String gameName, String money, String sdk_appId) {
        if (secondChargeDialog == null) {
            View view = LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_game_first_charge_2, null);
            secondChargeDialog = new CenterDialog(this, view,
                    ScreenUtil.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            secondChargeText1 = (TextView) secondChargeDialog.findViewById(R.id.tv_text_1);
            secondChargeText2 = (TextView) secondChargeDialog.findViewById(R.id.tv_text_2);
            secondChargeButton1 = (TextView) secondChargeDialog.findViewById(R.id.tv_button2_1);
            secondChargeButton2 = (TextView) secondChargeDialog.findViewById(R.id.tv_button2_2);
            secondChargeButton1.setOnClickListener(this::dismissCommentRule);
            secondChargeButton2.setOnClickListener(this::launchSdkApp);
        }
        secondChargeText1.setText(getResources().getString(R.string.string_first_charge_3, gameName, money));

        if (sdk_appId == null) {
            sdk_appId = "";
        }
        secondChargeText2.setText(getResources().getString(R.string.string_first_charge_4, sdk_appId, gameName));

        secondChargeDialog.show();
    }

    /**
     * Closes the second dialog only while it is showing.
     */
    private void dismissCommentRule(View v) {
        if (secondChargeDialog != null && secondChargeDialog.isShowing()) {
            secondChargeDialog.dismiss();
        }
    }

    /**
     * Also only closes the second dialog while it is showing.
     */
    private void launchSdkApp(View v) {
        if (secondChargeDialog != null && secondChargeDialog.isShowing()) {
            secondChargeDialog.dismiss();
        }
    }

    /**
     * Gson target for the data field of both first-charge responses; only value is read, and it
     * becomes the sdk_appId shown in the second dialog.
     */
    class ChargeInfo {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
