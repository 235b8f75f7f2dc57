/*
 * Shows one game's detail screen and drives its download, favorite, gift-code and comment-reply
 * actions; subclasses supply the first pager page through getViewWelfare and extra views through
 * initOtherView. onCreate reads the game id and flags from the arguments, then bindView looks up
 * views in a fixed order, registers this fragment with three observables and calls initData, which
 * requests the game info, the first comment page and the first trade-goods page. The game-info
 * response goes through setGameDetailViews into one setter per section, while the comment and
 * trade responses fill the second and third ViewPager pages with page counters that become -1 once
 * a later page comes back empty. The download button reads and drives shared DownloadManager state
 * through refresh, download and downloadListener, and onDestroy undoes the observer registrations
 * and the listener attachment.
 */
package com.quavizo.btgame.ui.fragment.gamedetail;

import android.content.DialogInterface;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.donkingliang.imageselector.PreviewActivity;
import com.donkingliang.imageselector.entry.Image;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.lzy.okserver.listener.DownloadListener;
import com.quavizo.btgame.R;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.adapter.TabPagerAdapter;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.notification.DownloadNotifier;
import com.quavizo.btgame.utils.ApkInstallUtil;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.DownloadObservable;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.download.DownloadTaskBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.ItemListBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.CardInfo;
import com.quavizo.btgame.model.bean.innerbean.comments.CommentLikeResultsBean;
import com.quavizo.btgame.model.bean.innerbean.transaction.TradeGoodInfoBean;
import com.quavizo.btgame.ui.activity.BrowserActivity;
import com.quavizo.btgame.ui.listener.AppBarOffsetListener;
import com.quavizo.btgame.ui.listener.NetworkContinueListener;
import com.quavizo.btgame.ui.fragment.ActivityInfoFragment;
import com.quavizo.btgame.ui.fragment.ApplyNewRewardFragment;
import com.quavizo.btgame.ui.fragment.CommentDetailFragment;
import com.quavizo.btgame.ui.fragment.DownloadManagerFragment;
import com.quavizo.btgame.ui.fragment.InviteFriendsFragment;
import com.quavizo.btgame.ui.fragment.PayCardInfoFragment;
import com.quavizo.btgame.ui.fragment.WriteCommentsFragment;
import com.quavizo.btgame.ui.fragment.question.GameQuestionAnswerFragment;
import com.quavizo.btgame.ui.fragment.recycle.RecycleAccountFragment;
import com.quavizo.btgame.ui.fragment.transaction.TransactionGoodDetailFragment;
import com.quavizo.btgame.ui.fragment.transaction.adapter.TradeGoodAdapter;
import com.quavizo.btgame.ui.fragment.transaction.adapter.TradeGoodClickListener;
import com.quavizo.btgame.ui.fragment.user.NewMineFragment;
import com.quavizo.btgame.ui.fragment.user.UserManagementFragment;
import com.quavizo.btgame.ui.holder.CommentHolder;
import com.quavizo.btgame.ui.holder.GiftHolder;
import com.quavizo.btgame.ui.holder.MoreGameHolder;
import com.quavizo.btgame.ui.holder.NewsHolder;
import com.quavizo.btgame.ui.holder.ServerHolder2;
import com.quavizo.btgame.ui.holder.StrategyHolder;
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
 * 基类
 */
