/*
 * Shows the detail screen for one game, chosen by the "cid" extra, and lets a signed-in user top
 * up a game account, browse screenshots and gift codes, and download, install or open the game's
 * APK. bindView binds the header, builds the three tab pages and starts the network loads; game
 * data then arrives in onGameInfoLoaded, which fills the header, the tabs and the download button.
 * A top-up runs in a fixed order: btnPayWay validates the form, checkPayOrder asks the server, the
 * pay-way dialog or a countdown warning opens, and submitPayment creates the order that
 * handlePayResult routes by selectedPayWay. One main-thread Handler carries the debounce, the
 * countdown and payment results, and one DownloadListener keeps the download button live.
 */
package com.quavizo.btgame.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.lzy.okserver.listener.DownloadListener;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.TabPagerAdapter;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.db.DbHelper;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ApkInstallUtil;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.view.KeyboardUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.ConfigManager;
import com.quavizo.btgame.model.DownloadObservable;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.download.DownloadTaskBean;
import com.quavizo.btgame.model.bean.CardInfoBean;
import com.quavizo.btgame.model.bean.CpsCardInfoBean;
import com.quavizo.btgame.model.bean.CpsGameInfoBean;
import com.quavizo.btgame.model.bean.CpsPlatAccountBean;
import com.quavizo.btgame.model.bean.KefuInfoBean;
import com.quavizo.btgame.model.bean.PayBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.pay.alipay.AlipayManager;
import com.quavizo.btgame.pay.alipay.PayResult;
import com.quavizo.btgame.pay.wechat.WechatPayManager;
import com.quavizo.btgame.ui.fragment.DownloadManagerFragment;
import com.quavizo.btgame.ui.fragment.InviteFriendsFragment;
import com.quavizo.btgame.ui.fragment.PictureFragment;
import com.quavizo.btgame.ui.fragment.homepage.MessageFragment;
import com.quavizo.btgame.ui.fragment.kefu.KefuCenterFragment;
import com.quavizo.btgame.ui.holder.CpsGameGiftHolder;
import com.quavizo.btgame.ui.holder.CpsPlatAccountHolder;
import com.quavizo.btgame.widget.BadgeView;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.CustomScrollView;
import com.quavizo.btgame.widget.imageview.BaseImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.yokeyword.fragmentation.SupportFragment;

import org.zackratos.ultimatebar.UltimateBar;
import com.quavizo.btgame.util.ClipboardUtil;
import com.quavizo.btgame.utils.common.AccountValidator;

/**
 * gameInfo, cid, shootImages, checkLogin, loadGameInfo and the title and loading helpers are not
 * declared here and come from AbstractGameDetailActivity. The Observer interface is how user and
 * download changes reach update.
 */
public class CpsGameDetailActivity extends AbstractGameDetailActivity implements Observer {
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView gameIcon;
    private TextView gameName;
    private TextView gameType;
    private TextView gameSize;
    private TextView gamePlatform;
    private FrameLayout downloadLayout;
    private ProgressBar downloadProgress;
    private ImageView downloadIcon;
    private TextView progressText;
    private TextView discountDescription1;
    private TextView discountDescription2;
    private FrameLayout discountLayout;
    private Toolbar toolbar;
    private ImageView backIcon;
    private TextView actionBarTitle;
    private CheckBox attentionCheckBox;
    private ImageView shareIcon;
    private ImageView downloadManagerIcon;
    private View downloadTipView;
    private CustomScrollView scrollView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout orderLayout;
    private FrameLayout kefuLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout messageContainer;
    private ImageView messageIcon;
    private Button payWayButton;
    /**
     * Pages for the ViewPager, indexed by the TAB_ constants. The array is sized from the tab
     * title array, but setupTabs only fills the TAB_CHARGE, TAB_INTRODUCTION and TAB_GIFT slots.
     */
    private View[] tabViews;
    private CustomScrollView chargeScrollView;
    private LinearLayout accountLayout;
    private EditText accountEdit;
    private TextView historyAccountText;
    private EditText amountEdit;
    private TextView currencyText;
    private TextView aboutCurrencyText;
    private TextView valueAmountText;
    private TextView currencyLabelText;
    private TextView chargeDiscountText;
    private TextView chargeDescriptionText;
    private TextView realAmountText;
    private TextView realAmountDescText;
    private LinearLayout faqLayout;
    private BaseImageView shootImage1;
    private BaseImageView shootImage2;
    private BaseImageView shootImage3;
    private TextView descriptionText;
    private RecyclerView giftRecycler;
    private ImageView noDataIcon;
    private com.jcodecraeer.xrecyclerview.adapter.HolderAdapter giftAdapter;
    /**
     * Holds every FAQ row built in setupFaq, so that opening one row can collapse all the others.
     */
    private List<ExpandableLayout> faqLayouts;
    private TextView giftText;
    private TextView cardCodeText;
    private TextView copyText;
    private TextView closeCardText;
    private TextView giftContentText;
    private TextView giftUsageText;
    private TextView giftTimeText;
    private TextView closeGiftText;
    /**
     * Backing list for the saved-account dialog. updatePlatAccounts creates it lazily, and
     * createAccountDialog hands it to accountAdapter when the dialog is first built.
     */
    private List<CpsPlatAccountBean> platAccounts;
    private CenterDialog accountDialog;
    private RecyclerView accountRecycler;
    private com.jcodecraeer.xrecyclerview.adapter.HolderAdapter accountAdapter;
    private CenterDialog templateDialog;
    private CenterDialog discountDialog;
    private TextView groupText;
    private TextView joinGroupText;
    private LinearLayout countDownLayout;
    private TextView countDownText;
    private LinearLayout buttonsLayout;
    private Button confirmButton;
    private Button cancelButton;
    private CenterDialog warnDialog;
    private KefuInfoBean kefuInfo;
    private CenterDialog payWayDialog;
    private ImageView closePayIcon;
    private TextView payGameNameText;
    private TextView payClientNameText;
    private TextView payGameAccountText;
    private TextView payAmountText;
    private TextView payOrderAmountText;
    private FrameLayout alipayLayout;
    private FrameLayout wechatLayout;
    private FrameLayout balanceLayout;
    private TextView balanceText;
    private Button payConfirmButton;

    /**
     * 0 means no pay way is picked. Taps on the fl_alipay, fl_wechat and fl_balance rows set 1, 2
     * and 3. The value drives refreshPayWayViews, the payway code in submitPayment and the branch
     * taken in handlePayResult.
     */
    private int selectedPayWay = 0;
    /**
     * Set from the order returned for pay way 1 in handlePayResult.
     */
    private String outTradeNo;

    /**
     * Page positions shared by tabViews and the ViewPager. TAB_CHARGE is also the only page on
     * which onPageSelected keeps the bottom order bar visible.
     */
    private static final int TAB_CHARGE = 0;
    private static final int TAB_INTRODUCTION = 1;
    private static final int TAB_GIFT = 2;
    private static final int TAB_EXTRA = 3;

    /**
     * Shared by the account and amount fields. Gaining focus in either one collapses the app bar
     * with animation, which gives the charge form more of the screen.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                appBarLayout.setExpanded(false, true);
            }
        }
    };

    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Debounces typing. Each edit cancels the pending recalculation and schedules a new
            // one 500 ms later, so the preview is only recomputed once the user pauses. For
            // example, typing "1", "0", "0" less than 500 ms apart runs updateAmountPreview once,
            // with "100".
            handler.removeCallbacks(recalcRunnable);
            handler.postDelayed(recalcRunnable, 500);
        }
    };

    /**
     * Kept in a field so that removeCallbacks receives the same instance that was posted. A fresh
     * method reference on each edit would be a different object and would not cancel the pending
     * run.
     */
    Runnable recalcRunnable = this::onAmountChanged;

