/*
 * Shows a game's detail screen. It has a collapsing header with the icon, tags and size, and a
 * two-page pager. The first page comes from a subclass through createWelfareTabView and holds the
 * activity, intro, server, gift, top-comment and other-games sections; the second page is a paged
 * comment list. A bottom button downloads, pauses, installs, opens or plays the game. onCreate
 * reads the game id and type from the intent, wires every section in a fixed order, then calls
 * refresh; the game-detail response flows through onGameInfoLoaded into each section's update
 * method. The activity observes the user, download and menu singletons through update and hands
 * one shared DownloadListener to the download manager, which onDestroy detaches again. Gift
 * claiming, comment liking and replies go through ApiClient callbacks parsed by Gson into
 * BaseBean, and results appear in dialogs or toasts.
 */
package com.quavizo.btgame.ui.activity.game;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.donkingliang.imageselector.PreviewActivity;
import com.donkingliang.imageselector.entry.Image;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.lzy.okserver.listener.DownloadListener;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.TabPagerAdapter;
import com.quavizo.btgame.base.BaseActivity;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.DownloadObservable;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.download.DownloadTaskBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.notification.DownloadNotifier;
import com.quavizo.btgame.ui.activity.BrowserActivity;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.ActivityInfoFragment;
import com.quavizo.btgame.ui.fragment.ApplyNewRewardFragment;
import com.quavizo.btgame.ui.fragment.BindPhoneFragment;
import com.quavizo.btgame.ui.fragment.CommentDetailFragment;
import com.quavizo.btgame.ui.fragment.DownloadManagerFragment;
import com.quavizo.btgame.ui.fragment.InviteFriendsFragment;
import com.quavizo.btgame.ui.fragment.MyGiftFragment;
import com.quavizo.btgame.ui.fragment.UserCommentInfoFragment;
import com.quavizo.btgame.ui.fragment.WriteCommentsFragment;
import com.quavizo.btgame.ui.holder.CommentHolder;
import com.quavizo.btgame.ui.holder.GiftHolder;
import com.quavizo.btgame.ui.holder.MoreGameHolder;
import com.quavizo.btgame.ui.holder.NewsHolder;
import com.quavizo.btgame.ui.holder.ServerHolder2;
import com.quavizo.btgame.ui.listener.AppBarOffsetListener;
import com.quavizo.btgame.ui.listener.NetworkContinueListener;
import com.quavizo.btgame.utils.ApkInstallUtil;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.view.KeyboardUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.MoreTextView;
import com.quavizo.btgame.widget.tag.TagCloudLayout;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import com.quavizo.btgame.util.ClipboardUtil;

/**
 * Subclasses supply onInitFinished and the welfare page view. Every section lookup on that page is
 * null-checked, so an id missing from the subclass layout leaves that section unwired instead of
 * failing.
 */