public abstract class AbstractGameDetailFragment extends BaseFragment
                                                 implements View.OnClickListener,
                                                             Observer {
    /**
     * True when the arguments carry isFromSDK; only then do the gift-code dialogs show an extra
     * button that launches SDKPackageName.
     */
    protected boolean isFromSDK;
    /**
     * Mirrors the favorite button; written only by setGameViewFavorite and read by
     * onFavoriteClicked to choose between the favorite and the unfavorite request.
     */
    boolean isGameFavorite;
    /**
     * Package name passed to the package manager's launch-intent lookup when the user taps the
     * open-game button in either gift-code dialog.
     */
    protected String SDKPackageName;
    /**
     * Comment id set by showEditDialog and read when the release button is tapped; a reply is only
     * sent while it is non-empty.
     */
    private String targetCid;
    /**
     * Shared DownloadService manager, fetched in onCreate; this game's download state is looked up
     * in it by the download URL.
     */
    protected DownloadManager downloadManager;
    /**
     * Request code for the write-comment fragment; a RESULT_OK answer with this code reloads the
     * page data without the loading indicator.
     */
    private final int CommentAction = 1092;
    /**
     * Request code for the trade-goods detail fragment, handled the same way in onFragmentResult.
     */
    private final int action_transaction_good_detail = 1382;

    /**
     * Read from the arguments; getGameInfo, getCommentLis and getTradeGoodList all return early
     * when it is empty.
     */
    protected String gameid;
    /**
     * Starts from the arguments and is replaced by the server's value whenever the game info
     * carries a non-empty type; "3" turns the main button into an in-browser play action, "1"
     * changes how tags, activities and discounts are shown.
     */
    protected String game_type;
    /**
     * Last game info received; null until the first successful getGameInfo, and most setters and
     * click handlers do nothing while it is null.
     */
    protected GameInfoBean gameInfoBean;

    private HolderAdapter youLikeAdapter;

    private RecyclerView mRecyclerViewStrategy;
    private HolderAdapter mStrategyAdapter;

    protected LinearLayout mLlNewGameDetailGameInfo;
    private LinearLayout mLlGameInfoPic;
    private MoreTextView mMtvGameInfo;
    private LinearLayout mLlGameInfoMore;
    private ImageView mIvGameInfoMoreTextAction;
    private TextView mTvGameInfoMoreTextAction;

    protected LinearLayout mLlNewGameDetailServer;
    private RecyclerView mRecyclerViewServer;
    private HolderAdapter mServerAdapter;
    private ImageView mIvNoDataServer;
    private LinearLayout mLlServerMore;
    private TextView mTvServerMoreTextAction;
    private ImageView mIvServerMoreTextAction;
    private LinearLayout mLlListServer;
    /**
     * Expanded state of the server list, flipped by onServerMoreClicked and read by
     * setServerListExpand.
     */
    private boolean isServerExpand = false;

    protected LinearLayout mLlNewGameDetailGift;
    private RecyclerView mRecyclerViewGift;
    private HolderAdapter mGiftAdapter;
    private ImageView mIvNoDataGift;
    private LinearLayout mLlGiftMore;
    private TextView mTvGiftMoreTextAction;
    private ImageView mIvGiftMoreTextAction;
    private TextView mTvUserGift;
    /**
     * Expanded state of the gift list; setGameCards resets it to false when a game info with gifts
     * arrives, so each load starts collapsed.
     */
    private boolean isCardExpand = false;

    private LinearLayout mLlNewGameDetailComment;
    private RecyclerView mRecyclerViewComment;
    private HolderAdapter mCommentAdapter;
    private LinearLayout mLlCommentMore;
    private TextView mTvCommentMoreTextAction;
    private ImageView mIvCommentMoreTextAction;

    private LinearLayout mLlNewGameDetailStrategy;
    private LinearLayout mLlNewGameDetailYoulike;
    private RecyclerView mRecyclerViewYoulike;

    /**
     * The three pager pages in tab order: welfare (0), comments (1), trade goods (2);
     * onPageSelected and the Tab*Click methods rely on these positions.
     */
    private View[] viewPagers;

    protected TabPagerAdapter pagerAdapter;
    private ViewPager mViewpager;
    /**
     * Page the ViewPager last reported; the Tab*Click methods compare against it so a tab tap only
     * calls setCurrentItem when the page actually changes.
     */
    private int viewPagerPosition = 0;

    /**
     * Page 0 of the pager, returned by the subclass; the init methods for the recycle, activity,
     * description, server, gift, comment, guess-you-like and strategy sections return early while
     * it is null, so initViewpagerTab must run before them.
     */
    protected View viewWelfare;
    protected View viewComment;
    protected View viewTransaction;
    protected NestedScrollView mNestScrollView;

    private FrameLayout mFlGameDetailTabWelfare;
    private TextView mTvNewGameTabWelfare;
    private View mLineNewGameTabWelfare;

    private RelativeLayout mFlGameDetailTabComment;
    private TextView mTvNewGameTabComment;
    private View mLineNewGameTabComment;
    private TextView mTvTabCommentCount;

    private RelativeLayout mFlGameDetailTabTransaction;
    private TextView mTvNewGameTabTransaction;
    private View mLineNewGameTabTransaction;
    private TextView mTvTabTransactionCount;


    protected LinearLayout mLlNewGameDetailActivity;
    private View mViewLine;
    private RecyclerView mRecyclerViewActivity;
    private HolderAdapter mActivityAdapter;
    protected TextView mTvApplyReward;
    /**
     * Expanded state of the activity list; only used for game type "1", where the list starts
     * collapsed to three entries.
     */
    private boolean isActivityExpand = false;
    private LinearLayout mLlActivityMore;
    private TextView mTvActivityMoreTextAction;
    private ImageView mIvActivityMoreTextAction;
    /**
     * Activity list from the last game info, kept so setNewsListExpand can rebuild the collapsed
     * or expanded view without a new request.
     */
    List<GameInfoBean.NewslistBean> newslistBeanList;

    private ImageView mIvWriteComment;
    private FrameLayout mFlWriteCommentTips;
    private FrameLayout mFlNewGameDetailRecycle;
    private TextView mTvGameRecycle;

    private FrameLayout mFlDownload;
    private ProgressBar mDownloadProgress;
    private TextView mTvDownload;
    private TextView mTvGameDetailShare;
    private TextView mTvGameDetailWriteComment;
    private FrameLayout mFlDownloadOutside;


    /**
     * Adapter of the comment page; getCommentLis fills it page by page and refreshCommentList
     * updates like counts inside it.
     */
    HolderAdapter mAllCommentAdapter;

    /**
     * Reply dialog created on the first showEditDialog call and reused afterwards; its text is
     * cleared whenever it is dismissed.
     */
    private CenterDialog mEditDialog;
    private EditText mEtComment;
    private TextView mTvCommentRelease;
    private Button mBtnCancel;
    private Button mBtnConfirm;



    private AppBarLayout mAppBarLayout;
    private ImageView mIvGameBg;
    private LinearLayout mLlGameTitle;
    private LinearLayout mLlGameType;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private FrameLayout mFlDiscount;
    private LinearLayout mLlLayoutGameDiscount;
    private LinearLayout mLlLayoutGameRecycleDiscount;

    private View mViewMidLine;
    private TextView mTvGameSize;
    private TextView mTvGameIntro;
    private TextView mTvGameRecycleDiscount;

    private TextView mTvAskQuestions;
    private TextView mTvUserCountPlayedGame;
    private TextView mTvQuestionCountSolved;

    private XRecyclerView mXrecyclerViewComment;
    private ImageView mIvNoDataComment;

    private FrameLayout mFlCloudLayout;
    private TagCloudLayout mTagCloudLayout;
    private FlexboxLayout mFlexboxLayout;

    private FrameLayout mFlTopDownload;
    private ImageView mIvDownloadManager;
    private ImageView mIvShare;

    private CollapsingToolbarLayout mCollapsing;

    private TextView tvGift;
    private TextView cardCode;
    private TextView tvCopy;
    private TextView tvClose;
    private TextView tvClose2;
    private TextView mTvCardCode;
    private TextView mTvCancel;
    private TextView mTvCopy;

    private TextView mTvOpenGame;
    private View mViewTaoLine;
    private TextView mTvTaoOpenGame;

    private TextView tvGiftContent;
    private TextView tvGiftUsage;
    private TextView tvGiftTime;
    private ImageView mIvNoDataTransaction;
    private TradeGoodAdapter mAllTransactionAdapter;

    /**
     * Fallback tag background colors from the color_list array resource, read in onCreate before
     * any tag view is built; getRandomColor cycles through it.
     */
    private List<String> colorList;

    private ImageView mGameIconIV;

    private TextView mTvGameName;
    private TextView mTvGameDiscount;
    /**
     * Gift list from the last game info, kept for setCardListExpand to rebuild the collapsed or
     * expanded list.
     */
    private List<GameInfoBean.CardlistBean> cardlistBeanList;

    private ImageView mIcActionbarBack;

    /**
     * Attached to the DownloadInfo of this game's URL by setGameDownloadStatus, fileDownload and
     * the restart path in download, so progress from the shared manager reaches this screen.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // Redraws the button and bar first, then mirrors the same progress in the notification
            // keyed by gameid.
            refresh(downloadInfo);
            DownloadNotifier.getInstance().showProgress(_mActivity,
                    gameid,
                    gameInfoBean.getGamename(),
                    downloadInfo);
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            // On completion the file at the task's target path is handed straight to the
            // installer.
            File file = new File(downloadInfo.getTargetPath());
            ApkInstallUtil.install(_mActivity, file);
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
            // A failed download removes this game's progress notification before the failure toast
            // is shown.
            DownloadNotifier.getInstance().cancel(gameid);
            Toast.makeText(_mActivity, R.string.string_download_game_fail, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The arguments are read before super.onCreate, so every argument-based field is set before
     * anything the base class does during creation; getArguments() must not be null here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        downloadManager = DownloadService.getDownloadManager();
        gameid = getArguments().getString("gameid");
        game_type = getArguments().getString("game_type");
        isFromSDK = getArguments().getBoolean("isFromSDK", false);
        SDKPackageName = getArguments().getString("SDKPackageName");
        // color_list becomes a fixed-size list; getRandomColor indexes into it by tag position.
        colorList = Arrays.asList(getResources().getStringArray(R.array.color_list));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // absInitViews sets the action bar title before the remaining views are looked up.
        absInitViews();


        // Looked up before the init methods because the app bar offset listener added in
        // initGameIconInfo enables and disables it.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        //头部title
        initActionTitleView();
        //游戏背景、图标信息
        initGameIconInfo();
        //viewPager滑动
        initViewpagerTab();
        //写评论
        initWriteCommentView();
        //游戏回收
        initGameRecycleView();
        //游戏活动
        initGameActivityView();
        //初始化游戏详情
        initGameInfoDes();
        //游戏服务器
        initGameServerView();
        //游戏礼包
        initGameGiftView();
        //游戏评论
        initGameNewCommentView();
        //猜你喜欢
        initYouLikeView();
        //游戏功略
        initGameStrategyView();
        //下载
        initGameDownloadView();
        //游戏问答
        initGameQuestionAndAnswer();

        // The subclass hook runs after all shared sections exist, so it can use any view looked up
        // above.
        initOtherView();
        //注册观察者
        UserManager.getInstance().addObserver(this);
        // Registration happens before initData, so a notification that arrives while the first
        // requests are running still reaches update; onDestroy removes all three registrations.
        DownloadObservable.getInstance().addObserver(this);
        GameMenuManager.getInstance().addObserver(this);
        //获取数据
        initData(true);

        // colorPrimary and four holo colors cycle in the pull-to-refresh spinner; the offset call
        // moves the spinner's start to -20 px and its end to 100 px.
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setProgressViewOffset(true, -20, 100);

        // A pull re-runs initData with the loading indicator; the spinner is stopped in the
        // onAfter callbacks of the game-info, comment and trade requests when their page counter
        // is 1.
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshGameData);

        // Runs last so the AppConfig flags can hide views that the init methods above set up, in
        // particular the gift section found by initGameGiftView.
        setHideInfo();
    }

    /**
     * Target of the swipe-to-refresh listener.
     */
    final void refreshGameData() {
        initData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the three process-wide observables from calling update on a
        // destroyed fragment.
        UserManager.getInstance().deleteObserver(this);
        DownloadObservable.getInstance().deleteObserver(this);
        GameMenuManager.getInstance().deleteObserver(this);
        // getDownloadUrl dereferences gameInfoBean, so the listener cleanup only runs once a game
        // info has arrived.
        if (gameInfoBean != null && downloadManager != null) {
            DownloadInfo downloadInfo = downloadManager.getDownloadInfo(getDownloadUrl());
            // The listener is only cleared when it is still this fragment's own, so a listener
            // installed by another screen on the same download is left in place.
            if (downloadInfo != null && downloadInfo.getListener() == downloadListener) {
                downloadInfo.setListener(null);
            }
        }
    }

    /**
     * Download state can change while the fragment is in the background, so the button is
     * re-synced on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        setGameDownloadStatus();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Same re-sync when the fragment becomes visible again after being hidden behind another
        // fragment.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setGameDownloadStatus();
        }
    }

    /**
     * Receives notifications from UserManager, DownloadObservable and GameMenuManager without
     * checking which one sent them, so the argument alone decides the action.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            // An Integer 1, the value fileDownload passes to DownloadObservable when it adds a
            // task, shows the download-manager tip; 2 hides it.
            if (arg instanceof Integer) {
                int status = (int) arg;
                if (status == 1) {
                    if (mViewDownloadTip != null) {
                        mViewDownloadTip.setVisibility(View.VISIBLE);
                    }
                } else if (status == 2) {
                    if (mViewDownloadTip != null) {
                        mViewDownloadTip.setVisibility(View.GONE);
                    }
                }
            }
        }
        // A null argument or a UserInfoBean reloads the page without the loading indicator and
        // re-syncs the download button, so the favorite flag and the logged-in download state
        // follow the current user.
        if (arg == null || arg instanceof UserInfoBean) {
            initData(false);
            setGameDownloadStatus();
        }

        // The integer 0x1111 re-applies the AppConfig visibility flags; this check is independent
        // of the 1 and 2 cases above.
        if (arg instanceof Integer && (int) arg == 0x1111) {
            setHideInfo();
        }
    }

    //获取数据
    private void initData(boolean isShowLoading) {
        // The game info request goes first; the page counters are reset to 1 before each list
        // request so both lists replace their content instead of appending, and a list that was
        // marked finished with -1 can load again.
        getGameInfo(isShowLoading);
        page = 1;
        getCommentLis();
        transactionPage = 1;
        getTradeGoodList();
    }

    /**
     * The download and share controls are only ever hidden here, while the gift section is set to
     * GONE or VISIBLE from the current flag.
     */
    protected void setHideInfo() {
        FrameLayout fl_download_outside = (FrameLayout) findViewById(R.id.fl_download_outside);
        if (AppConfig.isDownloadHidden() && fl_download_outside != null) {
            fl_download_outside.setVisibility(View.GONE);
        }
        FrameLayout fl_top_download = (FrameLayout) findViewById(R.id.fl_top_download);
        if (AppConfig.isDownloadHidden() && fl_top_download != null) {
            fl_top_download.setVisibility(View.GONE);
        }
        ImageView iv_share = (ImageView) findViewById(R.id.iv_share);
        // The share icon is hidden when invites are disabled or when sharing is limited to the
        // share dialog.
        if ((AppConfig.isInviteDisabled() || AppConfig.isShareDialogOnly()) && iv_share != null) {
            iv_share.setVisibility(View.GONE);
        }

        if (mLlNewGameDetailGift != null) {
            // setGameCards only fills the gift list while this section is VISIBLE, so hiding it
            // also keeps gift data out of the adapter.
            mLlNewGameDetailGift.setVisibility(AppConfig.isGiftHidden() ? View.GONE : View.VISIBLE);
        }
    }

    protected abstract View getViewWelfare();

    protected abstract void initOtherView();

    /**
     * Public hook called first in bindView; the default leaves the title empty because the game
     * name is only known after getGameInfo.
     */
    public void absInitViews() {
        //actionbar title 设置
        initActionBackBarAndTitle("");
    }

    /**
     * The tips overlay stays visible until the user taps it once; the dismissal is stored under
     * GameDetail_Write_Comment_Tips in the BTGame_GeneralSettings store so it stays hidden on
     * later visits.
     */
    private void initWriteCommentView() {
        mFlWriteCommentTips = (FrameLayout) findViewById(R.id.fl_write_comment_tips);
        mIvWriteComment = (ImageView) findViewById(R.id.iv_write_comment);

        if (mFlWriteCommentTips != null) {
            SettingsStore settingsStore = new SettingsStore(_mActivity, "BTGame_GeneralSettings");
            // Defaults to false, so a fresh install shows the tip.
            boolean isShow = settingsStore.getBoolean("GameDetail_Write_Comment_Tips", false);
            mFlWriteCommentTips.setVisibility(isShow ? View.GONE : View.VISIBLE);
            mFlWriteCommentTips.setOnClickListener(v -> onWriteCommentTipsClicked(settingsStore, v));
        }

        if (mIvWriteComment != null) {
            mIvWriteComment.setOnClickListener(AbstractGameDetailFragment::onWriteCommentIconClicked);
        }
    }

    /**
     * Persists the dismissal before hiding the overlay, so the next bindView reads true and keeps
     * it hidden.
     */
    final void onWriteCommentTipsClicked(SettingsStore settingsStore, View v) {
        settingsStore.putBoolean("GameDetail_Write_Comment_Tips", true);
        mFlWriteCommentTips.setVisibility(View.GONE);
    }

    static void onWriteCommentIconClicked(View v) {
    }

    /**
     * Tip marker on the download-manager icon, toggled by update when an Integer 1 or 2 arrives.
     */
    private View mViewDownloadTip;

    //头部actionbar
    protected void initActionTitleView() {
        // The share and download-manager icons found here are recolored by setExpandedTitleView,
        // which initGameIconInfo calls, so this method must run first.
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mFlTopDownload = (FrameLayout) findViewById(R.id.fl_top_download);
        mIvDownloadManager = (ImageView) findViewById(R.id.iv_download_manager);
        mViewDownloadTip = findViewById(R.id.view_download_tip);
        if (mIvShare != null) {
            mIvShare.setOnClickListener(this::onShareClicked);
        }

        if (mIvDownloadManager != null) {
            mIvDownloadManager.setOnClickListener(this::onDownloadManagerClicked);
        }
    }

    /**
     * With the share-dialog-only flag the dialog opens without a login check; otherwise the invite
     * screen opens only after checkLogin succeeds.
     */
    final void onShareClicked(View v) {
        if (AppConfig.isShareDialogOnly()) {
            justShowShareDialog();
        } else if (checkLogin()) {
            start(new InviteFriendsFragment());
        }
    }

    /**
     * Opens the download manager only for a logged-in user.
     */
    final void onDownloadManagerClicked(View v) {
        if (checkLogin()) {
            start(new DownloadManagerFragment());
        }
    }

    //游戏背景、图标信息
    protected void initGameIconInfo() {
        // Looks up the header views and wires the app bar so that scrolling fades the title bar
        // from transparent to white and swaps the icon set at the two ends of the range.
        mIcActionbarBack = (ImageView) findViewById(R.id.ic_actionbar_back);
        mGameIconIV = (ImageView) findViewById(R.id.gameIconIV);
        mTvGameName = (TextView) findViewById(R.id.tv_game_name);
        mTvGameDiscount = (TextView) findViewById(R.id.tv_game_discount);
        mFlDiscount = (FrameLayout) findViewById(R.id.fl_discount);

        mViewMidLine = findViewById(R.id.view_mid_line);
        mTvGameSize = (TextView) findViewById(R.id.tv_game_size);
        mTvGameIntro = (TextView) findViewById(R.id.tv_game_intro);

        mFlCloudLayout = (FrameLayout) findViewById(R.id.fl_cloud_layout);

        mTagCloudLayout = (TagCloudLayout) findViewById(R.id.tag_cloud_layout);

        mFlexboxLayout = (FlexboxLayout) findViewById(R.id.flexbox_layout);

        mIvGameBg = (ImageView) findViewById(R.id.iv_game_bg);

        mLlGameType = (LinearLayout) findViewById(R.id.ll_game_type);

        mLlGameTitle = (LinearLayout) findViewById(R.id.ll_game_title);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        mCollapsing = (CollapsingToolbarLayout) findViewById(R.id.collapsing);

        mLlLayoutGameDiscount = (LinearLayout) findViewById(R.id.ll_layout_game_discount);
        mLlLayoutGameRecycleDiscount = (LinearLayout) findViewById(R.id.ll_layout_game_recycle_discount);
        mTvGameRecycleDiscount = (TextView) findViewById(R.id.tv_game_recycle_discount);

        // One listener handles both the continuous offset (title bar alpha and swipe-refresh
        // enablement) and the discrete expanded, collapsed and idle states.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is allowed only when the app bar is fully expanded (offset 0);
                // any upward scroll disables it so the refresh gesture does not compete with the
                // collapsing header.
                if (verticalOffset >= 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
                float totalScrollRange = appBarLayout.getTotalScrollRange();
                // verticalOffset runs from 0 down to minus the total scroll range; for a range of
                // 300 and an offset of -150, 150 / 300 × 255 = 127.5, which rounds to 128. At
                // offset 0 with a range of 0 the division gives NaN, which Math.round turns into
                // 0.
                int alpha = Math.round((Math.abs(verticalOffset) / totalScrollRange) * 255);
                // 128 becomes "80"; a value below 16 such as 3 gives a single digit and is padded
                // to "03" so the alpha part always has two digits.
                String alphaHex = Integer.toHexString(alpha).toUpperCase();
                if (alphaHex.length() == 1) {
                    alphaHex = "0" + alphaHex;
                }
                // The final string is the alpha followed by white, e.g. "#80FFFFFF" for 128, which
                // Color.parseColor reads as half-transparent white.
                alphaHex = "#" + alphaHex + "FFFFFF";
                mLlGameTitle.setBackgroundColor(Color.parseColor(alphaHex));
                // The superclass call lets AppBarOffsetListener work out the state changes that
                // arrive in onStateChanged.
                super.onOffsetChanged(appBarLayout, verticalOffset);
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                switch (state) {
                    case EXPANDED:
                        //展开状态
                        setExpandedTitleView();
                        break;
                    case COLLAPSED:
                        //折叠状态
                        setCollapsedTitleView();
                        break;
                    // While the header is between its two ends no title is shown; the game name
                    // only appears once fully collapsed.
                    case IDLE:
                        // 中间状态
                        setTitle("");
                        break;
                }
            }
        });
        // Applies the expanded look once at start-up, since the listener only reports a state when
        // the offset changes.
        setExpandedTitleView();
    }

    /**
     * Expanded header: transparent bar with white icons drawn over the blurred game background.
     */
    private void setExpandedTitleView() {
        mLlGameTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.transparent));
        mIcActionbarBack.setImageResource(R.mipmap.ic_actionbar_back);
        mIvShare.setImageResource(R.mipmap.ic_new_game_detail_share_white);
        mIvDownloadManager.setImageResource(R.mipmap.ic_new_game_detail_download_white);
        setStatusBar(0xCCCCCC);
    }

    /**
     * Collapsed header: white bar with dark icons, and the game name as title once the game info
     * has arrived.
     */
    private void setCollapsedTitleView() {
        mLlGameTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.white));
        mIcActionbarBack.setImageResource(R.mipmap.ic_actionbar_back_black);
        mIvShare.setImageResource(R.mipmap.ic_new_game_detail_share);
        mIvDownloadManager.setImageResource(R.mipmap.ic_new_game_detail_download);
        setStatusBar(0xFFCCCCCC);
        if (gameInfoBean != null) {
            setTitle(gameInfoBean.getGamename());
        }
    }

    /**
     * The recycle entry sits inside the welfare page; its button gets a 16 dp rounded pale
     * background with a 1 dp primary-colored border built in code.
     */
    private void initGameRecycleView() {
        if (viewWelfare == null) {
            return;
        }
        mFlNewGameDetailRecycle = (FrameLayout) viewWelfare.findViewById(R.id.fl_new_game_detail_recycle);
        mTvGameRecycle = (TextView) viewWelfare.findViewById(R.id.tv_game_recycle);

        if (mFlNewGameDetailRecycle != null && mTvGameRecycle != null) {
            GradientDrawable drawable = new GradientDrawable();
            // density is a base-class field; 16 × density converts 16 dp to pixels, e.g. 32 px at
            // density 2.
            drawable.setCornerRadius(16 * density);
            drawable.setColor(Color.parseColor("#FFF4E9"));
            drawable.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
            mTvGameRecycle.setBackground(drawable);
            mTvGameRecycle.setOnClickListener(this::onRecycleClicked);
        }
    }

    /**
     * Opens the account-recycle screen with the name and recycle discount of the current game
     * info; taps before the info loads are ignored.
     */
    final void onRecycleClicked(View v) {
        if (gameInfoBean != null) {
            start(RecycleAccountFragment.newInstance(gameid, gameInfoBean.getGamename(), gameInfoBean.getRecycle_discount()));
        }
    }

    //问答
    private void initGameQuestionAndAnswer() {
        // Sets default prompt texts here; setGameIconInfo replaces them with counts once the game
        // info arrives.
        mTvUserCountPlayedGame = (TextView) findViewById(R.id.tv_user_count_played_game);
        mTvQuestionCountSolved = (TextView) findViewById(R.id.tv_question_count_solved);
        mTvAskQuestions = (TextView) findViewById(R.id.tv_ask_questions);

        // The two text views are used without their own null check, so the layout must contain
        // them whenever tv_ask_questions exists.
        if (mTvAskQuestions != null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(16 * density);
            drawable.setColor(Color.parseColor("#FF6C6C"));
            mTvAskQuestions.setBackground(drawable);

            mTvUserCountPlayedGame.setText("游戏好不好玩，问问大家吧！");
            mTvQuestionCountSolved.setText("游戏好不好玩？怎么玩？赶紧请教大神吧！");

            // The fragment's own onClick handles the ask-questions tap by opening the
            // question-and-answer screen.
            mTvAskQuestions.setOnClickListener(this);
        }
    }

    /**
     * Builds the three pager pages, links the tab headers and the pager to each other, selects the
     * welfare tab and prepares the comment and trade lists.
     */
    protected void initViewpagerTab() {
        mFlGameDetailTabWelfare = (FrameLayout) findViewById(R.id.fl_game_detail_tab_welfare);
        mTvNewGameTabWelfare = (TextView) findViewById(R.id.tv_new_game_tab_welfare);
        mLineNewGameTabWelfare = findViewById(R.id.line_new_game_tab_welfare);

        mFlGameDetailTabComment = (RelativeLayout) findViewById(R.id.fl_game_detail_tab_comment);
        mTvNewGameTabComment = (TextView) findViewById(R.id.tv_new_game_tab_comment);
        mLineNewGameTabComment = findViewById(R.id.line_new_game_tab_comment);
        mTvTabCommentCount = (TextView) findViewById(R.id.tv_tab_comment_count);


        mFlGameDetailTabTransaction = (RelativeLayout) findViewById(R.id.fl_game_detail_tab_transaction);
        mTvNewGameTabTransaction = (TextView) findViewById(R.id.tv_new_game_tab_transaction);
        mLineNewGameTabTransaction = findViewById(R.id.line_new_game_tab_transaction);
        mTvTabTransactionCount = (TextView) findViewById(R.id.tv_tab_transaction_count);


        mViewpager = (ViewPager) findViewById(R.id.viewpager);

        // Tab clicks are wired only when all three headers exist, and go through onClick to the
        // Tab*Click methods.
        if (mFlGameDetailTabWelfare != null && mFlGameDetailTabComment != null && mFlGameDetailTabTransaction != null) {
            mFlGameDetailTabWelfare.setOnClickListener(this);
            mFlGameDetailTabComment.setOnClickListener(this);
            mFlGameDetailTabTransaction.setOnClickListener(this);
        }

        viewWelfare = getViewWelfare();
        // The comment and trade pages inflate the same layout; each is a separate view tree, so
        // looking up the same ids in each yields different widgets.
        viewComment = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_new_game_detail_tab_comment, null);

        viewTransaction = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_new_game_detail_tab_comment, null);

        viewPagers = new View[]{viewWelfare, viewComment, viewTransaction};

        // A null viewWelfare is still passed in as a page entry, so the list always has three
        // entries.
        pagerAdapter = new TabPagerAdapter(Arrays.asList(viewPagers));

        if (mViewpager != null) {
            mViewpager.setAdapter(pagerAdapter);
            // A limit equal to the page count keeps all three pages alive, so switching tabs never
            // rebuilds a list.
            mViewpager.setOffscreenPageLimit(viewPagers.length);
            mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The position is stored before Tab*Click runs, so its check sees no change
                    // and does not call setCurrentItem again from inside the page-change callback.
                    viewPagerPosition = position;
                    if (position == 0) {
                        TabWelfareClick();
                    } else if (position == 1) {
                        TabCommentClick();
                    } else if (position == 2) {
                        TabTransactionClick();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // Highlights the welfare tab at start; viewPagerPosition is still 0, so the pager is not
        // moved.
        TabWelfareClick();

        if (viewWelfare != null) {
            mNestScrollView = (NestedScrollView) viewWelfare.findViewById(R.id.nestScrollView);
            // With fill-viewport off the welfare scroll content keeps its natural height instead
            // of being stretched to the pager height.
            mNestScrollView.setFillViewport(false);
        }

        initCommentList();

        initTransactionList();
    }

    /**
     * Sets up the comment page list with pull-to-refresh off and load-more on; each load-more
     * fetches the next page until getCommentLis sets page to -1.
     */
    private void initCommentList() {
        if (viewComment != null) {
            mXrecyclerViewComment = (XRecyclerView) viewComment.findViewById(R.id.xrecyclerView_comment);
            mIvNoDataComment = (ImageView) viewComment.findViewById(R.id.iv_no_data_comment);
        }
        if (mIvNoDataComment != null) {
            mIvNoDataComment.setImageResource(R.mipmap.ic_no_comment);
        }
        if (mXrecyclerViewComment != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            mXrecyclerViewComment.setLayoutManager(layoutManager);
            List<GameInfoBean.CommentListBean> objectList = new ArrayList<>();
            for (int i = 0; i < 20; i++) {
            }
            // The tag listener on tag_second routes clicks inside comment rows back to this
            // fragment's onClick.
            mAllCommentAdapter = new HolderAdapter<>(objectList, R.layout.item_comments, CommentHolder.class)
                    .setTagListener(R.id.tag_second, this);
            mXrecyclerViewComment.setAdapter(mAllCommentAdapter);

            mXrecyclerViewComment.setRefreshProgressStyle(3);
            mXrecyclerViewComment.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);

            // Only load-more is used here; the page as a whole is refreshed through the outer
            // SwipeRefreshLayout and initData.
            mXrecyclerViewComment.setPullRefreshEnabled(false);
            mXrecyclerViewComment.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    page = 1;
                }

                @Override
                public void onLoadMore() {
                    // A page of -1 marks the end of the list, so load-more stops asking the
                    // server; otherwise pages 2, 3 and so on are requested in turn.
                    if (page >= 0) {
                        page ++;
                        getCommentLis();
                    }

                }
            });
        }
    }

    /**
     * Same structure as the comment page, but backed by TradeGoodAdapter and the transactionPage
     * counter.
     */
    private void initTransactionList() {
        if (viewTransaction != null) {
            mXrecyclerViewTransaction = (XRecyclerView) viewTransaction.findViewById(R.id.xrecyclerView_comment);
            mIvNoDataTransaction = (ImageView) viewTransaction.findViewById(R.id.iv_no_data_comment);
        }
        if (mIvNoDataTransaction != null) {
            mIvNoDataTransaction.setImageResource(R.mipmap.ic_no_comment);
        }
        if (mXrecyclerViewTransaction != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            mXrecyclerViewTransaction.setLayoutManager(layoutManager);
            ArrayList<ItemListBean> objectList = new ArrayList<>();
            mAllTransactionAdapter = new TradeGoodAdapter(_mActivity, objectList);
            mXrecyclerViewTransaction.setAdapter(mAllTransactionAdapter);

            mXrecyclerViewTransaction.setRefreshProgressStyle(3);
            mXrecyclerViewTransaction.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);

            mXrecyclerViewTransaction.setPullRefreshEnabled(false);
            mXrecyclerViewTransaction.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    // transactionPage is -1 after an empty later page, which stops further
                    // requests.
                    if (transactionPage >= 0) {
                        transactionPage ++;
                        getTradeGoodList();
                    }

                }
            });
            // A tapped trade good opens its detail page for a result, so a RESULT_OK return
            // reloads the screen through onFragmentResult.
            mAllTransactionAdapter.setOnItemClickListener(new TradeGoodClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {
                    if (data != null && data instanceof TradeGoodInfoBean) {
                        TradeGoodInfoBean infoBean = (TradeGoodInfoBean) data;
                        startForResult(TransactionGoodDetailFragment.newInstance(
                                infoBean.getGid(),
                                infoBean.getGameid(),
                                infoBean.getGoods_pic()), action_transaction_good_detail);
                    }
                }
            });
        }
    }

    /**
     * Both request codes lead to initData(false): a posted comment or a returned trade detail
     * reloads game info, comments and trade goods without the loading indicator.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == CommentAction && resultCode == RESULT_OK) {
            initData(false);
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case action_transaction_good_detail:
                    initData(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts all three tab headers into their unselected colors, hides every underline and resets
     * both count badges; each Tab*Click calls this first so only one tab ends up highlighted.
     */
    private void restoreTabs() {
        if (mFlGameDetailTabWelfare != null
                && mFlGameDetailTabComment != null
                && mFlGameDetailTabTransaction != null) {
            mTvNewGameTabWelfare.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_333333));
            mLineNewGameTabWelfare.setVisibility(View.GONE);
            mTvNewGameTabComment.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_333333));
            mLineNewGameTabComment.setVisibility(View.GONE);
            mTvTabCommentCount.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_666666));
            mTvTabCommentCount.setBackgroundResource(R.drawable.shape_new_game_bg_comment_count);
            mTvNewGameTabTransaction.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_333333));
            mLineNewGameTabTransaction.setVisibility(View.GONE);
            mTvTabTransactionCount.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_666666));
            mTvTabTransactionCount.setBackgroundResource(R.drawable.shape_new_game_bg_comment_count);
        }
    }

    /**
     * Highlights the welfare tab and moves the pager to page 0 only if it is not already there;
     * reached from a tap, a pager swipe and bindView.
     */
    private void TabWelfareClick() {
        if (mFlGameDetailTabWelfare != null
                && mTvNewGameTabWelfare != null
                && mLineNewGameTabWelfare != null) {
            restoreTabs();
            mTvNewGameTabWelfare.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff5501));
            mLineNewGameTabWelfare.setVisibility(View.VISIBLE);

            if (viewPagerPosition != 0 && mViewpager != null) {
                mViewpager.setCurrentItem(0, true);
            }
        }
    }

    /**
     * Highlights the comment tab and its count badge; also reached from the more-comments row in
     * the welfare page.
     */
    private void TabCommentClick() {
        if (mFlGameDetailTabComment != null
                && mTvNewGameTabComment != null
                && mLineNewGameTabComment != null
                && mTvTabCommentCount != null
                && mFlGameDetailTabTransaction != null
                && mTvNewGameTabTransaction != null
                && mLineNewGameTabTransaction != null) {
            restoreTabs();
            mTvNewGameTabComment.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff5501));
            mLineNewGameTabComment.setVisibility(View.VISIBLE);
            mTvTabCommentCount.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff5400));
            mTvTabCommentCount.setBackgroundResource(R.drawable.shape_new_game_bg_comment_count_selected);
            if (viewPagerPosition != 1) {
                if (mViewpager != null) {
                    mViewpager.setCurrentItem(1, true);
                }
            }
        }
    }

    /**
     * Highlights the trade tab and its count badge, then moves to page 2 when needed.
     */
    private void TabTransactionClick() {
        if (mFlGameDetailTabTransaction != null && mTvNewGameTabTransaction != null && mLineNewGameTabTransaction != null) {
            restoreTabs();
            mTvNewGameTabTransaction.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff5501));
            mLineNewGameTabTransaction.setVisibility(View.VISIBLE);
            mTvTabTransactionCount.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff5400));
            mTvTabTransactionCount.setBackgroundResource(R.drawable.shape_new_game_bg_comment_count_selected);
            if (viewPagerPosition != 2) {
                if (mViewpager != null) {
                    mViewpager.setCurrentItem(2, true);
                }
            }
        }
    }

    /**
     * Builds the activity list inside the welfare page; tapping a row opens its URL in the in-app
     * browser.
     */
    protected void initGameActivityView() {
        if (viewWelfare == null) {
            return;
        }
        mLlNewGameDetailActivity =
                (LinearLayout) viewWelfare.findViewById(R.id.ll_new_game_detail_activity);
        mTvApplyReward = (TextView) viewWelfare.findViewById(R.id.tv_apply_reward);

        mRecyclerViewActivity = (RecyclerView) viewWelfare.findViewById(R.id.recyclerView_activity);
        mLlActivityMore = (LinearLayout) viewWelfare.findViewById(R.id.ll_activity_more);
        mTvActivityMoreTextAction = (TextView) viewWelfare.findViewById(R.id.tv_activity_more_text_action);
        mIvActivityMoreTextAction = (ImageView) viewWelfare.findViewById(R.id.iv_activity_more_text_action);

        if (mLlNewGameDetailActivity != null && mRecyclerViewActivity != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            layoutManager.setSmoothScrollbarEnabled(true);
            // Nested scrolling is turned off on this and the other welfare-page lists so they lay
            // out at full height inside the page's NestedScrollView instead of scrolling on their
            // own.
            mRecyclerViewActivity.setNestedScrollingEnabled(false);
            mRecyclerViewActivity.setLayoutManager(layoutManager);
            List<Object> objectList = new ArrayList<>();
            mActivityAdapter = new HolderAdapter<>(objectList, R.layout.item_game_news, NewsHolder.class);
            mRecyclerViewActivity.setAdapter(mActivityAdapter);

            // Item clicks arrive as view, position and data, and are filtered by data type in
            // onNewsItemClicked.
            mActivityAdapter.setOnItemClickListener(this::onNewsItemClicked);
        }

        if (mLlActivityMore != null) {
            mLlActivityMore.setOnClickListener(this::onActivityMoreClicked);
        }

        if (mTvApplyReward != null) {
            mTvApplyReward.setOnClickListener(this::onApplyRewardClicked);
        }
    }

    /**
     * Ignores any row whose data is not a NewslistBean.
     */
    final void onNewsItemClicked(View view, int position, Object data) {
        if (data != null && data instanceof GameInfoBean.NewslistBean) {
            GameInfoBean.NewslistBean newslistBean = (GameInfoBean.NewslistBean) data;
            BrowserActivity.launch(_mActivity, newslistBean.getUrl());
        }
    }

    /**
     * Toggles the activity list between its first three entries and all of them.
     */
    final void onActivityMoreClicked(View v) {
        isActivityExpand = !isActivityExpand;
        setNewsListExpand();
    }

    /**
     * Opens the reward application screen with the argument "3" after a successful login check.
     */
    final void onApplyRewardClicked(View v) {
        if (checkLogin()) {
            start(ApplyNewRewardFragment.newInstance("3"));
        }
    }

    /**
     * Wires the expandable description; the MoreTextView itself is disabled and its arrow hidden
     * so only the separate more row toggles it.
     */
    protected void initGameInfoDes() {
        if (viewWelfare == null) {
            return;
        }
        mLlNewGameDetailGameInfo =
                (LinearLayout) viewWelfare.findViewById(R.id.ll_new_game_detail_game_info);
        mLlGameInfoPic = (LinearLayout) viewWelfare.findViewById(R.id.ll_game_info_pic);
        mMtvGameInfo = (MoreTextView) viewWelfare.findViewById(R.id.mtv_game_info);
        mLlGameInfoMore = (LinearLayout) viewWelfare.findViewById(R.id.ll_game_info_more);
        mTvGameInfoMoreTextAction = (TextView) viewWelfare.findViewById(R.id.tv_game_info_more_text_action);
        mIvGameInfoMoreTextAction = (ImageView) viewWelfare.findViewById(R.id.iv_game_info_more_text_action);

        if (mLlGameInfoMore != null && mMtvGameInfo != null) {
            mLlGameInfoMore.setOnClickListener(this::onGameInfoMoreClicked);

            mMtvGameInfo.setEnabled(false);
            mMtvGameInfo.setArrowVisible(false);
            // The text view reports its own expand state back, which keeps the more row's label in
            // step with it.
            mMtvGameInfo.setOnExpandListener(this::onGameInfoExpandChanged);
        }
    }

    /**
     * The toggle is delegated to MoreTextView; the label update follows through
     * onGameInfoExpandChanged.
     */
    final void onGameInfoMoreClicked(View v) {
        mMtvGameInfo.toggle();
    }

    final void onGameInfoExpandChanged(boolean isExpand) {
        expandLlGameInfoMore(isExpand);
    }

    /**
     * Builds the server list inside the welfare page; its more row starts GONE.
     */
    protected void initGameServerView() {
        if (viewWelfare == null) {
            return;
        }
        mLlNewGameDetailServer =
                (LinearLayout) viewWelfare.findViewById(R.id.ll_new_game_detail_server);
        mRecyclerViewServer = (RecyclerView) viewWelfare.findViewById(R.id.recyclerView_server);
        mIvNoDataServer = (ImageView) viewWelfare.findViewById(R.id.iv_no_data_server);
        mLlServerMore = (LinearLayout) viewWelfare.findViewById(R.id.ll_server_more);
        mTvServerMoreTextAction = (TextView) viewWelfare.findViewById(R.id.tv_server_more_text_action);
        mIvServerMoreTextAction = (ImageView) viewWelfare.findViewById(R.id.iv_server_more_text_action);
        mLlListServer = (LinearLayout) viewWelfare.findViewById(R.id.ll_list_server);

        if (mIvNoDataServer != null) {
            mIvNoDataServer.setImageResource(R.mipmap.ic_no_server);
        }

        if (mLlNewGameDetailServer != null && mRecyclerViewServer != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            layoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerViewServer.setNestedScrollingEnabled(false);
            mRecyclerViewServer.setLayoutManager(layoutManager);
            List<Object> objectList = new ArrayList<>();
            // Rows are rendered by ServerHolder2 from item_h5_server.
            mServerAdapter = new HolderAdapter<>(objectList, R.layout.item_h5_server, ServerHolder2.class);
            mRecyclerViewServer.setAdapter(mServerAdapter);
        }

        if (mLlServerMore != null) {
            mLlServerMore.setOnClickListener(this::onServerMoreClicked);
            mLlServerMore.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the expand flag and rebuilds the server list, which also re-sorts serverlistBeanList.
     */
    final void onServerMoreClicked(View v) {
        isServerExpand = !isServerExpand;
        setServerListExpand();
    }

    /**
     * Builds the gift list inside the welfare page; clicks inside gift rows come back to this
     * fragment through the tag_first listener, and tv_user_gift opens the user's own gift list.
     */
    protected void initGameGiftView() {
        if (viewWelfare == null) {
            return;
        }
        mLlNewGameDetailGift =
                (LinearLayout) viewWelfare.findViewById(R.id.ll_new_game_detail_gift);
        mRecyclerViewGift = (RecyclerView) viewWelfare.findViewById(R.id.recyclerView_gift);
        mIvNoDataGift = (ImageView) viewWelfare.findViewById(R.id.iv_no_data_gift);
        mLlGiftMore = (LinearLayout) viewWelfare.findViewById(R.id.ll_gift_more);
        mTvGiftMoreTextAction = (TextView) viewWelfare.findViewById(R.id.tv_gift_more_text_action);
        mIvGiftMoreTextAction = (ImageView) viewWelfare.findViewById(R.id.iv_gift_more_text_action);
        mTvUserGift = (TextView) viewWelfare.findViewById(R.id.tv_user_gift);

        if (mIvNoDataGift != null) {
            mIvNoDataGift.setImageResource(R.mipmap.ic_no_gift);
        }

        if (mLlNewGameDetailGift != null && mRecyclerViewGift != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            layoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerViewGift.setNestedScrollingEnabled(false);
            mRecyclerViewGift.setLayoutManager(layoutManager);
            List<Object> objectList = new ArrayList<>();
            mGiftAdapter = new HolderAdapter<>(objectList, R.layout.item_gift, GiftHolder.class)
                    .setTagListener(R.id.tag_first, this);
            mRecyclerViewGift.setAdapter(mGiftAdapter);
        }

        if (mLlGiftMore != null) {
            mLlGiftMore.setOnClickListener(this::onGiftMoreClicked);
        }

        if (mTvUserGift != null) {
            mTvUserGift.setOnClickListener(this::onUserGiftClicked);
        }

    }

    final void onGiftMoreClicked(View v) {
        isCardExpand = !isCardExpand;
        setCardListExpand();
    }

    /**
     * Opens UserManagementFragment with index 2 after a login check; the gift link in the
     * gift-code dialog opens the same screen.
     */
    final void onUserGiftClicked(View v) {
        if (checkLogin()) {
            start(UserManagementFragment.newInstance(2));
        }
    }

    /**
     * Prepares the welfare-page comment preview list; the section itself starts hidden.
     */
    protected void initGameNewCommentView() {
        if (viewWelfare == null) {
            return;
        }
        mLlNewGameDetailComment =
                (LinearLayout) viewWelfare.findViewById(R.id.ll_new_game_detail_comment);
        mRecyclerViewComment = (RecyclerView) viewWelfare.findViewById(R.id.recyclerView_comment);
        mLlCommentMore = (LinearLayout) viewWelfare.findViewById(R.id.ll_comment_more);
        mTvCommentMoreTextAction = (TextView) viewWelfare.findViewById(R.id.tv_comment_more_text_action);
        mIvCommentMoreTextAction = (ImageView) viewWelfare.findViewById(R.id.iv_comment_more_text_action);

        if (mLlNewGameDetailComment != null && mRecyclerViewComment != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            layoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerViewComment.setNestedScrollingEnabled(false);
            mRecyclerViewComment.setLayoutManager(layoutManager);
            List<Object> objectList = new ArrayList<>();
            mCommentAdapter = new HolderAdapter<>(objectList, R.layout.item_comments, CommentHolder.class)
                    .setTagListener(R.id.tag_first, this);
            mRecyclerViewComment.setAdapter(mCommentAdapter);
        }

        if (mLlCommentMore != null) {
            mLlCommentMore.setOnClickListener(this::onCommentMoreClicked);
        }
        if (mLlNewGameDetailComment != null) {
            mLlNewGameDetailComment.setVisibility(View.GONE);
        }
    }

    /**
     * The more-comments row switches to the comment page instead of expanding anything in place.
     */
    final void onCommentMoreClicked(View v) {
        TabCommentClick();
    }

    //评论详情
    public void commentToDetail(String cid) {
        // The public entry points below are called from the list holders, which reach this
        // fragment through the tag listeners set on the adapters.
        start(CommentDetailFragment.newInstance(cid));
    }

    //评论详情
    public void commentToDetail(String cid, int reply_count) {
        start(CommentDetailFragment.newInstance(cid, reply_count));
    }

    //评论回复
    public void commentReply(String cid) {
        // A reply needs a logged-in user; the dialog remembers cid as the reply target.
        if (checkLogin()) {
            showEditDialog(cid);
        }
    }

    //头像点击事件
    public void commentShowPortrait(String portraitUrl) {
        // An empty URL is ignored; otherwise the portrait opens as a one-image preview starting at
        // index 0.
        if (!TextUtils.isEmpty(portraitUrl)) {
            ArrayList<Image> list = new ArrayList<>();
            Image image = new Image();
            image.setType(Image.TYPE_URL);
            image.setPath(portraitUrl);
            list.add(image);
            PreviewActivity.openActivity(_mActivity, list, true, 0, true);
        }
    }

    //评论点赞
    public void commentLikeOrNot(String commentId) {
        // Like requests need a logged-in user; the list changes only in refreshCommentList once
        // the server answers.
        if (checkLogin()) {
            setCommentLike(commentId);
        }
    }

    //评论图片
    public void ShowCommentPics(List<GameInfoBean.PicBean> picBeanList, int position) {
        // Turns each picture into a preview Image with both normal and high-resolution paths and
        // opens the preview at the tapped position; a null list is ignored.
        if (picBeanList != null) {
            ArrayList<Image> list = new ArrayList<>();
            for (GameInfoBean.PicBean picBean : picBeanList) {
                Image image = new Image();
                image.setType(Image.TYPE_URL);
                image.setPath(picBean.getPic_path());
                image.setHighPath(picBean.getHigh_pic_path());
                list.add(image);
            }
            PreviewActivity.openActivity(_mActivity, list, true, position, true);
        }
    }

    //显示评论规则
    public void showCommentPrize() {
        showCommentRuleDialog();
    }

    //进入用户个人页
    public void goUserCommentList(String uid) {
        start(NewMineFragment.newInstance(uid));
    }

    //提交评论回复
    private void setCommentReply(String comment, String cid, String target_cid) {
        // No request is sent while no user info is stored.
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            // The release button stays disabled until onAfter, so a second tap cannot post the
            // same reply again while the first is pending.
            mTvCommentRelease.setEnabled(false);
            ApiClient.getInstance().postCommentReply(
                    this, target_cid, userInfoBean.getUsername(), userInfoBean.getToken(), comment, cid, new DataCallback() {
                        @Override
                        public void onData(String data) {
                            Type type = new TypeToken<BaseBean>() {
                            }.getType();
                            BaseBean baseBean = new Gson().fromJson(data, type);
                            // On success the dialog is dismissed and a toast shown, without
                            // reloading the comment lists; on failure the server message is shown
                            // and the dialog stays open.
                            if (baseBean.isStateOK()) {
                                if (mEditDialog != null && mEditDialog.isShowing()) {
                                    mEditDialog.dismiss();
                                }
                                ToastUtil.show("回复成功");
                            } else {
                                ToastUtil.show(baseBean.getMsg());
                            }
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // onAfter runs after success and failure alike, so the button is
                            // re-enabled in both cases.
                            mTvCommentRelease.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Guess-you-like games are shown as a four-column grid; tapping one opens its own detail page
     * through goGameDetail.
     */
    protected void initYouLikeView() {
        if (viewWelfare == null) {
            return;
        }
        mLlNewGameDetailYoulike =
                (LinearLayout) viewWelfare.findViewById(R.id.ll_new_game_detail_youlike);
        mRecyclerViewYoulike = (RecyclerView) viewWelfare.findViewById(R.id.recyclerView_youlike);
        if (mLlNewGameDetailYoulike != null && mRecyclerViewYoulike != null) {
            GridLayoutManager layoutManager = new GridLayoutManager(_mActivity, 4);
            layoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerViewYoulike.setNestedScrollingEnabled(false);
            mRecyclerViewYoulike.setLayoutManager(layoutManager);
            List<Object> objectList = new ArrayList<>();
            youLikeAdapter = new HolderAdapter<>(objectList, R.layout.item_more_game, MoreGameHolder.class);
            mRecyclerViewYoulike.setAdapter(youLikeAdapter);

            youLikeAdapter.setOnItemClickListener(this::onYouLikeItemClicked);
        }
    }

    final void onYouLikeItemClicked(View view, int position, Object data) {
        if (data != null && data instanceof GameInfoBean.LikeGameInfoBean) {
            GameInfoBean.LikeGameInfoBean likeGameInfoBean = (GameInfoBean.LikeGameInfoBean) data;
            goGameDetail(likeGameInfoBean.getGameid(), likeGameInfoBean.getGame_type());
        }
    }

    /**
     * Unlike the other welfare-page init methods, this one uses mRecyclerViewStrategy without a
     * null check, so the welfare layout must contain recyclerView_strategy.
     */
    protected void initGameStrategyView() {
        if (viewWelfare == null) {
            return;
        }
        mLlNewGameDetailStrategy =
                (LinearLayout) viewWelfare.findViewById(R.id.ll_new_game_detail_strategy);
        mRecyclerViewStrategy = (RecyclerView) viewWelfare.findViewById(R.id.recyclerView_strategy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerViewStrategy.setNestedScrollingEnabled(false);
        mRecyclerViewStrategy.setLayoutManager(layoutManager);
        List<Object> objectList = new ArrayList<>();
        mStrategyAdapter = new HolderAdapter<>(objectList, R.layout.item_game_news, StrategyHolder.class);
        mRecyclerViewStrategy.setAdapter(mStrategyAdapter);

        mStrategyAdapter.setOnItemClickListener(this::onStrategyItemClicked);
    }

    /**
     * Only GongLvInfoBean rows react; they open ActivityInfoFragment with the entry's id.
     */
    final void onStrategyItemClicked(View v, int position, Object data) {
        if (data != null && data instanceof GameInfoBean.GongLvInfoBean) {
            GameInfoBean.GongLvInfoBean gongLvInfoBean = (GameInfoBean.GongLvInfoBean) data;
            start(ActivityInfoFragment.newInstance(gongLvInfoBean.getId()));
        }
    }

    //初始化下载模块
    private void initGameDownloadView() {
        // Wires the bottom bar: the download button with its rounded orange background, the
        // favorite toggle and the write-comment button.
        mFlDownloadOutside = (FrameLayout) findViewById(R.id.fl_download_outside);
        mFlDownload = (FrameLayout) findViewById(R.id.fl_download);
        mDownloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        mTvDownload = (TextView) findViewById(R.id.tv_download);

        if (mFlDownload != null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(39 * density);
            drawable.setColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
            mFlDownload.setBackground(drawable);
        }

        // Both the frame and the progress bar on top of it forward taps to onClick, so a tap on
        // the bar during a download also reaches the download logic.
        if (mFlDownload != null && mDownloadProgress != null) {
            mFlDownload.setOnClickListener(this);
            mDownloadProgress.setOnClickListener(this);
        }
        if (mTvDownload != null) {
            // Game type "3" starts with a play label instead of a download label;
            // setGameDownloadStatus and refresh apply the same rule.
            if ("3".equals(game_type)) {
                mTvDownload.setText("开始玩");
            } else {
                mTvDownload.setText("立即下载");
            }
        }

        mTvGameDetailShare = (TextView) findViewById(R.id.tv_game_detail_share);
        mTvGameDetailWriteComment = (TextView) findViewById(R.id.tv_game_detail_write_comment);

        if (mTvGameDetailShare != null) {
            // The view named share is used as the favorite toggle.
            mTvGameDetailShare.setOnClickListener(this::onFavoriteClicked);
        }

        if (mTvGameDetailWriteComment != null) {
            mTvGameDetailWriteComment.setOnClickListener(this::onWriteCommentClicked);
        }
        // Draws the initial, not-yet-favorited state; setGameDetailViews later applies the
        // server's value.
        setGameViewFavorite(isGameFavorite);
    }

    /**
     * Chooses the request from the current flag; the flag only changes when the server confirms,
     * so a failed request leaves the button as it was.
     */
    final void onFavoriteClicked(View v) {
        if (gameInfoBean != null) {
            if (isGameFavorite) {
                setGameUnFavorite(gameInfoBean.getGameid());
            } else {
                setGameFavorite(true, gameInfoBean.getGameid());
            }
        }
    }

    /**
     * A comment can only be written once the game is online; online_time is in seconds and is
     * multiplied by 1000 to compare with currentTimeMillis.
     */
    final void onWriteCommentClicked(View v) {
        if (checkLogin() && gameInfoBean != null) {
            try {
                long onlineTime = Long.parseLong(gameInfoBean.getOnline_time()) * 1000;
                // A time equal to or before now counts as online and opens the write-comment
                // screen with CommentAction as the request code; a later time shows the formatted
                // start time in a toast instead.
                if (onlineTime <= System.currentTimeMillis()) {
                    startForResult(WriteCommentsFragment.newInstance(gameid, gameInfoBean.getGamename()), CommentAction);
                } else {
                    String simpleTime = DensityUtil.formatTime(onlineTime, "yyyy-MM-dd HH:mm");
                    StringBuilder builder = new StringBuilder();
                    builder.append("该游戏将于").append(simpleTime).append("首发开启，先体验游戏再来点评哦~");
                    ToastUtil.show(builder.toString());
                }
            } catch (Exception e) {
                // A missing or non-numeric online_time makes parseLong throw; the exception is
                // only logged and nothing opens.
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置游戏收藏 样式
     *
     * @param isGameFavorite
     */
    private void setGameViewFavorite(boolean isGameFavorite) {
        // The flag and the button change together; while the button is absent the flag keeps its
        // previous value.
        if (mTvGameDetailShare != null) {
            this.isGameFavorite = isGameFavorite;
            int favoriteIconRes = isGameFavorite ? R.mipmap.ic_new_game_favorite_2 : R.mipmap.ic_new_game_favorite_1;
            mTvGameDetailShare.setCompoundDrawablesWithIntrinsicBounds(null, _mActivity.getResources().getDrawable(favoriteIconRes), null, null);
            mTvGameDetailShare.setText(this.isGameFavorite ? "已收藏" : "收藏");
        }
    }

    /**
     * Sends favorite request type 2; isTip controls only the success toast, and the button
     * switches to favorited only when the response parses and reports success.
     */
    private void setGameFavorite(boolean isTip, String gameId) {
        ApiClient.getInstance().setGameFavorite(this, gameId, 2, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        //收藏成功
                        if (isTip) {
                            ToastUtil.show(R.string.string_game_favorite_success);
                        }
                        setGameViewFavorite(true);
                    }
                }
            }
        });
    }

    /**
     * Unfavorite shows a toast and switches the button back only on a successful response.
     */
    private void setGameUnFavorite(String gameId) {
        ApiClient.getInstance().cancelGameFavorite(this, gameId, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        //取消收藏成功
                        ToastUtil.show(R.string.string_game_cancel_favorite_success);
                        setGameViewFavorite(false);
                    }
                }
            }
        });
    }

    /**
     * Single entry point for new game info: stores it, updates game_type, then refreshes each
     * section in turn; the setters read the stored field, so the assignment must come first.
     */
    protected void setGameDetailViews(GameInfoBean gameInfoBean) {
        this.gameInfoBean = gameInfoBean;
        // An empty type from the server keeps the type taken from the arguments.
        if (!TextUtils.isEmpty(gameInfoBean.getGame_type())) {
            game_type = gameInfoBean.getGame_type();
        }

        setGameIconInfo();

        setGameActivities();

        setGameDes();

        setGameServer();

        setGameCards();

        setYouLikeGameList();

        setGameStrategy();

        setCommentCount();

        setGoodsCount();

        // Download state is re-synced after game_type may have changed, so the button label
        // matches the new type.
        setGameDownloadStatus();
        // Only an is_favorite of exactly 1 counts as favorited.
        setGameViewFavorite(gameInfoBean.getIs_favorite() == 1);
    }

    /**
     * A count of 0 hides the comment tab badge; any other count is shown as its decimal text.
     */
    private void setCommentCount() {
        if (gameInfoBean != null) {
            if (mTvTabCommentCount != null) {
                int comment_count = gameInfoBean.getComment_count();
                if (comment_count == 0) {
                    mTvTabCommentCount.setVisibility(View.GONE);
                } else {
                    mTvTabCommentCount.setText(String.valueOf(comment_count));
                    mTvTabCommentCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same rule for the trade tab badge using goods_count.
     */
    private void setGoodsCount() {
        if (gameInfoBean != null) {
            if (mTvTabTransactionCount != null) {
                int goods_count = gameInfoBean.getGoods_count();
                if (goods_count == 0) {
                    mTvTabTransactionCount.setVisibility(View.GONE);
                } else {
                    mTvTabTransactionCount.setText(String.valueOf(goods_count));
                    mTvTabTransactionCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Fills the header and the question-and-answer summary from the current game info.
     */
    private void setGameIconInfo() {
        if (gameInfoBean != null) {
            if (mViewMidLine != null) {
                mViewMidLine.setVisibility(View.VISIBLE);
            }
            if (mGameIconIV != null) {
                ImageLoader.getInstance().load(gameInfoBean.getGameicon(), mGameIconIV);
            }
            if (mIvGameBg != null) {
                // The icon is loaded a second time as a bitmap so it can be blurred into the
                // header background; a null bitmap leaves the background unchanged.
                Glide.with(this)
                        .load(gameInfoBean.getGameicon())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (resource != null) {
                                    setBlurImage(_mActivity, mIvGameBg, resource);
                                }
                            }
                        });
            }
            if (mTvGameName != null) {
                mTvGameName.setText(gameInfoBean.getGamename());
            }


            setGameTypes();

            if (mTvGameSize != null) {
                // The apk size gets an "M" suffix, e.g. "120" becomes "120M"; for type "3" or an
                // empty size the size and the divider before it are hidden.
                mTvGameSize.setText(gameInfoBean.getApksize() + "M");
                if ("3".equals(game_type) || TextUtils.isEmpty(gameInfoBean.getApksize())) {
                    if (mViewMidLine != null) {
                        mViewMidLine.setVisibility(View.GONE);
                    }
                    mTvGameSize.setVisibility(View.GONE);
                }
            }

            if (mTvGameIntro != null) {
                // The intro is wrapped in quotes; an empty intro still shows the two quotes and
                // hides the divider.
                mTvGameIntro.setText("\"" + gameInfoBean.getGame_intro() + "\"");
                if (TextUtils.isEmpty(gameInfoBean.getGame_intro())) {
                    mViewMidLine.setVisibility(View.GONE);
                }
            }

            if (mTvGameDiscount != null) {
                mTvGameDiscount.setText(gameInfoBean.getDiscount());
            }

            if (mTvGameRecycleDiscount != null) {
                // recycle_discount is shown as a percentage, e.g. 10 becomes "10%".
                mTvGameRecycleDiscount.setText(String.valueOf(gameInfoBean.getRecycle_discount()) + "%");
            }

            if (mFlDiscount != null) {
                // Type "1" never shows a discount badge; for other types a positive recycle
                // discount takes priority over the normal discount.
                if ("1".equals(game_type)) {
                    mFlDiscount.setVisibility(View.GONE);
                } else {
                    if (gameInfoBean.getRecycle_discount() > 0) {
                        mFlDiscount.setVisibility(View.VISIBLE);
                        mLlLayoutGameDiscount.setVisibility(View.GONE);
                        mLlLayoutGameRecycleDiscount.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            // The normal discount is shown only when it parses to a positive
                            // number and hide_discount_label is not 1, e.g. "5" shows the badge
                            // and "0" hides it.
                            float discount = Float.parseFloat(gameInfoBean.getDiscount());
                            if (discount > 0 && gameInfoBean.getHide_discount_label() != 1) {
                                mFlDiscount.setVisibility(View.VISIBLE);
                                mLlLayoutGameDiscount.setVisibility(View.VISIBLE);
                                mLlLayoutGameRecycleDiscount.setVisibility(View.GONE);
                            } else {
                                mFlDiscount.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unparsable discount hides the badge instead of aborting the whole
                            // update.
                            mFlDiscount.setVisibility(View.GONE);
                        }

                    }
                }
            }

            // The recycle entry is used without a null check here, so this setter needs a welfare
            // page that contains fl_new_game_detail_recycle.
            mFlNewGameDetailRecycle.setVisibility(View.GONE);

            if (mTagCloudLayout != null) {
                mTagCloudLayout.setVisibility(View.GONE);
            }

            // Only type "1" shows the tag cloud, built from biaoqianarr with 4 dp horizontal and 3
            // dp vertical margins per tag; an empty or missing list hides it.
            if ("1".equals(game_type)) {
                mFlexboxLayout.removeAllViews();
                if (mFlCloudLayout != null && mFlexboxLayout != null) {
                    if (gameInfoBean.getBiaoqianarr() != null && gameInfoBean.getBiaoqianarr().size() > 0) {
                        mFlCloudLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < gameInfoBean.getBiaoqianarr().size(); i++) {
                            GameInfoBean.BiaoqianBean biaoqianBean = gameInfoBean.getBiaoqianarr().get(i);
                            View tagView = createTagView(biaoqianBean, i);
                            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) (4 * density), (int) (3 * density), (int) (4 * density), (int) (3 * density));
                            mFlexboxLayout.addView(tagView, params);
                        }
                    } else {
                        mFlCloudLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                mFlCloudLayout.setVisibility(View.GONE);
            }

            // The Q&A texts are only updated when the ask button exists; a play count of 0 keeps a
            // fixed prompt.
            if (mTvAskQuestions != null) {
                int play_user_count = gameInfoBean.getPlay_user_count();
                if (play_user_count == 0) {
                    mTvUserCountPlayedGame.setText("游戏好不好玩，问问大家把！");
                } else {
                    String countText = String.valueOf(play_user_count);
                    String text = _mActivity.getResources().getString(R.string.string_game_played_count, countText);
                    SpannableString styledText = new SpannableString(text);
                    // The color and size spans cover characters 1 to countText.length(), so the
                    // string resource has to place the count right after its first character; for
                    // a count of 256 the spans cover indexes 1 up to 4, exclusive.
                    styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6C6C")), 1, countText.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new AbsoluteSizeSpan((int) (17 * density)), 1, countText.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    mTvUserCountPlayedGame.setText(styledText);
                }
                int answer_count = gameInfoBean.getAnswer_count();
                int question_count = gameInfoBean.getQuestion_count();
                if (question_count == 0) {
                    mTvQuestionCountSolved.setText("游戏好不好玩？怎么玩？赶紧请教大神吧！");
                } else {
                    // With questions present, the string resource is filled with the question and
                    // answer counts and parsed as HTML.
                    mTvQuestionCountSolved.setText(Html.fromHtml(_mActivity.getResources().getString(R.string.string_game_solved_count, String.valueOf(question_count), String.valueOf(answer_count))));
                }

            }
        }
    }

    /**
     * Rebuilds the top tag row from top_biaoqianarr with 6 dp between tags; type "1" uses the grey
     * outlined style, other types the colored pills. top_biaoqianarr must not be null here.
     */
    private void setGameTypes() {
        mLlGameType.removeAllViews();
        for (int i = 0; i < gameInfoBean.getTop_biaoqianarr().size(); i++) {
            View tagView;
            if ("1".equals(game_type)) {
                tagView = createBTTypeTags(gameInfoBean.getTop_biaoqianarr().get(i));
            } else {
                tagView = createTagView(gameInfoBean.getTop_biaoqianarr().get(i), i);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, (int) (6 * density), 0);
            mLlGameType.addView(tagView, params);
        }
    }

    /**
     * Grey 10 sp text on a white pill with a 1 dp light border.
     */
    private View createBTTypeTags(GameInfoBean.BiaoqianBean biaoqianBean) {
        View layout_tagview = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_tagview, null);

        TextView textView = (TextView) layout_tagview.findViewById(R.id.tag_btn);
        textView.setText(biaoqianBean.getBiaoqian());
        textView.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_8e8e94));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(24 * density);
        drawable.setColor(ContextCompat.getColor(_mActivity, R.color.white));
        drawable.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.color_cccccc));
        textView.setBackground(drawable);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        return layout_tagview;
    }

    /**
     * White 10 sp text on a rounded pill 20 dp high; the pill color comes from the tag's bgcolor,
     * or from getRandomColor(i) when bgcolor is empty or Color.parseColor rejects it.
     */
    private View createTagView(GameInfoBean.BiaoqianBean biaoqianBean, int i) {
        View layout_tagview = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_tagview, null);

        TextView textView = (TextView) layout_tagview.findViewById(R.id.tag_btn);
        textView.setText(biaoqianBean.getBiaoqian());
        GradientDrawable drawable = new GradientDrawable();
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        if (TextUtils.isEmpty(biaoqianBean.getBgcolor())) {
            drawable.setColor(Color.parseColor(getRandomColor(i)));
        } else {
            try {
                drawable.setColor(Color.parseColor(biaoqianBean.getBgcolor()));
            } catch (Exception e) {
                e.printStackTrace();
                drawable.setColor(Color.parseColor(getRandomColor(i)));
            }
        }
        drawable.setCornerRadius(24 * density);
        textView.setPadding((int) (6 * density), (int) (1 * density), (int) (6 * density), (int) (1 * density));
        textView.setBackgroundDrawable(drawable);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        layout_tagview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (20 * density)));
        return layout_tagview;
    }

    /**
     * Picks a color by tag index and wraps around the list: with five colors, index 7 gives 7 % 5
     * = 2. The list must not be empty, or the modulo divides by zero.
     */
    public String getRandomColor(int i){
        if(i < colorList.size()){
            return colorList.get(i);
        }else {
            return colorList.get(i % colorList.size());
        }
    }

    /**
     * Fills the activity section: hidden without entries; for type "1" collapsed to three with a
     * more toggle when there are more than three; other types list everything and hide the toggle.
     */
    private void setGameActivities() {
        if (gameInfoBean != null) {
            newslistBeanList = gameInfoBean.getDujiahuodong();

            if (mLlNewGameDetailActivity != null) {
                // Cleared first so a reload never appends to the previous game's entries.
                mActivityAdapter.clearData();
                if (newslistBeanList != null && newslistBeanList.size() > 0) {
                    mLlNewGameDetailActivity.setVisibility(View.VISIBLE);

                    if ("1".equals(game_type)) {
                        isActivityExpand = false;
                        setNewsListExpand();
                        if (mLlActivityMore != null) {
                            if (newslistBeanList.size() <= 3) {
                                mLlActivityMore.setVisibility(View.GONE);
                            } else {
                                mLlActivityMore.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // mLlActivityMore is not null-checked on this branch, so the welfare
                        // layout needs ll_activity_more for types other than "1".
                        mActivityAdapter.addData(newslistBeanList);
                        mLlActivityMore.setVisibility(View.GONE);
                    }
                } else {
                    mLlNewGameDetailActivity.setVisibility(View.GONE);
                }
                mActivityAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the activity adapter from newslistBeanList: collapsed shows the first three
     * entries, expanded all of them; e.g. five entries show three collapsed and five expanded.
     */
    private void setNewsListExpand() {
        if (newslistBeanList != null) {
            List<Object> newslist = new ArrayList<>();

            // If the label views are missing no branch below runs, so the adapter ends up empty.
            mActivityAdapter.clearData();

            if (mTvActivityMoreTextAction != null && mIvActivityMoreTextAction != null) {
                if (!isActivityExpand) {
                    mTvActivityMoreTextAction.setText("查看全部活动");
                    mIvActivityMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);

                    if (newslistBeanList.size() > 3) {
                        newslist.addAll(newslistBeanList.subList(0, 3));
                    } else {
                        newslist.addAll(newslistBeanList);
                    }
                } else {
                    mTvActivityMoreTextAction.setText("收起");
                    mIvActivityMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
                    newslist.addAll(newslistBeanList);
                }
            }
            mActivityAdapter.addData(newslist);
            mActivityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the screenshots and the description, then resets the description's more row to its
     * collapsed label.
     */
    private void setGameDes() {
        if (gameInfoBean != null) {
            if (mLlGameInfoPic != null) {
                //游戏介绍：图片
                setGameInfoPics(gameInfoBean.getGame_shoot_list());
            }
            if (mMtvGameInfo != null && mLlGameInfoMore != null) {
                mMtvGameInfo.setText(gameInfoBean.getGamedes());
                expandLlGameInfoMore(false);

                // The more row is hidden when the full text has fewer lines than the collapsed
                // maximum, since there is nothing more to reveal.
                if (mMtvGameInfo.getMoreTextLineCount() < mMtvGameInfo.getMaxLine()) {
                    mLlGameInfoMore.setVisibility(View.GONE);
                } else {
                    mLlGameInfoMore.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A null or empty list leaves the previous pictures in place.
     */
    private void setGameInfoPics(List<String> pics) {
        if (pics != null && pics.size() > 0) {
            mLlGameInfoPic.removeAllViews();
            DisplayMetrics dm = new DisplayMetrics();
            _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // A local density from the display metrics is used for this layout instead of the
            // base-class field.
            float density = dm.density;
            //游戏介绍图片左右预留 一点距离
            int parentWidth = (int) (152 * pics.size() * density) + (int) ((152 * density) / 4);
            // The strip width is 152 dp per picture plus a quarter of 152 dp as end padding; at
            // density 2 with three pictures that is 912 + 76 = 988 px.
            FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(parentWidth, FrameLayout.LayoutParams.MATCH_PARENT);
            mLlGameInfoPic.setLayoutParams(parentParams);

            for (int i = 0; i < pics.size(); i++) {
                View itemView = createGameInfoPicView(pics, i);
                // Each picture cell is 152 dp wide and fills the strip's height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (152 * density), LinearLayout.LayoutParams.MATCH_PARENT);
                mLlGameInfoPic.addView(itemView, params);
            }
        }
    }

    /**
     * Inflates one screenshot cell; shootPics and i are captured so the tap opens the preview at
     * the same picture.
     */
    private View createGameInfoPicView(final List<String> shootPics, final int i) {
        View layout = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_game_info_pic, null);
        String picUrl = shootPics.get(i);
        ImageView pic = (ImageView) layout.findViewById(R.id.pic);
        ImageLoader.getInstance().load(picUrl, pic, R.mipmap.ic_placeholder_vertical);
        pic.setOnClickListener(v -> onGameInfoPicClicked(shootPics, i, v));
        return layout;
    }

    final void onGameInfoPicClicked(List shootPics, int i, View v) {
        if (shootPics != null) {
            ArrayList<Image> list = new ArrayList<>();
            // Each screenshot URL serves as both the normal and the high-resolution path of its
            // preview image.
            for (String url : (List<String>) shootPics) {
                Image image = new Image();
                image.setType(Image.TYPE_URL);
                image.setHighPath(url);
                image.setPath(url);
                list.add(image);
            }
            PreviewActivity.openActivity(_mActivity, list, true, i, true);
        }
    }

    //游戏介绍：展开更多
    private void expandLlGameInfoMore(boolean isExpand) {
        if (mTvGameInfoMoreTextAction != null && mTvGameInfoMoreTextAction != null) {
            // Only the label and arrow change here; the text itself is expanded or collapsed by
            // MoreTextView.toggle.
            if (!isExpand) {
                mTvGameInfoMoreTextAction.setText("查看全部简介");
                mIvGameInfoMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);
            } else {
                mTvGameInfoMoreTextAction.setText("收起");
                mIvGameInfoMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
            }
        }
    }


    /**
     * Loads the server list unsorted and in full on each new game info; the trimmed three-item
     * view is only produced when the more row triggers setServerListExpand. The empty-state image
     * shows whenever the adapter ends empty.
     */
    private void setGameServer() {
        if (gameInfoBean != null) {
            serverlistBeanList = gameInfoBean.getServerlist();
            if (mLlNewGameDetailServer != null && mServerAdapter != null && mIvNoDataServer != null) {
                mServerAdapter.clearData();
                if (serverlistBeanList != null && serverlistBeanList.size() > 0) {
                    mServerAdapter.addData(serverlistBeanList);
                } else {
                    mLlServerMore.setVisibility(View.GONE);
                }
                mServerAdapter.notifyDataSetChanged();

                if (mLlListServer != null) {
                    mLlListServer.setVisibility(mServerAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                }
                if (mIvNoDataServer != null) {
                    mIvNoDataServer.setVisibility(mServerAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private List<GameInfoBean.ServerlistBean> serverlistBeanList;
    /**
     * Sorts by begintime descending: t1 is compared against s, so a server starting at 2000 comes
     * before one at 1000. begintime must parse as a long or sorting throws NumberFormatException.
     */
    Comparator<GameInfoBean.ServerlistBean> serverlistBeanComparator = new Comparator<GameInfoBean.ServerlistBean>() {
        @Override
        public int compare(GameInfoBean.ServerlistBean o1, GameInfoBean.ServerlistBean o2) {
            return compareByBeginTime(o1, o2);
        }

        public int compareByBeginTime(GameInfoBean.ServerlistBean s, GameInfoBean.ServerlistBean t1) {
            return Long.compare(Long.parseLong(t1.getBegintime()), Long.parseLong(s.getBegintime()));
        }
    };

    /**
     * Rebuilds the server list for the current expand state after first sorting serverlistBeanList
     * itself in ascending begintime order.
     */
    private void setServerListExpand() {
        if (serverlistBeanList != null) {
            Collections.sort(serverlistBeanList, new Comparator<GameInfoBean.ServerlistBean>() {
                @Override
                public int compare(GameInfoBean.ServerlistBean o1, GameInfoBean.ServerlistBean o2) {
                    return compareByBeginTime(o1, o2);
                }

                public int compareByBeginTime(GameInfoBean.ServerlistBean s, GameInfoBean.ServerlistBean t1) {
                    return Long.parseLong(s.getBegintime()) > Long.parseLong(t1.getBegintime()) ? 1 : -1;
                }
            });

            List<GameInfoBean.ServerlistBean> serverlistBeans = new ArrayList<>();

            if (mServerAdapter != null) {
                mServerAdapter.clearData();

                if (mTvServerMoreTextAction != null && mIvServerMoreTextAction != null) {
                    if (!isServerExpand) {
                        mTvServerMoreTextAction.setText("查看全部开服");
                        mIvServerMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);

                        List<GameInfoBean.ServerlistBean> todayServers = new ArrayList<>();

                        List<GameInfoBean.ServerlistBean> runningServers = new ArrayList<>();

                        List<GameInfoBean.ServerlistBean> waitingServerList = new ArrayList<>();
                        List<GameInfoBean.ServerlistBean> timeOutServerList = new ArrayList<>();

                        // Splits servers by DensityUtil.compareWithToday on the start time in
                        // milliseconds: 0 goes to today's list, -1 to the waiting list and any
                        // other value to the timed-out list.
                        for (GameInfoBean.ServerlistBean serverlistBean : serverlistBeanList) {
                            // begintime is in seconds; multiplying by 1000 gives the millisecond
                            // value compareWithToday takes.
                            long time = Long.parseLong(serverlistBean.getBegintime()) * 1000;
                            if (DensityUtil.compareWithToday(time) == 0) {
                                todayServers.add(serverlistBean);
                            } else if (DensityUtil.compareWithToday(time) == -1) {
                                waitingServerList.add(serverlistBean);
                            } else {
                                timeOutServerList.add(serverlistBean);
                            }
                        }

                        // Both non-today lists are re-sorted latest start first, while today's
                        // list keeps the ascending order from the first sort.
                        Collections.sort(waitingServerList, serverlistBeanComparator);
                        Collections.sort(timeOutServerList, serverlistBeanComparator);

                        // The collapsed order is today's servers, then the timed-out ones, then
                        // the waiting ones; e.g. one today, two timed-out and two waiting yields
                        // today's server plus both timed-out ones as the three shown.
                        runningServers.addAll(todayServers);
                        runningServers.addAll(timeOutServerList);
                        runningServers.addAll(waitingServerList);

                        // At most three servers are shown while collapsed.
                        if (runningServers.size() > 3) {
                            serverlistBeans.addAll(runningServers.subList(0, 3));
                        } else {
                            serverlistBeans.addAll(runningServers);
                        }

                    } else {
                        mTvServerMoreTextAction.setText("收起");
                        mIvServerMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);

                        // Expanded shows every server, latest start time first.
                        serverlistBeans.addAll(serverlistBeanList);

                        Collections.sort(serverlistBeans, new Comparator<GameInfoBean.ServerlistBean>() {
                            @Override
                            public int compare(GameInfoBean.ServerlistBean o1, GameInfoBean.ServerlistBean o2) {
                                return compareByBeginTime(o1, o2);
                            }

                            public int compareByBeginTime(GameInfoBean.ServerlistBean s, GameInfoBean.ServerlistBean t1) {
                                return Long.compare(Long.parseLong(t1.getBegintime()), Long.parseLong(s.getBegintime()));
                            }
                        });
                    }
                }
                mServerAdapter.addData(serverlistBeans);
                mServerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the gift section only while it is visible and its views exist; each new game info with
     * gifts collapses the list again and shows the more row only for more than three gifts.
     */
    private void setGameCards() {
        if (gameInfoBean != null) {
            cardlistBeanList = gameInfoBean.getCardlist();
            if (mLlNewGameDetailGift != null && mLlNewGameDetailGift.getVisibility() == View.VISIBLE
                    && mGiftAdapter != null && mIvNoDataGift != null) {
                if (cardlistBeanList != null && cardlistBeanList.size() > 0) {
                    isCardExpand = false;
                    setCardListExpand();

                    if (mLlGiftMore != null) {
                        if (cardlistBeanList.size() <= 3) {
                            mLlGiftMore.setVisibility(View.GONE);
                        } else {
                            mLlGiftMore.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    mLlGiftMore.setVisibility(View.GONE);
                }

                // The empty-state image follows the adapter count after the update.
                if (mIvNoDataGift != null) {
                    mIvNoDataGift.setVisibility(mGiftAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Collapsed shows the first three gifts, expanded all of them; e.g. seven gifts show three,
     * then seven. If the label views are missing no branch runs and the list ends empty.
     */
    private void setCardListExpand() {
        if (cardlistBeanList != null) {
            List<Object> cardlistViews = new ArrayList<>();
            if (mGiftAdapter != null) {
                mGiftAdapter.clearData();
                if (mTvGiftMoreTextAction != null && mIvGiftMoreTextAction != null) {
                    if (!isCardExpand) {
                        mTvGiftMoreTextAction.setText("查看全部礼包");
                        mIvGiftMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);

                        if (cardlistBeanList.size() > 3) {
                            cardlistViews.addAll(cardlistBeanList.subList(0, 3));
                        } else {
                            cardlistViews.addAll(cardlistBeanList);
                        }
                    } else {
                        mTvGiftMoreTextAction.setText("收起");
                        mIvGiftMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
                        cardlistViews.addAll(cardlistBeanList);
                    }
                }
                mGiftAdapter.addData(cardlistViews);
                mGiftAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Takes at most four liked games, skipping the game on screen; e.g. [A, this game, B, C, D, E]
     * gives A, B, C, D. gameid must be non-null here.
     */
    private void setYouLikeGameList() {
        if (gameInfoBean != null) {
            if (gameInfoBean.getLike_game_list() != null) {
                List<Object> youLikeGamelist = new ArrayList<>();
                int count = 0;
                for (GameInfoBean.LikeGameInfoBean likeGameInfoBean : gameInfoBean.getLike_game_list()) {
                    if (count == 4) {
                        break;
                    }
                    if (!gameid.equals(likeGameInfoBean.getGameid())) {
                        youLikeGamelist.add(likeGameInfoBean);
                        count++;
                    }
                }
                // The old list is replaced only when the response has a liked-game list; the
                // section's visibility below follows whatever the adapter holds.
                youLikeAdapter.clearData();
                youLikeAdapter.addData(youLikeGamelist);
                youLikeAdapter.notifyDataSetChanged();
            }
            if (mLlNewGameDetailYoulike != null) {
                mLlNewGameDetailYoulike.setVisibility(youLikeAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * A null guide list leaves the previous entries; the section is hidden whenever the adapter is
     * empty.
     */
    private void setGameStrategy() {
        if (gameInfoBean != null) {
            if (gameInfoBean.getGonglv_list() != null) {
                mStrategyAdapter.clearData();
                mStrategyAdapter.addData(gameInfoBean.getGonglv_list());
                mStrategyAdapter.notifyDataSetChanged();
            }
            if (mLlNewGameDetailStrategy != null) {
                mLlNewGameDetailStrategy.setVisibility(mStrategyAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /*礼包码 对话框*/

    /**
     * 显示礼包码弹框
     */
    private void showGiftDialog(String gift_code) {
        // Builds a new dialog on each call, as wide as the screen minus 24 dp, to show a newly
        // claimed gift code; it cannot be closed by touching outside.
        View contentView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_card, null);
        CenterDialog centerDialog = new CenterDialog(_mActivity, contentView,
                ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 24), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        centerDialog.setCanceledOnTouchOutside(false);
        tvGift = (TextView) centerDialog.findViewById(R.id.tv_gift);
        cardCode = (TextView) centerDialog.findViewById(R.id.card_code);
        tvCopy = (TextView) centerDialog.findViewById(R.id.tv_copy);
        tvClose = (TextView) centerDialog.findViewById(R.id.tv_close);
        mViewLine = centerDialog.findViewById(R.id.view_line);
        mTvOpenGame = (TextView) centerDialog.findViewById(R.id.tv_open_game);

        // Only when launched from the SDK does the dialog offer a divider and a button that starts
        // the SDK's package.
        if (isFromSDK) {
            mViewLine.setVisibility(View.VISIBLE);
            mTvOpenGame.setVisibility(View.VISIBLE);
            mTvOpenGame.setOnClickListener(this::onOpenGameClicked);
        }
        cardCode.setText(gift_code);
        // Each listener receives this dialog instance so it can dismiss exactly this dialog.
        tvGift.setOnClickListener(v -> onGiftTipClicked(centerDialog, v));
        tvCopy.setOnClickListener(v -> onGiftCopyClicked(gift_code, v));
        tvClose.setOnClickListener(v -> onGiftCloseClicked(centerDialog, v));
        centerDialog.show();
    }

    /**
     * Any exception from resolving or starting the launch intent is caught and only logged.
     */
    final void onOpenGameClicked(View v) {
        try {
            startActivity(_mActivity.getPackageManager().getLaunchIntentForPackage(SDKPackageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog and opens the user's gift list, UserManagementFragment with index 2.
     */
    final void onGiftTipClicked(CenterDialog centerDialog, View v) {
        if (centerDialog != null && centerDialog.isShowing()) {
            centerDialog.dismiss();
        }
        AppLogger.debug("showGiftDialog ------ game_type = " + game_type);
        start(UserManagementFragment.newInstance(2));
    }

    /**
     * The success toast only appears when ClipboardUtil reports that the copy worked.
     */
    final void onGiftCopyClicked(String gift_code, View v) {
        if (ClipboardUtil.copyToClipboard(_mActivity, gift_code)) {
            ToastUtil.show("礼包码已复制");
        }
    }

    static void onGiftCloseClicked(CenterDialog centerDialog, View v) {
        if (centerDialog != null && centerDialog.isShowing()) {
            centerDialog.dismiss();
        }
    }

    /**
     * The gift-detail and search-card dialogs are created once and reused; their texts are
     * refreshed on every show.
     */
    CenterDialog cardDetailDialog;
    CenterDialog searchCardDialog;

    /**
     * Fills the reused detail dialog with the gift's content, usage and validity; an empty usage
     * or validity falls back to fixed default texts.
     */
    public void showGiftDetail(GameInfoBean.CardlistBean cardlistBean) {
        if (cardDetailDialog == null) {
            View contentView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_gift_detail, null);
            cardDetailDialog = new CenterDialog(_mActivity, contentView,
                    ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 24), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            cardDetailDialog.setCanceledOnTouchOutside(false);
            tvGiftContent = (TextView) cardDetailDialog.findViewById(R.id.tv_gift_content);
            tvGiftUsage = (TextView) cardDetailDialog.findViewById(R.id.tv_gift_usage);
            tvGiftTime = (TextView) cardDetailDialog.findViewById(R.id.tv_gift_time);
            tvClose2 = (TextView) cardDetailDialog.findViewById(R.id.tv_close);
            tvClose2.setOnClickListener(this::onGiftDetailCloseClicked);
        }

        tvGiftContent.setText(cardlistBean.getCardcontent());

        if (!TextUtils.isEmpty(cardlistBean.getCardusage())) {
            tvGiftUsage.setText(cardlistBean.getCardusage());
        } else {
            tvGiftUsage.setText("请在游戏内兑换使用");
        }

        if (!TextUtils.isEmpty(cardlistBean.getYouxiaoqi())) {
            tvGiftTime.setText(cardlistBean.getYouxiaoqi());
        } else {
            tvGiftTime.setText("无限制");
        }

        cardDetailDialog.show();
    }

    final void onGiftDetailCloseClicked(View v) {
        if (cardDetailDialog != null && cardDetailDialog.isShowing()) {
            cardDetailDialog.dismiss();
        }
    }

    //领取礼包
    public void getCard(final String cardsn, int useGiftType) {
        // Claiming or looking up a code needs a logged-in user with a bound phone number; without
        // a number the bind-phone prompt is shown instead.
        if (checkLogin()) {
            UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
            if (TextUtils.isEmpty(userInfoBean.getMob())) {
                showBindPhoneDialogTips();
            } else {
                //useGiftType 不为 0 时领取礼包码，为 0 时查询礼包码
                if (useGiftType != 0) {
                    // A successful claim with data shows the code in a new gift dialog; otherwise
                    // the server message is toasted.
                    ApiClient.getInstance().getGiftCode(null, userInfoBean.getUsername(), userInfoBean.getToken(), cardsn, gameid, new DataCallback() {
                        @Override
                        public void onData(String data) {
                            Type type = new TypeToken<BaseBean<CardInfo>>() {
                            }.getType();
                            BaseBean<CardInfo> baseBean = new Gson().fromJson(data, type);
                            if (baseBean.isStateOK() && baseBean.getData() != null) {
                                showGiftDialog(baseBean.getData().getCard());
                            } else {
                                ToastUtil.show(baseBean.getMsg());
                            }
                        }
                    });
                } else {
                    // A lookup shows the already claimed code in the reusable search dialog, with
                    // the same toast on failure.
                    ApiClient.getInstance().searchGiftCode(null, userInfoBean.getUsername(), userInfoBean.getToken(), cardsn, gameid, new DataCallback() {
                        @Override
                        public void onData(String data) {
                            Type type = new TypeToken<BaseBean<CardInfo>>() {
                            }.getType();
                            BaseBean<CardInfo> baseBean = new Gson().fromJson(data, type);
                            if (baseBean.isStateOK() && baseBean.getData() != null) {
                                showSearchCardDialog(baseBean.getData().getCard());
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
     * Recharge cards open a separate payment screen with the current game_type.
     */
    public void getRechargeCard(GameInfoBean.CardlistBean cardlistBean) {
        start(PayCardInfoFragment.newInstance(game_type, cardlistBean));
    }

    //查询礼包码
    public void showSearchCardDialog(String card) {
        // The dialog and its views are created on the first call only; the copy button's
        // background is a 12 dp rounded primary-colored shape.
        if (searchCardDialog == null) {
            View contentView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_search_card, null);
            searchCardDialog = new CenterDialog(_mActivity, contentView,
                    ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 24), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            mTvCardCode = (TextView) searchCardDialog.findViewById(R.id.tv_card_code);
            mTvCopy = (TextView) searchCardDialog.findViewById(R.id.tv_copy);
            mTvCancel = (TextView) searchCardDialog.findViewById(R.id.tv_cancel);

            mViewTaoLine = searchCardDialog.findViewById(R.id.view_tao_line);
            mTvTaoOpenGame = (TextView) searchCardDialog.findViewById(R.id.tv_tao_open_game);

            mTvCancel.setOnClickListener(this::onSearchCardCancelClicked);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(12 * density);
            drawable.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
            mTvCopy.setBackground(drawable);

            if (isFromSDK) {
                mViewTaoLine.setVisibility(View.VISIBLE);
                mTvTaoOpenGame.setVisibility(View.VISIBLE);
                mTvTaoOpenGame.setOnClickListener(this::onSearchCardOpenGameClicked);
            }
        }

        // The copy listener is replaced on every call so it copies the card passed this time, not
        // the one from the first call.
        mTvCopy.setOnClickListener(v -> onSearchCardCopyClicked(card, v));
        mTvCardCode.setText("礼包码：" + card);
        searchCardDialog.show();
    }

    final void onSearchCardCancelClicked(View v) {
        if (searchCardDialog != null && searchCardDialog.isShowing()) {
            searchCardDialog.dismiss();
        }
    }

    final void onSearchCardOpenGameClicked(View v) {
        try {
            startActivity(_mActivity.getPackageManager().getLaunchIntentForPackage(SDKPackageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void onSearchCardCopyClicked(String card, View v) {
        if (ClipboardUtil.copyToClipboard(_mActivity, card)) {
            ToastUtil.show("复制成功");
        }
    }

    private void setGameNewComment(List<GameInfoBean.CommentListBean> commentList) {
        if (mLlNewGameDetailComment != null) {
            mLlNewGameDetailComment.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the button to the type's default label, then, for a logged-in user, overlays the
     * state of any existing download for this URL and attaches downloadListener to it.
     */
    protected void setGameDownloadStatus() {
        if (gameInfoBean == null) {
            return;
        }

        // The label, bar and button views must all exist; otherwise the method returns before
        // touching anything.
        if (mDownloadProgress == null || mTvDownload == null || mFlDownload == null) {
            return;
        }
        if (mTvDownload != null) {
            if ("3".equals(game_type)) {
                mTvDownload.setText("开始玩");
            } else {
                mTvDownload.setText("立即下载");
            }
        }

        if (UserManager.getInstance().isLoggedIn()) {
            /*获取下载器 并根据URL 获取下载管理的 下载信息*/
            String downloadUrl = getDownloadUrl();
            AppLogger.debug("downloadUrl:" + downloadUrl);
            // The lookup key is the download URL, the same key used by download and onDestroy.
            DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downloadUrl);
            if (downloadInfo != null) {
                refresh(downloadInfo);
                // Re-attaching the listener on each sync lets progress reach this screen even for
                // a task started earlier or from another screen.
                downloadInfo.setListener(downloadListener);
            } else {
                mDownloadProgress.setVisibility(View.GONE);
                if ("3".equals(game_type)) {
                    mTvDownload.setText("开始玩");
                } else {
                    mTvDownload.setText("立即下载");
                }
            }
        }
    }

    /**
     * Subclasses can override this to download from another URL; gameInfoBean must be non-null
     * when it is called.
     */
    protected String getDownloadUrl() {
        return gameInfoBean.getGame_download();
    }

    /**
     * 下载按钮 监听
     */
    public void download() {
        // Runs the download button's state machine: a missing, NONE, PAUSE or ERROR task starts
        // after the network-type check, DOWNLOADING pauses, and FINISH opens the installed app,
        // installs the file, or restarts the task when the file is gone.
        if (!checkLogin()) {
            return;
        }

        if (gameInfoBean == null) {
            return;
        }
        final String downloadUrl = getDownloadUrl();
        // The URL must pass DensityUtil.isValidUrl and the game must have no download error text
        // before any task state is touched.
        if (!DensityUtil.isValidUrl(downloadUrl)) {
            ToastUtil.show("下载链接不合法");
            return;
        }

        final String game_download_error = gameInfoBean.getGame_download_error();
        if (!TextUtils.isEmpty(game_download_error)) {
            ToastUtil.show(game_download_error);
            return;
        }

        final DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downloadUrl);
        // A task that is absent or not running goes through checkWiFiType, and the download starts
        // only when that reports continue.
        if (downloadInfo == null || downloadInfo.getState() == DownloadManager.NONE || downloadInfo.getState() == DownloadManager.PAUSE || downloadInfo.getState() == DownloadManager.ERROR) {
            /*未下载*/
            checkWiFiType(new NetworkContinueListener() {
                @Override
                public void onContinue() {
                    fileDownload(downloadUrl, gameInfoBean.getGamename(), gameInfoBean);
                }
            });
        } else if (downloadInfo.getState() == DownloadManager.DOWNLOADING) {
            downloadManager.pauseTask(downloadUrl);
        } else if (downloadInfo.getState() == DownloadManager.FINISH) {
            /*已下载*/
            DownloadTaskBean taskBean = CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey());
            /*检查 包名是否存在*/
            String packageName = null;
            if (taskBean != null) {
                packageName = taskBean.getPackageName();
            }
            /*如果 包名存在且已安装 就打开包名 否则 安装包*/
            if (!TextUtils.isEmpty(packageName) && ApkInstallUtil.isInstalled(_mActivity, packageName)) {
                // A finished download whose package is installed opens the app instead of
                // reinstalling it.
                ApkInstallUtil.openApp(_mActivity, packageName);
            } else {

                File file = new File(downloadInfo.getTargetPath());
                // If the downloaded file was deleted, the finished task is restarted by URL after
                // the network check and this fragment's listener is re-attached.
                if (file.exists()) {
                    ApkInstallUtil.install(_mActivity, file);
                } else {
                    checkWiFiType(new NetworkContinueListener() {
                        @Override
                        public void onContinue() {
                            /*启用 任务*/
                            downloadManager.restartTask(downloadInfo.getUrl());

                            downloadInfo.setListener(downloadListener);

                        }
                    });
                }
            }

        }
        // Redraws the button at once from the state read above; refresh returns immediately when
        // downloadInfo is null.
        refresh(downloadInfo);
    }

    /*文件下载*/
    private void fileDownload(String downloadUrl, String fileName, GameInfoBean gameInfoBean) {
        // The request is tagged with its own URL.
        BaseRequest request = OkGo.get(downloadUrl).tag(downloadUrl);
        DownloadTaskBean taskBean = new DownloadTaskBean();
        taskBean.setGameName(gameInfoBean.getGamename());
        taskBean.setGameIcon(gameInfoBean.getGameicon());
        taskBean.setDownloadUrl(downloadUrl);
        taskBean.setGameId(gameInfoBean.getGameid());
        taskBean.setPackageName(gameInfoBean.getPackagename());
        // The task record, including the package name, is saved before the task starts so refresh
        // and download can find it by task key and choose between open and install once the file
        // is finished.
        CacheManager.getInstance().saveDownloadTask(taskBean);
        downloadManager.addTask(fileName, downloadUrl, request, downloadListener);

        // Passes 1 to DownloadObservable; update reacts to an Integer 1 by showing the
        // download-manager tip.
        DownloadObservable.getInstance().notifyDownloadState(Integer.valueOf(1));
        sendGameDownloadHttp(gameInfoBean.getGameid());
    }

    /**
     * Starting a download also favorites the game without a toast (type 2, which also updates the
     * favorite button) and sends a type 1 setGameFavorite call with no callback.
     */
    private void sendGameDownloadHttp(String gameId) {
        setGameFavorite(false, gameId);
        ApiClient.getInstance().setGameFavorite(null, gameId, 1, null);
    }

    /**
     * Maps the task state to the button: DOWNLOADING and WAITING show the percentage, PAUSE and
     * ERROR show their own labels, FINISH chooses open, install or download, and NONE shows a
     * resume label. A null info is ignored.
     */
    private void refresh(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        if ((downloadInfo.getState() == DownloadManager.DOWNLOADING || downloadInfo.getState() == DownloadManager.WAITING)) {
            float currentProgress = downloadInfo.getProgress();
            mDownloadProgress.setVisibility(View.VISIBLE);
            mDownloadProgress.setMax(100);
            // Progress is a fraction; 0.4567 becomes bar value 45 and a label ending in "45.67%"
            // through the "#0.00" format.
            mDownloadProgress.setProgress((int) (currentProgress * 100));
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            mTvDownload.setText("已下载" + decimalFormat.format(currentProgress * 100) + "%");
        } else if (downloadInfo.getState() == DownloadManager.PAUSE) {
            float currentProgress = downloadInfo.getProgress();
            mDownloadProgress.setVisibility(View.VISIBLE);
            mDownloadProgress.setMax(100);
            mDownloadProgress.setProgress((int) (currentProgress * 100));
            mTvDownload.setText("暂停中...");
        } else if (downloadInfo.getState() == DownloadManager.ERROR) {
            mDownloadProgress.setVisibility(View.VISIBLE);
            mTvDownload.setText("下载暂停，点击继续");
        } else if (downloadInfo.getState() == DownloadManager.FINISH) {
            DownloadTaskBean taskBean = CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey());
            String packageName = null;
            if (taskBean != null) {
                packageName = taskBean.getPackageName();
            }
            mDownloadProgress.setVisibility(View.GONE);
            // Finished: the open label when the saved package is installed, the install label when
            // the file is still on disk, otherwise the type's default label, with the progress bar
            // hidden in all three cases.
            if (!TextUtils.isEmpty(packageName) && ApkInstallUtil.isInstalled(_mActivity, packageName)) {
                mTvDownload.setText("打开");
            } else {
                if (new File(downloadInfo.getTargetPath()).exists()) {
                    mTvDownload.setText("安装");
                } else {
                    if ("3".equals(game_type)) {
                        mTvDownload.setText("开始玩");
                    } else {
                        mTvDownload.setText("立即下载");
                    }
                }
            }
        } else if (downloadInfo.getState() == DownloadManager.NONE) {
            float currentProgress = downloadInfo.getProgress();
            mDownloadProgress.setVisibility(View.VISIBLE);
            mDownloadProgress.setMax(100);
            mDownloadProgress.setProgress((int) (currentProgress * 100));
            mTvDownload.setText("继续下载");
        }
    }

    /**
     * Shorthand that shows the loading indicator.
     */
    protected void getGameInfo() {
        getGameInfo(true);
    }

    /**
     * Requests the full game info; a missing gameid only shows a toast and sends nothing.
     */
    protected void getGameInfo(boolean isShowLoading) {
        if (TextUtils.isEmpty(gameid)) {
            ToastUtil.show("未知gameid");
            return;
        }
        if (isShowLoading) {
            loading();
        }
        // The TreeMap keeps the parameters in key order; each flag set to "1" names a list that
        // setGameDetailViews later consumes.
        Map<String, String> map = new TreeMap<>();
        map.put("gameid", gameid);
        map.put("serverlist", "1");
        map.put("newslist", "1");
        map.put("cardlist", "1");
        map.put("like_games", "1");
        map.put("gonglv_list", "1");

        ApiClient.getInstance().getGameDetail(null, map, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<GameInfoBean>>() {
                }.getType();
                BaseBean<GameInfoBean> baseBean = new Gson().fromJson(data, type);
                // Only a success with data updates the views; otherwise the server message is
                // toasted and the old views stay.
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    setGameDetailViews(baseBean.getData());
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // The refresh spinner is stopped here only while page is 1; loadingComplete runs
                // after every response.
                if (page == 1) {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
                loadingComplete();
            }
        });
    }


    /**
     * Comment page number shared by initData, the load-more listener and the response handler: 1
     * replaces the list, higher values append, and -1 marks that no more pages exist.
     */
    private int page;
    /**
     * Page size sent with both the comment and the trade requests.
     */
    private int pageCount = 12;
    private void getCommentLis() {
        if (TextUtils.isEmpty(gameid)) {
            return;
        }
        ApiClient.getInstance().getCommentList(null, gameid, page, pageCount, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<GameInfoBean.CommentListBean>>>() {
                }.getType();
                BaseBean<List<GameInfoBean.CommentListBean>> baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    List<GameInfoBean.CommentListBean> pinglun_list = new ArrayList<>();
                    if (baseBean.getData() != null) {
                        // On page 1 the old comments are cleared before the new page is added, so
                        // a refresh replaces the list instead of duplicating it.
                        if (page == 1) {
                            if(baseBean.getData().size() == 1){
                                pinglun_list.add(baseBean.getData().get(0));
                            }
                            if(baseBean.getData().size() == 2){
                                pinglun_list.addAll(baseBean.getData().subList(0, 2));
                            }
                            if(baseBean.getData().size() >= 3){
                                pinglun_list.addAll(baseBean.getData().subList(0, 3));
                            }
                            setGameNewComment(pinglun_list);
                            mAllCommentAdapter.clearData();
                        }
                        // Later pages are appended after the existing comments.
                        mAllCommentAdapter.addData(baseBean.getData());
                        mAllCommentAdapter.notifyDataSetChanged();
                    } else {
                        if (page == 1) {
                            setGameNewComment(pinglun_list);
                            mAllCommentAdapter.clearData();
                            mAllCommentAdapter.notifyDataSetChanged();
                        } else {
                            // A later page without data ends paging: page -1 blocks onLoadMore,
                            // setNoMore shows the end state, and a placeholder comment with cid
                            // "-1" is appended.
                            page = -1;
                            mXrecyclerViewComment.setNoMore(true);
                            GameInfoBean.CommentListBean infoBean = new GameInfoBean.CommentListBean();
                            infoBean.setCid("-1");
                            mAllCommentAdapter.addItem(infoBean);
                            mAllCommentAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
                // The empty image follows the adapter count, so a single placeholder already
                // counts as content.
                if (mAllCommentAdapter.getItemCount() == 0) {
                    mIvNoDataComment.setVisibility(View.VISIBLE);
                } else {
                    mIvNoDataComment.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Page 1 responses stop the swipe spinner; other values, including -1 after the
                // end marker, finish the load-more footer instead.
                if (page == 1) {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    if (mXrecyclerViewComment != null) {
                        mXrecyclerViewComment.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * Sends the like for a logged-in user and passes the server's like_shift to
     * refreshCommentList; the switch has only a default branch, so every shift value goes through.
     */
    private void setCommentLike(String comment_id) {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().likeComment(null, comment_id, userInfoBean.getUsername(), userInfoBean.getToken(), new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<CommentLikeResultsBean>>() {
                    }.getType();
                    BaseBean<CommentLikeResultsBean> baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK()) {
                        if (baseBean.getData() != null) {
                            CommentLikeResultsBean likeResultsBean = baseBean.getData();
                            switch (likeResultsBean.getLike_shift()) {
                                default:
                                    refreshCommentList(comment_id, likeResultsBean.getLike_shift());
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
     * Updates the comment in both lists without reloading: in the comment page a like_shift of 1
     * adds one like and marks it liked while other values leave it unchanged; in the welfare
     * preview 1 marks it liked and any other value clears the mark.
     */
    private void refreshCommentList(String comment_id, int like_shift) {
        if (mAllCommentAdapter != null) {
            for (GameInfoBean.CommentListBean commentListBean : (List<GameInfoBean.CommentListBean>) mAllCommentAdapter.getData()) {
                // The scan stops at the first comment whose cid matches.
                if (commentListBean.getCid().equals(comment_id)) {
                    switch (like_shift) {
                        case 1:
                            commentListBean.setLike_count(commentListBean.getLike_count() + 1);
                            commentListBean.setMe_like(1);
                            mAllCommentAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
        }
        if (mCommentAdapter != null) {
            for (GameInfoBean.CommentListBean commentListBean : (List<GameInfoBean.CommentListBean>) mCommentAdapter.getData()) {
                if (commentListBean.getCid().equals(comment_id)) {
                    switch (like_shift) {
                        case 1:
                            commentListBean.setMe_like(1);
                            break;
                        default:
                            commentListBean.setMe_like(0);
                            break;
                    }
                    break;
                }
            }
            mCommentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Trade page list and its page counter, with the same meaning as page: 1 replaces, higher
     * values append, -1 ends paging.
     */
    private XRecyclerView mXrecyclerViewTransaction;
    private int transactionPage = 1;

    private void getTradeGoodList() {
        if (TextUtils.isEmpty(gameid)) {
            return;
        }

        Map<String, String> map = new TreeMap<>();
        map.clear();
        map.put("scene", "normal");
        map.put("gameid", gameid);
        map.put("page", String.valueOf(transactionPage));
        map.put("pagecount", String.valueOf(pageCount));

        // Page 1 clears any earlier end-of-list state before the request goes out.
        if (transactionPage == 1) {
            mXrecyclerViewTransaction.setNoMore(false);
        }
        ApiClient.getInstance().getTradeGoodList(this, map, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<TradeGoodInfoBean>>>() {
                }.getType();
                BaseBean<List<TradeGoodInfoBean>> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        if (baseBean.getData() != null) {
                            // Goods are wrapped as ItemListBean with type 1; page 1 clears the
                            // adapter first so a refresh replaces the list.
                            if (transactionPage == 1) {
                                mAllTransactionAdapter.clearItems();
                            }
                            List<ItemListBean> objectList = new ArrayList<>();
                            for (TradeGoodInfoBean tradeGoodInfoBean : baseBean.getData()) {
                                objectList.add(new ItemListBean(1, tradeGoodInfoBean));
                            }
                            mAllTransactionAdapter.addItems(objectList);
                            mAllTransactionAdapter.notifyDataSetChanged();
                        } else {
                            // An empty first page leaves a single ItemListBean(0) entry, so the
                            // adapter count is 1 and the no-data image stays hidden.
                            if (transactionPage == 1) {
                                mAllTransactionAdapter.clearItems();
                                mAllTransactionAdapter.addItem(new ItemListBean(0));
                                mAllTransactionAdapter.notifyDataSetChanged();
                            } else {
                                // An empty later page ends paging like the comment list and
                                // appends a type-1 item whose gid is "-1".
                                transactionPage = -1;
                                mXrecyclerViewTransaction.setNoMore(true);

                                TradeGoodInfoBean tradeGoodInfoBean = new TradeGoodInfoBean();
                                tradeGoodInfoBean.setGid(String.valueOf(-1));
                                mAllTransactionAdapter.addItem(new ItemListBean(1, tradeGoodInfoBean));
                                mAllTransactionAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }

                if (mAllTransactionAdapter.getItemCount() == 0) {
                    //数据为空
                    mIvNoDataTransaction.setVisibility(View.VISIBLE);
                } else {
                    mIvNoDataTransaction.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Either the swipe spinner or the load-more footer is finished depending on the
                // page, as in getCommentLis.
                if (transactionPage == 1) {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    if (mXrecyclerViewTransaction != null) {
                        mXrecyclerViewTransaction.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * Handles the views that registered this fragment as their click listener: the download button
     * and bar, the reply release button, the ask-questions button and the three tabs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_download:
            case R.id.download_progress:
                // Type "3" games are not downloaded: the game is favorited without a toast and its
                // download URL is opened in BrowserActivity with the game name and id.
                if ("3".equals(game_type)) {
                    if (checkLogin()) {
                        if (null != gameInfoBean) {
                            setGameFavorite(false, gameInfoBean.getGameid());
                            BrowserActivity.launch(_mActivity,
                                    gameInfoBean.getGame_download(),
                                    true, gameInfoBean.getGamename(), gameid);
                        }
                    }
                } else {
                    download();
                }
                break;
            // The trimmed reply must be non-empty and at most 150 characters; it is sent only
            // while a target comment id is set.
            case R.id.tv_comment_release:
                if (checkLogin()) {
                    String comment = mEtComment.getText().toString().trim();
                    if (TextUtils.isEmpty(comment)) {
                        ToastUtil.show("请输入内容");
                        return;
                    }
                    if (comment.length() > 150) {
                        ToastUtil.show("亲，字数超过了~");
                        return;
                    }
                    if (!TextUtils.isEmpty(targetCid)) {
                        setCommentReply(comment, "", targetCid);
                    }
                }
                break;
            case R.id.tv_ask_questions:
                start(GameQuestionAnswerFragment.newInstance(gameid));
                break;
            case R.id.fl_game_detail_tab_welfare:
                TabWelfareClick();
                break;
            case R.id.fl_game_detail_tab_comment:
                TabCommentClick();
                break;
            case R.id.fl_game_detail_tab_transaction:
                TabTransactionClick();
                break;
            default:
                break;
        }
    }

    /**
     * Records the comment to reply to, builds the bottom dialog on first use, then shows it with
     * the keyboard aimed at the input.
     */
    private void showEditDialog(String cid) {
        targetCid = cid;
        if (mEditDialog == null) {
            View editView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_edit_comment, null);
            mEditDialog = new CenterDialog(_mActivity, editView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            mEtComment = (EditText) editView.findViewById(R.id.et_comment);
            mTvCommentRelease = (TextView) editView.findViewById(R.id.tv_comment_release);

            mEtComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String comment = mEtComment.getText().toString().trim();
                    // Input is trimmed and cut to 149 characters; setText re-enters this watcher
                    // once with a text that is no longer too long, and the cursor is moved to the
                    // end.
                    if (comment.length() > 149) {
                        mEtComment.setText(comment.substring(0, 149));
                        mEtComment.setSelection(mEtComment.getText().toString().length());
                        ToastUtil.show("亲，字数超过啦~");
                    }

                    // The release button is disabled and greyed for empty input, and enabled in
                    // blue otherwise.
                    if (comment.length() == 0) {
                        mTvCommentRelease.setEnabled(false);
                        mTvCommentRelease.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_b7b7b7));
                    } else {
                        mTvCommentRelease.setEnabled(true);
                        mTvCommentRelease.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_007aff));
                    }

                }
            });

            mTvCommentRelease.setOnClickListener(this);
            // Dismissal clears the input and hides the keyboard, so each reply starts blank.
            mEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mEtComment.getText().clear();
                    hideSoftInput();
                }
            });

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ContextCompat.getColor(_mActivity, R.color.color_f4f5f6));
            drawable.setCornerRadius(18 * density);
            drawable.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.color_efefef));
            mEtComment.setBackground(drawable);

            mEtComment.setHint("向Ta请教");
        }

        // The keyboard is requested before the dialog shows, with the input as its target.
        showSoftInput(mEtComment);
        mEditDialog.show();
    }

}