    /**
     * Created without an explicit Looper while the activity is built, so it binds to the main
     * thread's looper. It runs the amount debounce, the warn-dialog countdown, the pay-button
     * re-enable, the FAQ scroll, and the payment-result messages handled below.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The raw result string is wrapped in PayResult, and only resultStatus is
                    // compared. "9000" shows the success toast, "8000" the still-confirming toast,
                    // and any other value, null included, shows the failure toast, because
                    // TextUtils.equals is null-safe.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.resultStatus;
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(CpsGameDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(CpsGameDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(CpsGameDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 2:
                    // Shows msg.obj appended to a "check result is" label.
                    Toast.makeText(CpsGameDetailActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Entry point for this screen. The cid extra is read back in bindView and is sent with every
     * game-specific request the activity makes.
     */
    public static void launch(Activity activity, String cid) {
        Intent intent = new Intent(activity, CpsGameDetailActivity.class);
        intent.putExtra("cid", cid);
        activity.startActivity(intent);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onExtraInit() {

    }

    /**
     * The invite screen opens only after checkLogin passes.
     */
    @OnClick(R.id.iv_share)
    public void ivShare() {
        if (checkLogin()) {
            openFragment(new InviteFriendsFragment());
        }
    }

    @OnClick(R.id.iv_download_manager)
    public void downloadManager() {
        openFragment(new DownloadManagerFragment());
    }

    @OnClick(R.id.fl_kefu)
    public void toKefu() {
        openFragment(new KefuCenterFragment());
    }

    @OnClick(R.id.fl_message)
    public void message() {
        openFragment(new MessageFragment());
    }

    /**
     * Every secondary screen opens as a SupportFragment hosted by FragmentHolderActivity, not as a
     * separate activity of its own.
     */
    public void openFragment(SupportFragment fragment) {
        FragmentHolderActivity.startFragment(this, fragment);
    }

    public void openFragmentForResult(SupportFragment fragment, int requestCode) {
        FragmentHolderActivity.startFragmentForResult(this, fragment, requestCode);
    }

    @OnClick({R.id.fl_layout_discount})
    public void discount() {
        showDiscountDialog();
    }

    /**
     * Validates the charge form in order and stops at the first failure with a toast: login, then
     * a non-empty account, at least 6 characters, AccountValidator, a non-empty amount, a non-zero
     * amount, and at least 10 units. Only input that passes every check reaches checkPayOrder. For
     * example, amount "5" toasts that the currency sells from 10 units, and "10" goes on to the
     * server check.
     */
    @OnClick(R.id.btn_pay_way)
    public void btnPayWay() {
        if (checkLogin()) {
            String amount = amountEdit.getText().toString().trim();
            String account = accountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show("充值账号不能为空...");
            } else if (account.length() < 6) {
                ToastUtil.show("请输入正确的账号");
            } else if (!AccountValidator.isValidAccount(account)) {
                ToastUtil.show("请输入正确的账号");
            } else if (TextUtils.isEmpty(amount)) {
                ToastUtil.show("充值金额不能为空...");
            } else if (Integer.parseInt(amount) == 0) {
                ToastUtil.show("充值金额不能为0...");
            } else {
                if (Integer.parseInt(amount) < 10) {
                    // Falls back to the word for vouchers while the currency label is still empty,
                    // which is the case until onGameInfoLoaded sets it.
                    String currencyStr = currencyText.getText().toString();
                    ToastUtil.show(
                            (TextUtils.isEmpty(currencyStr) ? "代金券" : currencyStr) + "数量，10个起售。"
                    );
                } else {
                    checkPayOrder(account);
                }
            }
        }
    }