public abstract class NewAbstractGameActivity
        extends BaseActivity implements View.OnClickListener, Observer {
    /*下载提示点*/
    private View downloadTipView;

    private TextView gameNameText;
    /**
     * Stays null until the first successful detail response reaches onGameInfoLoaded. Click
     * handlers, refreshDownloadState and the update methods check it before reading from it.
     */
    protected GameInfoBean gameInfo;

    /**
     * Taken from DownloadService once in onCreate. Download state lookups, pause, restart and
     * addTask all go through this single instance, keyed by the game's download URL.
     */
    protected DownloadManager downloadManager;
    /**
     * Read from the "gameid" extra and replaced again in onNewIntent. loadGameDetail shows a toast
     * and stops when it is empty, and loadComments just returns.
     */
    protected String gameId;
    /**
     * Starts as the "game_type" extra and is then overwritten with the server's value in
     * onGameInfoLoaded. The value "3" switches the bottom button to the play label and makes a tap
     * open the browser instead of downloading; "1" changes the tag style and hides the discount
     * badge.
     */
    protected String gameType;
    /**
     * When true, the gift-code and search-code dialogs show an extra button that asks the package
     * manager for a launch intent for sdkPackage and starts it.
     */
    protected boolean fromSdk;
    protected String sdkPackage;

    /**
     * Colour strings from the R.array.color_list resource. getTagColor cycles through them for
     * tags that carry no usable colour of their own.
     */
    private List<String> colorList;

    /*topBar*/
    private FrameLayout writeCommentTips;
    private ImageView writeCommentIcon;
    private ImageView shareIcon;
    private FrameLayout topDownloadLayout;
    private ImageView downloadManagerIcon;

    /*游戏信息*/
    private ImageView gameIcon;
    private TextView discountText;
    private FrameLayout discountLayout;
    private View     midLine;
    private TextView sizeText;
    private TextView introText;
    private FrameLayout cloudLayoutFrame;
    private TagCloudLayout tagCloudLayout;
    private ImageView gameBgImage;
    private LinearLayout gameTypeLayout;
    private LinearLayout gameTitleLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView backIcon;

    /*标签*/
    private FrameLayout welfareTabLayout;
    private TextView welfareTabText;
    private View welfareTabLine;
    private RelativeLayout commentTabLayout;
    private TextView commentTabText;
    private View commentTabLine;
    private TextView commentCountText;

    private ViewPager viewPager;
    /**
     * Holds the welfare page followed by the comment page; the pager adapter is built from this
     * array in this order, so page index 0 is welfare and 1 is comments.
     */
    private View[] pageViews;
    /**
     * Index of the page the pager last reported. The tab-select methods compare against it, so a
     * selection that came from the pager itself does not call setCurrentItem again and loop.
     */
    private int currentPage = 0;


    /*评论Tab*/
    private XRecyclerView commentRecycler;
    private ImageView noCommentImage;

    /*活动*/
    private RecyclerView activityRecycler;
    private LinearLayout activityMoreLayout;
    private TextView activityMoreText;
    private ImageView activityMoreIcon;
    private HolderAdapter newsAdapter;
    /**
     * False shows at most three activities; the "more" row toggles it. updateActivities resets it
     * to false on every detail load.
     */
    private boolean activityExpanded = false;

    /*游戏信息*/
    private LinearLayout gameShootLayout;
    private MoreTextView gameInfoText;
    private LinearLayout gameInfoMoreLayout;
    private TextView gameInfoMoreText;
    private ImageView gameInfoMoreIcon;
    /*开服信息*/
    private RecyclerView serverRecycler;
    private ImageView noServerImage;
    private LinearLayout serverMoreLayout;
    private TextView serverMoreText;
    private ImageView serverMoreIcon;
    private HolderAdapter serverAdapter;
    /*礼包*/
    private RecyclerView giftRecycler;
    private ImageView noGiftImage;
    private LinearLayout giftMoreLayout;
    private TextView giftMoreText;
    private ImageView giftMoreIcon;
    private HolderAdapter giftAdapter;
    /*精彩评论*/
    private LinearLayout commentSectionLayout;
    private RecyclerView commentListRecycler;
    /*精彩评论加载更多*/
    private LinearLayout commentMoreLayout;
    private TextView commentMoreText;
    private ImageView commentMoreIcon;
    private HolderAdapter commentAdapter;
    /*猜你喜欢*/
    private LinearLayout likeLayout;
    private RecyclerView likeRecycler;
    private HolderAdapter likeAdapter;

    /*BottomBar*/
    private FrameLayout downloadOutsideLayout;
    private FrameLayout downloadLayout;
    private ProgressBar downloadProgress;
    private TextView downloadText;

    /*head*/
    protected View          firstPageView;
    protected View          commentPageView;
    protected TabPagerAdapter pagerAdapter;
    /*开服列表*/
    private List<GameInfoBean.ServerlistBean> serverList;
    /**
     * Same collapse flag as for activities, applied to the server list; toggled by
     * onServerMoreClick and reset to false by updateServers.
     */
    private boolean serverExpanded = false;
    /*礼包列表*/
    private List<GameInfoBean.CardlistBean> cardList;
    /**
     * Collapse flag for the gift list; toggled by onGiftMoreClick and reset to false each time
     * updateGifts refills the list.
     */
    private boolean giftExpanded = false;

    /*卡密*/
    private TextView cardGiftText;
    private TextView cardCodeText;
    private TextView copyText;
    private TextView closeText;
    private View     cardLine;
    private TextView openGameText;
    /*礼包详情*/
    private TextView giftContentText;
    private TextView giftUsageText;
    private TextView giftTimeText;
    private TextView giftCloseText;
    /*绑定手机提示*/
    private Button   cancelButton;
    private Button   confirmButton;
    /*淘号卡密*/
    private TextView cardCodeTextSearch;
    private TextView copyButton;
    private TextView cancelText;
    private View     taoLine;
    private TextView taoOpenGameText;
    //Scroller
    protected NestedScrollView scrollView;

    /**
     * One-based page number for the comment-page list. The value -1 marks that an empty later page
     * was returned; onLoadMore then does nothing until refresh or pull-to-refresh sets it back to
     * 1.
     */
    private int commentPage;
    /**
     * Number of comments requested per page; passed unchanged to every getCommentList call.
     */
    private int pageSize = 12;
    protected LinearLayout activityLayout;
    protected TextView applyRewardText;
    protected LinearLayout gameInfoLayout;
    protected LinearLayout serverLayout;
    protected LinearLayout giftLayout;
    /*淘号卡密对话框*/
    CenterDialog searchCardDialog;
    private CenterDialog editDialog;
    private EditText commentEdit;
    private TextView releaseText;
    /**
     * Set to the id handed to showCommentEditor. When the release button is tapped, this value is
     * sent as the quote argument of the reply; nothing is posted while it is empty.
     */
    private String   replyTarget;
    /*活动列表*/
    List<GameInfoBean.NewslistBean> newsList;

    /**
     * Backs the paged list on the comment page and is filled only by loadComments. It is distinct
     * from commentAdapter, which backs the section on the first page; updateCommentLike updates
     * both.
     */
    HolderAdapter topCommentAdapter;

    /**
     * The intent extras, the download manager and the tag palette are filled before super.onCreate
     * runs. The init calls follow in dependency order: initTopBar sets the icons that initHeader's
     * toolbar styling uses, and initViewPager creates firstPageView, which every later section
     * init searches.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        downloadManager = DownloadService.getDownloadManager();
        Intent intent = getIntent();
        gameId = intent.getStringExtra("gameid");
        gameType = intent.getStringExtra("game_type");
        fromSdk = intent.getBooleanExtra("isFromSDK", false);
        sdkPackage = intent.getStringExtra("SDKPackageName");

        colorList = Arrays.asList(getResources().getStringArray(R.array.color_list));

        super.onCreate(savedInstanceState);
        /*标题栏*/
        initTitle();
        /*顶部工具栏*/
        initTopBar();
        /*头部*/
        initHeader();
        /*Tab与ViewPager*/
        initViewPager();
        /*写评论*/
        initWriteCommentTips();
        /*活动信息*/
        initActivityView();
        /*游戏简介*/
        initGameIntroView();
        /*开服信息*/
        initServerView();
        /*礼包领取*/
        initGiftView();
        /*精彩评论*/
        initCommentView();
        /*猜你喜欢游戏*/
        initLikeGameView();
        /*底部下载栏*/
        initDownloadBar();
        // Subclass hook, called once all views are wired and before the observers are registered
        // and the first load starts.
        onInitFinished();
        /*观察数据*/
        UserManager.getInstance().addObserver(this);
        // The three observer registrations are undone in onDestroy. Without that, the singletons
        // would keep calling update on a destroyed activity.
        DownloadObservable.getInstance().addObserver(this);
        GameMenuManager.getInstance().addObserver(this);
        // Starts the first detail and comment requests with the loading dialog shown. Sections
        // stay empty until the responses arrive.
        refresh(true);
        // Hides modules according to the AppConfig switches. The menu observer calls it again
        // later when it is notified with 4369.
        updateModuleVisibility();
        setStatusBarLightMode(true);
    }

    protected abstract void onInitFinished();

    /**
     * Removes this activity from the three observables. It also clears the listener of the game's
     * current download, but only when that listener is this activity's own downloadListener; a
     * listener set by another screen is left untouched.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
        DownloadObservable.getInstance().deleteObserver(this);
        GameMenuManager.getInstance().deleteObserver(this);
        // Both checks are needed because getDownloadUrl reads gameInfo, and gameInfo is still null
        // if the detail request never succeeded.
        if (gameInfo != null && downloadManager != null) {
            DownloadInfo downloadInfo = downloadManager.getDownloadInfo(getDownloadUrl());
            if (downloadInfo != null && downloadInfo.getListener() == downloadListener) {
                downloadInfo.setListener(null);
            }
        }
    }

    /**
     * Re-reads the download state on every return to the screen, so progress made while the
     * activity was paused or in the background is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshDownloadState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clears Glide's memory cache before the new game's images are loaded into the same views.
        com.bumptech.glide.Glide.get(this).clearMemory();

        super.onNewIntent(intent);
        // Only the game id is replaced here. gameType, fromSdk and sdkPackage keep their earlier
        // values until the new detail response overwrites gameType in onGameInfoLoaded.
        gameId = intent.getStringExtra("gameid");
        refresh(true);

        /*返回顶部*/
        scrollToTop();
    }

    /**
     * 刷新游戏详情与评论
     */
    private void refresh(boolean showLoading) {
        // Loads the detail and the first comment page as two independent requests; their responses
        // may arrive in either order.
        loadGameDetail(showLoading);
        // loadComments reads commentPage again when the response arrives. Setting it to 1 makes
        // that response clear the list instead of appending, and ends the "no more" state.
        commentPage = 1;
        loadComments();
    }

    /**
     * 滚动到顶部
     */
    protected void scrollToTop() {
        /*展开头部*/
        if (appBarLayout != null) {
            // Expands the collapsing header with animation so the game summary shows again
            // together with the scrolled-up page.
            appBarLayout.setExpanded(true, true);
        }
        /*滚动到顶部*/
        if (scrollView != null) {
            // fullScroll is posted rather than called directly, so it runs on a later turn of the
            // main thread's message queue, after the current work has finished.
            scrollView.post(() -> fullScrollToTop());
        }
    }

    final void fullScrollToTop() {
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
    }

    /**
     * Receives notifications from the user, download and menu observables. An Integer argument of
     * 1 shows the download tip dot and 2 hides it. A null or UserInfoBean argument reloads the
     * detail without the loading dialog and re-reads the download state. The Integer 4369
     * re-applies module visibility.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            if (arg instanceof Integer) {
                int type = (int) arg;
                if (type == 1) {
                    if (downloadTipView != null) {
                        downloadTipView.setVisibility(View.VISIBLE);
                    }
                } else if (type == 2) {
                    if (downloadTipView != null) {
                        downloadTipView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // A null argument also counts as a user change. A login or logout therefore reloads the
        // detail, because the gift and download state shown depend on who is logged in.
        if (arg == null || arg instanceof UserInfoBean) {
            /*刷新游戏数据*/
            refresh(false);
            refreshDownloadState();
        }
        // This check runs independently of the 1/2 branch above; each integer is compared again
        // here, and only 4369 triggers the visibility pass.
        if (arg instanceof Integer) {
            Integer notify = ((Integer) arg).intValue();
            /*刷新模块显示*/
            if (notify.intValue() == 4369) {
                updateModuleVisibility();
            }
        }
    }

    /**
     * The download bar, top download button and share icon are only ever hidden here, never shown
     * again, so a later config change cannot bring them back during this activity's life. The gift
     * section alone is switched both ways.
     */
    protected void updateModuleVisibility() {
        FrameLayout download_outside = (FrameLayout) findViewById(R.id.fl_download_outside);
        if (AppConfig.isDownloadHidden()) {
            if (download_outside != null) {
                download_outside.setVisibility(View.GONE);
            }
        }

        FrameLayout topDownLoad = (FrameLayout) findViewById(R.id.fl_top_download);

        if (AppConfig.isDownloadHidden()) {
            if (topDownLoad != null) {
                topDownLoad.setVisibility(View.GONE);
            }
        }

        ImageView iv_share = (ImageView) findViewById(R.id.iv_share);
        if (AppConfig.isInviteDisabled() || AppConfig.isShareDialogOnly()) {
            if (iv_share != null) {
                iv_share.setVisibility(View.GONE);
            }
        }

        if (giftLayout != null) {
            // updateGifts fills the gift list only while this layout is VISIBLE, so a hidden gift
            // section is also left without data.
            giftLayout.setVisibility(AppConfig.isGiftHidden() ? View.GONE : View.VISIBLE);
        }
    }

    public void initTitle() {
        //设置标题栏
        showTitleBar("");
    }

    private void initWriteCommentTips() {
        writeCommentTips = (FrameLayout) findViewById(R.id.fl_write_comment_tips);
        writeCommentIcon = (ImageView) findViewById(R.id.iv_write_comment);
        if (writeCommentTips != null) {
            // The "seen" flag is kept in the "BTGame_GeneralSettings" store, so once the tip has
            // been tapped it stays hidden across launches.
            SettingsStore settingsStore = new SettingsStore(this, "BTGame_GeneralSettings");
            boolean hasShownTips = settingsStore.getBoolean("GameDetail_Write_Comment_Tips", false);
            writeCommentTips.setVisibility(hasShownTips ? View.GONE : View.VISIBLE);
            writeCommentTips.setOnClickListener(v -> onWriteCommentTipsClick(settingsStore, v));
        }
        if (writeCommentIcon != null) {
            writeCommentIcon.setOnClickListener(v -> onWriteCommentClick(v));
        }
    }

    private void onWriteCommentTipsClick(SettingsStore settingsStore, View v) {
        settingsStore.putBoolean("GameDetail_Write_Comment_Tips", true);
        writeCommentTips.setVisibility(View.GONE);
    }

    /**
     * Does nothing until the user is logged in and the detail has loaded, because the comment
     * screen needs the game name. Its result comes back with request code 1911.
     */
    final void onWriteCommentClick(View v) {
        if (checkLogin() && gameInfo != null) {
            FragmentHolderActivity.startFragmentForResult(this,
                    WriteCommentsFragment.newInstance(gameId, gameInfo.getGamename()),
                    1911);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 291 is handled here; it comes from openCommentDetail. The detail
        // screen sends back the comment id and a "like_shift" state, which are applied to both
        // lists.
        if (requestCode == 291) {
            if (resultCode == RESULT_OK && data != null) {
                String cid = data.getStringExtra("cid");
                // A missing extra gives -1. In updateCommentLike that leaves the comment-page item
                // unchanged and sets the first-page item's liked flag to 0.
                int like_shift = data.getIntExtra("like_shift", -1);
                updateCommentLike(cid, like_shift);
            }
        }
    }

    //top bar start
    protected void initTopBar() {
        // Must run before initHeader, because the setTransparentToolbar call at the end of
        // initHeader sets images on shareIcon and downloadManagerIcon without null checks.
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        topDownloadLayout = (FrameLayout) findViewById(R.id.fl_top_download);
        downloadManagerIcon = (ImageView) findViewById(R.id.iv_download_manager);
        downloadTipView = (View) findViewById(R.id.view_download_tip);
        if (shareIcon != null) {
            shareIcon.setOnClickListener(v -> onShareClick(v));
        }
        if (downloadManagerIcon != null) {
            downloadManagerIcon.setOnClickListener(v -> onDownloadManagerClick(v));
        }
    }

    /**
     * With the share-dialog-only switch on, it calls loadInviteInfo directly, without a login
     * check. Otherwise a login is required before the invite-friends screen opens.
     */
    final void onShareClick(View v) {
        if (AppConfig.isShareDialogOnly()) {
            loadInviteInfo(this);
        } else {
            if (checkLogin()) {
                FragmentHolderActivity.startFragment(this, new InviteFriendsFragment());
            }
        }
    }

    /**
     * Opens the download list screen, but only after checkLogin passes.
     */
    private void onDownloadManagerClick(View v) {
        if (checkLogin()) {
            FragmentHolderActivity.startFragment(this, new DownloadManagerFragment());
        }
    }

    //header start
    protected void initHeader() {
        // These lookups are not null-checked later. appBarLayout, gameTitleLayout and backIcon
        // must exist in the activity layout, or the listener registration and the toolbar styling
        // throw.
        backIcon = (ImageView) findViewById(R.id.ic_actionbar_back);
        gameIcon = (ImageView) findViewById(R.id.gameIconIV);
        gameNameText = (TextView) findViewById(R.id.tv_game_name);
        discountText = (TextView) findViewById(R.id.tv_game_discount);
        discountLayout = (FrameLayout) findViewById(R.id.fl_discount);
        midLine = (View) findViewById(R.id.view_mid_line);
        sizeText = (TextView) findViewById(R.id.tv_game_size);
        introText = (TextView) findViewById(R.id.tv_game_intro);
        cloudLayoutFrame = (FrameLayout) findViewById(R.id.fl_cloud_layout);
        tagCloudLayout = (TagCloudLayout) findViewById(R.id.tag_cloud_layout);
        gameBgImage = (ImageView) findViewById(R.id.iv_game_bg);
        gameTypeLayout = (LinearLayout) findViewById(R.id.ll_game_type);
        gameTitleLayout = (LinearLayout) findViewById(R.id.ll_game_title);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing);

        // As the header collapses, the title bar gets a white background whose alpha follows the
        // collapse fraction. Once the state settles, the icons and status bar switch between a
        // transparent and a solid style.
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                /*按折叠比例设置标题栏白色背景的透明度*/
                float resource = appBarLayout.getTotalScrollRange();
                // Collapse fraction: 0 when fully expanded, 1 when fully collapsed. For example,
                // an offset of -150 with a total scroll range of 300 gives 0.5, which rounds to
                // alpha 128 (hex 80) and the colour "#80FFFFFF".
                float decimal = Math.abs(verticalOffset) / resource;
                int offset = Math.round(decimal * 255);
                String alphaHex = Integer.toHexString(offset).toUpperCase();
                // Integer.toHexString drops leading zeros, so values 0 to 15 give one digit; the
                // pad keeps the string in the eight-digit #AARRGGBB form that Color.parseColor
                // accepts.
                if (alphaHex.length() == 1) {
                    alphaHex = "0" + alphaHex;
                }
                String color = "#" + alphaHex + "FFFFFF";
                gameTitleLayout.setBackgroundColor(Color.parseColor(color));
                // Hands the offset on to AppBarOffsetListener's own handling after the background
                // has been set.
                super.onOffsetChanged(appBarLayout, verticalOffset);
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                // IDLE is the state between fully expanded and fully collapsed; the title is
                // cleared there and is set again only when setSolidToolbar runs on COLLAPSED.
                switch (state) {
                    case IDLE:
                        setTitleText("");
                        break;
                    case EXPANDED:
                        setTransparentToolbar();
                        break;
                    case COLLAPSED:
                        setSolidToolbar();
                        break;
                    default:
                        break;
                }
            }
        });
        /*
        * start with transparent toolbar
        * */
        setTransparentToolbar();
    }

    /**
     * 游戏详情顶部标题栏透明
     */
    private void setTransparentToolbar() {
        gameTitleLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        backIcon.setImageResource(R.mipmap.ic_actionbar_back);
        shareIcon.setImageResource(R.mipmap.ic_new_game_detail_share_white);
        downloadManagerIcon.setImageResource(R.mipmap.ic_new_game_detail_download_white);
        // The two status-bar values differ only in the top (alpha) byte: 0x00 here and 0xFF in
        // setSolidToolbar, with the same grey 0xCCCCCC.
        setStatusBarBackground(0xCCCCCC);
    }

    /**
     * 游戏详情顶部标题栏颜色正常不透明
     */
    private void setSolidToolbar() {
        gameTitleLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        backIcon.setImageResource(R.mipmap.ic_actionbar_back_black);
        shareIcon.setImageResource(R.mipmap.ic_new_game_detail_share);
        downloadManagerIcon.setImageResource(R.mipmap.ic_new_game_detail_download);
        setStatusBarBackground(0xFFCCCCCC);
        // The game name shows in the title only if the detail has loaded; collapsing the header
        // earlier leaves the title empty.
        if (gameInfo != null) {
            setTitleText(gameInfo.getGamename());
        }
    }

    protected void initViewPager() {
        welfareTabLayout = (FrameLayout) findViewById(R.id.fl_game_detail_tab_welfare);
        welfareTabText = (TextView) findViewById(R.id.tv_new_game_tab_welfare);
        welfareTabLine = (View) findViewById(R.id.line_new_game_tab_welfare);
        commentTabLayout = (RelativeLayout) findViewById(R.id.fl_game_detail_tab_comment);
        commentTabText = (TextView) findViewById(R.id.tv_new_game_tab_comment);
        commentTabLine = (View) findViewById(R.id.line_new_game_tab_comment);
        commentCountText = (TextView) findViewById(R.id.tv_tab_comment_count);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        if (welfareTabLayout != null && commentTabLayout != null) {
            welfareTabLayout.setOnClickListener(this);
            commentTabLayout.setOnClickListener(this);
        }
        /*福利页与评论页*/
        firstPageView = createWelfareTabView();
        commentPageView = LayoutInflaterUtil.from(this).inflate(R.layout.layout_new_game_detail_tab_comment, null);
        pageViews = new View[]{firstPageView, commentPageView};
        pagerAdapter = new TabPagerAdapter(Arrays.asList(pageViews));

        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // currentPage is updated before the select call so the select methods see the
                    // page is already current and skip setCurrentItem.
                    currentPage = position;
                    if (position == 0) {
                        selectWelfareTab();
                    } else if (position == 1) {
                        selectCommentTab();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // Styles the welfare tab as selected at start-up; currentPage is still 0, so the pager is
        // not moved.
        selectWelfareTab();
        /*nestScrollView*/
        if (firstPageView != null) {
            // scrollToTop needs this scroll view, which lives inside the subclass's welfare page.
            // If the layout lacks it, scrollView stays null and scrolling to the top is skipped.
            scrollView = (NestedScrollView) firstPageView.findViewById(R.id.nestScrollView);
        }
        /*评论页列表*/
        initCommentList();
    }

    private void initCommentList() {
        if (commentPageView != null) {
            commentRecycler = (XRecyclerView) commentPageView.findViewById(R.id.xrecyclerView_comment);
            noCommentImage = (ImageView) commentPageView.findViewById(R.id.iv_no_data_comment);
        }
        if (noCommentImage != null) {
            noCommentImage.setImageResource(R.mipmap.ic_no_comment);
        }

        if (commentRecycler != null) {
            LinearLayoutManager liLayoutManager = new LinearLayoutManager(this);
            commentRecycler.setLayoutManager(liLayoutManager);
            List<GameInfoBean.CommentListBean> commentBeanList = new ArrayList<>();
            // Each comment row reports tagged clicks back to this activity through R.id.tag_first;
            // the public methods such as openCommentDetail, onLikeClick and previewImage are the
            // ones those rows can reach.
            topCommentAdapter = new HolderAdapter<>(commentBeanList, R.layout.item_comments, CommentHolder.class).setTagListener(R.id.tag_first, this);
            commentRecycler.setAdapter(topCommentAdapter);
            commentRecycler.setRefreshProgressStyle(3);
            commentRecycler.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
            commentRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads page 1, which clears the list and ends a previous
                    // "no more" state.
                    commentPage = 1;
                    loadComments();
                }

                @Override
                public void onLoadMore() {
                    // After the last page has been reached, commentPage is -1 and further
                    // load-more gestures are ignored until a refresh.
                    if (commentPage >= 0) {
                        commentPage++;
                        loadComments();
                    }
                }
            });
        }

    }

    /*取消选中状态*/
    private void resetTabStyle() {
        // Resets both tabs to the unselected look. The select methods call it first so that only
        // the tab they highlight ends up styled as selected.
        if (welfareTabLayout != null && commentTabLayout != null) {
            welfareTabText.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
            welfareTabLine.setVisibility(View.GONE);
            commentTabText.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
            commentTabLine.setVisibility(View.GONE);
            commentCountText.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
            commentCountText.setBackgroundResource(R.drawable.shape_new_game_bg_comment_count);
        }
    }

    /*选中福利Tab*/
    private void selectWelfareTab() {
        // Used both by tab taps and by the pager callback; the currentPage check below keeps the
        // second path from moving the pager again.
        if (welfareTabLayout != null && welfareTabText != null && welfareTabLine != null) {
            resetTabStyle();
            welfareTabText.setTextColor(ContextCompat.getColor(this, R.color.color_ff5501));
            welfareTabLine.setVisibility(View.VISIBLE);
            if (currentPage != 0) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0, true);
                }
            }
        }
    }

    /*选中评论Tab*/
    private void selectCommentTab() {
        // Also reached from the "more comments" row on the first page and from showAllComments,
        // which both switch the pager to the comment page.
        if (commentTabLayout != null && commentTabText != null && commentTabLine != null && commentCountText != null) {
            resetTabStyle();
            commentTabText.setTextColor(ContextCompat.getColor(this, R.color.color_ff5501));
            commentTabLine.setVisibility(View.VISIBLE);
            commentCountText.setTextColor(ContextCompat.getColor(this, R.color.color_ff5400));
            commentCountText.setBackgroundResource(R.drawable.shape_new_game_bg_comment_count_selected);
            if (currentPage != 1) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        }
    }


    /*游戏活动*/
    protected void initActivityView() {
        if (firstPageView != null) {
            activityLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_new_game_detail_activity);
            applyRewardText = (TextView) firstPageView.findViewById(R.id.tv_apply_reward);
            activityRecycler = (RecyclerView) firstPageView.findViewById(R.id.recyclerView_activity);
            activityMoreLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_activity_more);
            activityMoreText = (TextView) firstPageView.findViewById(R.id.tv_activity_more_text_action);
            activityMoreIcon = (ImageView) firstPageView.findViewById(R.id.iv_activity_more_text_action);
            if (activityLayout != null && activityRecycler != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setSmoothScrollbarEnabled(true);
                // The list sits inside the first page's scrolling container; turning off its own
                // nested scrolling lets the outer scroll view move the whole page. The server,
                // gift, comment and like-game lists are set up the same way.
                activityRecycler.setNestedScrollingEnabled(false);
                activityRecycler.setLayoutManager(layoutManager);
                List<GameInfoBean.NewslistBean> newsBeanList = new ArrayList<>();
                newsAdapter = new HolderAdapter<>(newsBeanList, R.layout.item_game_news, NewsHolder.class);
                activityRecycler.setAdapter(newsAdapter);
                // Taps on an activity row open its detail screen by the activity's id; rows of any
                // other data type are ignored.
                newsAdapter.setOnItemClickListener((view, position, data) -> onNewsItemClick(view, position, data));
            }
            if (activityMoreLayout != null) {
                activityMoreLayout.setOnClickListener(v -> onActivityMoreClick(v));
            }
            if (applyRewardText != null) {
                applyRewardText.setOnClickListener(v -> onApplyRewardClick(v));
            }

        }


    }

    /*活动列表点击*/
    final void onNewsItemClick(View view, int position, Object data) {
        if (data != null && data instanceof GameInfoBean.NewslistBean) {
            GameInfoBean.NewslistBean bean = (GameInfoBean.NewslistBean) data;
            FragmentHolderActivity.startFragment(this, ActivityInfoFragment.newInstance(bean.getId()));
        }
    }

    private void onActivityMoreClick(View v) {
        // Flips between the first three activities and the full list; refreshActivityList rebuilds
        // the rows and updates the label to match the new state.
        activityExpanded = !activityExpanded;
        refreshActivityList();
    }

    private void onApplyRewardClick(View v) {
        FragmentHolderActivity.startFragment(this, ApplyNewRewardFragment.newInstance("3"));
    }

    /*游戏简介*/
    protected void initGameIntroView() {
        if (firstPageView != null) {
            gameInfoLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_new_game_detail_game_info);
            gameShootLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_game_info_pic);
            gameInfoText = (MoreTextView) firstPageView.findViewById(R.id.mtv_game_info);
            gameInfoMoreLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_game_info_more);
            gameInfoMoreText = (TextView) firstPageView.findViewById(R.id.tv_game_info_more_text_action);
            gameInfoMoreIcon = (ImageView) firstPageView.findViewById(R.id.iv_game_info_more_text_action);
            // The text view's own tap handling and arrow are turned off, so the only way to expand
            // it is the "more" row, whose label follows the expand listener.
            if (gameInfoMoreLayout != null && gameInfoText != null) {
                gameInfoMoreLayout.setOnClickListener(v -> onGameInfoMoreClick(v));
                gameInfoText.setEnabled(false);
                gameInfoText.setArrowVisible(false);
                gameInfoText.setOnExpandListener(expanded -> updateGameInfoMore(expanded));
            }
        }
    }

    private void onGameInfoMoreClick(View v) {
        gameInfoText.toggle();
    }

    /**
     * Receives the text view's expanded state; true switches the row to the collapse label and up
     * arrow.
     */
    private void updateGameInfoMore(boolean visible) {
        updateGameInfoMoreText(visible);
    }

    /*游戏开服*/
    protected void initServerView() {
        if (firstPageView != null) {
            serverLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_new_game_detail_server);
            serverRecycler = (RecyclerView) firstPageView.findViewById(R.id.recyclerView_server);
            noServerImage = (ImageView) firstPageView.findViewById(R.id.iv_no_data_server);
            serverMoreLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_server_more);
            serverMoreText = (TextView) firstPageView.findViewById(R.id.tv_server_more_text_action);
            serverMoreIcon = (ImageView) firstPageView.findViewById(R.id.iv_server_more_text_action);
            if (noServerImage != null) {
                noServerImage.setImageResource(R.mipmap.ic_no_server);
            }
            if (serverLayout != null && serverRecycler != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setSmoothScrollbarEnabled(true);
                serverRecycler.setNestedScrollingEnabled(false);
                serverRecycler.setLayoutManager(layoutManager);
                List<GameInfoBean.ServerlistBean> serverBeanList = new ArrayList<>();
                // Starts with an empty list; refreshServerList later replaces the rows each time
                // the data or the expanded state changes.
                serverAdapter = new HolderAdapter<>(serverBeanList, R.layout.item_h5_server, ServerHolder2.class);
                serverRecycler.setAdapter(serverAdapter);

            }
            if (serverMoreLayout != null) {
                serverMoreLayout.setOnClickListener(v -> onServerMoreClick(v));
            }
        }
    }

    private void onServerMoreClick(View v) {
        serverExpanded = !serverExpanded;
        refreshServerList();
    }

    /*游戏礼包*/
    protected void initGiftView() {
        if (firstPageView != null) {
            giftLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_new_game_detail_gift);
            giftRecycler = (RecyclerView) firstPageView.findViewById(R.id.recyclerView_gift);
            noGiftImage = (ImageView) firstPageView.findViewById(R.id.iv_no_data_gift);
            giftMoreLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_gift_more);
            giftMoreText = (TextView) firstPageView.findViewById(R.id.tv_gift_more_text_action);
            giftMoreIcon = (ImageView) firstPageView.findViewById(R.id.iv_gift_more_text_action);
            if (noGiftImage != null) {
                noGiftImage.setImageResource(R.mipmap.ic_no_gift);
            }
            if (giftLayout != null && giftRecycler != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setSmoothScrollbarEnabled(true);
                giftRecycler.setNestedScrollingEnabled(false);
                giftRecycler.setLayoutManager(layoutManager);
                List<GameInfoBean.CardlistBean> cardBeanList = new ArrayList<>();
                // Gift rows report tagged clicks to this activity through R.id.tag_second;
                // receiveGift and showGiftDetail are the public entry points such rows can use.
                giftAdapter = new HolderAdapter<>(cardBeanList, R.layout.item_gift, GiftHolder.class).setTagListener(R.id.tag_second, this);
                giftRecycler.setAdapter(giftAdapter);

            }
            if (giftMoreLayout != null) {
                giftMoreLayout.setOnClickListener(v -> onGiftMoreClick(v));
            }
        }
    }

    private void onGiftMoreClick(View v) {
        giftExpanded = !giftExpanded;
        refreshGiftList();
    }

    /*精彩评论*/
    protected void initCommentView() {
        if (firstPageView != null) {
            commentSectionLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_new_game_detail_comment);
            commentListRecycler = (RecyclerView) firstPageView.findViewById(R.id.recyclerView_comment);
            commentMoreLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_comment_more);
            commentMoreText = (TextView) firstPageView.findViewById(R.id.tv_comment_more_text_action);
            commentMoreIcon = (ImageView) firstPageView.findViewById(R.id.iv_comment_more_text_action);
            if (commentSectionLayout != null && commentListRecycler != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setSmoothScrollbarEnabled(true);
                commentListRecycler.setNestedScrollingEnabled(false);
                commentListRecycler.setLayoutManager(layoutManager);
                List<GameInfoBean.CommentListBean> commentList = new ArrayList<>();
                // Comment rows on the first page use the same row layout, holder and tag as the
                // comment-page list, so both lists reach the same public handlers.
                commentAdapter = new HolderAdapter<>(commentList, R.layout.item_comments, CommentHolder.class).setTagListener(R.id.tag_first, this);
                commentListRecycler.setAdapter(commentAdapter);
            }
            if (commentMoreLayout != null) {
                // The "more" row of the first-page comment section does not load more data; it
                // switches to the comment tab instead.
                commentMoreLayout.setOnClickListener(v -> onCommentTabClick(v));
            }
        }
    }

    private void onCommentTabClick(View v) {
        /*切换到评论页*/
        selectCommentTab();
    }


    /**
     * Opens the detail of one comment. Request code 291 routes its result to onActivityResult,
     * which applies the returned like state.
     */
    public void openCommentDetail(String cid) {
        FragmentHolderActivity.startFragmentForResult(this, CommentDetailFragment.newInstance(cid), 291);
    }

    public void showReplyDialog(String cid) {
        showCommentEditor(cid);
    }

    /**
     * Opens the previewer on a single image given by URL; an empty URL does nothing.
     */
    public void previewImage(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            //列表图片预览
            ArrayList<Image> images = new ArrayList<>();
            Image image = new Image();
            image.setType(Image.TYPE_URL);
            image.setPath(imgUrl);
            images.add(image);

            PreviewActivity.openActivity(this, images, true, 0, true);
        }
    }

    /**
     * Liking requires login; the server's reply updates both comment lists through likeComment and
     * updateCommentLike.
     */
    public void onLikeClick(String cid) {
        if (checkLogin()) {
            /*点赞*/
            likeComment(cid);
        }
    }

    /**
     * Previews every picture in the list, using the high-resolution path of each, and opens at the
     * tapped position; a null list does nothing.
     */
    public void previewPics(List<GameInfoBean.PicBean> pics, int position) {
        if (pics != null) {
            ArrayList<Image> images = new ArrayList<>();
            for (GameInfoBean.PicBean picBean : pics) {
                Image image = new Image();
                image.setType(Image.TYPE_URL);
                image.setPath(picBean.getHigh_pic_path());
                images.add(image);
            }
            PreviewActivity.openActivity(this, images, true, position, true);
        }
    }

    public void showAllComments() {
        selectCommentTab();
    }

    public void openUserComments(String cid) {
        FragmentHolderActivity.startFragment(this, UserCommentInfoFragment.newInstance(cid));
    }


    /*回复评论*/
    private void replyComment(String content, String pid, String quote) {
        // Does nothing when no user info is cached. The caller passes "" as pid and the
        // replyTarget comment id as quote; a success only shows a toast and does not reload the
        // comments.
        UserInfoBean infoBean = UserManager.getInstance().getUserInfo();
        if (infoBean != null) {
            ApiClient.getInstance().postCommentReply(null, quote,
                    infoBean.getUsername(), infoBean.getToken(), content, pid, new DataCallback() {
                        @Override
                        public void onData(String data) {
                            Type type = new TypeToken<BaseBean>() {
                            }.getType();
                            BaseBean baseBean = new Gson().fromJson(data, type);
                            if (baseBean.isStateOK()) {
                                ToastUtil.show("回复成功");
                            } else {
                                ToastUtil.show(baseBean.getMsg());
                            }
                        }
                    });
        }
    }

    /*猜你喜欢*/
    protected void initLikeGameView() {
        if (firstPageView != null) {
            likeLayout = (LinearLayout) firstPageView.findViewById(R.id.ll_new_game_detail_youlike);
            likeRecycler = (RecyclerView) firstPageView.findViewById(R.id.recyclerView_youlike);
            if (likeLayout != null && likeRecycler != null) {
                // Four columns match updateLikeGames, which keeps at most four games, so the
                // section fills one row.
                GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
                layoutManager.setSmoothScrollbarEnabled(true);
                likeRecycler.setNestedScrollingEnabled(false);
                likeRecycler.setLayoutManager(layoutManager);
                List<GameInfoBean.LikeGameInfoBean> likeBeanList = new ArrayList<>();
                likeAdapter = new HolderAdapter<>(likeBeanList, R.layout.item_more_game, MoreGameHolder.class);
                likeRecycler.setAdapter(likeAdapter);
                likeAdapter.setOnItemClickListener((view, position, data) -> onLikeGameClick(view, position, data));
            }
        }
    }

    /*喜欢的游戏*/
    private void onLikeGameClick(View view, int position, Object data) {
        // Opens the detail of the tapped game using the game id and game type from the like-game
        // entry.
        if (data != null && data instanceof GameInfoBean.LikeGameInfoBean) {
            GameInfoBean.LikeGameInfoBean bean = (GameInfoBean.LikeGameInfoBean) data;
            jumpToGameDetail(bean.getGameid(), bean.getGame_type());
        }
    }


    private void initDownloadBar() {
        downloadOutsideLayout = (FrameLayout) findViewById(R.id.fl_download_outside);
        downloadLayout = (FrameLayout) findViewById(R.id.fl_download);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        downloadText = (TextView) findViewById(R.id.tv_download);
        if (downloadLayout != null) {
            float mScale = DensityUtil.getDensity(this);
            GradientDrawable downloadLayoutDrawable = new GradientDrawable();
            // Corner radius of 39 density-independent pixels, converted with the screen density so
            // the button keeps its rounded shape on every display.
            downloadLayoutDrawable.setCornerRadius(39f * mScale);
            downloadLayoutDrawable.setColor(ContextCompat.getColor(this, R.color.color_ff8f19));
            downloadLayout.setBackground(downloadLayoutDrawable);
        }
        if (downloadLayout != null && downloadProgress != null) {
            // The bar and the progress bar overlaid on it share onClick, so a tap on either starts
            // the same download or play action.
            downloadLayout.setOnClickListener(this);
            downloadProgress.setOnClickListener(this);
        }
        if (downloadText != null) {
            // The first label comes from the intent's game type; refreshDownloadState sets it
            // again once the server's type is known.
            if ("3".equals(gameType)) {
                downloadText.setText("开始玩");
            } else {
                downloadText.setText("立即下载");
            }
        }
    }

    /**
     * Called with every successful detail response. gameInfo and gameType are set first because
     * each update method below reads them. The download state is refreshed last so it uses the new
     * download URL.
     */
    protected void onGameInfoLoaded(GameInfoBean data) {
        this.gameInfo = data;
        // The server's game type replaces the intent value; it decides the discount badge, tag
        // style, size display, apply-reward entry, gift screen and button behaviour.
        gameType = gameInfo.getGame_type();
        updateGameInfo();
        updateActivities();
        updateGameInfoText();
        updateServers();
        updateGifts();
        updateLikeGames();
        updateCommentCount();
        refreshDownloadState();
    }

    /**
     * A count of 0 hides the comment-tab badge instead of showing "0".
     */
    private void updateCommentCount() {
        if (gameInfo != null) {
            if (commentCountText == null) return;
            int count = gameInfo.getComment_count();
            if (count == 0) {
                commentCountText.setVisibility(View.GONE);
            } else {
                commentCountText.setText(String.valueOf(count));
                commentCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /*游戏基本信息*/
    private void updateGameInfo() {
        // Fills the header from gameInfo: icon, name, top tags, size, discount, intro and tag
        // cloud. For game type "3" the size and the separator before it are hidden.
        if (gameInfo == null) {
            return;
        }
        if (midLine != null) {
            midLine.setVisibility(View.VISIBLE);
        }
        if (gameIcon != null) {
            ImageLoader.getInstance().load(gameInfo.getGameicon(), gameIcon);
        }
        if (gameBgImage != null) {
            com.bumptech.glide.Glide.with(this)
                    .load(gameInfo.getGameicon())
                    .asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {

                        }
                    });
        }
        if (gameNameText != null) {
            gameNameText.setText(gameInfo.getGamename());
        }
        // updateTopTags reads gameInfo.getTop_biaoqianarr() without a null check, so the response
        // must always include that list.
        updateTopTags();
        if (sizeText != null) {
            // The size is shown as the raw value with "M" appended, for example 85.3 becomes
            // "85.3M"; no unit conversion takes place.
            sizeText.setText(String.valueOf(gameInfo.getApksize()) + "M");
            if ("3".equals(gameType)) {
                if (midLine != null) {
                    midLine.setVisibility(View.GONE);
                }
                sizeText.setVisibility(View.GONE);
            }
        }
        if (discountText != null) {
            discountText.setText(gameInfo.getDiscount());
        }
        if (discountLayout != null) {
            // The discount badge is hidden for game type "1" or when the server sets
            // hide_discount_label to 1; in every other case it is shown.
            if ("1".equals(gameType) || gameInfo.getHide_discount_label() == 1) {
                discountLayout.setVisibility(View.GONE);
            } else {
                discountLayout.setVisibility(View.VISIBLE);
            }
        }
        if (introText != null) {
            introText.setText(gameInfo.getGame_intro());
        }
        if (cloudLayoutFrame != null && tagCloudLayout != null) {
            List<View> tagViews = new ArrayList<>();
            // Each tag gets a coloured chip whose fallback colour depends on its index; an empty
            // or missing list hides the whole cloud frame.
            if (gameInfo.getBiaoqianarr() != null && gameInfo.getBiaoqianarr().size() > 0) {
                cloudLayoutFrame.setVisibility(View.VISIBLE);
                for (int i = 0; i < gameInfo.getBiaoqianarr().size(); i++) {
                    tagViews.add(createColoredTagView(gameInfo.getBiaoqianarr().get(i), i));
                }
                tagCloudLayout.setTagViews(tagViews);
            } else {
                cloudLayoutFrame.setVisibility(View.GONE);
            }
        }
    }

    private void updateTopTags() {
        // Removes the previous tags first, so repeated detail loads do not stack duplicate chips
        // in the header.
        gameTypeLayout.removeAllViews();
        for (int i = 0; i < gameInfo.getTop_biaoqianarr().size(); i++) {
            View tagView;
            // Type "1" games get plain outlined gray chips; every other type gets the coloured
            // chips also used in the tag cloud.
            if ("1".equals(gameType)) {
                tagView = createTagView(gameInfo.getTop_biaoqianarr().get(i));
            } else {
                tagView = createColoredTagView(gameInfo.getTop_biaoqianarr().get(i), i);
            }
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Sizes here and in the tag builders are multiples of the inherited statusBarHeight
            // value, for example 6 of them for the right margin between chips.
            rightParams.setMargins(0, 0, (int) (6f * statusBarHeight), 0);
            gameTypeLayout.addView(tagView, rightParams);
        }
    }


    /**
     * Builds the outlined chip: gray 10sp text on white, a rounded corner and a one-unit gray
     * stroke.
     */
    private View createTagView(GameInfoBean.BiaoqianBean biaoqianBean) {
        View tagView = LayoutInflaterUtil.from(this).inflate(R.layout.layout_tagview, null);
        TextView tagBtn = (TextView) tagView.findViewById(R.id.tag_btn);
        tagBtn.setText(biaoqianBean.getBiaoqian());
        tagBtn.setTextColor(ContextCompat.getColor(this, R.color.color_8e8e94));
        GradientDrawable tagGradientDrawable = new GradientDrawable();

        tagGradientDrawable.setCornerRadius(24f * statusBarHeight);
        tagGradientDrawable.setColor(ContextCompat.getColor(this, R.color.white));
        tagGradientDrawable.setStroke((int) (1f * statusBarHeight), ContextCompat.getColor(this, R.color.color_cccccc));
        tagBtn.setBackground(tagGradientDrawable);
        tagBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        return tagView;
    }

    private View createColoredTagView(GameInfoBean.BiaoqianBean biaoqianBean, int position) {
        View tagView = LayoutInflaterUtil.from(this).inflate(R.layout.layout_tagview, null);
        TextView tagBtn = (TextView) tagView.findViewById(R.id.tag_btn);
        tagBtn.setText(biaoqianBean.getBiaoqian());
        GradientDrawable tagGradientDrawable = new GradientDrawable();
        tagBtn.setTextColor(Color.parseColor("#FFFFFF"));
        // The server's colour is used when present. An empty value, or one that Color.parseColor
        // rejects and throws on, falls back to the palette colour for this position.
        if (TextUtils.isEmpty(biaoqianBean.getBgcolor())) {
            tagGradientDrawable.setColor(Color.parseColor(getTagColor(position)));
        } else {
            try {
                tagGradientDrawable.setColor(Color.parseColor(biaoqianBean.getBgcolor()));
            } catch (Exception e) {
                e.printStackTrace();
                tagGradientDrawable.setColor(Color.parseColor(getTagColor(position)));
            }
        }
        tagGradientDrawable.setCornerRadius(24f * statusBarHeight);
        tagBtn.setPadding((int) (6f * statusBarHeight), (int) (1f * statusBarHeight), (int) (6f * statusBarHeight), (int) (1f * statusBarHeight));
        tagBtn.setBackgroundDrawable(tagGradientDrawable);
        tagBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        // The fixed height of 20 units keeps the chips the same height in both the header row and
        // the tag cloud.
        tagView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (20f * statusBarHeight)));
        return tagView;
    }

    /**
     * Wraps around the palette. With five colours, position 7 gives 7 % 5 = 2, the third colour;
     * positions below the size are used directly.
     */
    public String getTagColor(int position) {
        if (position < colorList.size()) {
            return colorList.get(position);
        } else {
            return colorList.get(position % colorList.size());
        }
    }

    /*游戏活动*/
    private void updateActivities() {
        // An empty or missing activity list hides the section. Otherwise the list is collapsed to
        // three items and the "more" row shows only when there are more than three.
        if (gameInfo != null) {
            newsList = gameInfo.getDujiahuodong();
            if (activityLayout != null) {
                if (newsList == null || newsList.size() <= 0) {
                    activityLayout.setVisibility(View.GONE);
                } else {
                    activityLayout.setVisibility(View.VISIBLE);
                    activityExpanded = false;
                    refreshActivityList();
                    if (activityMoreLayout != null) {
                        if (newsList.size() <= 3) {
                            activityMoreLayout.setVisibility(View.GONE);
                        } else {
                            activityMoreLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // The apply-reward entry is only updated for game type "3", and shows only when
            // fl_shenqingtianshu is greater than 0; for other types its visibility is left as the
            // layout sets it.
            if ("3".equals(gameType)) {
                /*申请奖励入口*/
                if (applyRewardText != null) {
                    applyRewardText.setVisibility(
                            gameInfo.getFl_shenqingtianshu() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private void refreshActivityList() {
        if (newsList != null) {
            List<GameInfoBean.NewslistBean> newslistBeen = new ArrayList<>();
            // The adapter is cleared and refilled on every toggle, so rows always match the
            // current expanded state and never accumulate.
            newsAdapter.clearData();
            if (activityMoreText != null && activityMoreIcon != null) {
                if (!activityExpanded) {
                    activityMoreText.setText("查看全部活动");
                    activityMoreIcon.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);
                    if (newsList.size() > 3) {
                        newslistBeen.addAll(newsList.subList(0, 3));
                    } else {
                        newslistBeen.addAll(newsList);
                    }
                } else {
                    activityMoreText.setText("收起");
                    activityMoreIcon.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
                    newslistBeen.addAll(newsList);
                }
            }
            newsAdapter.addData(newslistBeen);
            newsAdapter.notifyDataSetChanged();
        }
    }

    //游戏简介
    private void updateGameInfoText() {
        if (gameInfo != null) {
            if (gameShootLayout != null) {
                updateGameShoots(gameInfo.getGame_shoot_list());
            }
            if (gameInfoText != null && gameInfoMoreLayout != null) {
                gameInfoText.setText(gameInfo.getGamedes());
                // Starts collapsed on every load; the label is reset to the expand text to match.
                updateGameInfoMoreText(false);
                // If the description fits within the text view's maximum lines, nothing is left to
                // expand, so the "more" row is hidden.
                if (gameInfoText.getMoreTextLineCount() < gameInfoText.getMaxLine()) {
                    gameInfoMoreLayout.setVisibility(View.GONE);
                } else {
                    gameInfoMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /*游戏截屏更新*/
    private void updateGameShoots(List<String> shoots) {
        // An empty or missing screenshot list leaves the previous thumbnails in place, because
        // removeAllViews only runs when there is something to add.
        if (shoots != null && shoots.size() > 0) {
            gameShootLayout.removeAllViews();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float mScale = displayMetrics.density;
            // The row is sized for 152dp per shot plus a quarter of a shot. For 3 shots at density
            // 2: 3*152*2 = 912 plus 152*2/4 = 76, so 988 px.
            int shootWidthPx = (int) (shoots.size() * 152 * mScale) + (int) (152 * mScale / 4);
            FrameLayout.LayoutParams shootLayoutParams = new FrameLayout.LayoutParams(shootWidthPx, ViewGroup.LayoutParams.MATCH_PARENT);
            gameShootLayout.setLayoutParams(shootLayoutParams);

            for (int i = 0; i < shoots.size(); i++) {
                View shootPicView = createShootView(shoots, i);
                LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams((int) (152 * mScale), ViewGroup.LayoutParams.MATCH_PARENT);
                gameShootLayout.addView(shootPicView, previewParams);
            }

        }
    }

    private View createShootView(List<String> shoots, int i) {
        View shootView = LayoutInflaterUtil.from(this).inflate(R.layout.item_game_info_pic, null);
        String shoot = shoots.get(i);
        ImageView shootPicImg = (ImageView) shootView.findViewById(R.id.pic);
        ImageLoader.getInstance().load(shoot, shootPicImg,
                R.mipmap.ic_placeholder_vertical);
        // The listener captures the whole list and this index, so tapping any thumbnail opens the
        // previewer on all screenshots starting at that one.
        shootPicImg.setOnClickListener(v -> previewShoot(shoots, i, v));
        return shootView;
    }

    /**
     * Builds one URL-type preview image per screenshot string, in list order, and opens the
     * previewer at index i.
     */
    private void previewShoot(List shoots, int i, View view) {
        if (shoots != null) {
            ArrayList<Image> images = new ArrayList<>();
            for (String shoot : (List<String>) shoots) {
                Image image = new Image();
                image.setType(Image.TYPE_URL);
                image.setPath(shoot);
                images.add(image);
            }
            PreviewActivity.openActivity(this, images, true, i, true);
        }
    }

    /**
     * visible is the expanded state: true shows the collapse label and up arrow, false the expand
     * label and down arrow.
     */
    private void updateGameInfoMoreText(boolean visible) {
        if (gameInfoMoreText != null && gameInfoMoreText != null) {
            if (!visible) {
                gameInfoMoreText.setText("查看全部简介");
                gameInfoMoreIcon.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);
            } else {
                gameInfoMoreText.setText("收起");
                gameInfoMoreIcon.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
            }
        }
    }

    /*按开服时间倒序*/
    Comparator<GameInfoBean.ServerlistBean> serverComparator = new Comparator<GameInfoBean.ServerlistBean>() {
        @Override
        public int compare(GameInfoBean.ServerlistBean o1, GameInfoBean.ServerlistBean o2) {
            // Sorts newest first: o2 is compared against o1, so a later begintime comes first.
            // begintime must parse as a long, or parseLong throws during the sort.
            return Long.compare(Long.parseLong(o2.getBegintime()), Long.parseLong(o1.getBegintime()));
        }
    };

    /*游戏开服信息*/
    private void updateServers() {
        // Fills the server section from the detail and shows the empty image when the adapter ends
        // up with no rows. The "more" row appears only for more than three servers.
        if (gameInfo != null) {
            serverList = gameInfo.getServerlist();
            if (serverLayout != null && serverAdapter != null && noServerImage != null) {
                if (serverList != null && serverList.size() > 0) {
                    // Every detail load starts collapsed, which also means the today/after/before
                    // ordering in refreshServerList applies.
                    serverExpanded = false;
                    refreshServerList();
                    if (serverMoreLayout != null) {
                        if (serverList.size() > 3) {
                            serverMoreLayout.setVisibility(View.VISIBLE);
                        } else {
                            serverMoreLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    serverMoreLayout.setVisibility(View.GONE);
                }
                // Uses the adapter's row count rather than the list, so the empty image also
                // appears if refreshServerList produced no rows.
                noServerImage.setVisibility(serverAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    private void refreshServerList() {
        if (serverList != null) {
            // Sorts the shared serverList oldest first, in place. Items inside the today bucket
            // keep this ascending order, because that bucket is not sorted again.
            Collections.sort(serverList, new Comparator<GameInfoBean.ServerlistBean>() {
                @Override
                public int compare(GameInfoBean.ServerlistBean o1, GameInfoBean.ServerlistBean o2) {
                    return Long.parseLong(o1.getBegintime()) > Long.parseLong(o2.getBegintime()) ? 1 : -1;
                }
            });
            List<GameInfoBean.ServerlistBean> serverlistBeen = new ArrayList<>();
            if (serverAdapter != null) {
                serverAdapter.clearData();
                if (serverMoreText != null && serverMoreIcon != null) {
                    if (!serverExpanded) {
                        serverMoreText.setText("查看全部开服");
                        serverMoreIcon.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);
                        List<GameInfoBean.ServerlistBean> todayServers = new ArrayList<>();
                        List<GameInfoBean.ServerlistBean> beforeServers = new ArrayList<>();
                        List<GameInfoBean.ServerlistBean> afterServers = new ArrayList<>();
                        List<GameInfoBean.ServerlistBean> others = new ArrayList<>();
                        for (GameInfoBean.ServerlistBean serverlistBean : serverList) {
                            // begintime is in seconds; the comparison with today needs
                            // milliseconds, so the value is multiplied by 1000.
                            long beginSer = Long.parseLong(serverlistBean.getBegintime()) * 1000L;
                            // compareWithToday returning 0 puts a server in today's bucket and -1
                            // in the earlier bucket; any other result counts as a later day.
                            if (DensityUtil.compareWithToday(beginSer) == 0) {
                                todayServers.add(serverlistBean);
                            } else if (DensityUtil.compareWithToday(beginSer) == -1) {
                                beforeServers.add(serverlistBean);
                            } else {
                                afterServers.add(serverlistBean);
                            }
                        }

                        // Both the earlier and the later buckets are ordered newest first with
                        // serverComparator before they are joined.
                        Collections.sort(beforeServers, serverComparator);

                        Collections.sort(afterServers, serverComparator);

                        /*今天、之后、之前依次排列*/
                        others.addAll(todayServers);
                        // Joined as today, then later, then earlier. For example, with begintimes
                        // today 10:00, tomorrow and yesterday, the collapsed view shows today
                        // 10:00, tomorrow, yesterday.
                        others.addAll(afterServers);
                        others.addAll(beforeServers);
                        // The collapsed view keeps only the first three entries of that ordering.
                        if (others.size() > 3) {
                            serverlistBeen.addAll(others.subList(0, 3));
                        } else {
                            serverlistBeen.addAll(others);
                        }
                    } else {
                        serverMoreText.setText("收起");
                        serverMoreIcon.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
                        // The expanded view ignores the day buckets and lists every server newest
                        // first.
                        serverlistBeen.addAll(serverList);
                        Collections.sort(serverlistBeen, new Comparator<GameInfoBean.ServerlistBean>() {
                            @Override
                            public int compare(GameInfoBean.ServerlistBean o1, GameInfoBean.ServerlistBean o2) {
                                return Long.compare(Long.parseLong(o2.getBegintime()), Long.parseLong(o1.getBegintime()));
                            }
                        });
                    }
                }
                serverAdapter.addData(serverlistBeen);
                serverAdapter.notifyDataSetChanged();
            }
        }
    }

    /*礼包*/
    private void updateGifts() {
        if (gameInfo != null) {
            cardList = gameInfo.getCardlist();
            // The gift list is filled only while the gift section is VISIBLE, so a section hidden
            // by updateModuleVisibility stays without rows.
            if (giftLayout != null && giftLayout.getVisibility() == View.VISIBLE &&
                    giftAdapter != null && noGiftImage != null) {
                if (cardList != null && cardList.size() > 0) {
                    giftExpanded = false;
                    refreshGiftList();
                    if (giftMoreLayout != null) {
                        if (cardList.size() <= 3) {
                            giftMoreLayout.setVisibility(View.GONE);
                        } else {
                            giftMoreLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    giftMoreLayout.setVisibility(View.GONE);
                }
                if (noGiftImage != null) {
                    // Driven by the adapter's row count, so the empty image shows whenever no gift
                    // rows were added.
                    noGiftImage.setVisibility(giftAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /*礼包*/
    private void refreshGiftList() {
        // Rebuilds the gift rows from cardList: the first three while collapsed, all of them while
        // expanded, with the label and arrow set to match.
        if (cardList != null) {
            List<GameInfoBean.CardlistBean> cards = new ArrayList<>();
            if (giftAdapter != null) {
                giftAdapter.clearData();
                if (giftMoreText != null && giftMoreIcon != null) {
                    if (!giftExpanded) {
                        giftMoreText.setText("查看全部礼包");
                        giftMoreIcon.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);
                        if (cardList.size() > 3) {
                            cards.addAll(cardList.subList(0, 3));
                        } else {
                            cards.addAll(cardList);
                        }
                    } else {
                        giftMoreText.setText("收起");
                        giftMoreIcon.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
                        cards.addAll(cardList);
                    }
                }
                giftAdapter.addData(cards);
                giftAdapter.notifyDataSetChanged();
            }
        }
    }

    /*喜欢的游戏*/
    private void updateLikeGames() {
        // Keeps at most four games and skips the game being shown. The section is hidden when
        // nothing remains.
        if (gameInfo != null) {
            if (gameInfo.getLike_game_list() != null) {
                List<GameInfoBean.LikeGameInfoBean> games = new ArrayList<>();
                int i = 0;
                for (GameInfoBean.LikeGameInfoBean game : gameInfo.getLike_game_list()) {

                    // Stops once four games are taken; i counts only added games, so skipped
                    // entries do not use up a slot.
                    if (i == 4) {
                        break;
                    }
                    // Leaves out the current game so the list never links back to this same
                    // screen.
                    if (!gameId.equals(game.getGameid())) {
                        games.add(game);
                        i++;
                    }
                }
                likeAdapter.clearData();
                likeAdapter.addData(games);
                likeAdapter.notifyDataSetChanged();
            }
            // Evaluated even when the like-game list is null, in which case the adapter keeps
            // whatever rows it held before.
            likeLayout.setVisibility(likeAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 礼包码对话框
     *
     * @param cardCode 卡密
     */
    private void showCardDialog(String cardCode) {
        // Built fresh for each claimed code. Its width is the screen width minus 24dp, and -2 is
        // ViewGroup.LayoutParams.WRAP_CONTENT for the height.
        CenterDialog dialog = new CenterDialog(this,
                LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_card, null),
                ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24f), -2, Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        /*find dialog views*/
        cardGiftText = (TextView) dialog.findViewById(R.id.tv_gift);
        cardCodeText = (TextView) dialog.findViewById(R.id.card_code);
        copyText = (TextView) dialog.findViewById(R.id.tv_copy);
        closeText = (TextView) dialog.findViewById(R.id.tv_close);
        /*从平台sdk进入显示*/
        cardLine = (View) dialog.findViewById(R.id.view_line);
        openGameText = (TextView) dialog.findViewById(R.id.tv_open_game);
        // The "open game" button and its separator only appear when the screen was started from
        // the SDK, because only then is sdkPackage provided.
        if (fromSdk) {
            cardLine.setVisibility(View.VISIBLE);
            openGameText.setVisibility(View.VISIBLE);
            openGameText.setOnClickListener(v -> launchGameFromSearch(v));
        }
        /*set dialog views*/
        cardCodeText.setText(cardCode);
        /*listeners*/
        cardGiftText.setOnClickListener(v -> onMyGiftClick(dialog, v));
        // The listener captures this call's code, so copying always uses the code shown in this
        // dialog.
        copyText.setOnClickListener(v -> onCopyGiftCode(cardCode, v));
        closeText.setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launchable activity; any
     * exception from starting it is caught and only printed.
     */
    private void launchGameFromSearch(View v) {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(sdkPackage);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog, then opens the "my gifts" screen in the variant matching the game type.
     * For a type other than "1" to "4" the dialog just closes.
     */
    final void onMyGiftClick(CenterDialog dialog, View view) {
        dismissDialog(dialog, view);
        if ("1".equals(gameType)) {
            FragmentHolderActivity.startFragment(this, new MyGiftFragment());
        } else if ("2".equals(gameType)) {
            FragmentHolderActivity.startFragment(this, MyGiftFragment.newInstance(4));
        } else if ("3".equals(gameType)) {
            /*H5游戏礼包*/
            FragmentHolderActivity.startFragment(this, MyGiftFragment.newInstance(5));
        } else if ("4".equals(gameType)) {
            FragmentHolderActivity.startFragment(this, MyGiftFragment.newInstance(6));
        }
    }

    /**
     * The toast appears only when ClipboardUtil reports a successful copy.
     */
    private void onCopyGiftCode(String cardCode, View v) {
        if (ClipboardUtil.copyToClipboard(this, cardCode)) {
            ToastUtil.show("礼包码已复制");
        }
    }

    private static void dismissDialog(CenterDialog dialog, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /*礼包详情对话框*/
    CenterDialog giftDialog;

    /**
     * 显示礼包详情
     *
     * @param card 礼包数据
     */
    public void showGiftDetail(GameInfoBean.CardlistBean card) {
        // Created once and reused; each call only rewrites the content, usage and validity texts
        // before showing it.
        if (giftDialog == null) {
            giftDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_gift_detail, null),
                    ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24f), -2, Gravity.CENTER);
            giftDialog.setCanceledOnTouchOutside(false);
            giftContentText = (TextView) giftDialog.findViewById(R.id.tv_gift_content);
            giftUsageText = (TextView) giftDialog.findViewById(R.id.tv_gift_usage);
            giftTimeText = (TextView) giftDialog.findViewById(R.id.tv_gift_time);
            giftCloseText = (TextView) giftDialog.findViewById(R.id.tv_close);
            giftCloseText.setOnClickListener(v -> dismissGiftDialog(v));
        }
        /*礼包数据*/
        giftContentText.setText(card.getCardcontent());
        // Missing usage text falls back to a fixed in-game redemption hint, and a missing validity
        // text falls back to "unlimited".
        if (!TextUtils.isEmpty(card.getCardusage())) {
            giftUsageText.setText(card.getCardusage());
        } else {
            giftUsageText.setText("请在游戏内兑换使用");
        }
        if (!TextUtils.isEmpty(card.getYouxiaoqi())) {
            giftTimeText.setText(card.getYouxiaoqi());
        } else {
            giftTimeText.setText("无限制");
        }
        giftDialog.show();
    }

    private void dismissGiftDialog(View view) {
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
    }

    /**
     * 领取游戏礼包
     *
     * @param cardid
     * @param cardtype
     */
    public void receiveGift(String cardid, int cardtype) {
        /*领取游戏礼包*/
        if (checkLogin()) {
            // Requires login. Without a bound phone number, only the bind prompt appears. A
            // non-zero cardtype claims a new code through getGiftCode and shows it in the card
            // dialog; cardtype 0 asks searchGiftCode for a code and shows it in the search-code
            // dialog.
            UserInfoBean infoBean = UserManager.getInstance().getUserInfo();

            if (TextUtils.isEmpty(infoBean.getMob())) {
                /*绑定手机提示*/
                showBindPhoneDialog();
            } else {
                // Both branches parse the reply as BaseBean<CardCodeData>; a failed state or
                // missing data shows the server's message instead of a dialog.
                if (cardtype != 0) {
                    ApiClient.getInstance().getGiftCode(null,
                            infoBean.getUsername(), infoBean.getToken(), cardid, gameId, new DataCallback() {
                                @Override
                                public void onData(String data) {
                                    Type type = new TypeToken<BaseBean<CardCodeData>>() {
                                    }.getType();
                                    BaseBean baseBean = new Gson().fromJson(data, type);
                                    if (baseBean.isStateOK() && baseBean.getData() != null) {
                                        /*显示卡密*/
                                        showCardDialog(((CardCodeData) baseBean.getData()).getCode());
                                    } else {
                                        ToastUtil.show(baseBean.getMsg());
                                    }
                                }
                            });
                } else {
                    /*淘号*/
                    ApiClient.getInstance().searchGiftCode(null, infoBean.getUsername(), infoBean.getToken(), cardid, gameId, new DataCallback() {
                        @Override
                        public void onData(String data) {
                            Type type = new TypeToken<BaseBean<CardCodeData>>() {
                            }.getType();
                            BaseBean baseBean = new Gson().fromJson(data, type);
                            if (baseBean.isStateOK() && baseBean.getData() != null) {
                                showSearchCardDialog(((CardCodeData) baseBean.getData()).getCode());
                            } else {
                                ToastUtil.show(baseBean.getMsg());
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Payload of both gift-code replies; the callbacks read getCode and pass the value to the
     * matching dialog.
     */
    class CardCodeData {
        // Gson 按键名 "b" 解析
        @SerializedName("b")
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /*绑定手机*/
    CenterDialog bindPhoneDialog;

    /**
     * Created once and reused. Confirm closes it and opens the bind-phone screen; cancel only
     * closes it.
     */
    public void showBindPhoneDialog() {
        if (bindPhoneDialog == null) {
            bindPhoneDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_bind_phone_tips, null),
                    ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24f), -2, Gravity.CENTER);
            cancelButton = (Button) bindPhoneDialog.findViewById(R.id.btn_cancel);
            confirmButton = (Button) bindPhoneDialog.findViewById(R.id.btn_confirm);
            cancelButton.setOnClickListener(v -> dismissBindDialog(v));
            confirmButton.setOnClickListener(v -> onBindPhoneClick(v));
        }
        bindPhoneDialog.show();
    }

    private void dismissBindDialog(View view) {
        if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
            bindPhoneDialog.dismiss();
        }
    }

    private void onBindPhoneClick(View view) {
        if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
            bindPhoneDialog.dismiss();
        }
        FragmentHolderActivity.startFragment(this, BindPhoneFragment.newInstance(false, ""));
    }

    /**
     * Dialog显示淘号卡密
     *
     * @param cardCode 卡密
     */
    public void showSearchCardDialog(String cardCode) {
        // The dialog and its styling are built once. The copy listener is reattached on every call
        // below, so it always copies the code currently shown rather than the first one.
        if (searchCardDialog == null) {
            searchCardDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_search_card, null),
                    ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24f), -2, Gravity.CENTER);
            /*find views*/
            cardCodeTextSearch = (TextView) searchCardDialog.findViewById(R.id.tv_card_code);
            copyButton = (TextView) searchCardDialog.findViewById(R.id.tv_copy);
            cancelText = (TextView) searchCardDialog.findViewById(R.id.tv_cancel);
            taoLine = (View) searchCardDialog.findViewById(R.id.view_tao_line);
            taoOpenGameText = (TextView) searchCardDialog.findViewById(R.id.tv_tao_open_game);
            cancelText.setOnClickListener(v -> dismissSearchDialog(v));
            float mScale = DensityUtil.getDensity(this);
            GradientDrawable copyDrawable = new GradientDrawable();
            copyDrawable.setCornerRadius(12f * mScale);
            copyDrawable.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            copyButton.setBackground(copyDrawable);

            /*从平台sdk进入显示*/

            if (fromSdk) {
                taoLine.setVisibility(View.VISIBLE);
                taoOpenGameText.setVisibility(View.VISIBLE);
                taoOpenGameText.setOnClickListener(v -> launchGame(v));
            }
        }
        // Replaces the previous copy listener so the captured code matches the text set on the
        // next line.
        copyButton.setOnClickListener(v -> onCopySearchCode(cardCode, v));
        cardCodeTextSearch.setText("礼包码：" + cardCode);
        searchCardDialog.show();
    }

    private void dismissSearchDialog(View view) {
        if (searchCardDialog != null && searchCardDialog.isShowing()) {
            searchCardDialog.dismiss();
        }
    }

    /**
     * Same launch path as launchGameFromSearch, used by the search-code dialog; failures are
     * caught and printed.
     */
    private void launchGame(View v) {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(sdkPackage);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCopySearchCode(String searchCode, View view) {
        if (ClipboardUtil.copyToClipboard(this, searchCode)) {
            ToastUtil.show("复制成功");
        }
    }


    /*隐藏评论*/
    private void hideCommentSection(List<GameInfoBean.CommentListBean> commentList) {
        // Hides the first page's top-comment section; loadComments calls it whenever it receives
        // the first page.
        if (commentSectionLayout != null) {
            commentSectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新下载按钮状态
     */
    protected void refreshDownloadState() {
        /*右下角游戏按钮状态*/
        if (gameInfo != null && downloadProgress != null && downloadText != null && downloadLayout != null) {
            // Resets the label by game type, then, only for a logged-in user, looks up the
            // download for this game's URL. If one exists, its state is shown and the shared
            // listener is attached; otherwise the progress bar is hidden.
            if ("3".equals(gameType)) {
                downloadText.setText("开始玩");
            } else {
                downloadText.setText("立即下载");
            }
            if (UserManager.getInstance().isLoggedIn()) {
                /*游戏下载进度检查*/
                final String downloadUrl = getDownloadUrl();
                AppLogger.debug("downloadUrl:" + downloadUrl);
                final DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downloadUrl);
                if (downloadInfo != null) {
                    /*游戏下载状态更新*/
                    updateDownloadState(downloadInfo);
                    // Re-attaching the listener here reconnects progress updates after resume or
                    // login; onDestroy removes it again if it is still this activity's listener.
                    downloadInfo.setListener(downloadListener);
                } else {
                    downloadProgress.setVisibility(View.GONE);
                    if ("3".equals(gameType)) {
                        downloadText.setText("开始玩");
                    } else {
                        downloadText.setText("立即下载");
                    }
                }
            }
        }
    }


    /**
     * Subclasses may override this to change the URL used for download lookups. It reads gameInfo
     * without a check, so callers must make sure the detail has loaded.
     */
    protected String getDownloadUrl() {
        return gameInfo.getGame_download();
    }

    /**
     * 游戏下载
     */
    public void download() {
        // Requires login and loaded detail. An invalid URL or a server-supplied download error
        // stops with a toast. Otherwise the action depends on the download state: start or resume,
        // pause, or, when finished, open the installed app, install the file or restart the
        // download.
        if (checkLogin() && gameInfo != null) {
            final String downloadUrl = getDownloadUrl();

            if (!DensityUtil.isValidUrl(downloadUrl)) {
                ToastUtil.show("下载链接不合法");
                return;
            }
            String error = gameInfo.getGame_download_error();
            if (!TextUtils.isEmpty(error)) {
                ToastUtil.show(error);
                return;
            }
            final DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downloadUrl);
            // No task yet, NONE, PAUSE and ERROR all lead to addDownloadTask, run only after
            // checkNetworkAndRun calls onContinue.
            if (downloadInfo == null || downloadInfo.getState() == DownloadManager.NONE ||
                    downloadInfo.getState() == DownloadManager.PAUSE ||
                    downloadInfo.getState() == DownloadManager.ERROR) {
                checkNetworkAndRun(new NetworkContinueListener() {
                    @Override
                    public void onContinue() {
                        addDownloadTask(downloadUrl, gameInfo.getGamename(), gameInfo);
                    }
                });


            } else if (downloadInfo.getState() == DownloadManager.DOWNLOADING) {
                // A tap while downloading pauses the task for this URL.
                downloadManager.pauseTask(downloadUrl);
            } else if (downloadInfo.getState() == DownloadManager.FINISH) {
                /*已安装则启动游戏，否则安装APK，文件不存在则重新下载*/
                String searchPackage = null;
                // The package name comes from the task bean cached by addDownloadTask; without it
                // the installed check is skipped and the app cannot be opened from here.
                DownloadTaskBean bean = CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey());

                if (bean != null) {
                    searchPackage = bean.getPackageName();
                }
                if (!TextUtils.isEmpty(searchPackage) && ApkInstallUtil.isInstalled(this, searchPackage)) {
                    ApkInstallUtil.openApp(this, searchPackage);
                } else {
                    File file = new File(downloadInfo.getTargetPath());
                    if (file.exists()) {
                        ApkInstallUtil.install(this, file);
                    } else {
                        // The finished file is gone, so the task is restarted after the network
                        // check and the shared listener is reattached to get progress again.
                        checkNetworkAndRun(new NetworkContinueListener() {
                            @Override
                            public void onContinue() {
                                downloadManager.restartTask(downloadInfo.getUrl());
                                downloadInfo.setListener(downloadListener);
                            }
                        });
                    }
                }
            }
            // Refreshes the button from the DownloadInfo fetched at the start of this method; when
            // there was none, nothing changes here and the listener updates the button later.
            updateDownloadState(downloadInfo);
        }
    }


    /**
     * Records the game's name, icon, URL, id and package in the cache before adding the task, so
     * the finished state can later find the package name for the open or install decision.
     */
    private void addDownloadTask(String downloadUrl, String name, GameInfoBean data) {
        // The request is tagged with the URL, the same value used as the key for download lookups
        // in this class.
        BaseRequest request = OkGo.get(downloadUrl).tag(downloadUrl);
        DownloadTaskBean downloadTaskBean = new DownloadTaskBean();
        downloadTaskBean.setGameName(data.getGamename());
        downloadTaskBean.setGameIcon(data.getGameicon());
        downloadTaskBean.setDownloadUrl(downloadUrl);
        downloadTaskBean.setGameId(data.getGameid());
        downloadTaskBean.setPackageName(data.getPackagename());
        CacheManager.getInstance().saveDownloadTask(downloadTaskBean);
        downloadManager.addTask(name, downloadUrl, request, downloadListener);
        // Notifies every observer with 1; update in each observing activity then shows the
        // download tip dot.
        DownloadObservable.getInstance().notifyDownloadState(Integer.valueOf(1));
    }

    /**
     * One listener instance is shared by all tasks this activity starts or reattaches; onDestroy
     * compares against it to decide whether to clear it.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            updateDownloadState(downloadInfo);
            // Reads gameInfo.getGamename(), so it relies on the detail having loaded before any
            // progress arrives; the notification is keyed by gameId.
            DownloadNotifier.getInstance().showProgress(NewAbstractGameActivity.this, gameId, gameInfo.getGamename(), downloadInfo);
        }

        @Override
        public void onFinish(DownloadInfo t) {

            final File file = new File(t.getTargetPath());
            // Starts installing the APK as soon as the download finishes, without waiting for a
            // tap.
            ApkInstallUtil.install(NewAbstractGameActivity.this, file);
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
            // Removes the progress notification for this game and shows the failure toast; the
            // button keeps its last state until the next refresh.
            DownloadNotifier.getInstance().cancel(gameId);
            Toast.makeText(NewAbstractGameActivity.this, R.string.string_download_game_fail, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Maps a download state to the progress bar and label. DOWNLOADING and WAITING show a
     * percentage, NONE and PAUSE a resume label, ERROR a tap-to-continue label, and FINISH open,
     * install or the default label. A null info changes nothing.
     */
    private void updateDownloadState(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            // getProgress is a fraction. For example, 0.4567 sets the bar to 45 of 100 and the
            // label to 45.67% using the "#0.00" format.
            if (downloadInfo.getState() == DownloadManager.DOWNLOADING || downloadInfo.getState() == DownloadManager.WAITING) {
                float progress = downloadInfo.getProgress();
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setMax(100);
                downloadProgress.setProgress((int) (progress * 100));
                DecimalFormat df = new DecimalFormat("#0.00");
                String doubleStr = df.format(progress * 100);
                downloadText.setText("已下载" + doubleStr + "%");
            } else if (downloadInfo.getState() == DownloadManager.NONE) {
                //点击继续下载
                float progress = downloadInfo.getProgress();
                // NONE still shows the saved progress, so a download stopped earlier appears
                // partially filled with the resume label.
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setMax(100);
                downloadProgress.setProgress((int) (progress * 100));
                downloadText.setText("继续下载");
            } else if (downloadInfo.getState() == DownloadManager.PAUSE) {
                float progress = downloadInfo.getProgress();
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setMax(100);
                downloadProgress.setProgress((int) (progress * 100));
                downloadText.setText("暂停中...");

            } else if (downloadInfo.getState() == DownloadManager.ERROR) {
                // The error label does not set the bar's value, so it keeps whatever progress was
                // last drawn.
                downloadProgress.setVisibility(View.VISIBLE);
                downloadText.setText("下载暂停，点击继续");

            } else if (downloadInfo.getState() == DownloadManager.FINISH) {
                // Checks in order: installed app ("open"), then a file on disk ("install"); if
                // neither exists, the normal play or download label is shown.
                DownloadTaskBean bean = CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey());
                String searchPackage = null;
                if (bean != null) {
                    searchPackage = bean.getPackageName();
                }
                downloadProgress.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(searchPackage) && ApkInstallUtil.isInstalled(this, searchPackage)) {
                    /*　ＡＰＫ已经安装*/
                    downloadText.setText("打开");
                } else if (new File(downloadInfo.getTargetPath()).exists()) {
                    downloadText.setText("安装");
                } else {
                    if ("3".equals(gameType)) {
                        downloadText.setText("开始玩");
                    } else {
                        downloadText.setText("立即下载");
                    }
                }
            }
        }
    }

    /**
     * 加载游戏详情
     */
    protected void reloadGameDetail() {
        // Reloads the detail with the loading dialog shown; it does not reload the comments.
        loadGameDetail(true);
    }

    /**
     * An empty game id shows a toast and sends no request.
     */
    protected void loadGameDetail(boolean showLoading) {
        if (TextUtils.isEmpty(gameId)) {
            ToastUtil.show("未知gameid");
            return;
        }
        if (showLoading) {
            showDefaultLoading();
        }
        // The TreeMap keeps the parameters in key order. Each flag set to "1" asks the server to
        // include that list in the detail response.
        Map<String, String> params = new TreeMap<>();
        params.put("gameid", gameId);
        params.put("serverlist", "1");
        params.put("newslist", "1");
        params.put("cardlist", "1");
        params.put("comment_list", "1");
        params.put("like_games", "1");
        params.put("gonglv_list", "1");
        ApiClient.getInstance().getGameDetail(null, params, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<GameInfoBean>>() {
                }.getType();
                BaseBean baseBean = new Gson().fromJson(data, type);
                // A success with data passes to onGameInfoLoaded; anything else shows the server's
                // message and leaves the current screen unchanged.
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    onGameInfoLoaded((GameInfoBean) baseBean.getData());
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }

            @Override
            public void onAfter() {
                // Runs after every response, so the loading dialog is dismissed even when the call
                // fails or when no dialog was shown.
                super.onAfter();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Requests the page in commentPage. Page 1 replaces the comment-page list; later pages append.
     * A null data field on a later page marks the end with setNoMore and a trailing item whose cid
     * is "-1", and sets commentPage to -1 so load-more stops.
     */
    private void loadComments() {
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        ApiClient.getInstance().getCommentList(null, gameId, commentPage, pageSize, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<GameInfoBean.CommentListBean>>>() {
                }.getType();
                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    List<GameInfoBean.CommentListBean> temp = new ArrayList<>();
                    if (baseBean.getData() != null) {

                        // Only the first page clears the adapter, so a later page's rows are
                        // appended after the ones already shown.
                        if (commentPage == 1) {
                            /*第一个评论*/
                            if (((List) baseBean.getData()).size() == 1) {
                                temp.add(((List<GameInfoBean.CommentListBean>) baseBean.getData()).get(0));
                            }

                            /*前两个评论*/
                            if (((List) baseBean.getData()).size() == 2) {
                                temp.addAll(((List<GameInfoBean.CommentListBean>) baseBean.getData()).subList(0, 2));
                            }

                            /*前三个评论*/
                            if (((List) baseBean.getData()).size() >= 3) {
                                temp.addAll(((List<GameInfoBean.CommentListBean>) baseBean.getData()).subList(0, 3));
                            }

                            hideCommentSection(temp);
                            /*清空list*/
                            topCommentAdapter.clearData();
                        }

                        /*展示评论*/
                        topCommentAdapter.addData((List) baseBean.getData());

                        topCommentAdapter.notifyDataSetChanged();


                    } else {
                        /*没有评论*/
                        if (commentPage == 1) {
                            /*隐藏评论*/
                            hideCommentSection(temp);
                            topCommentAdapter.clearData();
                            topCommentAdapter.notifyDataSetChanged();
                        } else {
                            /*没有更多评论*/
                            /*no more 底部最终Item*/
                            commentPage = -1;
                            // Tells the recycler that no further pages exist, so its load-more
                            // footer changes to the end state.
                            commentRecycler.setNoMore(true);
                            GameInfoBean.CommentListBean bean = new GameInfoBean.CommentListBean();
                            bean.setCid("-1");
                            topCommentAdapter.addItem(bean);
                            topCommentAdapter.notifyDataSetChanged();

                        }
                    }
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
                // Runs after success and after failure; a failed first load with an empty adapter
                // also shows the no-comment image.
                if (topCommentAdapter.getItemCount() == 0) {
                    noCommentImage.setVisibility(View.VISIBLE);
                } else {
                    noCommentImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (commentRecycler != null) {
                    // commentPage is read when the response returns: 1 ends the pull-to-refresh,
                    // and any other value, including -1 after the last page, ends load-more.
                    if (commentPage == 1) {
                        commentRecycler.refreshComplete();
                    } else {
                        commentRecycler.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * Posts the like and applies the returned state to both lists. It does nothing when no user
     * info is cached.
     */
    private void likeComment(String cid) {
        UserInfoBean infoBean = UserManager.getInstance().getUserInfo();
        if (infoBean != null) {
            ApiClient.getInstance().likeComment(null, cid, infoBean.getUsername(), infoBean.getToken(), new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<LikeStateData>>() {
                    }.getType();
                    BaseBean baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK()) {
                        if (baseBean.getData() != null) {
                            LikeStateData temp = (LikeStateData) baseBean.getData();
                            // The switch has only a default branch, so every returned state goes
                            // straight to updateCommentLike.
                            switch (temp.getState()) {
                                default:
                                    updateCommentLike(cid, temp.getState());
                                    break;
                            }
                        }
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Updates the first comment whose cid matches in each list. A state of 1 on the comment-page
     * list raises the like count by one and marks it liked; other states leave that item
     * unchanged. On the first-page list a state of 1 marks it liked and any other state clears the
     * flag, with no count change.
     */
    private void updateCommentLike(String cid, int state) {
        if (topCommentAdapter != null) {
            List<GameInfoBean.CommentListBean> topList = topCommentAdapter.getData();
            for (GameInfoBean.CommentListBean temp : topList) {
                if (temp.getCid().equals(cid)) {
                    if (state == 1) {
                        temp.setLike_count(temp.getLike_count() + 1);
                        temp.setMe_like(1);
                        topCommentAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
        if (commentAdapter != null) {
            List<GameInfoBean.CommentListBean> list = commentAdapter.getData();
            for (GameInfoBean.CommentListBean temp : list) {
                if (temp.getCid().equals(cid)) {
                    if (state == 1) {
                        temp.setMe_like(1);
                    } else {
                        temp.setMe_like(0);
                    }
                    break;
                }
            }
            commentAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Payload of the like reply; its state goes to updateCommentLike, where 1 means liked.
     */
    class LikeStateData {
        // Gson 按键名 "b" 解析
        @SerializedName("b")
        private int state;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    /**
     * Subclass supplies the welfare page. initViewPager places it at pager index 0, and every
     * first-page section searches it for its views.
     */
    protected abstract View createWelfareTabView();

    /**
     * Shared click handler for the download bar and its progress bar, the two tabs and the reply
     * dialog's release button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Game type "3" opens its game_download URL in the in-app browser after login; every
            // other type goes through download().
            case R.id.fl_download:
            case R.id.download_progress:
                /*下载游戏*/
                if ("3".equals(gameType)) {
                    /*H5游戏*/
                    if (checkLogin() && gameInfo != null) {
                        BrowserActivity.launch(this,
                                gameInfo.getGame_download(), true, gameInfo.getGamename(), gameId);
                    }
                } else {
                    /*普通游戏*/
                    download();
                }
                break;
            case R.id.fl_game_detail_tab_welfare:
                selectWelfareTab();
                break;
            case R.id.fl_game_detail_tab_comment:
                selectCommentTab();
                break;
            // The trimmed text must be non-empty and at most 150 characters. A reply is posted
            // only when replyTarget is set, and the editor stays open afterwards.
            case R.id.tv_comment_release:
                if (checkLogin()) {
                    /*评论*/
                    String content = commentEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.show("请输入内容");
                        return;
                    } else if (content.length() > 150) {
                        ToastUtil.show("亲，字数超过了~");
                        return;
                    }
                    if (!TextUtils.isEmpty(replyTarget)) {
                        replyComment(content, "", replyTarget);
                    }
                } else {
                    // When login is declined, the soft keyboard is hidden. This case then falls
                    // through to default, which only breaks.
                    KeyboardUtil.hideSoftInput(this);
                }
            default:
                break;
        }
    }

    /**
     * The dialog, watcher and dismiss handling are built on the first call and reused later. Each
     * call updates replyTarget and re-installs the show listener before showing.
     */
    private void showCommentEditor(String replyName) {
        /*回复谁*/
        replyTarget = replyName;
        if (editDialog == null) {
            View view = LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_edit_comment, null);
            editDialog = new CenterDialog(this, view, -1, -2, Gravity.BOTTOM);

            commentEdit = (EditText) view.findViewById(R.id.et_comment);
            releaseText = (TextView) view.findViewById(R.id.tv_comment_release);
            // Keeps the release button disabled while the trimmed text is empty and cuts input
            // longer than 149 characters.
            commentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String content = commentEdit.getText().toString().trim();
                    // Trimmed input of, for example, 160 characters is cut back to its first 149.
                    // setText fires this watcher again, but then the length is 149 and no further
                    // cut happens.
                    if (content.length() > 149) {
                        commentEdit.setText(content.substring(0, 149));
                        commentEdit.setSelection(commentEdit.getText().toString().length());
                        ToastUtil.show("亲，字数超过啦~");
                    }
                    if (content.length() == 0) {
                        releaseText.setEnabled(false);
                        releaseText.setTextColor(ContextCompat.getColor(NewAbstractGameActivity.this, R.color.color_b7b7b7));
                    } else {
                        releaseText.setEnabled(true);
                        releaseText.setTextColor(ContextCompat.getColor(NewAbstractGameActivity.this, R.color.color_007aff));
                    }
                }
            });
            releaseText.setOnClickListener(this);
            // Dismissing clears the typed text and hides the keyboard, so the next reply starts
            // empty.
            editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    commentEdit.getText().clear();
                    KeyboardUtil.hideSoftInput(NewAbstractGameActivity.this);
                }
            });

            /*输入框圆角背景*/
            GradientDrawable gm = new GradientDrawable();
            gm.setColor(ContextCompat.getColor(this, R.color.color_f4f5f6));
            // The corner radius and stroke width are multiples of the inherited statusBarHeight,
            // like the tag chips.
            gm.setCornerRadius(18f * statusBarHeight);
            gm.setStroke((int) (1f * statusBarHeight), ContextCompat.getColor(this, R.color.color_efefef));
            commentEdit.setBackground(gm);
            commentEdit.setHint("向Ta请教");
        }
        /*手动开启输入法*/
        editDialog.setOnShowListener(dialog -> showEditKeyboard(dialog));
        editDialog.show();
    }

    /**
     * Asks the input method manager for the soft keyboard with SHOW_IMPLICIT once the dialog is
     * visible, targeting the comment field.
     */
    private void showEditKeyboard(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
