/*
 * Runs the app's main screen: a bottom tab bar that swaps lazily created fragments in one
 * container, plus a pop-up menu, an update-and-install flow and a VIP gift dialog. Intents pass
 * through handleIntent (splash and SDK jumps, sometimes after a login or user-switch dialog). On
 * onNewIntent they also pass through handleMainPageIntent, which picks tabs through the same
 * onClick path a tap uses. onClick and switchFragment share the tab fragment fields with
 * activeFragment and lastCheckedTab to decide what is shown and which tab stays checked. The
 * update check, APK download and install share a download path, a finished flag and the last
 * prompt time through the "BTGame_GeneralSettings" store.
 */
package com.quavizo.btgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.quavizo.btgame.base.BaseActivity;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.cache.ConfigCache;
import com.quavizo.btgame.db.DbHelper;
import com.quavizo.btgame.db.MessageBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ApkInstallUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.common.AppUtil;
import com.quavizo.btgame.utils.common.FileDirUtil;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.HomePageInfoBean;
import com.quavizo.btgame.model.SdkJumpBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.ConfigManager;
import com.quavizo.btgame.model.HomeDataManager;
import com.quavizo.btgame.model.bean.HideInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.VersionBean;
import com.quavizo.btgame.model.bean.innerbean.VipContentInfoBean;
import com.quavizo.btgame.model.bean.innerbean.question.QuestionCountBean;
import com.quavizo.btgame.push.DemoPushService;
import com.quavizo.btgame.push.PushIntentService;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.activity.game.BTGameDetailActivity;
import com.quavizo.btgame.ui.fragment.ActivitiesCenterFragment;
import com.quavizo.btgame.ui.fragment.AppOpinionFragment;
import com.quavizo.btgame.ui.fragment.ApplyNewRewardFragment;
import com.quavizo.btgame.ui.fragment.InviteFriendsFragment;
import com.quavizo.btgame.ui.fragment.RechargeFragment;
import com.quavizo.btgame.ui.fragment.RewardSwitchFragment;
import com.quavizo.btgame.ui.fragment.StrategyFragment;
import com.quavizo.btgame.ui.fragment.gamedetail.NewBTGameDetailFragment;
import com.quavizo.btgame.ui.fragment.gamedetail.NewGameDetailFragment;
import com.quavizo.btgame.ui.fragment.gamelistpage.GameNewListFragment;
import com.quavizo.btgame.ui.fragment.homepage.MainFragment;
import com.quavizo.btgame.ui.fragment.homepage.MarketMainFragment;
import com.quavizo.btgame.ui.fragment.homepage.MarketMineFragment;
import com.quavizo.btgame.ui.fragment.homepage.MessageFragment;
import com.quavizo.btgame.ui.fragment.homepage.ServerFragment;
import com.quavizo.btgame.ui.fragment.kefu.NewKefuFragment;
import com.quavizo.btgame.ui.fragment.question.UserQuestionFragment;
import com.quavizo.btgame.ui.fragment.task.TaskCenterFragment;
import com.quavizo.btgame.ui.fragment.transaction.TransactionMainFragment;
import com.quavizo.btgame.ui.fragment.transfer.TransferHomePageFragment;
import com.quavizo.btgame.ui.fragment.user.NewMineFragment;
import com.quavizo.btgame.ui.fragment.user.UserCenterFragment;
import com.quavizo.btgame.ui.fragment.user.UserManagementFragment;
import com.quavizo.btgame.ui.platform.PlatformServerFragment;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.imageview.CircleImageView;
import com.quavizo.btgame.widget.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 首页主程
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, Observer {

    @BindView(R.id.tab_home_page)
    public RadioButton tabHomePage;
    @BindView(R.id.tab_server_page)
    public RadioButton tabServerPage;
    /**
     * Wrapper around the message tab; it has its own click listener, and onClick handles it the
     * same way as tabMessagePage.
     */
    @BindView(R.id.ll_tab_message)
    public RelativeLayout llTabMessage;
    @BindView(R.id.tab_message_page)
    public RadioButton tabMessagePage;
    @BindView(R.id.tab_mine_page)
    public RadioButton tabMinePage;
    @BindView(R.id.iv_center_button)
    ImageView mIvCenterButton;
    @BindView(R.id.tab_view_center)
    View mTabViewCenter;
    @BindView(R.id.radiogroup)
    RadioGroup mRadioGroup;
    /**
     * Download red dot; bindView and updateDownloadTips show it only for a logged-in user, and
     * opening the message tab hides it.
     */
    @BindView(R.id.view_download_tip)
    public View viewDownloadTips;


    /**
     * Tab to re-check when the message or mine tab is refused for lack of login; onClick updates
     * it only after a switch has gone through.
     */
    RadioButton lastCheckedTab;//上一次选择的tab主界面类型

    /**
     * Each tab's fragment is created on its first selection and reused afterwards, so
     * switchFragment can show or hide it instead of adding it again; currentFragment is the home
     * fragment, MainFragment or MarketMainFragment depending on AppConfig.isMarketVersion().
     */
    BaseFragment currentFragment,//首页界面
            transactionFragment,//交易界面
            messageFragment,//消息界面
            mineFragment;//个人中心界面

    /**
     * The fragment now visible in the container; switchFragment hides it before showing another,
     * and onActivityResult, onKeyDown, scrollHomeToTop and the add-friends shortcut all read it.
     */
    private BaseFragment activeFragment;//当前展示的fragment

    /**
     * Time of the last back press that showed the exit toast; because it starts at 0, the first
     * press always shows the toast rather than exiting.
     */
    private long lastBackPressTime;//按下回退键时间

    /**
     * 检查应用更新信息提示
     */
    private CenterDialog updateDialog;
    /**
     * Download dialog, its text views and its progress bar are built once in showDownloadDialog
     * and then updated from the download callbacks set up in startDownload.
     */
    private CenterDialog downloadDialog;
    private TextView downloadProgressText;//下载进度文本
    private TextView downloadCountText;//下载状态
    private TextView netSpeedText;//网速文本
    private TextView switchUserText;//切换用户文本
    private TextView cancelText;//取消文本
    private TextView switchText;//切换按钮
    NumberProgressBar progressBar;//进度条
    /**
     * Both dialogs are created lazily on first show and kept afterwards; their inner views are
     * looked up once, at creation.
     */
    private CenterDialog menuDialog, switchUserDialog;

    /**
     * A new dialog replaces this one on every showVipDialog call; dismissWifiTip and
     * receiveVipReward close whichever dialog is current.
     */
    CenterDialog vipDialog;

    /**
     * Views inside menuDialog; they stay null until showMenuDialog first builds the dialog, which
     * is why loadNewsBanner returns early while newsBannerLayout is null.
     */
    private LinearLayout userHeaderLayout;
    private MenuAdapter menuAdapter;
    private RecyclerView menuRecyclerView;

    private MenuAdapter shortCutAdapter;
    private RecyclerView shortCutRecyclerView;

    private CircleImageView profileImage;
    private LinearLayout loginLayout;
    private TextView nicknameText;
    private TextView usernameText;

    private LinearLayout noLoginLayout;
    private ImageView arrowRight;

    private LinearLayout loginBannerLayout;
    private TextView unreceivedIntegralText;
    private TextView signText;

    private LinearLayout newsBannerLayout;
    private View lineView;
    private ImageView newsBannerImage;

    private FrameLayout appOpinionLayout;
    private TextView appOpinionText;
    private FrameLayout downloadManagerLayout;
    private TextView downloadManagerText;

    /**
     * Tabs in the order home, server, message, mine; dismissCommentRule walks this list so that
     * only the tapped tab ends up checked.
     */
    private List<RadioButton> tabButtons;

    /**
     * Read from the launching intent in onCreate; when true, the VIP gift content is requested
     * straight away.
     */
    private boolean isUserLoginByAuth;

    /**
     * Container that the tab fragments are added to, and the bottom bar next to it;
     * expandBottomBar and collapseBottomBar change the container's bottom margin when the bar
     * slides.
     */
    private FrameLayout fragmentContainer;
    private FrameLayout bottomToolbar;

    /**
     * No presenter is used; this screen calls ApiClient directly.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    public View getCenterButton() {
        return mIvCenterButton;
    }


    /**
     * Registers the push services and subscribes to four managers; each addObserver here is
     * matched by a deleteObserver in onDestroy, so the singletons stop holding this activity once
     * it is destroyed.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);

        UserManager.getInstance().addObserver(this);
        HomeDataManager.getInstance().addObserver(this);
        ConfigManager.getInstance().addObserver(this);
        GameMenuManager.getInstance().addObserver(this);

        // The field's current value, false on a fresh instance, is the default when the extra is
        // absent.
        isUserLoginByAuth = getIntent().getBooleanExtra("isUserLoginByAuth", isUserLoginByAuth);
        AppLogger.debug("isUserLoginByAuth", "isUserLoginByAuth = " + isUserLoginByAuth);

        // On launch only handleIntent runs; handleMainPageIntent runs only for intents delivered
        // later through onNewIntent.
        handleIntent(getIntent());
        if (isUserLoginByAuth) {
            loadVipContent();
        }
        checkAppVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that later getIntent() calls return the new intent rather than
        // the one that started the activity.
        setIntent(intent);
        super.onNewIntent(intent);
        handleIntent(intent);

        handleMainPageIntent(intent);
    }

    /**
     * Routes one intent. A jumpBTgame flag opens the strategy page, and the splash action is
     * passed with its action_json to handleAppJump. Anything else is read as an SDK jump whose
     * "json" extra is parsed into SdkJumpBean. Any exception is printed and dropped, so a
     * malformed extra does not crash the screen.
     */
    public void handleIntent(Intent intent) {
        if (null != intent) {
            try {
                boolean jumpBTGame = intent.getBooleanExtra("jumpBTgame", false);
                if (jumpBTGame) {
                    showStrategyPage();
                }
                //处理行为跳转
                String action = intent.getStringExtra("action");
                String action_json = intent.getStringExtra("action_json");
                if ("action_splash_jump".equals(action)) {
                    handleAppJump(action_json);
                } else {//处理SDK信息跳转
                    String json = intent.getStringExtra("json");
                    AppLogger.info("SDK_TAG", "MainActivity---------json:" + json);
                    boolean isFromSdk = intent.getBooleanExtra("isFromSDK", false);
                    String pkgName = intent.getStringExtra("SDKPackageName");
                    AppLogger.info("SDK_TAG", "isFromSDK:" + isFromSdk);
                    AppLogger.info("SDK_TAG", "SDKPackageName:" + pkgName);

                    // Gson returns null for a null string, so an intent without the "json" extra
                    // skips the SDK branch.
                    Type type = new TypeToken<SdkJumpBean>() {
                    }.getType();
                    SdkJumpBean sdkJumpBean = new Gson().fromJson(json, type);

                    if (sdkJumpBean != null) {
                        //判断用户是否有切换
                        boolean isUserSwitch = checkUserSwitch(isFromSdk, pkgName, sdkJumpBean);

                        // checkUserSwitch returns true when it has taken the jump over, either
                        // through a login callback or through the switch-user dialog; otherwise
                        // the jump runs here immediately.
                        if (!isUserSwitch) {
                            handleSdkIntent(isFromSdk, pkgName, sdkJumpBean);
                        }
                    }
                    // Removing the extra keeps the same intent from replaying the SDK jump if
                    // handleIntent sees it again.
                    intent.removeExtra("json");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A mainpage_type of 1 to 4 selects the home, server, message or mine tab; 0, also the default
     * when the extra is missing, leaves the tabs alone. For type 1 the game_type extra is passed
     * on to the home fragment. After any nonzero type scrollHomeToTop runs, which acts only if the
     * home fragment ended up active. An isShowMainDialog of 1 also opens the menu dialog.
     */
    public void handleMainPageIntent(Intent intent) {
        if (null != intent) {
            //处理首页主界面跳转
            int mainPageJumpType = intent.getIntExtra("mainpage_type", 0);
            //处理首页子界面部分游戏类型的跳转
            String gameType = intent.getStringExtra("game_type");
            if (mainPageJumpType != 0) {
                switch (mainPageJumpType) {
                    case 1://跳转到首页
                        selectHomeTab();
                        selectHomeGameType(gameType);
                        break;
                    case 2://跳转到交易界面
                        selectServerTab();
                        break;
                    case 3://跳转到消息界面
                        selectMessageTab();
                        break;
                    case 4://跳转到个人中心
                        selectMineTab();
                        break;
                    default:
                        break;
                }
                //滑动到顶部
                scrollHomeToTop();
            }

            //处理首页悬浮菜单弹窗
            int isShowMainDialog = intent.getIntExtra("isShowMainDialog", 0);
            if (isShowMainDialog == 1) {
                showMenuDialog();
            }

        }
    }

    /**
     * Has an effect only when the home fragment exists and is a MainFragment; with
     * MarketMainFragment the game type is ignored.
     */
    private void selectHomeGameType(String gameType) {
        if (null != currentFragment) {
            if (currentFragment instanceof MainFragment) {
                MainFragment mainFragment = (MainFragment) currentFragment;
                mainFragment.selectGameType(gameType);
            }
        }
    }

    /**
     * The three action checks are separate ifs, each comparing the bean's action. For a
     * game-detail jump, game_type "1" opens NewBTGameDetailFragment and "2" to "4" open
     * NewGameDetailFragment with the type passed on. Any other type, or an empty game id, does
     * nothing. isFromSdk and pkgName are forwarded to the detail fragment.
     */
    private void handleSdkIntent(boolean isFromSdk, String pkgName, SdkJumpBean sdkJumpBean) {
        if ("action_sdk_jump_game_detail".equals(sdkJumpBean.getAction())) {
            String gameid = sdkJumpBean.getParams().getGameid();
            String game_type = sdkJumpBean.getParams().getGameType();
            AppLogger.info("SDK_TAG", "gameid:" + gameid);
            AppLogger.info("SDK_TAG", "game_type:" + game_type);
            if (!TextUtils.isEmpty(gameid) && game_type != null) {
                switch (game_type) {
                    case "1":
                        FragmentHolderActivity.startFragment(this, NewBTGameDetailFragment.newInstance(gameid, isFromSdk, pkgName));
                        break;
                    case "2":
                    case "3":
                    case "4":
                        FragmentHolderActivity.startFragment(this, NewGameDetailFragment.newInstance(gameid, game_type, isFromSdk, pkgName));
                        break;
                    default:
                        break;
                }
            }

        }

        if ("action_sdk_jump_customer_service_center".equals(sdkJumpBean.getAction())) {
            FragmentHolderActivity.startFragment(this, new NewKefuFragment());
        }

        // The rebate centre needs a login: without one, the SDK's username and token are used, and
        // the page opens only in the success callback.
        if ("action_sdk_jump_rebates_center".equals(sdkJumpBean.getAction())) {
            if (!UserManager.getInstance().isLoggedIn()) {
                login(sdkJumpBean.getUsername(), sdkJumpBean.getToken(), new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        FragmentHolderActivity.startFragment(MainActivity.this,
                                ApplyNewRewardFragment.newInstance("1"));
                    }
                });
            } else {
                FragmentHolderActivity.startFragment(MainActivity.this,
                        ApplyNewRewardFragment.newInstance("1"));
            }
        }
    }

    /**
     * Returns false, so the caller runs the jump directly, when the bean has no username or its
     * username matches the current user. With no stored user info it logs in with the SDK
     * credentials and replays handleSdkIntent on success. With a different username it shows the
     * switch-user dialog. Example: current user "a" with SDK user "b" gives true and the dialog;
     * SDK user "a" gives false.
     */
    private boolean checkUserSwitch(boolean isFromSdk, String pkgName, SdkJumpBean sdkJumpBean) {
        boolean isUserSwitch = false;
        if (sdkJumpBean != null && !TextUtils.isEmpty(sdkJumpBean.getUsername())) {
            UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
            if (userInfoBean == null) {
                isUserSwitch = true;
                login(sdkJumpBean.getUsername(), sdkJumpBean.getToken(), new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        handleSdkIntent(isFromSdk, pkgName, sdkJumpBean);
                    }
                });
            } else {
                if (!userInfoBean.getUsername().equals(sdkJumpBean.getUsername())) {
                    isUserSwitch = true;
                    showSwitchUserDialog(isFromSdk, pkgName, sdkJumpBean);
                }
            }
        }
        return isUserSwitch;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Undoes the four observer registrations made in onCreate and clears
     * AppConfig.isMainActivityAlive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
        HomeDataManager.getInstance().deleteObserver(this);
        ConfigManager.getInstance().deleteObserver(this);

        AppConfig.isMainActivityAlive = false;
        GameMenuManager.getInstance().deleteObserver(this);

    }

    /**
     * Wires the tab listeners and fills the tab list, then takes one of two layouts. The
     * platform-server build hides the bottom bar, drops the container margin and shows only
     * PlatformServerFragment. Every other build wires the center button and selects the home tab
     * by calling onClick directly, which creates the home fragment.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        bottomToolbar = (FrameLayout) findViewById(R.id.fl_bottom_toolbar);

        tabHomePage.setOnClickListener(this);
        tabServerPage.setOnClickListener(this);
        tabMinePage.setOnClickListener(this);
        llTabMessage.setOnClickListener(this);

        if (tabButtons == null) {
            tabButtons = new ArrayList<>();
        }
        tabButtons.add(tabHomePage);
        tabButtons.add(tabServerPage);
        tabButtons.add(tabMessagePage);
        tabButtons.add(tabMinePage);

        //隐藏部分tab及中心按钮
        if (AppConfig.isMarketVersion()) {
            // The market build keeps only the home and mine tabs visible; onClick also refuses to
            // open the center menu in that build.
            tabServerPage.setVisibility(View.GONE);
            llTabMessage.setVisibility(View.GONE);
            tabMessagePage.setVisibility(View.GONE);
            mTabViewCenter.setVisibility(View.GONE);
            mIvCenterButton.setVisibility(View.GONE);
        }

        //隐藏底部栏，只显示开服界面
        if (AppConfig.isPlatformServer()) {
            bottomToolbar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.setMargins(0, 0, 0, 0);
            // Zero margins let the container take the space freed by the hidden bar.
            fragmentContainer.setLayoutParams(layout);

            switchFragment(new PlatformServerFragment());
        } else {
            mIvCenterButton.setOnClickListener(this);

            onClick(tabHomePage);

            // The download dot starts visible only when the download table holds at least one row
            // and a user is logged in.
            if (DbHelper.getDownloadCount() > 0) {
                if (UserManager.getInstance().isLoggedIn()) {
                    viewDownloadTips.setVisibility(View.VISIBLE);
                }
            }

            // Tab icons and colours come from the cached home-page config, not from a network
            // request.
            loadHomePageConfig();

            bindTestButton();
        }


    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 显示攻略界面
     */
    public void showStrategyPage() {
        FragmentHolderActivity.startFragment(MainActivity.this, new StrategyFragment());
    }

    /**
     * 展示游戏详情页面
     * @param gameid
     */
    public void showGameDetail(String gameid) {
        BTGameDetailActivity.start(this,gameid);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_main;
    }

    /**
     * Shared by taps and by the select*Tab methods. dismissCommentRule first makes the tapped tab
     * the only checked one; then the matching fragment is created if needed and shown. The message
     * and mine tabs need a login. When checkLogin() is false, the tapped button is unchecked,
     * lastCheckedTab is re-checked and the method returns early, so lastCheckedTab still names the
     * tab on screen.
     */
    @Override
    public void onClick(View view) {
        dismissCommentRule(view);
        switch (view.getId()) {
            case R.id.iv_center_button:
                if (!AppConfig.isMarketVersion()) {
                    showMenuDialog();
                }
                break;
            case R.id.tab_home_page:
                // The first tap creates the home fragment. Later taps call scrollHomeToTop, which
                // scrolls only when home is already the active fragment, so arriving from another
                // tab just switches.
                if (currentFragment == null) {
                    if (AppConfig.isMarketVersion()) {
                        currentFragment = new MarketMainFragment();
                    } else {
                        currentFragment = new MainFragment();
                    }
                } else {
                    scrollHomeToTop();
                }
                switchFragment(currentFragment);
                break;
            case R.id.tab_server_page:
                if (transactionFragment == null) {
                    transactionFragment = new TransactionMainFragment();
                }
                switchFragment(transactionFragment);
                break;
            case R.id.ll_tab_message:
            case R.id.tab_message_page:
                if (checkLogin()) {
                    // Clearing and then checking the group marks the message tab as checked even
                    // when the wrapper layout, rather than the radio button, was tapped.
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(R.id.tab_message_page);
                    // Opening the message tab hides the download dot; updateDownloadTips will not
                    // show it again while this tab is active.
                    viewDownloadTips.setVisibility(View.GONE);
                    if (messageFragment == null) {
                        messageFragment = new MessageFragment();
                    }
                    switchFragment(messageFragment);
                } else {
                    //未登录时进行tab的切换
                    if (view instanceof RadioButton) {
                        ((RadioButton) view).setChecked(false);
                    }
                    if (lastCheckedTab != null) {
                        lastCheckedTab.setChecked(true);
                    }
                    return;
                }
                break;
            case R.id.tab_mine_page:
                if (checkLogin()) {
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(R.id.tab_mine_page);
                    if (mineFragment == null) {
                        if (AppConfig.isMarketVersion()) {
                            mineFragment = new MarketMineFragment();
                        } else {
                            mineFragment = NewMineFragment.newInstance(1);
                        }
                    }
                    switchFragment(mineFragment);
                } else {
                    //未登录时进行tab的切换
                    if (view instanceof RadioButton) {
                        ((RadioButton) view).setChecked(false);
                    }
                    if (lastCheckedTab != null) {
                        lastCheckedTab.setChecked(true);
                    }
                    return;
                }
                break;
            default:
                break;
        }
        // The wrapper layout is not a RadioButton, so it is mapped to tabMessagePage here to keep
        // lastCheckedTab a real tab.
        if (view.getId() == R.id.ll_tab_message) {
            lastCheckedTab = tabMessagePage;
        }
        if (view instanceof RadioButton) {
            lastCheckedTab = (RadioButton) view;
        }
    }

    public void selectHomeTab() {
        onClick(tabHomePage);
        // The explicit group check after onClick marks the home radio in the RadioGroup as well,
        // not only through dismissCommentRule.
        mRadioGroup.check(R.id.tab_home_page);
    }

    public void selectServerTab() {
        onClick(tabServerPage);
    }

    /**
     * Like the other select methods, this goes through onClick, so the message and mine tabs still
     * fall back to the previous tab when checkLogin() is false.
     */
    public void selectMineTab() {
        onClick(tabMinePage);
    }

    public void selectMessageTab() {
        onClick(tabMessagePage);
    }

    public void onNoop() {
    }


    /**
     * Checks the tapped tab and unchecks every other entry in tabButtons by hand; a view that is
     * not a RadioButton, such as the message wrapper, leaves all states untouched.
     */
    private void dismissCommentRule(View view) {
        if (view != null && view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            for (RadioButton button : tabButtons) {
                if (radioButton == button) {
                    button.setChecked(true);
                } else {
                    button.setChecked(false);
                }
            }
        }
    }

    /**
     * Does nothing when the fragment is already active. Otherwise it hides the current fragment
     * and either adds the new one to the container, if it was never added, or shows it. The commit
     * uses commitAllowingStateLoss, so committing after the state is saved does not throw. The
     * status bar mode is then chosen by fragment type; fragments not named in the chain, including
     * the mine and market fragments, get setStatusBarLightMode(false).
     */
    private void switchFragment(BaseFragment fragment) {
        if (activeFragment != fragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!fragment.isAdded()) { // 先判断是否被add过
                if (activeFragment != null) {
                    transaction.hide(activeFragment);
                }
                transaction.add(R.id.fragment_container, fragment).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                if (activeFragment != null) {
                    transaction.hide(activeFragment);
                }
                transaction.show(fragment).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
            // activeFragment is updated right away even though the transaction commits later, so
            // the next call hides the right fragment.
            activeFragment = fragment;
            if (fragment instanceof TransactionMainFragment) {
                setStatusBarLightMode(true);
            } else if (fragment instanceof ServerFragment) {
                setStatusBarLightMode(true);
            } else if (fragment instanceof MessageFragment) {
                setStatusBarLightMode(true);
            } else if (fragment instanceof MainFragment) {
                // For MainFragment, the custom-icon flag set by applyCustomTabIcons selects the
                // two-argument status bar call.
                if (isTabIconsCustom) {
                    setStatusBarLightMode(true, 0xcccccc);
                } else {
                    setStatusBarLightMode(true);
                }
            } else {
                setStatusBarLightMode(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the visible fragment; hidden tab fragments do not receive them.
        if (activeFragment != null) {
            activeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On the transaction tab with the bottom bar collapsed, back first brings the bar back and
     * stops there. Otherwise two presses within 2000 ms exit. A press more than 2 seconds after
     * the last toast shows the toast and records the time; a press inside that window finishes and
     * kills the process. Example: presses at 10000 and 11500 ms exit; presses at 10000 and 12500
     * ms show the toast twice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (activeFragment == transactionFragment) {
                if (!isBottomBarVisible) {
                    expandBottomBar();
                    return true;
                }
            }

            long currentPressTime = System.currentTimeMillis();
            if (currentPressTime - lastBackPressTime > 2000) {
                ToastUtil.show("再按一次退出");
                lastBackPressTime = currentPressTime;
                return true;
            } else {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Null arguments and UserInfoBean changes are ignored here. A TabSwitchEvent selects the mine
     * tab, which still requires a login. A MessageBean refreshes the download dot through
     * runOnUiThread, so the view change happens on the main thread whichever thread notified.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            if (!(arg instanceof UserInfoBean)) {
                if (arg instanceof HomeDataManager.TabSwitchEvent) {
                    selectMineTab();
                }

                if (arg instanceof MessageBean) {
                    //更新下载小红点
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDownloadTips();
                        }
                    });
                }
            }
        }
    }


    /**
     * 更新下载小红点
     */
    final void updateDownloadTips() {
        // The dot stays hidden while the message tab is showing and for logged-out users; this
        // method only ever shows it, and opening the message tab is what hides it.
        if (activeFragment != messageFragment) {
            if (UserManager.getInstance().isLoggedIn()) {
                viewDownloadTips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 检查app版本更新
     */
    private void checkAppVersion() {
        // Asks the server for version info and prompts only when the server's vercode is higher
        // than the installed version code. It first clears the stored finished-download flag, so
        // onUpdateClick will not reuse an APK from before this check. The prompt condition reads
        // (more than 86400000 ms, one day, since the last prompt and not forced) or forced.
        // Example: local 10, server 11, not forced, last prompt 5 hours ago gives no dialog.
        ApiClient.getInstance().getVersionInfo(null, new DataCallback() {
            @Override
            public void onData(String data) {

                Type type = new TypeToken<BaseBean<VersionBean>>() {
                }.getType();

                BaseBean<VersionBean> baseBean = new Gson().fromJson(data, type);

                if (baseBean.isStateOK()) {
                    if (null != baseBean.getData()) {
                        int currentVersionCode = baseBean.getData().getVercode();
                        int localVersionCode = AppUtil.getAppInfo(MainActivity.this).getVersionCode();
                        if (currentVersionCode > localVersionCode) {
                            //重置安装包下载标记
                            SettingsStore settingsStore = new SettingsStore(MainActivity.this, "BTGame_GeneralSettings");
                            settingsStore.putBoolean("isDownLoadApk", false);

                            try {
                                long lastTimestamp = settingsStore.getLong("Last_app_version_time");
                                if (System.currentTimeMillis() - lastTimestamp > 86400000
                                        && baseBean.getData().getIsforce() != 1
                                        || baseBean.getData().getIsforce() == 1) {
                                    showUpdateDialog(baseBean.getData());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * 显示更新信息
     *
     * @param data
     */
    private void showUpdateDialog(final VersionBean data) {
        // The dialog is built once; its cancel visibility and update listener are bound to the
        // VersionBean of that first call, and later calls only refresh the message text. Touch and
        // back cannot close it, and for a forced update (isforce 1) the cancel button is hidden,
        // leaving update as the only way out. Showing it stores the current time as
        // Last_app_version_time, the point checkAppVersion measures its one-day gap from.
        if (updateDialog == null) {
            updateDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_update, null),
                    ScreenUtil.getScreenWidth(this),
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setCancelable(false);

            TextView cancelBtn = ButterKnife.findById(updateDialog, R.id.btn_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissUpdateDialog(view);
                }
            });
            cancelBtn.setVisibility(data.getIsforce() == 1 ? View.GONE : View.VISIBLE);
            View updateBtn = ButterKnife.findById(updateDialog, R.id.btn_update);
            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUpdateClick(data, view);
                }
            });
        }

        TextView textView = ButterKnife.findById(updateDialog, R.id.tv_update_message);
        textView.setText(data.getUpdateContent());

        updateDialog.show();

        //保存上次提示版本更新的时间
        SettingsStore settingsStore = new SettingsStore(MainActivity.this, "BTGame_GeneralSettings");
        settingsStore.putLong("Last_app_version_time", System.currentTimeMillis());
    }

    /**
     * 取消版本更新
     * @param view
     */
    final void dismissUpdateDialog(View view) {
        // Does nothing when the dialog was never built or is already closed.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    /**
     * 版本更新点击
     *
     * @param data
     * @param view
     */
    private void onUpdateClick(VersionBean data, View view) {
        // Installs straight from the saved path only when that path is set, the finished flag is
        // true and the file still exists; any other case starts a new download. Because
        // checkAppVersion clears the flag whenever it finds a newer version, a stored APK is
        // reused only if a download finished after that check.
        SettingsStore settingsStore = new SettingsStore(MainActivity.this, "BTGame_GeneralSettings");
        String downLoadApkPath = settingsStore.getString("downLoadApkPath");
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (!TextUtils.isEmpty(downLoadApkPath)) {
            File apkFile = new File(downLoadApkPath);
            boolean isDownLoadApk = settingsStore.getBoolean("isDownLoadApk");
            if (isDownLoadApk && apkFile.exists()) {
                ApkInstallUtil.install(MainActivity.this, apkFile);
            } else {
                showDownloadDialog(data);
            }
        } else {
            showDownloadDialog(data);
        }

    }

    /**
     * Built once, 40 dp narrower than the screen; outside touches never close it, and for a forced
     * update back does not either. Every show starts a new download through startDownload.
     */
    private void showDownloadDialog(final VersionBean data) {
        if (downloadDialog == null) {
            downloadDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_download, null),
                    ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 40),
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            downloadDialog.setCanceledOnTouchOutside(false);
            if (data.getIsforce() == 1) {
                downloadDialog.setCancelable(false);
            }
            View cancelBtn = ButterKnife.findById(downloadDialog, R.id.cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDownloadCancel(data, view);
                }
            });

            netSpeedText = ButterKnife.findById(downloadDialog, R.id.tvNetSpeed);
            downloadCountText = ButterKnife.findById(downloadDialog, R.id.count);
            downloadProgressText = ButterKnife.findById(downloadDialog, R.id.textview);
            downloadProgressText.setText("已完成：" + "0.00M" + "/" + "0.00M");

            progressBar = ButterKnife.findById(downloadDialog, R.id.progress);

        }

        downloadDialog.show();

        startDownload(data);
    }

    /**
     * Cancels every OkGo request tagged with this activity, which includes the download started in
     * startDownload, then closes the dialog. For a forced update it also finishes the activity.
     */
    private void onDownloadCancel(VersionBean data, View view) {
        OkGo.getInstance().cancelTag(this);
        downloadDialog.dismiss();
        if (data.getIsforce() == 1) {
            finish();
        }
    }

    /**
     * 开始下载安装包
     *
     * @param data
     */
    private void startDownload(final VersionBean data) {
        // Downloads the APK from appdir into the download directory under
        // appName_v<vercode>_<isforce>, with no extension. Example: vercode 42 with isforce 1
        // gives a name ending "_v42_1", which showInstallDialog treats as forced. onBefore records
        // the target path and marks the download unfinished. onSuccess marks it finished and opens
        // the install prompt, and onError marks it unfinished again.
        String appName = getResources().getString(R.string.app_name);

        final SettingsStore settings = new SettingsStore(MainActivity.this, "BTGame_GeneralSettings");

        String destFileName = appName + "_v" + data.getVercode() + "_" + data.getIsforce();

        String downloadUrl = data.getAppdir();

        OkGo.get(downloadUrl)
                .tag(this)
                .execute(new FileCallback(FileDirUtil.getDownloadDir(), destFileName) {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        // onDownloaded is an extra method on this anonymous callback, not an
                        // override; onSuccess is its only caller.
                        this.onDownloaded(file, call, response);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        downloadCountText.setText("正在下载...");
                        settings.putString("downLoadApkPath", FileDirUtil.getDownloadDir() + "/" + destFileName);
                        settings.putBoolean("isDownLoadApk", false);
                    }

                    public void onDownloaded(File file, Call call, Response response) {
                        downloadCountText.setText("下载完成");
                        settings.putBoolean("isDownLoadApk", true);
                        showInstallDialog(file.getPath());
                    }

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                        String currentSizeText = Formatter.formatFileSize(getApplicationContext(), currentSize);
                        String totalSizeText = Formatter.formatFileSize(getApplicationContext(), totalSize);
                        String downloadProgressStr = currentSizeText + "/" + totalSizeText;
                        downloadProgressText.setText(downloadProgressStr);

                        String netSpeedStr = Formatter.formatFileSize(getApplicationContext(), networkSpeed);
                        netSpeedText.setText(netSpeedStr + "/S");

                        progressBar.setMax(100);
                        progressBar.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        e.printStackTrace();
                        settings.putBoolean("isDownLoadApk", false);
                        // The failure text and toast appear only when the call is null or was not
                        // canceled, so a canceled download stays quiet while still clearing the
                        // finished flag.
                        if (call == null || !call.isCanceled()) {
                            downloadCountText.setText("下载失败");
                            ToastUtil.show("下载失败，请稍后再试");
                        }
                    }
                });
    }

    /**
     * 确认安装弹窗
     * @param path
     */
    private void showInstallDialog(final String path) {
        // Modal prompt that back and outside touches cannot close. Yes installs the file at path.
        // No closes the prompt and, when the path ends with "_1" (the isforce 1 suffix from
        // startDownload), also finishes the activity.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否安装新版本？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ApkInstallUtil.install(MainActivity.this, new File(path));
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (path.endsWith("_1")) {
                            finish();
                        }
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /**
     * 显示切换用户弹窗
     * @param isFromSdk
     * @param pkgName
     * @param sdkJumpBean
     */
    private void showSwitchUserDialog(final boolean isFromSdk, final String pkgName, final SdkJumpBean sdkJumpBean) {
        // Built once, with cancel wired to exitApp. The switch listener is replaced on every call
        // so that it carries the current SDK bean. The message is the string_switch_user resource,
        // formatted with the current and the requested username and rendered as HTML.
        // checkUserSwitch calls this only when stored user info exists, and getUserInfo() below
        // depends on that.
        if (switchUserDialog == null) {
            switchUserDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_switch_user, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            switchUserText = (TextView) switchUserDialog.findViewById(R.id.tv_switch_user);
            cancelText = (TextView) switchUserDialog.findViewById(R.id.tv_cancel);
            switchText = (TextView) switchUserDialog.findViewById(R.id.tv_switch);

            switchUserDialog.setCanceledOnTouchOutside(false);
            switchUserDialog.setCancelable(false);


            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitApp(view);
                }
            });
        }
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSwitchUserConfirm(sdkJumpBean, isFromSdk, pkgName, view);
            }
        });

        String userName = UserManager.getInstance().getUserInfo().getUsername();
        String switchName = sdkJumpBean.getUsername();

        switchUserText.setText(Html.fromHtml(getResources().getString(R.string.string_switch_user, userName, switchName)));

        switchUserDialog.show();
    }


    /**
     * 取消切换用户并退出
     * @param view
     */
    final void exitApp(View view) {
        // Declining the switch closes the dialog and finishes this activity, so the SDK jump is
        // never handled.
        if (switchUserDialog != null && switchUserDialog.isShowing()) {
            switchUserDialog.dismiss();
        }
        MainActivity.this.finish();
    }


    /**
     * 登录切换用户
     * @param sdkJumpBean
     * @param isFromSdk
     * @param pkgName
     * @param view
     */
    private void onSwitchUserConfirm(final SdkJumpBean sdkJumpBean, final boolean isFromSdk, final String pkgName, View view) {
        // Logs in with the bean's username and token, passing true as the first argument. Only on
        // success is the dialog closed and the pending SDK jump replayed; nothing here closes the
        // dialog when the login does not succeed.
        login(true, sdkJumpBean.getUsername(), sdkJumpBean.getToken(), new LoginCallback() {
            @Override
            public void onSuccess() {
                if (switchUserDialog != null && switchUserDialog.isShowing()) {
                    switchUserDialog.dismiss();
                }
                handleSdkIntent(isFromSdk, pkgName, sdkJumpBean);
            }
        });
    }


    /**
     * Selects the home tab through onClick, which creates the home fragment if needed, then sets
     * its tab type. The cast needs currentFragment to be a MainFragment, which onClick builds
     * whenever the build is not the market version.
     */
    private void switchMainTabType(int type) {
        onClick(tabHomePage);
        MainFragment mainFragment = (MainFragment) currentFragment;
        mainFragment.setMainTabType(type);
    }


    /**
     * Has the same MainFragment precondition as switchMainTabType; the value feeds the game-hall
     * shortcut.
     */
    private int getHomeTabType() {
        MainFragment mainFragment = (MainFragment) currentFragment;
        return mainFragment.getMainTabType();
    }

    /**
     * Looks up the header views inside menuDialog, so it must run after the dialog exists and
     * before refreshUserHeader or loadIntegralInfo touch those views. The login banner gets a
     * rounded background with a radius of 16 times the screen density. The sign button opens the
     * task centre.
     */
    private void bindUserHeader() {
        profileImage = (CircleImageView) menuDialog.findViewById(R.id.profile_image);
        loginLayout = (LinearLayout) menuDialog.findViewById(R.id.ll_layout_login);
        nicknameText = (TextView) menuDialog.findViewById(R.id.tv_user_nickname);
        usernameText = (TextView) menuDialog.findViewById(R.id.tv_username);
        noLoginLayout = (LinearLayout) menuDialog.findViewById(R.id.ll_layout_no_login);
        arrowRight = (ImageView) menuDialog.findViewById(R.id.iv_arrow_right);
        loginBannerLayout = (LinearLayout) menuDialog.findViewById(R.id.ll_layout_login_banner);
        unreceivedIntegralText = (TextView) menuDialog.findViewById(R.id.tv_un_receive_integral_count);
        signText = (TextView) menuDialog.findViewById(R.id.tv_sign);
        GradientDrawable loginBannerDrawable = new GradientDrawable();
        loginBannerDrawable.setCornerRadius(16 * DensityUtil.getDensity(this));
        loginBannerDrawable.setColor(Color.parseColor("#292241c2"));
        loginBannerLayout.setBackground(loginBannerDrawable);

        signText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignClick(view);
            }
        });
    }

    /**
     * Closes the menu first; the task centre opens only when checkLogin() returns true.
     */
    private void onSignClick(View view) {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        if (checkLogin()) {
            FragmentHolderActivity.startFragment(this, new TaskCenterFragment());
        }
    }


    /**
     * Switches the header between its logged-in and logged-out layouts according to the stored
     * user info, and rebinds the header click each time. When logged in, the click opens the user
     * centre; when logged out, it closes the menu and calls checkLogin(). showMenuDialog calls
     * this on every show, so a login or logout since the last show is reflected.
     */
    private void refreshUserHeader() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            loginLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
            arrowRight.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(userInfoBean.getUser_icon(), profileImage, R.mipmap.ic_head_image);
            nicknameText.setText(userInfoBean.getUser_nickname());
            usernameText.setText("用户名：" + userInfoBean.getUsername());
            userHeaderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUserCenterClick(view);
                }
            });
        } else {
            loginLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.GONE);
            profileImage.setImageResource(R.mipmap.ic_head_image_unlogin);
            userHeaderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUserMenuClick(view);
                }
            });
        }
    }

    private void onUserCenterClick(View view) {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        FragmentHolderActivity.startFragment(this, new UserCenterFragment());
    }

    private void onUserMenuClick(View view) {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        checkLogin();
    }


    /**
     * Looks up the banner and the two bottom buttons inside menuDialog and fills the banner from
     * the cache. Both buttons get one shared rounded white drawable with a grey stroke; the radius
     * and stroke width are multiples of statusBarHeight. Both buttons close the menu and open
     * their page only after checkLogin() passes.
     */
    private void bindMenuBanner() {
        newsBannerLayout = (LinearLayout) menuDialog.findViewById(R.id.ll_news_banner);
        lineView = menuDialog.findViewById(R.id.view_line);
        newsBannerImage = (ImageView) menuDialog.findViewById(R.id.iv_news_banner);
        appOpinionLayout = (FrameLayout) menuDialog.findViewById(R.id.fl_app_opinion);
        appOpinionText = (TextView) menuDialog.findViewById(R.id.tv_app_opinion);
        downloadManagerLayout = (FrameLayout) menuDialog.findViewById(R.id.fl_download_manager);
        downloadManagerText = (TextView) menuDialog.findViewById(R.id.tv_download_manager);

        loadNewsBanner();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(16 * statusBarHeight);
        drawable.setColor(ContextCompat.getColor(this, R.color.white));
        drawable.setStroke((int) (0.5 * statusBarHeight), ContextCompat.getColor(this, R.color.color_cccccc));
        appOpinionText.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
        appOpinionText.setBackground(drawable);
        downloadManagerText.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
        downloadManagerText.setBackground(drawable);

        downloadManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserManagementClick(view);
            }
        });
        appOpinionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAppOpinionClick(view);
            }
        });
    }

    private void onUserManagementClick(View view) {
        if (menuDialog != null && menuDialog.isShowing())
            menuDialog.dismiss();
        if (checkLogin()) {
            FragmentHolderActivity.startFragment(this, new UserManagementFragment());
        }
    }

    private void onAppOpinionClick(View view) {
        if (menuDialog != null && menuDialog.isShowing())
            menuDialog.dismiss();
        if (checkLogin()) {
            FragmentHolderActivity.startFragment(this, new AppOpinionFragment());
        }
    }

    /**
     * Returns early until bindMenuBanner has bound the views. Reads the same cached
     * "HomePageIconsConfigs_Key" JSON as loadHomePageConfig, from the external "menu" directory.
     * When the parsed config has an interstitial, its picture is loaded into the banner and a tap
     * runs handleAppJump. Without an interstitial the banner is hidden; with an empty or non-OK
     * cache, the layout keeps its current visibility.
     */
    private void loadNewsBanner() {
        if (newsBannerLayout == null) {
            return;
        }
        lineView.setVisibility(View.GONE);

        File dir = this.getExternalFilesDir("menu");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        ConfigCache cache = ConfigCache.get(dir);

        String data = cache.getAsString("HomePageIconsConfigs_Key");

        Type type = new TypeToken<BaseBean<HomePageInfoBean>>() {
        }.getType();

        BaseBean<HomePageInfoBean> baseBean = new Gson().fromJson(data, type);

        if (baseBean != null && baseBean.isStateOK()) {
            if (baseBean.getData() != null) {
                final HomePageInfoBean homePageInfoBean = baseBean.getData();
                if (homePageInfoBean.getInterstitial() != null) {
                    newsBannerLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().load(
                            homePageInfoBean.getInterstitial().getPic(),
                            newsBannerImage);
                    newsBannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onNewsBannerClick(homePageInfoBean, view);
                        }
                    });
                } else {
                    newsBannerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onNewsBannerClick(HomePageInfoBean data, View view) {
        handleAppJump(data.getInterstitial());
        if (menuDialog != null && menuDialog.isShowing())
            menuDialog.dismiss();
    }


    /**
     * Fills the two grids. Type 0 items are the game-type tags for the five-column grid, in list
     * order BT, discount, boutique, H5, single. Type 1 items are the ten shortcuts for the
     * four-column grid, which wrap into rows of 4, 4 and 2. List order, not creation order,
     * decides grid position. Each list is cleared, refilled and redrawn with notifyDataSetChanged.
     */
    private void fillMenuItems() {
        MenuItem bt = new MenuItem(0, R.id.tag_main_menu_bt, "BT版", "#9487FB");
        MenuItem discount = new MenuItem(0, R.id.tag_main_menu_discount, "折扣", "#FF6C6C");
        MenuItem h5 = new MenuItem(0, R.id.tag_main_menu_h5, "H5", "#F165B7");
        MenuItem single = new MenuItem(0, R.id.tag_main_menu_single, "单机", "#11A8FF");
        MenuItem boutique = new MenuItem(0, R.id.tag_main_menu_boutique, "精品", "#FF80CB");
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(bt);
        menuItems.add(discount);
        menuItems.add(boutique);
        menuItems.add(h5);
        menuItems.add(single);
        menuAdapter.clearItems();
        menuAdapter.addItems(menuItems);
        menuAdapter.notifyDataSetChanged();

        MenuItem strategy = new MenuItem(1, R.id.tag_main_menu_short_cut_strategy, R.mipmap.ic_main_menu_short_cut_strategy, "省钱攻略");
        MenuItem gameManage = new MenuItem(1, R.id.tag_main_menu_short_cut_center, R.mipmap.ic_main_menu_short_cut_game_center, "游戏大厅");
        MenuItem tfzy = new MenuItem(1, R.id.tag_main_menu_short_cut_tyzf, R.mipmap.ic_main_menu_short_cut_tfzy, "停运转游");
        MenuItem invite = new MenuItem(1, R.id.tag_main_menu_short_cut_add_friends, R.mipmap.ic_main_menu_short_cut_add_friends, "邀请好友");
        MenuItem rebate = new MenuItem(1, R.id.tag_main_menu_short_cut_rebate, R.mipmap.ic_main_menu_short_cut_rebate, "奖励申请");
        MenuItem kefu = new MenuItem(1, R.id.tag_main_menu_short_cut_kefu, R.mipmap.ic_main_menu_short_cut_kefu, "客服中心");
        MenuItem recharge = new MenuItem(1, R.id.tag_main_menu_short_cut_coin, R.mipmap.ic_main_menu_short_cut_coin, "金币充值");
        MenuItem server = new MenuItem(1, R.id.tag_main_menu_short_cut_server, R.mipmap.ic_main_menu_short_cut_server, "开服表");
        MenuItem myQuestion = new MenuItem(1, R.id.tag_main_menu_short_cut_answer, R.mipmap.ic_main_menu_short_cut_answer, "我的问答");
        MenuItem activity = new MenuItem(1, R.id.tag_main_menu_short_cut_activity, R.mipmap.ic_main_menu_short_cut_activity, "活动中心");

        // The activity-centre shortcut is the only one given a tag; MenuShortcutHolder draws it as
        // a small outlined badge.
        activity.setTag("BT");

        List<MenuItem> items = new ArrayList<>();
        items.add(strategy);
        items.add(recharge);
        items.add(kefu);
        items.add(invite);
        items.add(gameManage);
        items.add(server);
        items.add(rebate);
        items.add(tfzy);
        items.add(myQuestion);
        items.add(activity);
        shortCutAdapter.clearItems();
        shortCutAdapter.addItems(items);
        shortCutAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter starts with an empty list that fillMenuItems fills later; five columns fit all
     * five tags in one row.
     */
    private void initMenuRecycler() {
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        menuRecyclerView.setLayoutManager(manager);
        List<MenuItem> items = new ArrayList<>();
        menuAdapter = new MenuAdapter(this, items);
        menuRecyclerView.setAdapter(menuAdapter);
    }

    private void initShortCutRecycler() {
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        shortCutRecyclerView.setLayoutManager(manager);
        List<MenuItem> items = new ArrayList<>();
        shortCutAdapter = new MenuAdapter(this, items);
        shortCutRecyclerView.setAdapter(shortCutAdapter);
    }

    /**
     * The clicked view's id is the MenuItem id that MenuItemHolder.bindMenuItem sets, which is
     * what lets this switch match it. Each tag maps to a home tab type: boutique 0, BT 1, discount
     * 2, H5 3, single 4. The menu closes afterwards, whatever was tapped.
     */
    final void onMenuItemClick(View view) {
        switch (view.getId()) {
            case R.id.tag_main_menu_boutique:
                switchMainTabType(0);
                break;
            case R.id.tag_main_menu_bt:
                switchMainTabType(1);
                break;
            case R.id.tag_main_menu_discount:
                switchMainTabType(2);
                break;
            case R.id.tag_main_menu_h5:
                switchMainTabType(3);
                break;
            case R.id.tag_main_menu_single:
                switchMainTabType(4);
                break;
            default:
                break;
        }
        if (menuDialog != null && menuDialog.isShowing())
            menuDialog.dismiss();
    }

    /**
     * Dispatches on the shortcut id that MenuShortcutHolder.bindShortcut sets on the row's root
     * layout. Each case opens its page in FragmentHolderActivity, some only when checkLogin()
     * returns true. The menu closes after any tap, including one refused for lack of login.
     */
    private void onShortCutClick(View view) {
        switch (view.getId()) {
            case R.id.tag_main_menu_short_cut_strategy: {
                FragmentHolderActivity.startFragment(MainActivity.this, new StrategyFragment());
                break;
            }
            case R.id.tag_main_menu_short_cut_center: {
                // The game hall opens with the home fragment's current tab type, passed as a
                // string.
                FragmentHolderActivity.startFragment(MainActivity.this, GameNewListFragment.newInstance(String.valueOf(getHomeTabType()), 1));
                break;
            }
            case R.id.tag_main_menu_short_cut_coin: {
                if (checkLogin()) {
                    FragmentHolderActivity.startFragment(MainActivity.this, new RechargeFragment());
                }
                break;
            }
            case R.id.tag_main_menu_short_cut_rebate: {
                if (checkLogin()) {
                    FragmentHolderActivity.startFragment(MainActivity.this, new RewardSwitchFragment());
                }
                break;
            }
            case R.id.tag_main_menu_short_cut_rewards: {
                if (checkLogin()) {
                    FragmentHolderActivity.startFragment(MainActivity.this, ApplyNewRewardFragment.newInstance("3"));
                }
                break;
            }
            case R.id.tag_main_menu_short_cut_tyzf: {
                if (checkLogin()) {
                    FragmentHolderActivity.startFragment(this, new TransferHomePageFragment());
                }
                break;
            }
            case R.id.tag_main_menu_short_cut_server: {
                FragmentHolderActivity.startFragment(MainActivity.this, new ServerFragment());
                break;
            }
            case R.id.tag_main_menu_short_cut_answer: {
                if (checkLogin()) {
                    // Saves the request_time returned by the last loadQuestionCount response, so
                    // the next count request sends it back.
                    SettingsStore settingsStore = new SettingsStore(this, "BTGame_GeneralSettings");
                    settingsStore.putInt("User_Answer_Count_Request_Time", requestTime);
                    FragmentHolderActivity.startFragment(MainActivity.this, UserQuestionFragment.newInstance(UserManager.getInstance().getUserInfo().getUid()));
                }
                break;
            }
            case R.id.tag_main_menu_short_cut_activity: {
                FragmentHolderActivity.startFragment(MainActivity.this, ActivitiesCenterFragment.newInstance(0));
                break;
            }
            case R.id.tag_main_menu_short_cut_kefu: {
                FragmentHolderActivity.startFragment(MainActivity.this, new NewKefuFragment());
                break;
            }
            case R.id.tag_main_menu_short_cut_add_friends: {
                // When invites are disabled or share-only mode is on, the active fragment shows
                // the share dialog instead, with no login check.
                if (AppConfig.isInviteDisabled() || AppConfig.isShareDialogOnly()) {
                    activeFragment.justShowShareDialog();
                } else {
                    if (checkLogin()) {
                        FragmentHolderActivity.startFragment(MainActivity.this, new InviteFriendsFragment());
                    }
                }
                break;
            }
            case R.id.tag_main_menu_short_game_management: {
                if (checkLogin()) {
                    FragmentHolderActivity.startFragment(MainActivity.this, new UserManagementFragment());
                }
                break;
            }
            default:
                break;
        }


        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }


    /**
     * Builds the full-screen, bottom-gravity menu once. Inside that block the order matters: the
     * header and both recyclers must be bound before bindMenuBanner and fillMenuItems use them.
     * Every show then refreshes the integral text, the question badge and the user header.
     */
    private void showMenuDialog() {
        if (menuDialog == null) {
            menuDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_main_mid_new_menu, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);

            menuRecyclerView = ((RecyclerView) menuDialog.findViewById(R.id.menu_recyclerView_new));
            shortCutRecyclerView = ((RecyclerView) menuDialog.findViewById(R.id.short_cut_recyclerView_new));
            userHeaderLayout = ((LinearLayout) menuDialog.findViewById(R.id.ll_user_header));
            menuDialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissMenu(view);
                }
            });

            bindUserHeader();
            initMenuRecycler();
            initShortCutRecycler();
            bindMenuBanner();
            fillMenuItems();
        }
        // These requests answer asynchronously, so the dialog can appear with the previous values
        // and change when the responses arrive.
        loadIntegralInfo();

        loadQuestionCount();
        refreshUserHeader();
        menuDialog.show();
    }

    private void dismissMenu(View view) {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }

    /**
     * 问答统计请求时间
     */
    private int requestTime = 1;
    /**
     * Parsed home-page config kept by loadHomePageConfig; applyCustomTabIcons reads the tab text
     * colours from it.
     */
    private HomePageInfoBean homePageInfo;


    /**
     * Resets the pending integral to 0, then fetches the menu config. An OK response is stored in
     * AppConfig.hideInfo even when its data is null; non-null data also sets receiveIntegral and
     * the banner text. It expects bindUserHeader to have bound unreceivedIntegralText, which
     * showMenuDialog does before calling this.
     */
    protected void loadIntegralInfo() {
        receiveIntegral = 0;
        ApiClient.getInstance().getMenuConfig(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<HideInfoBean>>() {
                }.getType();
                BaseBean<HideInfoBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    AppConfig.hideInfo = baseBean.getData();
                    if (baseBean.getData() != null) {
                        receiveIntegral = baseBean.getData().getReceive_intergral();
                        unreceivedIntegralText.setText("您今日有" + receiveIntegral + "积分未领取");
                    }
                }
            }
        });
    }

    /**
     * Integral not yet collected today, as last reported by getMenuConfig; it is 0 while a request
     * is pending.
     */
    private int receiveIntegral;


    /**
     * 绑定测试按钮
     */
    private void bindTestButton() {
        // The btn_test view in the main layout shows the coupon dialog and requests the VIP gift
        // content on each tap; bindView wires it only in builds that are not the platform-server
        // build.
        findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked(view);
            }
        });
    }

    private void onBackClicked(View view) {
        showCouponDialog();
        loadVipContent();
    }

    private void showCouponDialog() {
        // A plain AlertDialog around the coupon layout with no buttons of its own; it keeps the
        // builder's default cancel behaviour.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(R.layout.layout_common_coupon)
                .create();
        alertDialog.show();
    }

    /**
     * Reads the cached home-page JSON from the external "menu" directory and skips everything when
     * that directory is null. A cache with no entry parses to null and gives the default icons. A
     * parsed config with app_bottom_info_switch equal to 1 gives custom icons, and any other value
     * gives the defaults. A parsed response that is not OK, or has no data, changes nothing, so
     * the layout's own icons stay.
     */
    private void loadHomePageConfig() {
        File dir = this.getExternalFilesDir("menu");

        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }

            ConfigCache cache = ConfigCache.get(dir);

            String data = cache.getAsString("HomePageIconsConfigs_Key");

            Type type = new TypeToken<BaseBean<HomePageInfoBean>>() {
            }.getType();

            BaseBean<HomePageInfoBean> baseBean = new Gson().fromJson(data, type);

            if (baseBean != null) {
                if (baseBean.isStateOK()) {
                    if (baseBean.getData() != null) {
                        homePageInfo = baseBean.getData();

                        if (baseBean.getData().getApp_bottom_info_switch() == 1) {
                            //设置自定义tab icons
                            applyCustomTabIcons();
                        } else {
                            applyDefaultTabIcons();
                        }
                    }
                }
            } else {
                applyDefaultTabIcons();
            }
        }

    }

    /**
     * Set by the two icon methods and read by switchFragment to choose the status bar call for
     * MainFragment.
     */
    private boolean isTabIconsCustom = false;

    /**
     * Restores the bundled selector drawables, a drawable padding of 3 times statusBarHeight, dark
     * grey text and the bundled center button image on all four tabs.
     */
    private void applyDefaultTabIcons() {
        isTabIconsCustom = false;
        tabHomePage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_home_selector), null, null);
        tabServerPage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_server_selector), null, null);
        tabMessagePage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_message_selector), null, null);
        tabMinePage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_mine_selector), null, null);

        tabHomePage.setCompoundDrawablePadding((int) (3 * statusBarHeight));
        tabServerPage.setCompoundDrawablePadding((int) (3 * statusBarHeight));
        tabMessagePage.setCompoundDrawablePadding((int) (3 * statusBarHeight));
        tabMinePage.setCompoundDrawablePadding((int) (3 * statusBarHeight));

        tabHomePage.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
        tabServerPage.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
        tabMessagePage.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
        tabMinePage.setTextColor(ContextCompat.getColor(this, R.color.color_333333));

        mIvCenterButton.setImageResource(R.mipmap.ic_main_center_button);
    }

    /**
     * Builds each tab's icons from PNG files in the external "menu" directory, and the center
     * button from ic_main_tab_game.png. BitmapFactory.decodeFile returns null for a missing or
     * unreadable file, so getWidth in the loaders throws and the catch reverts everything to the
     * defaults. Text colour errors are caught per tab inside applyTabTextColor, so they never
     * trigger that fallback.
     */
    private void applyCustomTabIcons() {
        isTabIconsCustom = true;
        try {
            applyTabIcon("ic_main_tab_home.png", "ic_main_tab_home_in.png", tabHomePage);
            applyTabIcon("ic_main_tab_message.png", "ic_main_tab_message_in.png", tabServerPage);
            applyTabIcon("ic_main_tab_new.png", "ic_main_tab_new_in.png", tabMessagePage);
            applyTabIcon("ic_main_tab_user.png", "ic_main_tab_user_in.png", tabMinePage);

            mIvCenterButton.setImageBitmap(loadBitmapScaled(getMenuIconPath(this, "ic_main_tab_game.png")));

            applyTabTextColor(homePageInfo, tabHomePage);
            applyTabTextColor(homePageInfo, tabServerPage);
            applyTabTextColor(homePageInfo, tabMessagePage);
            applyTabTextColor(homePageInfo, tabMinePage);

        } catch (Exception e) {
            e.printStackTrace();

            isTabIconsCustom = false;
            applyDefaultTabIcons();
        }
    }

    /**
     * StateListDrawable uses the first matching state set, and the checked entry comes first: a
     * checked tab gets in_icon and an unchecked tab the plain icon. Padding is set to 0, unlike
     * the default icons.
     */
    private void applyTabIcon(String icon, String in_icon, RadioButton radioButton) {
        //创建Selector
        StateListDrawable stateListDrawable = new StateListDrawable();
        BitmapDrawable drawable1 = new BitmapDrawable(
                loadBitmapHalfScaled(getMenuIconPath(this, icon)));
        BitmapDrawable drawable2 = new BitmapDrawable(
                loadBitmapHalfScaled(getMenuIconPath(this, in_icon)));

        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawable2);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, drawable1);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawable2);
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, drawable1);

        radioButton.setCompoundDrawablePadding(0);
        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, stateListDrawable, null, null);
    }

    /**
     * ColorStateList also uses the first matching row: checked, selected or pressed (each with
     * enabled) take button_selected_color, and the empty last row matches everything else with
     * button_default_color. A null app_bottom_info leaves the colour alone. An unparseable colour
     * string makes Color.parseColor throw, which is caught and leaves that tab's colour unchanged.
     */
    private void applyTabTextColor(HomePageInfoBean homePageInfo, RadioButton radioButton) {
        try {
            if (homePageInfo.getApp_bottom_info() != null) {
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked, android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_selected, android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                        new int[0]
                };
                int[] colors = new int[]{
                        Color.parseColor(homePageInfo.getApp_bottom_info().getButton_selected_color()),
                        Color.parseColor(homePageInfo.getApp_bottom_info().getButton_selected_color()),
                        Color.parseColor(homePageInfo.getApp_bottom_info().getButton_selected_color()),
                        Color.parseColor(homePageInfo.getApp_bottom_info().getButton_default_color())
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);
                radioButton.setTextColor(colorStateList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载本地图片
     *
     * @Param pathName 路径
     */
    public Bitmap loadBitmapHalfScaled(String pathName) {
        // Halves each side with integer division, then multiplies by statusBarHeight twice.
        // Example: a 121 by 80 image with statusBarHeight 3 gives 121/2 = 60, then 60 × 9 = 540
        // wide and 40 × 9 = 360 high, so the matrix scales by about 4.46 and 4.5. It throws when
        // the file cannot be decoded, which is what triggers the fallback in applyCustomTabIcons.
        Bitmap bitmap = BitmapFactory.decodeFile(pathName);
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int newWidth = (int) (bmpWidth / 2 * statusBarHeight * statusBarHeight);
        int newHeight = (int) (bmpHeight / 2 * statusBarHeight * statusBarHeight);

        float scaleWidth = ((float) newWidth) / bmpWidth;
        float scaleHeight = ((float) newHeight) / bmpHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
    }

    /**
     * Uses the same halving as loadBitmapHalfScaled but multiplies by statusBarHeight only once: a
     * 120-pixel side with statusBarHeight 3 becomes 60 × 3 = 180, a scale of 1.5. Only the center
     * button uses it.
     */
    public Bitmap loadBitmapScaled(String pathName) {
        Bitmap oldBM = BitmapFactory.decodeFile(pathName);
        int bmpWidth = oldBM.getWidth();
        int bmpHeight = oldBM.getHeight();
        int newWidth = (int) (bmpWidth / 2 * statusBarHeight);
        int newHeight = (int) (bmpHeight / 2 * statusBarHeight);

        float scaleWidth = ((float) newWidth) / bmpWidth;
        float scaleHeight = ((float) newHeight) / bmpHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 创建新的图片
        return Bitmap.createBitmap(oldBM, 0, 0, bmpWidth, bmpHeight, matrix, true);
    }

    /**
     * Only builds a path inside the external "menu" directory, creating the directory if it is
     * missing; the file itself may not exist.
     */
    public String getMenuIconPath(Context context, String iconName) {
        File dir = context.getExternalFilesDir("menu");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, iconName).getPath();
    }

    /**
     * Kills the app's other processes through Tinker's helper, then this process; no lifecycle
     * callbacks run after that.
     */
    public void onKill(View view) {
        ShareTinkerInternals.killAllOtherProcess(getApplicationContext());
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Scrolls only when home is the visible fragment and is a MainFragment; a hidden home fragment
     * or a market home fragment is left alone.
     */
    private void scrollHomeToTop() {
        if (activeFragment == currentFragment) {
            if (currentFragment instanceof MainFragment) {
                MainFragment mainFragment = (MainFragment) currentFragment;
                mainFragment.backToRecyclerTop();
            }
        }
    }

    /**
     * 用户申请问答统计
     */
    private void loadQuestionCount() {
        // Sends the stored request time (1 if never saved) to getQuestionCount; this local
        // variable shadows the requestTime field. The response overwrites the field, which the
        // answers shortcut later saves. Its total_count drives the badge in the shortcut grid,
        // redrawn at once when the adapter exists.
        SettingsStore settingsStore = new SettingsStore(this, "BTGame_GeneralSettings");
        int requestTime = settingsStore.getInt("User_Answer_Count_Request_Time", 1);

        ApiClient.getInstance().getQuestionCount(null, requestTime, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<QuestionCountBean>>() {
                }.getType();

                BaseBean<QuestionCountBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        if (baseBean.getData() != null) {
                            QuestionCountBean questionCountBean = baseBean.getData();
                            MainActivity.this.requestTime = questionCountBean.getRequest_time();
                            if (shortCutAdapter != null) {
                                shortCutAdapter.setUnreadCount(questionCountBean.getTotal_count());
                                shortCutAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 底部bar是否展示中
     */
    private boolean isBottomBarVisible = true;

    /**
     * Slides the bar from one bar height below its place back to 0 over 100 ms. Only when the
     * animation ends does it mark the bar visible and give the container a bottom margin of 48
     * times statusBarHeight. At that point it also expands the transaction fragment's app bar if
     * that tab is active. onKeyDown calls this when back is pressed with the bar hidden.
     */
    public void expandBottomBar() {
        if (!isBottomBarVisible) {
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.setMargins(0, 0, 0, (int) (48 * statusBarHeight));

            // The laid-out height of the bar, which sets both the animation distance and, by
            // symmetry with collapseBottomBar, where the bar starts from.
            int tabBarHeight = bottomToolbar.getHeight();

            ObjectAnimator tabShow = ObjectAnimator.ofFloat(bottomToolbar,
                    "translationY",
                    tabBarHeight, 0.0f);
            tabShow.setDuration(100);
            tabShow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isBottomBarVisible = true;
                    fragmentContainer.setLayoutParams(layout);

                    if (MainActivity.this.activeFragment == MainActivity.this.transactionFragment) {
                        if (MainActivity.this.transactionFragment instanceof TransactionMainFragment) {
                            TransactionMainFragment transactionMainFragment = (TransactionMainFragment) MainActivity.this.transactionFragment;
                            transactionMainFragment.expandAppBarLayout();
                        }
                    }
                }
            });
            tabShow.start();

        }
    }

    /**
     * Mirror of expandBottomBar: it moves the bar down by its own height and, at the end, marks it
     * hidden and removes the container's bottom margin so the content fills the freed space. It
     * also collapses the transaction fragment's app bar when that tab is active.
     */
    public void collapseBottomBar() {
        if (isBottomBarVisible) {
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.setMargins(0, 0, 0, 0);

            int tabBarHeight = bottomToolbar.getHeight();

            ObjectAnimator tabShow = ObjectAnimator.ofFloat(bottomToolbar,
                    "translationY",
                    0.0f, tabBarHeight);
            tabShow.setDuration(100);
            tabShow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isBottomBarVisible = false;
                    fragmentContainer.setLayoutParams(layout);

                    if (MainActivity.this.activeFragment == MainActivity.this.transactionFragment) {
                        if (MainActivity.this.transactionFragment instanceof TransactionMainFragment) {
                            TransactionMainFragment transactionMainFragment = (TransactionMainFragment) MainActivity.this.transactionFragment;
                            transactionMainFragment.collapsingAppBarLayout();
                        }
                    }

                }
            });
            tabShow.start();
        }
    }

    /**
     * Fetches the VIP gift content and shows the dialog only for a non-null OK response with data;
     * any other response is dropped. onCreate calls it for auth logins, and so does the test
     * button.
     */
    private void loadVipContent() {
        ApiClient.getInstance().getVipContent(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<VipContentInfoBean>>() {
                }.getType();

                BaseBean<VipContentInfoBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        if (baseBean.getData() != null) {
                            //数据处理
                            VipContentInfoBean vipContentInfoBean = baseBean.getData();
                            showVipDialog(vipContentInfoBean);
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds a new dialog on each call and fills it from the bean: deadline, content text, then a
     * row each for integral and gold when they parse to a positive number. Then come one row per
     * non-empty coupon name and a mystery-gift row when is_show_tip is 1. The close icon dismisses
     * it; the claim button sends mt_id to receiveVipReward.
     */
    private void showVipDialog(final VipContentInfoBean vipContentInfoBean) {
        vipDialog = new CenterDialog(this,
                LayoutInflater.from(this).inflate(R.layout.layout_dialog_kefu_vip, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        LinearLayout ll_rootview = (LinearLayout) vipDialog.findViewById(R.id.ll_rootview);//rootview
        TextView tv_deadline = (TextView) vipDialog.findViewById(R.id.tv_deadline);//截至时间
        LinearLayout ll_container = (LinearLayout) vipDialog.findViewById(R.id.ll_container);//主容器
        ImageView iv_btn_submit = (ImageView) vipDialog.findViewById(R.id.iv_btn_submit);//领取按钮
        ImageView iv_close = (ImageView) vipDialog.findViewById(R.id.iv_close);//关闭按钮
        TextView tv_content = (TextView) vipDialog.findViewById(R.id.tv_content);//中间文案

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(ContextCompat.getColor(this, R.color.white));
        // Corner radii come in x/y pairs clockwise from the top left, so the top corners stay
        // square and the bottom ones are rounded by 15 times statusBarHeight.
        bgDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 15 * statusBarHeight, 15 * statusBarHeight, 15 * statusBarHeight, 15 * statusBarHeight});
        ll_rootview.setBackground(bgDrawable);

        // endtime is in seconds: 0 hides the deadline, and any other value is multiplied by 1000
        // into milliseconds before formatting.
        if (vipContentInfoBean.getEndtime() == 0) {
            tv_deadline.setVisibility(View.GONE);
        } else {
            tv_deadline.setVisibility(View.VISIBLE);
            tv_deadline.setText(DensityUtil.formatTime(vipContentInfoBean.getEndtime() * 1000, "截止领取时间：yyyy-MM-dd"));
        }

        ll_container.removeAllViews();
        tv_content.setText(vipContentInfoBean.getContent());

        //积分及金币
        try {
            // A null, empty or non-numeric string makes parseInt throw, and the catch just skips
            // the row; "0" adds nothing either, while "50" adds a row whose title ends in *50.
            int integral = Integer.parseInt(vipContentInfoBean.getIntergral());//积分
            if (integral > 0) {
                View itemView = createVipItemView(R.mipmap.ic_vip_type_4, "积分*" + vipContentInfoBean.getIntergral(), vipContentInfoBean.getIntergral_explain());
                ll_container.addView(itemView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int gold = Integer.parseInt(vipContentInfoBean.getGold());//赠币
            if (gold > 0) {
                View itemView = createVipItemView(R.mipmap.ic_vip_type_1, "金币*" + vipContentInfoBean.getGold(), vipContentInfoBean.getGold_explain());
                ll_container.addView(itemView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //优惠券
        if (vipContentInfoBean.getCoupon_names() != null) {
            // Every coupon row uses the same coupon_explain text as its subtitle.
            for (String s : vipContentInfoBean.getCoupon_names()) {
                if (!TextUtils.isEmpty(s)) {
                    View itemView = createVipItemView(R.mipmap.ic_vip_type_2, s,
                            vipContentInfoBean.getCoupon_explain());
                    ll_container.addView(itemView);
                }
            }
        }

        if (vipContentInfoBean.getIs_show_tip() == 1) {
            //神秘大礼
            View itemView = createVipItemView(R.mipmap.ic_vip_type_3, "神秘大礼",
                    vipContentInfoBean.getTip_explain());
            ll_container.addView(itemView);
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWifiTip(v);
            }
        });
        iv_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVipGiftClick(vipContentInfoBean, v);
            }
        });
        vipDialog.show();
    }

    /**
     * 隐藏会员信息弹窗
     * @param view
     */
    private void dismissWifiTip(View view) {
        // Closes the current VIP dialog if it is showing; this is the handler for the dialog's
        // close icon.
        if (null != vipDialog && vipDialog.isShowing()) {
            vipDialog.dismiss();
        }
    }

    /**
     * vip-领取
     * @param data
     * @param view
     */
    private void onVipGiftClick(VipContentInfoBean data, View view) {
        // Claims the gift identified by the bean's mt_id.
        receiveVipReward(data.getMt_id());
    }

    /**
     * Inflates one gift row with an icon, a title and a subtitle; it is inflated without a parent,
     * so the row root's own layout params are not applied until ll_container adds it.
     */
    private View createVipItemView(int iconId, String mainTitle, String subTitle) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_layout_kefu_vip, null);
        ImageView iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
        TextView tv_txt1 = (TextView) itemView.findViewById(R.id.tv_txt1);
        TextView tv_txt2 = (TextView) itemView.findViewById(R.id.tv_txt2);
        iv_image.setImageResource(iconId);
        tv_txt1.setText(mainTitle);
        tv_txt2.setText(subTitle);
        return itemView;
    }

    /**
     * Shows the loading dialog before the request, and onAfter hides it whatever the outcome. Only
     * an OK response shows the success toast and closes the VIP dialog; any other response leaves
     * the dialog open.
     */
    private void receiveVipReward(String mt_id) {
        showDefaultLoading();
        ApiClient.getInstance().requestVipReward(null, mt_id, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();

                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        ToastUtil.show("领取成功");
                        if (vipDialog != null && vipDialog.isShowing()) {
                            vipDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 菜单项数据
     */
    class MenuItem {
        /**
         * Badge text shown by MenuShortcutHolder; null or empty hides the badge.
         */
        private String tag;
        /**
         * 0 marks a game-type tag drawn on a coloured background, 1 a shortcut with an icon;
         * MenuAdapter uses it as the view type.
         */
        private int type;
        /**
         * Resource id given to the item's view, so click handlers can switch on view.getId().
         */
        private int id;
        private int iconRes;
        private String title;
        private String color;

        /**
         * Constructor for type 0 tags: color is a hex string that MenuItemHolder parses with
         * Color.parseColor, and iconRes stays 0.
         */
        public MenuItem(int type, int id, String title, String color) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.color = color;
        }

        /**
         * Constructor for type 1 shortcuts: iconRes is the drawable shown, and color stays null
         * because nothing parses it for these items.
         */
        public MenuItem(int type, int id, int iconRes, String title) {
            this.type = type;
            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * 菜单列表 -- Adapter
     */
    class MenuAdapter extends RecyclerView.Adapter {
        /**
         * Unanswered-question count set by loadQuestionCount; every shortcut holder receives it
         * when bound, but only the answers shortcut displays it.
         */
        private int unreadCount = 0;
        private Context context;
        private List<MenuItem> items;

        /**
         * Keeps the given list itself, so clearItems and addItems change the list created in
         * initMenuRecycler or initShortCutRecycler.
         */
        public MenuAdapter(Context context, List<MenuItem> items) {
            this.context = context;
            this.items = items;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        public void clearItems() {
            items.clear();
        }

        /**
         * Appends the items and reports the inserted range starting at the old size. Example:
         * after clearItems, adding five items gives size 5 and a range start of 5 - 5 = 0 with
         * count 5. The parameter shadows the field, hence this.items for the stored list.
         */
        public void addItems(List<MenuItem> items) {
            this.items.addAll(items);
            notifyItemRangeInserted(this.items.size() - items.size(), items.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 inflates the tag layout and any other type inflates the shortcut layout;
            // getItemViewType supplies the item's type.
            if (viewType == 0) {
                View itemView = LayoutInflaterUtil.from(context).inflate(R.layout.item_main_menu, null);
                return new MenuItemHolder(itemView);
            } else {
                View itemView = LayoutInflaterUtil.from(context).inflate(R.layout.item_main_menu_shortcut, null);
                return new MenuShortcutHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MenuItem item = items.get(position);
            // The cast uses the same type test as onCreateViewHolder, so each holder class matches
            // its layout. The unread count is copied into the holder before binding so
            // bindShortcut reads the current value.
            if (getItemViewType(position) == 0) {
                MenuItemHolder menuItemHolder = (MenuItemHolder) holder;
                menuItemHolder.bindMenuItem(item);
            } else {
                MenuShortcutHolder menuShortcutHolder = (MenuShortcutHolder) holder;
                menuShortcutHolder.setUnreadCount(unreadCount);
                menuShortcutHolder.bindShortcut(item);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }
    }

    /**
     * 菜单列表 -- 游戏类型标签ViewHolder
     */
    class MenuItemHolder extends RecyclerView.ViewHolder {
        /**
         * Screen density, used to turn the 13 dp corner radius into pixels.
         */
        private float density;
        private TextView textView;

        public MenuItemHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_menu_text);
            density = DensityUtil.getDensity(MainActivity.this);
        }

        public void bindMenuItem(MenuItem item) {
            // Gives the text view the item's id, which onMenuItemClick switches on, plus a rounded
            // background in the item's colour and white text; items whose type is not 0 are left
            // unbound.
            if (item.getType() == 0) {
                textView.setId(item.getId());
                textView.setText(item.getTitle());

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(13 * density);
                gradientDrawable.setColor(Color.parseColor(item.getColor()));
                textView.setTextColor(Color.parseColor("#FFFFFF"));
                textView.setBackground(gradientDrawable);

                textView.setOnClickListener(centerClickListener);
            }
        }
    }

    /**
     * 菜单列表 -- 快捷入口ViewHolder
     */
    class MenuShortcutHolder extends RecyclerView.ViewHolder {
        private float density;

        private LinearLayout rootLayout;
        private ImageView iconView;
        private TextView tagView;
        private TextView textView;
        private TextView countView;
        /**
         * Set by MenuAdapter just before bindShortcut.
         */
        private int unreadCount;

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        public MenuShortcutHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_menu_icon);
            tagView = (TextView) itemView.findViewById(R.id.tv_menu_tag);
            textView = (TextView) itemView.findViewById(R.id.tv_menu_text);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            density = DensityUtil.getDensity(MainActivity.this);
        }

        /**
         * Puts the item's id on the root layout, which takes the click and is what onShortCutClick
         * switches on. A non-empty tag shows an outlined badge. The count badge appears only on
         * the answers shortcut with a positive count: the number below 100, "99+" from 100 up.
         * Example: 7 shows "7", 150 shows "99+", 0 hides it. Each branch sets both badges'
         * visibility, so a recycled holder never keeps an old badge.
         */
        public void bindShortcut(MenuItem item) {
            if (item != null) {
                rootLayout.setId(item.getId());
                iconView.setImageResource(item.getIconRes());
                textView.setText(item.getTitle());

                if (TextUtils.isEmpty(item.getTag())) {
                    tagView.setVisibility(View.GONE);
                } else {

                    tagView.setText(item.getTag());
                    tagView.setVisibility(View.VISIBLE);

                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
                    gradientDrawable.setCornerRadius(6 * density);
                    gradientDrawable.setStroke((int) (1 * density), Color.parseColor("#FF653E"));
                    tagView.setTextColor(Color.parseColor("#FF653E"));
                    tagView.setBackground(gradientDrawable);
                }

                if (item.getId() == R.id.tag_main_menu_short_cut_answer) {
                    if (unreadCount > 0) {
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setCornerRadius(20 * density);
                        gradientDrawable.setColor(Color.parseColor("#FF653E"));
                        countView.setBackground(gradientDrawable);

                        countView.setVisibility(View.VISIBLE);
                        if (unreadCount < 100) {
                            countView.setText(String.valueOf(unreadCount));
                        } else {
                            countView.setText("99+");
                        }
                    } else {
                        countView.setVisibility(View.GONE);
                    }
                } else {
                    countView.setVisibility(View.GONE);
                }
                rootLayout.setOnClickListener(menuItemClickListener);
            }
        }
    }


    /**
     * Both listeners are created with the activity and shared by every holder; each click passes
     * the tapped view to onMenuItemClick or onShortCutClick, which switch on that view's id.
     */
    View.OnClickListener centerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onMenuItemClick(view);
        }
    };

    View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onShortCutClick(v);
        }
    };


}