    /**
     * Registers with the user and download-state singletons. onDestroy removes both registrations,
     * so the singletons do not keep a reference to the finished activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager.getInstance().addObserver(this);
        DownloadObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadObservable.getInstance().deleteObserver(this);
        UserManager.getInstance().deleteObserver(this);
        // Detaches downloadListener only while it is still the task's listener. The identity check
        // leaves any listener set by something else on the same DownloadInfo in place.
        String downloadUrl = getDownloadUrl();
        if (!TextUtils.isEmpty(downloadUrl)) {
            DownloadInfo downloadInfo = DownloadService.getDownloadManager().getDownloadInfo(downloadUrl);
            if (downloadInfo != null && downloadInfo.getListener() == downloadListener) {
                downloadInfo.setListener(null);
            }
        }
    }

    /**
     * Dispatches on the payload. Integer 1 shows the download tip dot and 2 hides it;
     * startDownload is what sends 1. A UserInfoBean repaints the download button and reloads the
     * saved accounts, and a ConfigManager source refreshes the unread badge. The three checks are
     * independent, so one call can match more than one of them.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Integer) {
            int updateType = (int) data;
            if (updateType == 1) {
                downloadTipView.setVisibility(View.VISIBLE);
            } else if (updateType == 2) {
                downloadTipView.setVisibility(View.GONE);
            }
        }
        if (data instanceof UserInfoBean) {
            updateDownloadButton(gameInfo);
            loadPlatAccounts();
        }

        if (observable instanceof ConfigManager) {
            updateMessageBadge();
        }
    }

    /**
     * One button for the whole download life cycle. No task, or state 0, 3 or 5, starts a new task
     * and reports it. State 2 pauses. State 4 opens the installed app, installs the file, or
     * restarts the task if the file is gone. Any other state only repaints the button.
     */
    @OnClick({R.id.fl_download, R.id.fl_top_download})
    public void download() {
        if (checkLogin() && gameInfo != null) {
            String downloadUrl = getDownloadUrl();
            if (TextUtils.isEmpty(downloadUrl)) {
                ToastUtil.show("下载链接为空");
            } else if (!DensityUtil.isValidUrl(downloadUrl)) {
                ToastUtil.show("下载链接不合法");
            } else {
                DownloadManager downloadManager = DownloadService.getDownloadManager();
                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downloadUrl);
                // A null DownloadInfo means the manager has no task for this URL yet, so this
                // branch also covers the first tap.
                if (downloadInfo == null || downloadInfo.getState() == 0 || downloadInfo.getState() == 3 || downloadInfo.getState() == 5) {
                    //开始下载
                    startDownload(downloadUrl, gameInfo.getGamename());
                    loadUserGameInfo();
                } else if (downloadInfo.getState() == 2) {
                    //暂停下载
                    downloadManager.pauseTask(downloadUrl);
                } else if (downloadInfo.getState() == 4) {
                    // The package name stored as ext link in the cached task record, which
                    // onFinish fills, is the only way this code detects an installed game. Without
                    // it, the code falls back to checking for the APK file.
                    String installPath = null;
                    DownloadTaskBean taskBean = CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey());
                    if (taskBean != null) {
                        installPath = taskBean.getExtLink();
                    }
                    if (!TextUtils.isEmpty(installPath) && ApkInstallUtil.isInstalled(this, installPath)) {
                        //打开游戏
                        ApkInstallUtil.openApp(this, installPath);
                    } else {
                        //继续下载或者安装
                        File file = new File(downloadInfo.getTargetPath());
                        if (file.exists()) {
                            //文件存在。安装游戏
                            ApkInstallUtil.install(this, file);
                        } else {
                            //文件不存在。继续下载
                            downloadManager.restartTask(downloadInfo.getUrl());
                            // Sets downloadListener again on the restarted task, so that its
                            // progress keeps reaching this screen's button.
                            downloadInfo.setListener(downloadListener);
                        }
                    }
                }
                // Runs after every branch. When downloadInfo was null, updateDownloadProgress
                // ignores it, so a newly added task only appears once the listener's first
                // onProgress arrives.
                updateDownloadProgress(downloadInfo);
            }
        }
    }

    /**
     * Order matters here. findViews binds the header fields used by the badge and style calls.
     * setupTabs binds the page views that setupGiftList and later callbacks touch. The network
     * loads run last, so their callbacks find every view already bound.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        new UltimateBar(this).setColorBar(ContextCompat.getColor(this, R.color.colorPrimary));

        // Read before the loads below. loadPlatAccounts and the download and order requests all
        // send this value.
        cid = getIntent().getStringExtra("cid");

        showTitleBar("游戏详情页");

        findViews();

        setupTabs();

        setupGiftList();

        setupAppBarListener();

        updateMessageBadge();

        // If gameInfo is not loaded yet, the title keeps the showTitleBar text until
        // onGameInfoLoaded sets the game name.
        applyWhiteStyle();

        loadGameInfo();

        loadPlatAccounts();

        loadKefuInfo();

        hideUnusedViews();
    }

    /**
     * Applies app-wide switches from AppConfig. The bottom and top download buttons are hidden
     * when downloads are hidden. The share icon is hidden when either the share-dialog-only flag
     * or the invite-disabled flag is set. Each lookup is null-checked before use.
     */
    private void hideUnusedViews() {
        FrameLayout linearLayout = ButterKnife.findById(this, R.id.fl_download);
        if (AppConfig.isDownloadHidden() && linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
        FrameLayout topLayout = ButterKnife.findById(this, R.id.fl_top_download);
        if (AppConfig.isDownloadHidden() && topLayout != null) {
            topLayout.setVisibility(View.GONE);
        }
        ImageView shareIv = ButterKnife.findById(this, R.id.iv_share);
        if ((AppConfig.isShareDialogOnly() || AppConfig.isInviteDisabled()) && shareIv != null) {
            shareIv.setVisibility(View.GONE);
        }
    }

    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new com.jcodecraeer.xrecyclerview.AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, com.jcodecraeer.xrecyclerview.AppBarStateChangeListener.State state) {

            }

        });
    }

    /**
     * Binds the header, toolbar and bottom-bar views by id. Later methods use these fields without
     * null checks, so this must run before anything else in bindView that touches them.
     */
    private void findViews() {
        appBarLayout = ButterKnife.findById(this, R.id.appbar_layout);
        collapsingToolbar = ButterKnife.findById(this, R.id.collapsing_toolbar_layout);
        gameIcon = ButterKnife.findById(this, R.id.gameIconIV);
        gameName = ButterKnife.findById(this, R.id.tv_game_name);
        gameType = ButterKnife.findById(this, R.id.tv_game_type);
        gameSize = ButterKnife.findById(this, R.id.tv_game_size);
        gamePlatform = ButterKnife.findById(this, R.id.tv_game_platform);
        downloadLayout = ButterKnife.findById(this, R.id.fl_download);
        downloadProgress = ButterKnife.findById(this, R.id.download_progress);
        downloadIcon = ButterKnife.findById(this, R.id.iv_download);
        progressText = ButterKnife.findById(this, R.id.tv_progress);
        discountDescription1 = ButterKnife.findById(this, R.id.tv_discount_description_1);
        discountDescription2 = ButterKnife.findById(this, R.id.tv_discount_description_2);
        discountLayout = ButterKnife.findById(this, R.id.ll_layout_discount);
        toolbar = ButterKnife.findById(this, R.id.toolbar);
        backIcon = ButterKnife.findById(this, R.id.ic_actionbar_back);
        actionBarTitle = ButterKnife.findById(this, R.id.ic_actionbar_title);
        attentionCheckBox = ButterKnife.findById(this, R.id.cb_attention);
        shareIcon = ButterKnife.findById(this, R.id.iv_share);
        downloadManagerIcon = ButterKnife.findById(this, R.id.iv_download_manager);
        downloadTipView = findViewById(R.id.view_download_tip);
        scrollView = ButterKnife.findById(this, R.id.nestScrollView);
        tabLayout = ButterKnife.findById(this, R.id.tabs);
        viewPager = ButterKnife.findById(this, R.id.mViewPager);
        orderLayout = ButterKnife.findById(this, R.id.ll_layout_order);
        kefuLayout = ButterKnife.findById(this, R.id.fl_kefu);
        messageLayout = ButterKnife.findById(this, R.id.fl_message);
        messageContainer = ButterKnife.findById(this, R.id.ll_message);
        messageIcon = ButterKnife.findById(this, R.id.iv_message);
        payWayButton = ButterKnife.findById(this, R.id.btn_pay_way);
    }

    /**
     * Created on first use by updateMessageBadge and attached over messageContainer.
     */
    BadgeView messageBadge;

    /**
     * Shows the unread count from the local database, capped at "9+" above 9 and hidden at 0. For
     * example, 12 unread shows "9+", 3 shows "3", and 0 hides the badge. While no user is signed
     * in, the badge is left as it was.
     */
    private void updateMessageBadge() {
        if (messageBadge == null) {
            createBadgeView();
        }

        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();

        if (userInfoBean != null) {
            int totalCount = DbHelper.getUnreadCount();
            if (totalCount > 9) {
                messageBadge.setText("9+");
            } else {
                messageBadge.setBadgeCount(totalCount);
            }
            messageBadge.setVisibility(totalCount == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The badge starts hidden. setTargetView places it on messageContainer, white 10-size text on
     * a circle background.
     */
    private void createBadgeView() {
        messageBadge = new BadgeView(this);
        messageBadge.setBackgroundResource(R.drawable.drawable_circles_stroke_more);
        messageBadge.setBackgroundResource(R.drawable.drawable_circles_stroke);
        messageBadge.setTextColor(Color.parseColor("#FFFFFF"));
        messageBadge.setTextSize(10);
        messageBadge.setTargetView(messageContainer);
        messageBadge.setVisibility(View.GONE);
    }
    /**
     * Inflates the charge, introduction and gift pages, binds their child views, and passes them
     * with the title array to TabPagerAdapter. The TabLayout then takes its tabs from the pager.
     */
    private void setupTabs() {
        final String[] tabTitles = getResources().getStringArray(R.array.tab_game_detail);

        tabViews = new View[tabTitles.length];

        tabViews[TAB_CHARGE] = LayoutInflaterUtil.from(this).inflate(R.layout.layout_game_cps_detail_charge, null);
        tabViews[TAB_INTRODUCTION] = LayoutInflaterUtil.from(this).inflate(R.layout.layout_game_cps_detail_introduction, null);
        tabViews[TAB_GIFT] = LayoutInflaterUtil.from(this).inflate(R.layout.layout_game_cps_detail_gift, null);

        bindTabViews();

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(tabViews, Arrays.asList(tabTitles));
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(tabPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages hides the soft keyboard. The bottom order bar is shown only
                // while the charge page is selected.
                KeyboardUtil.hideSoftInput(CpsGameDetailActivity.this);
                orderLayout.setVisibility(position == TAB_CHARGE ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setCurrentItem(0);
    }

    /**
     * Looks up each page's views from its own inflated root. The pages were inflated without a
     * parent and are not in the window yet, so Activity.findViewById would not find them. It then
     * attaches the charge listeners and builds the FAQ list.
     */
    private void bindTabViews() {
        chargeScrollView = tabViews[TAB_CHARGE].findViewById(R.id.root);

        accountLayout = tabViews[TAB_CHARGE].findViewById(R.id.ll_account);
        accountEdit = tabViews[TAB_CHARGE].findViewById(R.id.et_account);
        historyAccountText = tabViews[TAB_CHARGE].findViewById(R.id.tv_history_account);
        amountEdit = tabViews[TAB_CHARGE].findViewById(R.id.et_amount);
        currencyText = tabViews[TAB_CHARGE].findViewById(R.id.tv_currency);
        aboutCurrencyText = tabViews[TAB_CHARGE].findViewById(R.id.tv_currency2);
        valueAmountText = tabViews[TAB_CHARGE].findViewById(R.id.tv_value_amount);
        currencyLabelText = tabViews[TAB_CHARGE].findViewById(R.id.tv_currency_1);
        chargeDiscountText = tabViews[TAB_CHARGE].findViewById(R.id.tv_charge_discount);
        chargeDescriptionText = tabViews[TAB_CHARGE].findViewById(R.id.tv_charge_description);
        realAmountText = tabViews[TAB_CHARGE].findViewById(R.id.tv_real_amount);
        realAmountDescText = tabViews[TAB_CHARGE].findViewById(R.id.tv_real_amount_description);
        faqLayout = tabViews[TAB_CHARGE].findViewById(R.id.layout_faq);

        shootImage1 = tabViews[TAB_INTRODUCTION].findViewById(R.id.iv_des_1);
        shootImage2 = tabViews[TAB_INTRODUCTION].findViewById(R.id.iv_des_2);
        shootImage3 = tabViews[TAB_INTRODUCTION].findViewById(R.id.iv_des_3);
        descriptionText = tabViews[TAB_INTRODUCTION].findViewById(R.id.tv_des);

        giftRecycler = tabViews[TAB_GIFT].findViewById(R.id.recyclerView);
        noDataIcon = tabViews[TAB_GIFT].findViewById(R.id.iv_no_data);

        bindChargeListeners();

        setupFaq();
    }

    /**
     * Both charge fields share focusListener. Only the amount field is watched for text changes,
     * because only the amount feeds the price preview.
     */
    private void bindChargeListeners() {
        amountEdit.addTextChangedListener(amountWatcher);
        accountEdit.setOnFocusChangeListener(focusListener);
        amountEdit.setOnFocusChangeListener(focusListener);

        historyAccountText.setOnClickListener(this::onHistoryAccountClick);

        // Underlines the "about currency" link. Clicking it opens the explanation dialog built in
        // showTemplateDialog.
        aboutCurrencyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        aboutCurrencyText.setOnClickListener(this::onAboutCurrencyClick);
    }

    /**
     * The saved-account picker opens only for signed-in users.
     */
    void onHistoryAccountClick(View v) {
        if (checkLogin()) {
            showAccountDialog();
        }
    }

    void onAboutCurrencyClick(View v) {

        showTemplateDialog();
    }

    void onAmountChanged() {
        updateAmountPreview();
    }

    /**
     * Recomputes the price preview from the typed amount and the game's two discount tiers.
     * Amounts below the demarcation value use de_discount and show a small-amount note; larger
     * amounts use n_pay_discount and hide the note. The discount is divided by 10 to give the
     * price multiplier. Example with demarcation 100, de_discount 9 and n_pay_discount 8: typing
     * 50 gives rate 0.9, price 45.00 and saving 5.00, with the note shown; typing 200 gives rate
     * 0.8, price 160.00 and saving 40.00.
     */
    private void updateAmountPreview() {
        int visibility;

        if (gameInfo != null) {
            String amountStr = amountEdit.getText().toString().trim();

            // An empty field counts as 0. This gives a price of 0.00 and hides the note, in either
            // tier.
            if (TextUtils.isEmpty(amountStr)) {
                amountStr = "0";
            }
            float amount = Float.parseFloat(amountStr);


            float rate = 1;
            float discount = 1;

            float super_discount = Float.parseFloat(gameInfo.getDemarcation());
            if (amount >= 0 && amount < super_discount) {
                //充值低于super_discount的折扣
                discount = Float.parseFloat(gameInfo.getDe_discount());
                // The note repeats the raw demarcation and discount strings, for example "amount
                // below 100 yuan, discount 9".
                String discount_str = "（当前金额小于" + gameInfo.getDemarcation() + "元，折扣" + gameInfo.getDe_discount() + "折)";
                chargeDescriptionText.setText(discount_str);
                chargeDescriptionText.setVisibility((amount == 0) ? View.GONE : View.VISIBLE);
            } else {
                //正常折扣
                visibility = View.GONE;
                chargeDescriptionText.setVisibility(visibility);
                discount = Float.parseFloat(gameInfo.getN_pay_discount());
            }
            // Example: discount 8.5 gives rate 0.85, so an amount of 200 costs 170.00 and shows a
            // saving of 30.00.
            rate = discount / 10;
            float realAmount = amount * rate;
            float discountAmount = amount - realAmount;

            // Rounds to two decimals with String.format, which uses the default locale's decimal
            // separator.
            String realAmountStr = String.format("%.2f", realAmount);

            // The face-value label shows the amount as a whole number, re-parsed from the trimmed
            // text, or "0" when the field is empty.
            valueAmountText.setText(String.valueOf(Integer.parseInt(amountStr)));
            // Shows the discount as a float, so a discount of "9" appears as "9.0".
            chargeDiscountText.setText(String.valueOf(discount));
            realAmountText.setText(realAmountStr);
            realAmountDescText.setText(
                    "（已优惠"
                            + "¥"
                            + String.format("%.2f", discountAmount)
                            + "元）"
            );

        }
    }

    /**
     * The gift list starts empty and onGameInfoLoaded fills it from the game's card list.
     * setTagListener registers this activity with the adapter under the tag_first key.
     */
    private void setupGiftList() {
        LinearLayoutManager cpsGiftLayoutManager = new LinearLayoutManager(this);
        giftRecycler.setLayoutManager(cpsGiftLayoutManager);
        List<CardInfoBean> datas = new ArrayList<>();
        giftAdapter = new com.jcodecraeer.xrecyclerview.adapter.HolderAdapter<>(datas, R.layout.item_gift, CpsGameGiftHolder.class)
                .setTagListener(R.id.tag_first, this);
        giftRecycler.setAdapter(giftAdapter);
        giftAdapter.setOnItemClickListener(CpsGameDetailActivity::onGiftCardBind);
    }

    static void onGiftCardBind(View holderView, int pos, Object itemData) {
        if (itemData != null && itemData instanceof CardInfoBean) {
            CardInfoBean cardInfoBean = (CardInfoBean) itemData;
        }
    }
    private void applyBlackStyle() {
        setTitleText("游戏详情页");
        setTitleTextColor(getResources().getColor(R.color.text_color_normal));
        setBackIcon(R.mipmap.ic_actionbar_back_black);
        shareIcon.setImageResource(R.mipmap.ic_game_share_black);
        downloadManagerIcon.setImageResource(R.mipmap.ic_game_download_black);
    }

    /**
     * White style for the toolbar: white title colour, the plain back icon, and the white share
     * and download-manager icons. The title becomes the game name only when gameInfo is already
     * present.
     */
    private void applyWhiteStyle() {
        if (gameInfo != null) {
            setTitleText(gameInfo.getGamename());
        }

        setTitleTextColor(getResources().getColor(R.color.white));
        setBackIcon(R.mipmap.ic_actionbar_back);
        shareIcon.setImageResource(R.mipmap.ic_game_share_white);
        downloadManagerIcon.setImageResource(R.mipmap.ic_game_download_white);
    }


    /**
     * Builds one expandable row for each entry in faq_a_list and pairs it with the question at the
     * same index, so faq_q_list must be at least as long. Each row is tagged with its index, and
     * under tag_first with its arrow ImageView, which onFaqExpand swaps.
     */
    private void setupFaq() {
        faqLayouts = new ArrayList<>();

        final String[] faqQuestions = getResources().getStringArray(R.array.faq_q_list);
        final String[] faqAnswers = getResources().getStringArray(R.array.faq_a_list);

        for (int i = 0; i < faqAnswers.length; i++) {
            final View faqRow = LayoutInflaterUtil.from(this).inflate(R.layout.item_faq_row, null);

            ExpandableLayout row = faqRow.findViewById(R.id.row);
            row.setTag(i);
            faqLayouts.add(row);

            TextView faqQuestion = faqRow.findViewById(R.id.tv_question);
            TextView faqAnswer = faqRow.findViewById(R.id.tv_answer);
            row.setTag(R.id.tag_first, faqRow.findViewById(R.id.iv_arrow));

            faqQuestion.setText(faqQuestions[i]);
            // Answers are stored as HTML in the string array and rendered through Html.fromHtml.
            faqAnswer.setText(Html.fromHtml(faqAnswers[i]));

            // Passes the row itself to onFaqExpand, together with the listener's expand flag and
            // view.
            row.setOnExpandListener2((isExpand, expandedView) -> onFaqExpand(row, isExpand, expandedView));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            faqLayout.addView(faqRow, params);
        }
    }

    /**
     * The row comes from the listener's view argument when that view is an ExpandableLayout. On
     * expand, every other row is collapsed so only one answer stays open, the app bar collapses,
     * and the charge page scrolls to its end. The arrow icon then follows isExpand, pointing down
     * when open and right when closed.
     */
    private void onFaqExpand(ExpandableLayout view, boolean isExpand, View tag) {
        ExpandableLayout row = (tag != null && tag instanceof ExpandableLayout) ? (ExpandableLayout) tag : null;

        if (isExpand) {
            // collapse every other FAQ row
            for (ExpandableLayout otherRow : faqLayouts) {
                if (otherRow != null) {
                    if (row != otherRow) {
                        otherRow.collapse();
                    }
                }
            }

            appBarLayout.setExpanded(false, true);

            // Waits for the expand animation's duration plus 50 ms, so fullScroll sees the
            // expanded height. For example, a 300 ms animation scrolls after 350 ms.
            handler.postDelayed(
                    this::scrollToBottom,
                    view.getDuration() + 50
            );
        }

        ImageView arrowImageView = (ImageView) row.getTag(R.id.tag_first);
        arrowImageView.setImageResource(isExpand ? R.mipmap.ic_arrow_down : R.mipmap.ic_arrow_right);
    }

    void scrollToBottom() {
        chargeScrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Repaints the download button each time the screen returns, for example after the system
     * installer closes, and reattaches downloadListener to an existing task.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateDownloadButton(gameInfo);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_cps_game_detail;
    }

    /**
     * Builds a new dialog for every code, so the card fields always point at the newest one. It is
     * screen width minus 24 dp wide and ignores outside taps. The gift text and close buttons both
     * dismiss it.
     */
    private void showGiftCard(String code) {
        CenterDialog dialog = new CenterDialog(this,
                LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_card, null),
                ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24f),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);

        giftText = dialog.findViewById(R.id.tv_gift);
        cardCodeText = dialog.findViewById(R.id.card_code);
        copyText = dialog.findViewById(R.id.tv_copy);
        closeCardText = dialog.findViewById(R.id.tv_close);

        cardCodeText.setText(code);
        giftText.setOnClickListener(v -> dismissCardDialog(dialog, v));
        // Copies the code and shows the "gift code copied" toast only when ClipboardUtil reports
        // success.
        copyText.setOnClickListener(v -> copyGiftCode(code, v));
        closeCardText.setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    private static void dismissCardDialog(CenterDialog dialog, View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void copyGiftCode(String code, View v) {
        if (ClipboardUtil.copyToClipboard(this, code)) {
            ToastUtil.show("礼包码已复制");
        }
    }

    private static void dismissDialog(CenterDialog dialog, View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    CenterDialog giftDetailDialog;

    /**
     * The dialog and its views are built once and reused. Each call rewrites the content and the
     * usage text, falling back to "redeem in game" when the card has none. The time field is
     * always set to "no limit".
     */
    public void showGiftDetail(CpsCardInfoBean cardInfoBean) {
        if (giftDetailDialog == null) {
            giftDetailDialog = new CenterDialog(this, LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_gift_detail, null),
                    ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24f),
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            giftDetailDialog.setCanceledOnTouchOutside(false);


            giftContentText = giftDetailDialog.findViewById(R.id.tv_gift_content);
            giftUsageText = giftDetailDialog.findViewById(R.id.tv_gift_usage);
            giftTimeText = giftDetailDialog.findViewById(R.id.tv_gift_time);
            closeGiftText = giftDetailDialog.findViewById(R.id.tv_close);
            closeGiftText.setOnClickListener(this::closeGiftDetail);
        }

        giftContentText.setText(cardInfoBean.getCardcontent());
        // An empty or null usage from the server falls back to the default redemption hint.
        if (!TextUtils.isEmpty(cardInfoBean.getCardusage())) {
            giftUsageText.setText(cardInfoBean.getCardusage());
        } else {
            giftUsageText.setText("请在游戏内兑换使用");
        }
        giftTimeText.setText("无限制");
        giftDetailDialog.show();
    }

    void closeGiftDetail(View v) {
        if (giftDetailDialog != null && giftDetailDialog.isShowing()) {
            giftDetailDialog.dismiss();
        }
    }
    /**
     * Asks the server for a code for this gift and game account under the current cid, and shows
     * it in a new card dialog. A failed state, or missing data, toasts the server message instead.
     * checkLogin runs first because the username and token are read from the user info.
     */
    public void exchangeGiftCode(String gift, String userGameId) {
        if (checkLogin()) {
            UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();

            ApiClient.getInstance().getGiftCode(
                    null,
                    userInfoBean.getUsername(),
                    userInfoBean.getToken(),
                    gift,
                    userGameId,
                    cid,
                    new DataCallback() {
                        @Override
                        public void onData(String data) {
                            Type type = new TypeToken<BaseBean<GiftCodeBean>>() {
                            }.getType();
                            BaseBean<GiftCodeBean> netBean = new Gson().fromJson(data, type);
                            // Both an OK state and a non-null payload are required before the card
                            // dialog opens.
                            if (netBean.isStateOK() && netBean.getData() != null) {
                                showGiftCard(netBean.getData().getCode());
                            } else {
                                ToastUtil.show(netBean.getMsg());
                            }
                        }
                    }
            );
        }
    }

    /**
     * Payload of the gift-code response. exchangeGiftCode reads its single value through getCode.
     */
    class GiftCodeBean {
        // Gson maps this field by its name
        private String b;

        public String getCode() {
            return b;
        }

        public void setCode(String code) {
            this.b = code;
        }
    }
    /**
     * Fetches the signed-in user's saved top-up accounts for this cid and hands them to
     * updatePlatAccounts, or toasts the server message on a failed state. It runs at start, after
     * a user change in update, and after a successful delete.
     */
    private void loadPlatAccounts() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();

        if (userInfoBean != null) {
            ApiClient.getInstance().getPlatAccounts(
                    null,
                    userInfoBean.getUsername(),
                    userInfoBean.getToken(),
                    cid,
                    new DataCallback() {
                        @Override
                        public void onData(String data) {

                            Type type = new TypeToken<BaseBean<List<CpsPlatAccountBean>>>() {
                            }.getType();
                            BaseBean<List<CpsPlatAccountBean>> netBean = new Gson().fromJson(data, type);

                            if (netBean != null) {
                                if (netBean.isStateOK()) {
                                    updatePlatAccounts(netBean.getData());
                                } else {
                                    ToastUtil.show(netBean.getMsg());
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Fetches support info once at start. kefuInfo stays null until this succeeds, and both the
     * warn dialog's group number and its join-group link depend on it.
     */
    private void loadKefuInfo() {
        ApiClient.getInstance().getKefuInfo(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<KefuInfoBean>>() {
                }.getType();
                BaseBean<KefuInfoBean> netBean = new Gson().fromJson(data, type);

                if (netBean.isStateOK() && netBean.getData() != null) {
                    kefuInfo = netBean.getData();
                }
            }
        });
    }

    /**
     * Uses one of two storage paths. Before the account dialog exists, the accounts are copied
     * into platAccounts, which the adapter later wraps. After that, the adapter's own data is
     * replaced and notified.
     */
    private void updatePlatAccounts(List<CpsPlatAccountBean> accounts) {
        if (platAccounts == null) {
            platAccounts = new ArrayList<>();
        }
        if (accounts != null) {
            if (accountAdapter != null && accountAdapter.getData() != null) {
                accountAdapter.clearData();
                accountAdapter.addData(accounts);
                accountAdapter.notifyDataSetChanged();
            } else {
                platAccounts.clear();
                platAccounts.addAll(accounts);
            }

            // Any non-null list, even an empty one, turns the history link blue with the blue
            // arrow. A null list turns it grey.
            historyAccountText.setTextColor(Color.parseColor("#4989ff"));
            historyAccountText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.blue_xtb), null);
        } else {
            historyAccountText.setTextColor(Color.parseColor("#b4b4b4"));
            historyAccountText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.huis_xtb), null);
        }
    }

    /**
     * Builds the dialog on first use and shows it only when the adapter holds at least one
     * account, so tapping with an empty history does nothing.
     */
    private void showAccountDialog() {
        if (accountDialog == null) {
            createAccountDialog();
        }
        if (accountAdapter != null && accountAdapter.getItemCount() > 0) {
            accountDialog.show();
        }
    }

    /**
     * Same sizing as the other dialogs: screen width minus 24 dp, centred. The adapter wraps
     * platAccounts, so accounts stored before this point appear on first show.
     */
    private void createAccountDialog() {
        accountDialog = new CenterDialog(this,
                LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_game_account, null),
                ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24f),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        accountRecycler = ButterKnife.findById(accountDialog, R.id.recyclerView);
        LinearLayoutManager cpsPlatAccountLayoutManager = new LinearLayoutManager(this);
        accountRecycler.setLayoutManager(cpsPlatAccountLayoutManager);
        accountAdapter = new com.jcodecraeer.xrecyclerview.adapter.HolderAdapter<>(platAccounts, R.layout.item_layout_game_account, CpsPlatAccountHolder.class);
        accountRecycler.setAdapter(accountAdapter);

        // Tapping a row fills the account field. A click on the view registered under tag_first in
        // a row opens the delete prompt.
        accountAdapter.setOnItemClickListener(this::onAccountSelected);
        accountAdapter.setTagListener(R.id.tag_first, (com.jcodecraeer.xrecyclerview.adapter.OnItemClickListener) this::onAccountDeleteClick);
    }

    /**
     * Copies the chosen platform username into the account field and moves the cursor to its end.
     * The dialog is closed whether or not the item was an account.
     */
    void onAccountSelected(View view, int pos, Object o) {
        if (o != null && o instanceof CpsPlatAccountBean) {
            CpsPlatAccountBean accountBean = (CpsPlatAccountBean) o;
            accountEdit.setText(accountBean.getPlat_username());
            accountEdit.setSelection(accountEdit.getText().toString().length());
        }

        if (accountDialog != null && accountDialog.isShowing()) {
            accountDialog.dismiss();
        }
    }

    /**
     * Asks for confirmation and names the account. "Yes" runs confirmDeleteAccount; "no" only
     * dismisses the prompt.
     */
    void onAccountDeleteClick(View view, int pos, Object o) {
        if (o != null && o instanceof CpsPlatAccountBean) {
            CpsPlatAccountBean accountBean = (CpsPlatAccountBean) o;

            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("是否删除账号：" + accountBean.getPlat_username())
                    .setPositiveButton("是", (dialog, which) -> confirmDeleteAccount(accountBean, dialog, which))
                    .setNegativeButton("否", CpsGameDetailActivity::cancelDialog)
                    .create().show();
        }
    }

    /**
     * Deletion proceeds only when game info is loaded. The prompt closes either way.
     */
    private void confirmDeleteAccount(CpsPlatAccountBean accountBean, DialogInterface dialog, int which) {
        if (gameInfo != null) {
            deleteAccount(accountBean.getId());
        }
        dialog.dismiss();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * On success it toasts and reloads the list from the server through loadPlatAccounts, instead
     * of removing the row locally. On a failed state it toasts the server message.
     */
    private void deleteAccount(String accountId) {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().deletePlatAccount(
                    null,
                    userInfoBean.getUsername(),
                    userInfoBean.getToken(),
                    accountId,
                    new DataCallback() {
                        @Override
                        public void onData(String data) {
                            Type type = new TypeToken<BaseBean>() {
                            }.getType();
                            BaseBean netBean = new Gson().fromJson(data, type);

                            if (netBean != null) {
                                if (netBean.isStateOK()) {
                                    ToastUtil.show("账号删除成功");
                                    if (gameInfo != null) {
                                        loadPlatAccounts();
                                    }
                                } else {
                                    ToastUtil.show(netBean.getMsg());
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Reports a download start for this cid to the server. download() calls it right after
     * startDownload.
     */
    private void loadUserGameInfo() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();

        if (userInfoBean != null) {
            ApiClient.getInstance().recordGameDownload(
                    null,
                    userInfoBean.getUsername(),
                    userInfoBean.getToken(),
                    cid,
                    new DataCallback() {
                        @Override
                        public void onData(String data) {

                            Type type = new TypeToken<BaseBean>() {
                            }.getType();
                            BaseBean netBean = new Gson().fromJson(data, type);
                        }
                    }
            );
        }
    }

    /**
     * Called by the parent when game data arrives. It fills the header, the discount texts, the
     * currency labels, the screenshots, the description and the gift list, then repaints the
     * download button now that the URL is known. With null data, only the parent's handling runs.
     */
    @Override
    protected void onGameInfoLoaded(CpsGameInfoBean data) {
        super.onGameInfoLoaded(data);

        if (data != null) {
            setTitleText(data.getGamename());

            ImageLoader.getInstance().load(data.getGameicon(), gameIcon);

            gameName.setText(data.getGamename());

            gameType.setText(data.getGenre_name());

            gamePlatform.setText(data.getPlat_name());
            // The platform colour arrives as a colour string. If parsing throws, the exception is
            // printed and the current text colour is kept.
            try {
                gamePlatform.setTextColor(Color.parseColor(data.getPlat_color()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The size is the server value with "M" appended, without any unit conversion.
            gameSize.setText(data.getFsize() + "M");

            String format1 = getResources().getString(R.string.game_discount_description_1);
            String format2 = getResources().getString(R.string.game_discount_description_2);

            // Both discount lines pass the demarcation first and that tier's discount second into
            // their format strings. The result is parsed as HTML for styling.
            String description1 = String.format(format1, data.getDemarcation(), data.getN_pay_discount());
            String description2 = String.format(format2, data.getDemarcation(), data.getDe_discount());

            discountDescription1.setText(Html.fromHtml(description1));
            discountDescription2.setText(Html.fromHtml(description2));

            // Pre-fills the charge page's discount with the normal rate. The first amount
            // recalculation overwrites it.
            chargeDiscountText.setText(data.getN_pay_discount());

            currencyText.setText(data.getPlat_currency());
            aboutCurrencyText.setText("关于" + data.getPlat_currency());

            // Only screenshots with a URL load an image and get the click listener. Empty slots
            // show the vertical placeholder.
            if (!TextUtils.isEmpty(data.getGameshoot1())) {
                shootImage1.loadImage(data.getGameshoot1(), R.mipmap.ic_placeholder_vertical);
                shootImage1.setOnClickListener(pictureClickListener);
            } else {
                shootImage1.setPlaceholder(R.mipmap.ic_placeholder_vertical);
            }

            if (!TextUtils.isEmpty(data.getGameshoot2())) {
                shootImage2.loadImage(data.getGameshoot2(), R.mipmap.ic_placeholder_vertical);
                shootImage2.setOnClickListener(pictureClickListener);
            } else {
                shootImage2.setPlaceholder(R.mipmap.ic_placeholder_vertical);
            }

            if (!TextUtils.isEmpty(data.getGameshoot3())) {
                shootImage3.loadImage(data.getGameshoot3(), R.mipmap.ic_placeholder_vertical);
                shootImage3.setOnClickListener(pictureClickListener);
            } else {
                shootImage3.setPlaceholder(R.mipmap.ic_placeholder_vertical);
            }

            // shootImages keeps all three slots, empty ones included, so the index picked in
            // onPictureClick lines up with the three screenshot views.
            if (shootImages == null) {
                shootImages = new ArrayList<>();
            }
            shootImages.clear();
            shootImages.add(data.getGameshoot1());
            shootImages.add(data.getGameshoot2());
            shootImages.add(data.getGameshoot3());
            descriptionText.setText(data.getGamedes());

            // A non-empty card list replaces the adapter's data and hides the empty icon.
            // Otherwise the no-gift icon is shown.
            if (data.getCardlist() != null && data.getCardlist().size() > 0) {
                noDataIcon.setVisibility(View.GONE);
                giftAdapter.clearData();
                giftAdapter.addData(data.getCardlist());
                giftAdapter.notifyDataSetChanged();
            } else {
                if (data.platIdContains(data.getPlat_id())) {
                }
                noDataIcon.setImageResource(R.mipmap.ic_no_gift);
                noDataIcon.setVisibility(View.VISIBLE);
            }

            updateDownloadButton(data);
        }
    }

    /**
     * Built once. Its title is copied from aboutCurrencyText with a question mark at that moment,
     * and its confirm button, relabelled "got it", closes it.
     */
    private void showTemplateDialog() {
        if (templateDialog == null) {
            templateDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_template, null),
                    ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24f),
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((TextView) ButterKnife.findById(templateDialog, R.id.tv_title)).setText(aboutCurrencyText.getText() + "？");
            ((Button) ButterKnife.findById(templateDialog, R.id.btn_confirm)).setText("知道了");
            ButterKnife.findById(templateDialog, R.id.btn_confirm)
                    .setOnClickListener(this::closeTemplateDialog);
        }

        templateDialog.show();
    }

    void closeTemplateDialog(View v) {
        if (templateDialog != null && templateDialog.isShowing()) {
            templateDialog.dismiss();
        }
    }

    /**
     * Built once. The close icon and the confirm button both dismiss it.
     */
    public void showDiscountDialog() {
        if (discountDialog == null) {
            discountDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_discount, null),
                    ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24f),
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            ButterKnife.findById(discountDialog, R.id.iv_closed).setOnClickListener(this::closeDiscountDialog);
            ButterKnife.findById(discountDialog, R.id.btn_confirm).setOnClickListener(this::dismissDiscountDialog);

            // The three explanation lines are formatted with the platform currency only when
            // gameInfo is present the first time the dialog is built.
            if (gameInfo != null) {
                ((TextView) ButterKnife.findById(discountDialog, R.id.tv_1)).setText(String.format(getResources().getString(R.string.discount_tv_1), gameInfo.getPlat_currency()));
                ((TextView) ButterKnife.findById(discountDialog, R.id.tv_2)).setText(String.format(getResources().getString(R.string.discount_tv_2), gameInfo.getPlat_currency()));
                ((TextView) ButterKnife.findById(discountDialog, R.id.tv_3)).setText(String.format(getResources().getString(R.string.discount_tv_3), gameInfo.getPlat_currency()));
            }
        }

        discountDialog.show();
    }

    private void closeDiscountDialog(View v) {
        if (discountDialog != null && discountDialog.isShowing()) {
            discountDialog.dismiss();
        }
    }

    private void dismissDiscountDialog(View v) {
        if (discountDialog != null && discountDialog.isShowing()) {
            discountDialog.dismiss();
        }
    }

    /**
     * Opened when checkPayOrder receives a "warn" state. Back presses and outside taps cannot
     * close it, so the user waits out the countdown and then chooses confirm, which goes on to the
     * pay-way dialog, or cancel. The group number is filled from kefuInfo only when the dialog is
     * first built.
     */
    public void showOrderWarnDialog() {
        if (warnDialog == null) {
            warnDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_order_warn, null),
                    ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24f),
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            warnDialog.setCanceledOnTouchOutside(false);
            warnDialog.setCancelable(false);

            groupText = warnDialog.findViewById(R.id.tv_group);
            joinGroupText = warnDialog.findViewById(R.id.tv_join_group);
            countDownLayout = warnDialog.findViewById(R.id.ll_count_down);
            countDownText = warnDialog.findViewById(R.id.tv_time_count_down);
            buttonsLayout = warnDialog.findViewById(R.id.ll_buttons);
            confirmButton = warnDialog.findViewById(R.id.btn_confirm);
            cancelButton = warnDialog.findViewById(R.id.btn_cancel);
            TextView registerText = warnDialog.findViewById(R.id.tv_account_register);

            joinGroupText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            registerText.setOnClickListener(CpsGameDetailActivity::onRegisterClick);
            joinGroupText.setOnClickListener(warnClickListener);
            confirmButton.setOnClickListener(warnClickListener);
            cancelButton.setOnClickListener(warnClickListener);
            if (kefuInfo != null) {
                groupText.setText(String.valueOf(kefuInfo.getYx_qq_num()));
            }
        }
        // Each showing starts the countdown by posting countDownRunnable. The runnable resets
        // countDown to 10 when it finishes, so the next showing counts from the start again.
        handler.post(countDownRunnable);
        warnDialog.show();
    }

    /**
     * Seconds left in the warn countdown. It is shared with countDownRunnable and reset to 10 at
     * the end of each run.
     */
    public int countDown = 10;
    View.OnClickListener warnClickListener = this::onWarnDialogClick;

    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before displaying, so the first tick shows "9s". The runnable reposts
            // itself every second through "0s", ten visible ticks. On the eleventh run the value
            // goes below 0, and it hides the countdown, shows the buttons and resets to 10.
            countDown--;
            if (countDown < 0) {
                countDownLayout.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
                countDown = 10;
                handler.removeCallbacks(this);
            } else {
                countDownLayout.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.GONE);
                countDownText.setText(countDown + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };

    private static void onRegisterClick(View v) {

    }

    /**
     * Confirm opens the pay-way dialog and then dismisses the warning. Cancel only dismisses. The
     * join-group link opens a chat for the support number, but only after kefuInfo has loaded.
     */
    private void onWarnDialogClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                showPayWayDialog();
                if (warnDialog != null && warnDialog.isShowing()) {
                    warnDialog.dismiss();
                }
                break;
            case R.id.btn_cancel:
                if (warnDialog != null && warnDialog.isShowing()) {
                    warnDialog.dismiss();
                }
                break;
            case R.id.tv_join_group:
                if (kefuInfo != null) {
                    openQQChat(kefuInfo.getYx_qq_num());
                }
                break;
        }
    }

    /**
     * Opens a chat deep link for the given number. If no app handles the scheme, startActivity
     * throws ActivityNotFoundException; it is caught and reported with a toast saying the needed
     * app is missing or too old.
     */
    private void openQQChat(String qq) {
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("未安装手Q或安装的版本不支持");
        }
    }

    private void openQQCard(String qq) {
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + qq));

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("未安装手Q或安装的版本不支持");
        }
    }

    /**
     * Starts a balance refresh, builds the dialog once, and on every showing copies the game name,
     * the platform and its colour, the account, the amount with its currency, and the price into
     * the summary.
     */
    public void showPayWayDialog() {
        // The balance request is asynchronous. Its callback writes balanceText only if that view
        // exists by then, so on the first opening the balance can appear after the dialog does.
        refreshBalance();
        if (payWayDialog == null) {
            payWayDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_payway, null),
                    ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24f),
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            payGameNameText = payWayDialog.findViewById(R.id.tv_game_name);
            payClientNameText = payWayDialog.findViewById(R.id.tv_client_name);
            payGameAccountText = payWayDialog.findViewById(R.id.tv_game_account);
            payAmountText = payWayDialog.findViewById(R.id.tv_amount);
            payOrderAmountText = payWayDialog.findViewById(R.id.tv_order_pay_amount);
            alipayLayout = payWayDialog.findViewById(R.id.fl_alipay);
            wechatLayout = payWayDialog.findViewById(R.id.fl_wechat);
            balanceLayout = payWayDialog.findViewById(R.id.fl_balance);
            balanceText = payWayDialog.findViewById(R.id.tv_balance);
            payConfirmButton = payWayDialog.findViewById(R.id.btn_pay_confirm);
            closePayIcon = payWayDialog.findViewById(R.id.iv_closed);

            closePayIcon.setOnClickListener(this::closePayWayDialog);
            alipayLayout.setOnClickListener(payWayClickListener);
            wechatLayout.setOnClickListener(payWayClickListener);
            balanceLayout.setOnClickListener(payWayClickListener);
            payConfirmButton.setOnClickListener(this::onPayConfirmClick);

            // The default selection is applied only when the dialog is first built. Later openings
            // keep the user's last choice.
            selectDefaultPayWay();
        }

        if (gameInfo != null) {
            payGameNameText.setText(gameInfo.getGamename());
            payClientNameText.setText(gameInfo.getPlat_name());
            try {
                payClientNameText.setTextColor(Color.parseColor(gameInfo.getPlat_color()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String amount = amountEdit.getText().toString().trim();
            String account = accountEdit.getText().toString().trim();
            // The order amount is read from realAmountText, so it shows whatever the last
            // debounced preview computed.
            String orderAmount = realAmountText.getText().toString().trim();

            payGameAccountText.setText(account);
            payAmountText.setText(amount + gameInfo.getPlat_currency());
            payOrderAmountText.setText(orderAmount + "元");

        }

        payWayDialog.show();
    }

    private void closePayWayDialog(View v) {
        if (payWayDialog != null && payWayDialog.isShowing()) {
            payWayDialog.dismiss();
        }
    }

    private void onPayConfirmClick(View v) {
        if (checkLogin()) {
            // block repeated taps for two seconds
            payConfirmButton.setEnabled(false);
            // enablePayConfirm runs after 2000 ms whether or not the order request has returned by
            // then.
            handler.postDelayed(this::enablePayConfirm, 2000);
            submitPayment();
        }
    }

    void enablePayConfirm() {
        payConfirmButton.setEnabled(true);
    }

    private void resetPayWay() {
        selectedPayWay = 0;
        refreshPayWayViews();
    }

    private void selectDefaultPayWay() {
        selectedPayWay = 1;
        refreshPayWayViews();
    }

    View.OnClickListener payWayClickListener = this::onPayWayClick;

    /**
     * Maps the three pay rows to 1, 2 and 3. Taps on any other view leave the selection unchanged
     * but still repaint.
     */
    private void onPayWayClick(View v) {
        switch (v.getId()) {
            case R.id.fl_alipay:
                selectedPayWay = 1;
                break;
            case R.id.fl_wechat:
                selectedPayWay = 2;
                break;
            case R.id.fl_balance:
                selectedPayWay = 3;
                break;
        }
        refreshPayWayViews();
    }

    /**
     * For values 1 to 3, exactly one row gets the selected background. 0 or any other value clears
     * all three. It requires the pay dialog's views to be bound.
     */
    private void refreshPayWayViews() {
        if (selectedPayWay == 1) {
            alipayLayout.setBackgroundResource(R.drawable.drawable_payway_select);
            wechatLayout.setBackgroundResource(R.drawable.drawable_payway_unselect);
            balanceLayout.setBackgroundResource(R.drawable.drawable_payway_unselect);

        } else if (selectedPayWay == 2) {
            alipayLayout.setBackgroundResource(R.drawable.drawable_payway_unselect);
            wechatLayout.setBackgroundResource(R.drawable.drawable_payway_select);
            balanceLayout.setBackgroundResource(R.drawable.drawable_payway_unselect);
        } else if (selectedPayWay == 3) {
            alipayLayout.setBackgroundResource(R.drawable.drawable_payway_unselect);
            wechatLayout.setBackgroundResource(R.drawable.drawable_payway_unselect);
            balanceLayout.setBackgroundResource(R.drawable.drawable_payway_select);
        } else {
            alipayLayout.setBackgroundResource(R.drawable.drawable_payway_unselect);
            wechatLayout.setBackgroundResource(R.drawable.drawable_payway_unselect);
            balanceLayout.setBackgroundResource(R.drawable.drawable_payway_unselect);
        }
    }

    View.OnClickListener pictureClickListener = this::onPictureClick;

    /**
     * Maps the tapped screenshot id to index 0, 1 or 2 and opens PictureFragment on the full list
     * at that index. The last argument, 1, is passed through unchanged.
     */
    private void onPictureClick(View v) {
        if (shootImages != null) {
            int index = 0;
            switch (v.getId()) {
                case R.id.iv_des_1:
                    index = 0;
                    break;
                case R.id.iv_des_2:
                    index = 1;
                    break;
                case R.id.iv_des_3:
                    index = 2;
                    break;
            }

            FragmentHolderActivity.startFragment(this,
                    PictureFragment.newInstance(shootImages, index, 1)
            );
        }
    }

    /**
     * Maps selectedPayWay to the server's payway code: 1 to "1", 2 to "3" and 3 to "5"; an unset 0
     * sends an empty string. A loading dialog covers the request and is dismissed in both onData
     * and onError. A successful state hands the PayBean to handlePayResult; otherwise the server
     * message is toasted.
     */
    private void submitPayment() {
        String account = accountEdit.getText().toString().trim();
        String payway = "";
        switch (selectedPayWay) {
            case 1:
                payway = "1";
                break;
            case 2:
                payway = "3";
                break;
            case 3:
                payway = "5";
                break;
        }
        // Unlike the account, the amount is sent without trimming.
        String amount = amountEdit.getText().toString();
        String username = UserManager.getInstance().getUserInfo().getUsername();
        String usertoken = UserManager.getInstance().getUserInfo().getToken();

        showDefaultLoading();
        ApiClient.getInstance().createOrder(
                null,
                username,
                usertoken,
                cid,
                payway,
                amount,
                account,
                new DataCallback() {
                    @Override
                    public void onData(String data) {
                        dismissLoadingDialog();
                        Type type = new TypeToken<BaseBean<PayBean>>() {
                        }.getType();
                        BaseBean<PayBean> netBean = new Gson().fromJson(data, type);

                        if (netBean != null) {
                            if (netBean.isStateOK()) {
                                handlePayResult(netBean.getData());
                            } else {
                                ToastUtil.show(netBean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoadingDialog();
                    }
                }
        );

    }

    /**
     * Checks the account for this cid on the server before any payment screen opens. The username
     * and token are read directly, relying on checkLogin having passed in btnPayWay.
     */
    private void checkPayOrder(String account) {
        String username = UserManager.getInstance().getUserInfo().getUsername();
        String usertoken = UserManager.getInstance().getUserInfo().getToken();
        showDefaultLoading();
        ApiClient.getInstance().checkOrder(
                null,
                username,
                usertoken,
                cid,
                account,
                new DataCallback() {
                    @Override
                    public void onData(String data) {
                        dismissLoadingDialog();
                        Type type = new TypeToken<BaseBean>() {
                        }.getType();
                        BaseBean netBean = new Gson().fromJson(data, type);

                        // An OK state opens the pay-way dialog directly. The "warn" state opens
                        // the countdown warning, which also leads there. Any other state toasts
                        // the server message.
                        if (netBean.isStateOK()) {
                            showPayWayDialog();
                        } else {
                            if ("warn".equals(netBean.getState())) {
                                showOrderWarnDialog();
                            } else {
                                ToastUtil.show(netBean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoadingDialog();
                    }
                }
        );
    }

    /**
     * Fetches the user's balance and writes it into the pay dialog, prefixed with the yuan sign.
     * It runs on each pay-dialog opening and after a balance payment.
     */
    private void refreshBalance() {
        String username = UserManager.getInstance().getUserInfo().getUsername();
        String usertoken = UserManager.getInstance().getUserInfo().getToken();
        ApiClient.getInstance().getUserBalance(
                null,
                username,
                usertoken,
                new DataCallback() {
                    @Override
                    public void onData(String data) {
                        Type type = new TypeToken<BaseBean<BalanceBean2>>() {
                        }.getType();
                        BaseBean<BalanceBean2> netBean = new Gson().fromJson(data, type);

                        if (netBean.isStateOK()) {
                            if (netBean.getData() != null && balanceText != null) {
                                balanceText.setText("¥：" + netBean.getData().getBalance());
                            }
                        } else {
                            ToastUtil.show(netBean.getMsg());
                        }
                    }
                }
        );
    }

    /**
     * Payload of the balance response. refreshBalance reads its single value through getBalance.
     */
    class BalanceBean2 {
        // Gson maps this field by its name
        private String b;

        public String getBalance() {
            return b;
        }

        public void setBalance(String balance) {
            this.b = balance;
        }
    }

    /**
     * For pay way 1, the pay string and this activity's handler go to AlipayManager; the handler's
     * message 1 branch parses a PayResult. For pay way 2, the trade number and URL go to
     * WechatPayManager. For pay way 3, the client only refreshes the balance and toasts success.
     * The pay dialog closes in every case.
     */
    private void handlePayResult(PayBean payBean) {
        if (selectedPayWay == 1) {
            if (payBean != null) {
                outTradeNo = payBean.getOut_trade_no();
                AlipayManager.getInstance().pay(this, payBean.getPay_str(), handler);
            }
        } else if (selectedPayWay == 2) {
            if (payBean != null) {
                WechatPayManager.getInstance().pay(this, payBean.getOut_trade_no(), payBean.getWx_url());
            }
        } else if (selectedPayWay == 3) {
            refreshBalance();
            ToastUtil.show("支付成功。");
        }

        if (payWayDialog != null && payWayDialog.isShowing()) {
            payWayDialog.dismiss();
        }
    }

    /**
     * Acts only for a signed-in user with a non-empty URL. An existing task repaints the button
     * and takes the listener, so progress keeps arriving here. With no task, the button resets to
     * its plain "download" look.
     */
    protected void updateDownloadButton(CpsGameInfoBean data) {
        if (data != null) {
            if (UserManager.getInstance().isLoggedIn()) {
                String downloadUrl = getDownloadUrl();
                AppLogger.debug("downloadUrl:" + downloadUrl);
                if (!TextUtils.isEmpty(downloadUrl)) {
                    DownloadInfo downloadInfo = DownloadService.getDownloadManager().getDownloadInfo(downloadUrl);
                    if (downloadInfo != null) {
                        updateDownloadProgress(downloadInfo);
                        downloadInfo.setListener(downloadListener);
                    } else {
                        downloadProgress.setVisibility(View.GONE);
                        downloadIcon.setVisibility(View.VISIBLE);
                        downloadIcon.setImageResource(R.mipmap.ic_download_load);
                        progressText.setText("下载");
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string while game info is not loaded, and every caller treats that as
     * having no download.
     */
    private String getDownloadUrl() {
        return gameInfo == null ? "" : gameInfo.getDownload_url();
    }

    /**
     * Saves a task record with an empty ext link before adding the task; onFinish later saves it
     * again with the APK's package name. The task title is the game name followed by the platform
     * in full-width brackets, and the request is tagged with its URL.
     */
    private void startDownload(String downloadUrl, String title) {
        DownloadManager downloadManager = DownloadService.getDownloadManager();
        BaseRequest request = OkGo.get(downloadUrl).tag(downloadUrl);
        if (gameInfo != null) {
            saveGameRecord(gameInfo.getGamename(), gameInfo.getPlat_name(),
                    gameInfo.getGameicon(), getDownloadUrl(), gameInfo.getGameid(), gameInfo.getCid(), "");
        }
        downloadManager.addTask(title + "（" + gameInfo.getPlat_name() + "）", downloadUrl, request, downloadListener);

        // Notifies state 1, which update handles by showing the download tip dot on this screen.
        DownloadObservable.getInstance().notifyDownloadState(1);
    }

    /**
     * Game type is fixed to "1" for tasks started here. Callers pass the platform name as the
     * second argument, and the record is stored through CacheManager.
     */
    private void saveGameRecord(String gamename, String newaccount, String gameicon, String download_url, String gameid, String cid, String ext_link) {
        DownloadTaskBean taskBean = new DownloadTaskBean();
        taskBean.setGameName(gamename);
        taskBean.setPlatName(newaccount);
        taskBean.setGameIcon(gameicon);
        taskBean.setDownloadUrl(download_url);
        taskBean.setGameId(gameid);
        taskBean.setCid(cid);
        taskBean.setGameType("1");
        taskBean.setExtLink(ext_link);

        CacheManager.getInstance().saveDownloadTask(taskBean);
    }

    /**
     * The single listener shared with the download manager. Progress repaints the button; finish
     * records the APK's package name and starts the install; error prints the exception and toasts
     * a failure message.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            updateDownloadProgress(downloadInfo);
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            if (gameInfo != null) {
                // Reads the package name from the downloaded APK. This lets later visits check
                // whether the game is installed and offer "open" instead of "install".
                String ext_link = ApkInstallUtil.getApkPackageName(CpsGameDetailActivity.this, downloadInfo.getTargetPath());
                saveGameRecord(
                        gameInfo.getGamename(),
                        gameInfo.getPlat_name(),
                        gameInfo.getGameicon(),
                        getDownloadUrl(),
                        gameInfo.getGameid(), gameInfo.getCid(),
                        ext_link
                );
            }

            File file = new File(downloadInfo.getTargetPath());
            // Starts the install as soon as the download finishes. This happens even when gameInfo
            // is null and no record was saved.
            ApkInstallUtil.install(CpsGameDetailActivity.this, file);
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
            Toast.makeText(CpsGameDetailActivity.this, R.string.string_download_game_fail, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Maps the task state to the button. States 1 and 2 show a percentage with two decimals; 0
     * shows "continue" with the bar; 3 shows the pause icon and "paused"; 5 shows "download
     * error"; 4 chooses between open, install and download. A null task is ignored.
     */
    private void updateDownloadProgress(DownloadInfo progress) {
        if (progress != null) {
            downloadProgress.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadLayout.setBackgroundResource(R.drawable.shape_blue_bg);
            if (progress.getState() == 2 || progress.getState() == 1) {
                float progressTmp = progress.getProgress();
                downloadIcon.setImageResource(R.mipmap.ic_download_load);
                downloadProgress.setMax(100);
                // Progress is a fraction from 0 to 1, scaled to the bar's range of 0 to 100 and
                // truncated. For example, 0.4567 sets the bar to 45 and the text to "45.67%".
                downloadProgress.setProgress((int) (progressTmp * 100));
                DecimalFormat df = new DecimalFormat("#0.00");
                progressText.setText(df.format(progressTmp * 100) + "%");
            } else if (progress.getState() == 0) {
                float progressTmp = progress.getProgress();
                downloadIcon.setImageResource(R.mipmap.ic_download_load);
                downloadProgress.setMax(100);
                downloadProgress.setProgress((int) (progressTmp * 100));
                progressText.setText("继续");
            } else if (progress.getState() == 3) {
                float progressTmp = progress.getProgress();
                downloadIcon.setImageResource(R.mipmap.ic_download_pause);
                downloadProgress.setMax(100);
                downloadProgress.setProgress((int) (progressTmp * 100));
                progressText.setText("暂停");
            } else if (progress.getState() == 5) {
                downloadIcon.setImageResource(R.mipmap.ic_download_load);
                progressText.setText("下载错误");
            } else if (progress.getState() == 4) {
                // State 4 hides the bar and picks "open" when the cached package is installed,
                // "install" when the APK file exists, and "download" otherwise. These are the same
                // three checks download() makes on tap.
                String ext_link = null;
                DownloadTaskBean taskBean = CacheManager.getInstance().getDownloadTask(progress.getTaskKey());
                if (taskBean != null) {
                    ext_link = taskBean.getExtLink();
                }
                downloadProgress.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(ext_link) && ApkInstallUtil.isInstalled(this, ext_link)) {
                    progressText.setText("打开");
                    downloadLayout.setBackgroundResource(R.drawable.shape_yellow_2_bg);
                    downloadIcon.setImageResource(R.mipmap.ic_download_open);
                } else {
                    File file = new File(progress.getTargetPath());
                    if (file.exists()) {
                        progressText.setText("安装");
                        downloadLayout.setBackgroundResource(R.drawable.shape_yellow_2_bg);
                        downloadIcon.setImageResource(R.mipmap.ic_download_install);
                    } else {
                        downloadIcon.setVisibility(View.VISIBLE);
                        progressText.setText("下载");
                        downloadLayout.setBackgroundResource(R.drawable.shape_blue_bg);
                        downloadIcon.setImageResource(R.mipmap.ic_download_load);
                    }
                }
            }
        }
    }
}
