/*
 * Drives a game detail screen built around one download button. onCreate reads the game id and SDK
 * extras from the intent, looks up the shared views, registers with three observables and fetches
 * the game detail. The parsed detail fills the screenshots, the gift list and the button. The
 * button's look comes from the download manager's record for the game's download URL, and this
 * activity attaches its own DownloadListener to that record so that progress, finish and error
 * events keep redrawing it. Observer callbacks re-fetch the detail or toggle views. Claiming a
 * gift goes through a login check, a phone-binding dialog and a card-code dialog.
 */
package com.quavizo.btgame.ui.activity.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.base.BaseActivity;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.DownloadObservable;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.download.DownloadTaskBean;
import com.quavizo.btgame.notification.DownloadNotifier;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.listener.NetworkContinueListener;
import com.quavizo.btgame.ui.fragment.BindPhoneFragment;
import com.quavizo.btgame.ui.fragment.DownloadManagerFragment;
import com.quavizo.btgame.ui.fragment.InviteFriendsFragment;
import com.quavizo.btgame.ui.fragment.MyGiftFragment;
import com.quavizo.btgame.ui.fragment.PictureFragment;
import com.quavizo.btgame.ui.holder.GiftHolder;
import com.quavizo.btgame.utils.ApkInstallUtil;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.imageview.BaseImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import com.quavizo.btgame.util.ClipboardUtil;

/**
 * Subclasses may override initViewsOverride, getActionLabel and setStatusBarDarkMode. Most view
 * groups are checked for null before use, so a layout that lacks the screenshot, gift or download
 * views skips that part.
 */
public abstract class AbstractGameDownloadActivity extends BaseActivity implements
                View.OnClickListener, Observer {
    /**
     * Read from the "gameid" extra. requestGameInfo stops with a toast when it is empty, and the
     * value also keys the download notification and the gift-code request.
     */
    protected String gameId;
    /**
     * When true, the card-code dialog shows a divider and an open-game entry that launches
     * sdkPackageName.
     */
    protected boolean fromSdk;
    protected String sdkPackageName;
    /**
     * Shared instance from DownloadService. Every lookup of a record by download URL goes through
     * it.
     */
    protected DownloadManager downloadManager;

    /**
     * Null until the first successful detail response. updateDownloadButton, handleDownloadClick
     * and onDestroy check it, because getDownloadUrl reads it without a check.
     */
    protected GameInfoBean gameInfo;

    /**
     * Screenshot URLs in the order of shotView1 to shotView3. The list is handed to
     * PictureFragment together with the tapped index.
     */
    protected ArrayList<String> gameShots;

    protected BaseImageView shotView1;
    protected BaseImageView shotView2;
    protected BaseImageView shotView3;
    protected TextView gameDesText;

    protected RecyclerView giftRecyclerView;
    protected ImageView noGiftImage;
    /**
     * Raw-typed adapter that stays null when the gift views are missing from the layout.
     * bindGiftCards checks it before use.
     */
    com.jcodecraeer.xrecyclerview.adapter.HolderAdapter giftAdapter;

    protected FrameLayout downloadLayout;
    protected ProgressBar downloadProgress;
    protected ImageView downloadIcon;
    protected TextView downloadText;
    protected ImageView shareButton;
    protected ImageView downloadManagerButton;

    /**
     * Shown when update() receives the Integer 1 and hidden when it receives 2.
     */
    protected View downloadTipView;

    /**
     * When true, startDownloadTask appends a suffix to the game name saved in the cache bean.
     */
    protected boolean accelerated = false;

    /**
     * Copied from each detail response. It chooses the gift fragment in onGiftMoreClick and is
     * passed on to PictureFragment.
     */
    protected String gameType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The intent extras and the manager are read before super.onCreate, so they are already
        // set if the base class calls overridable methods during its own onCreate.
        downloadManager = DownloadService.getDownloadManager();
        gameId = getIntent().getStringExtra("gameid");
        fromSdk = getIntent().getBooleanExtra("isFromSDK", false);
        sdkPackageName = getIntent().getStringExtra("SDKPackageName");

        super.onCreate(savedInstanceState);

        // Runs before the lookups below, so a subclass can prepare its own views first.
        initViewsOverride();

        initGameShotViews();
        initGiftList();
        initDownloadViews();
        initTopButtons();

        // Registered on three singletons. onDestroy removes all three, since a
        // java.util.Observable keeps a reference to each observer until it is deleted.
        UserManager.getInstance().addObserver(this);
        DownloadObservable.getInstance().addObserver(this);
        GameMenuManager.getInstance().addObserver(this);

        // Starts the network fetch with a loading dialog. The views are filled only when the
        // response arrives.
        loadGameInfo();

        // Applied once here, and again whenever update() receives 4369.
        applyHiddenViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is detached only while it is still this activity's own. Another screen for
        // the same URL may have replaced it since, and that screen's listener must stay.
        if (gameInfo != null && downloadManager != null) {
            DownloadInfo downloadInfo = downloadManager.getDownloadInfo(getDownloadUrl());
            if (downloadInfo != null && downloadInfo.getListener() == downloadListener) {
                downloadInfo.setListener(null);
            }
        }

        DownloadObservable.getInstance().deleteObserver(this);
        UserManager.getInstance().deleteObserver(this);
        GameMenuManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The Integer 1 shows the download tip and 2 hides it. Other integers, and these two,
        // still go on to the later checks.
        if (null != arg && arg instanceof Integer) {
            int tip = (int) arg;
            if (tip == 1) {
                if (downloadTipView != null) {
                    downloadTipView.setVisibility(View.VISIBLE);
                }
            } else if (tip == 2) {
                if (downloadTipView != null) {
                    downloadTipView.setVisibility(View.GONE);
                }
            }
        }

        // A null argument or a UserInfoBean refreshes the detail without a loading dialog. The
        // button is redrawn at once from the current gameInfo, and bindGameInfo redraws it again
        // when the fresh data arrives.
        if (null == arg || arg instanceof UserInfoBean) {
            requestGameInfo(false);
            updateDownloadButton(gameInfo);
        }

        // The Integer 4369 reapplies the configured hidden sections.
        if (arg instanceof Integer && ((int) arg) == 4369) {
            applyHiddenViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return, since the download state or the installed apps may have changed while
        // the screen was away. Before the first bind, gameInfo is null and this returns at once.
        updateDownloadButton(gameInfo);
    }

    /**
     * Both top buttons and the tip view may be absent from the layout. Each listener is set only
     * if its view exists.
     */
    private void initTopButtons() {
        shareButton = (ImageView) findViewById(R.id.iv_share);
        downloadManagerButton = (ImageView) findViewById(R.id.iv_download_manager);
        downloadTipView = findViewById(R.id.view_download_tip);

        if (shareButton != null) {
            shareButton.setOnClickListener(v -> onShareClick(v));
        }

        if (downloadManagerButton != null) {
            downloadManagerButton.setOnClickListener(v -> onDownloadManagerClick(v));
        }
    }

    /**
     * With the share-dialog-only setting, the invite info is loaded directly without a login
     * check. Otherwise the invite screen opens only after checkLogin passes.
     */
    private void onShareClick(View v1) {
        if (AppConfig.isShareDialogOnly()) {
            loadInviteInfo(AbstractGameDownloadActivity.this);
        } else {
            if (checkLogin()) {
                FragmentHolderActivity.startFragment(AbstractGameDownloadActivity.this, new InviteFriendsFragment());
            }
        }
    }

    /**
     * Opens the download list only for a logged-in user.
     */
    private void onDownloadManagerClick(View v1) {
        if (checkLogin()) {
            FragmentHolderActivity.startFragment(AbstractGameDownloadActivity.this, new DownloadManagerFragment());
        }
    }

    /**
     * The progress bar shares the click handler with its frame, so taps on the bar while it covers
     * the icon still reach handleDownloadClick. Only the frame is checked for null, so the bar
     * must exist whenever fl_download does.
     */
    private void initDownloadViews() {
        downloadLayout = (FrameLayout) findViewById(R.id.fl_download);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        downloadIcon = (ImageView) findViewById(R.id.iv_download);
        downloadText = (TextView) findViewById(R.id.tv_download);
        if (downloadLayout != null) {
            downloadLayout.setOnClickListener(this);
            downloadProgress.setOnClickListener(this);
        }
    }

    /**
     * The adapter starts with an empty list and is filled by bindGiftCards. It also registers this
     * activity with the adapter under R.id.tag_second.
     */
    private void initGiftList() {
        noGiftImage = (ImageView) findViewById(R.id.iv_no_data_gift);
        giftRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_gift);
        if (noGiftImage != null && giftRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setSmoothScrollbarEnabled(true);
            layoutManager.setAutoMeasureEnabled(true);
            giftRecyclerView.setLayoutManager(layoutManager);
            giftRecyclerView.setHasFixedSize(true);
            // Nested scrolling is off, so the list scrolls with its parent instead of on its own.
            giftRecyclerView.setNestedScrollingEnabled(false);

            ArrayList<GameInfoBean.CardlistBean> list = new ArrayList<>();
            giftAdapter = new com.jcodecraeer.xrecyclerview.adapter.HolderAdapter<>(list, R.layout.item_gift, GiftHolder.class)
                    .setTagListener(R.id.tag_second, AbstractGameDownloadActivity.this);

            giftRecyclerView.setAdapter(giftAdapter);
        }
    }

    /**
     * Looked up without checks. bindGameShots uses these only when all three shot views were
     * found, and at that point it also uses gameDesText.
     */
    private void initGameShotViews() {
        shotView1 = (BaseImageView) findViewById(R.id.iv_des_1);
        shotView2 = (BaseImageView) findViewById(R.id.iv_des_2);
        shotView3 = (BaseImageView) findViewById(R.id.iv_des_3);
        gameDesText = (TextView) findViewById(R.id.tv_des);
    }

    /**
     * Hook for subclasses, run in onCreate before the shared views are looked up; empty here.
     */
    protected void initViewsOverride() {

    }

    /**
     * The field gameInfo is set before the binders run, because updateDownloadButton reaches
     * getDownloadUrl, which reads it. gameType is set before bindGameShots reads it.
     */
    protected void bindGameInfo(GameInfoBean gameInfoBean) {
        this.gameInfo = gameInfoBean;
        gameType = gameInfoBean.getGame_type();

        bindGameShots(gameInfoBean);
        bindGiftCards(gameInfoBean);
        updateDownloadButton(gameInfoBean);
    }

    /**
     * Replaces rather than appends when the response carries a card list. A null list leaves the
     * earlier items in place, and the empty-state image follows whatever the adapter then holds.
     */
    protected void bindGiftCards(GameInfoBean gameInfoBean) {
        if (noGiftImage != null && giftAdapter != null) {
            if (gameInfoBean.getCardlist() != null) {
                giftAdapter.clearData();
                giftAdapter.addData(gameInfoBean.getCardlist());
                giftAdapter.notifyDataSetChanged();
            }
            noGiftImage.setVisibility(giftAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected void bindGameShots(GameInfoBean gameInfoBean) {
        if (shotView1 != null && shotView2 != null && shotView3 != null) {
            if ("1".equals(gameType)) {
                shotView1.loadImage(gameInfoBean.getGameshoot1(), R.mipmap.ic_placeholder_vertical);
                shotView2.loadImage(gameInfoBean.getGameshoot2(), R.mipmap.ic_placeholder_vertical);
                shotView3.loadImage(gameInfoBean.getGameshoot3(), R.mipmap.ic_placeholder_vertical);
            } else {
                shotView1.loadImage(gameInfoBean.getGameshoot1(), R.mipmap.ic_placeholder_vertical);
                shotView2.loadImage(gameInfoBean.getGameshoot2(), R.mipmap.ic_placeholder_vertical);
                shotView3.loadImage(gameInfoBean.getGameshoot3(), R.mipmap.ic_placeholder_vertical);
            }

            // The list is reused across refreshes. After each bind it holds exactly three entries,
            // one per getter in view order, so the index picked in onPictureClick lines up with
            // it.
            if (gameShots == null) {
                gameShots = new ArrayList<>();
            }
            gameShots.clear();
            gameShots.add(gameInfoBean.getGameshoot1());
            gameShots.add(gameInfoBean.getGameshoot2());
            gameShots.add(gameInfoBean.getGameshoot3());

            // The leading spaces indent the first line of the description.
            gameDesText.setText("        " + gameInfoBean.getGamedes());

            // Listeners are set on every bind. Each call replaces the previous listener with the
            // same shared one.
            shotView1.setOnClickListener(shotClickListener);
            shotView2.setOnClickListener(shotClickListener);
            shotView3.setOnClickListener(shotClickListener);
        }
    }

    /**
     * Returns without change when gameInfo or a button view is missing, or when no user is logged
     * in. In that case the button keeps whatever it showed before.
     */
    protected void updateDownloadButton(GameInfoBean gameInfoBean) {
        if (null == gameInfoBean || null == downloadProgress || null == downloadIcon ||
                        null == downloadText || downloadText == null) return;

        if (!UserManager.getInstance().isLoggedIn()) return;

        final String downloadUrl = getDownloadUrl();

        AppLogger.debug("downloadUrl:" + downloadUrl);
        // When a record exists, the full state display is drawn and this activity's listener is
        // set on it, replacing any listener another screen had set. Without a record, the button
        // shows the idle icon and the download label.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downloadUrl);
        if (downloadInfo != null) {
            updateDownloadState(downloadInfo);
            downloadInfo.setListener(downloadListener);
        } else {
            downloadProgress.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadText.setText(getActionLabel() + "下载");
            setStatusBarDarkMode(true);
        }
    }

    /**
     * Requires gameInfo to be non-null. Every caller here checks that before calling.
     */
    protected String getDownloadUrl() {
        return gameInfo.getGame_download();
    }

    /**
     * Branches on the manager's record for the URL. No record, ERROR, NONE or PAUSE start a task
     * after the network check. DOWNLOADING pauses. FINISH opens the installed app, installs the
     * file, or restarts the task when the file is gone. WAITING only reaches the redraw at the
     * end.
     */
    public void handleDownloadClick() {
        if (checkLogin() && gameInfo != null) {
            final String downloadUrl = getDownloadUrl();
            //判断下载地址合法性
            if (!DensityUtil.isValidUrl(downloadUrl)) {
                ToastUtil.show("下载链接不合法");
                return;
            }

            //判断当前游戏是否为不可下载游戏
            String game_download_error = gameInfo.getGame_download_error();
            // A non-empty error text from the server blocks the download and is shown to the user
            // as it stands.
            if (!TextUtils.isEmpty(game_download_error)) {
                ToastUtil.show(game_download_error);
                return;
            }

            final DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downloadUrl);
            if (downloadInfo == null || downloadInfo.getState() == DownloadManager.ERROR || downloadInfo.getState() == DownloadManager.NONE
                            || downloadInfo.getState() == DownloadManager.PAUSE) {
                // The network check decides whether the start runs. startDownloadTask receives the
                // game name as the task key.
                checkNetworkAndRun(new NetworkContinueListener() {
                    @Override
                    public void onContinue() {
                        startDownloadTask(downloadUrl, gameInfo.getGamename(), gameInfo);
                    }
                });
            } else if (downloadInfo.getState() == DownloadManager.DOWNLOADING) {
                downloadManager.pauseTask(downloadUrl);
            } else if (downloadInfo.getState() == DownloadManager.FINISH) {
                // The package name comes from the bean that startDownloadTask cached, looked up by
                // the record's task key.
                DownloadTaskBean cacheBean = CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey());
                String packageName = null;
                if (cacheBean != null) {
                    packageName = cacheBean.getPackageName();
                }
                if (!TextUtils.isEmpty(packageName) && ApkInstallUtil.isInstalled(this, packageName)) { //已安装
                    ApkInstallUtil.openApp(this, packageName);
                } else {
                    File file = new File(downloadInfo.getTargetPath());
                    if (file.exists()) {
                        ApkInstallUtil.install(this, file);
                    } else {
                        // A finished record whose file is gone is restarted. The listener is
                        // reattached so the button follows the new run.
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
            // Redraws from downloadInfo. For a fresh start it is null, so this returns and the
            // listener's onProgress calls draw the button instead.
            updateDownloadState(downloadInfo);
        }
    }

    /**
     * Hook for subclasses, empty here. It receives true for the idle, NONE and finished states and
     * false while downloading, waiting, paused or failed.
     */
    protected void setStatusBarDarkMode(boolean boo) {

    }

    /**
     * Text appended to the button labels, empty here. In the NONE state, a label equal to "立即" is
     * left out of the resume text.
     */
    protected String getActionLabel() {
        return "";
    }

    /**
     * Caches the game metadata before queuing, so the FINISH handling can later find the package
     * name. The OkGo request is tagged with its URL. DownloadObservable is then notified with 1,
     * the value update() treats as showing the download tip.
     */
    private void startDownloadTask(String downloadUrl, String key, GameInfoBean gameInfoBean) {
        BaseRequest request = OkGo.get(downloadUrl).tag(downloadUrl);

        DownloadTaskBean bean = new DownloadTaskBean();
        // For example, with accelerated true a game named X is cached as X plus the suffix, while
        // the task key passed to addTask stays the plain name from handleDownloadClick.
        bean.setGameName(gameInfoBean.getGamename() + (accelerated ? "加速版" : ""));
        bean.setGameIcon(gameInfoBean.getGameicon());
        bean.setDownloadUrl(downloadUrl);
        bean.setGameId(gameInfoBean.getGameid());
        bean.setPackageName(gameInfoBean.getPackagename());

        CacheManager.getInstance().saveDownloadTask(bean);

        downloadManager.addTask(key, downloadUrl, request, downloadListener);
        DownloadObservable.getInstance().notifyDownloadState(1);
    }

    /**
     * One listener per activity. It is attached in updateDownloadButton, startDownloadTask and the
     * restart branch of handleDownloadClick, and detached in onDestroy only if still attached.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // Redraws the button and updates the notification keyed by gameId. gameInfo is read
            // here, so it must stay bound while the listener is attached.
            updateDownloadState(downloadInfo);

            //通知栏
            DownloadNotifier.getInstance().showProgress(
                            AbstractGameDownloadActivity.this,
                            gameId,
                            gameInfo.getGamename(), downloadInfo);
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            // Installation starts as soon as the file completes. The button label is not redrawn
            // here; it changes on the next updateDownloadButton, for example in onResume.
            File file = new File(downloadInfo.getTargetPath());
            ApkInstallUtil.install(AbstractGameDownloadActivity.this, file);
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // The stack trace is printed when an exception is given. Then the game's notification
            // is cancelled and a failure toast is shown. The button is not redrawn here.
            if (e != null) e.printStackTrace();

            DownloadNotifier.getInstance().cancel(gameId);
            Toast.makeText(AbstractGameDownloadActivity.this, R.string.string_download_game_fail, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Maps each manager state to the bar, icon and label. A null record does nothing. Any state
     * not listed below leaves the views unchanged.
     */
    private void updateDownloadState(DownloadInfo downloadInfo) {
        if (downloadInfo == null) return;

        // WAITING is drawn the same as DOWNLOADING, with a percentage label.
        if (downloadInfo.getState() == DownloadManager.DOWNLOADING || downloadInfo.getState() == DownloadManager.WAITING) {
            float progress = downloadInfo.getProgress();
            downloadProgress.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            //设置进度
            downloadProgress.setMax(100);
            // Progress is a fraction scaled onto a 0 to 100 bar. For example, 0.4567 becomes
            // 45.67, and the int cast sets the bar to 45.
            downloadProgress.setProgress((int) (progress * 100));

            DecimalFormat df = new DecimalFormat("#0.00");
            // The pattern "#0.00" always shows two decimals, so 0.4567 reads 45.67 and 0.05 reads
            // 5.00.
            downloadText.setText("已下载" + df.format(progress * 100) + "%");
            setStatusBarDarkMode(false);
        } else if (downloadInfo.getState() == DownloadManager.NONE) {
            float progress = downloadInfo.getProgress();
            downloadProgress.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            downloadProgress.setMax(100);
            downloadProgress.setProgress((int) (progress * 100));

            // Skips "立即" so that word isn't repeated in the resume text. Any other label is
            // appended after it.
            String label = "立即".equals(getActionLabel()) ? "" : getActionLabel();
            downloadText.setText("继续下载" + label + "...");
            setStatusBarDarkMode(true);
        } else if (downloadInfo.getState() == DownloadManager.PAUSE) {
            float progress = downloadInfo.getProgress();
            downloadProgress.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            downloadProgress.setMax(100);
            downloadProgress.setProgress((int) (progress * 100));

            downloadText.setText("暂停中...");
            setStatusBarDarkMode(false);
        } else if (downloadInfo.getState() == DownloadManager.ERROR) {
            // The bar's progress is not set here, so it keeps its last value.
            downloadProgress.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            downloadText.setText("下载暂停，点击继续");
            setStatusBarDarkMode(false);
        } else if (downloadInfo.getState() == DownloadManager.FINISH) {
            setStatusBarDarkMode(true);
            DownloadTaskBean cacheBean = CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey());
            String packageName = null;
            if (cacheBean != null) {
                packageName = cacheBean.getPackageName();
            }

            downloadProgress.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            //已安装
            if (!TextUtils.isEmpty(packageName) && ApkInstallUtil.isInstalled(this, packageName)) {
                downloadText.setText("打开" + getActionLabel());
            } else if (new File(downloadInfo.getTargetPath()).exists()) {
                downloadText.setText("安装" + getActionLabel());
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
                downloadText.setText("下载" + getActionLabel());
            }
        }
    }

    /**
     * Hides sections according to AppConfig switches. Each view may be missing. Nothing here makes
     * a view visible again, so repeated calls change nothing further.
     */
    protected void applyHiddenViews() {
        FrameLayout downloadOutFrameLayout = (FrameLayout) findViewById(R.id.fl_download_outside);
        if (AppConfig.isDownloadHidden() && downloadOutFrameLayout != null) {
            downloadOutFrameLayout.setVisibility(View.GONE);
        }

        FrameLayout topDownFrameLayout = (FrameLayout) findViewById(R.id.fl_top_download);
        if (AppConfig.isDownloadHidden() && topDownFrameLayout != null) {
            topDownFrameLayout.setVisibility(View.GONE);
        }

        ImageView ivShare = (ImageView) findViewById(R.id.iv_share);
        if (AppConfig.isInviteDisabled() && ivShare != null) {
            ivShare.setVisibility(View.GONE);
        }

        // The gift tab text and its separator are hidden only when both exist.
        TextView tvGift = (TextView) findViewById(R.id.tv_game_gift);
        View lineTab3 = findViewById(R.id.line_tab_3);
        if (tvGift != null && lineTab3 != null && AppConfig.isGiftHidden()) {
            tvGift.setVisibility(View.GONE);
            lineTab3.setVisibility(View.GONE);
        }

        FrameLayout flGift = (FrameLayout) findViewById(R.id.fl_game_gift);
        if (flGift != null && AppConfig.isGiftHidden()) {
            flGift.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the download frame and its progress bar are routed here. Other ids are ignored.
        switch (v.getId()) {
            case R.id.fl_download:
            case R.id.download_progress:
                handleDownloadClick();
                break;
        }
    }

    /**
     * Maps the tapped view to its index in gameShots, with 0 for any unlisted id, then opens the
     * gallery there. Before the first bind, gameShots is null and the tap does nothing.
     */
    private void onPictureClick(View v1) {
        if (gameShots != null) {
            int position = 0;
            switch (v1.getId()) {
                case R.id.iv_des_1:
                    position = 0;
                    break;
                case R.id.iv_des_2:
                    position = 1;
                    break;
                case R.id.iv_des_3:
                    position = 2;
                    break;
                default:
                    break;
            }

            FragmentHolderActivity.startFragment(AbstractGameDownloadActivity.this, PictureFragment.newInstance(gameShots, position, gameType));
        }
    }

    /**
     * Assigned when the activity is constructed, so it exists before bindGameShots sets it on the
     * shot views.
     */
    View.OnClickListener shotClickListener = v -> onPictureClick(v);

    /**
     * 加载游戏信息
     */
    protected void loadGameInfo() {
        // The first load shows the loading dialog. Later refreshes from update() call
        // requestGameInfo(false).
        requestGameInfo(true);
    }

    /**
     * 请求游戏信息
     */
    protected void requestGameInfo(boolean showLoading) {
        // An empty id toasts and returns before any loading dialog is shown, so there is nothing
        // to dismiss.
        if (TextUtils.isEmpty(gameId)) {
            ToastUtil.show("未知gameid");
            return;
        }

        if (showLoading) {
            showDefaultLoading();
        }

        ApiClient.getInstance().getGameDetail(null, gameId, "1", "1", "1", new DataCallback() {
            @Override
            public void onData(String data) {
                dismissLoadingDialog();

                // The anonymous TypeToken subclass keeps the generic type BaseBean<GameInfoBean>
                // for Gson. The dialog is dismissed before parsing starts.
                Type type = new TypeToken<BaseBean<GameInfoBean>>() {
                }.getType();
                BaseBean<GameInfoBean> baseBean = new Gson().fromJson(data, type);
                // A failed state or empty data shows the server message instead of binding, and
                // the earlier content stays on screen.
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    bindGameInfo(baseBean.getData());
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure, the base handling runs and then the dialog is dismissed. The views
                // keep their previous content.
                super.onError(e);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Views of the most recent card dialog. Each showCardDialog call inflates a new dialog and
     * overwrites these fields.
     */
    private TextView cardGiftText, cardCodeText, cardCopyText, cardCloseText, cardOpenGameText;
    private View cardLineView;
    /**
     * The detail and bind-phone dialogs are built once on first use and reused for later calls.
     */
    CenterDialog giftDetailDialog, bindPhoneDialog;
    private TextView giftContentText, giftUsageText, giftTimeText, giftCloseText;

    /**
     * Builds a new dialog for each code, 24dp narrower than the screen, that does not close on
     * outside taps.
     */
    private void showCardDialog(String cardCode) {
        final View cardView = LayoutInflaterUtil.from(AbstractGameDownloadActivity.this).inflate(R.layout.layout_dialog_card, null);
        final CenterDialog cardDialog = new CenterDialog(
                AbstractGameDownloadActivity.this,
                cardView,
                ScreenUtil.getScreenWidth(AbstractGameDownloadActivity.this) - DensityUtils.dp2px(AbstractGameDownloadActivity.this, 24F),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        cardDialog.setCanceledOnTouchOutside(false);

        cardGiftText = (TextView) cardDialog.findViewById(R.id.tv_gift);
        cardCodeText = (TextView) cardDialog.findViewById(R.id.card_code);
        cardCopyText = (TextView) cardDialog.findViewById(R.id.tv_copy);
        cardCloseText = (TextView) cardDialog.findViewById(R.id.tv_close);
        cardLineView = cardDialog.findViewById(R.id.view_line);
        cardOpenGameText = (TextView) cardDialog.findViewById(R.id.tv_open_game);

        // The open-game entry and its divider are made visible only when the screen was opened
        // with isFromSDK.
        if (fromSdk) {
            cardLineView.setVisibility(View.VISIBLE);
            cardOpenGameText.setVisibility(View.VISIBLE);
            cardOpenGameText.setOnClickListener(v -> launchSdkApp(v));
        }

        cardCodeText.setText(cardCode);
        cardGiftText.setOnClickListener(v -> onGiftMoreClick(cardDialog, v));
        // The code is captured from the argument, so each dialog copies its own code.
        cardCopyText.setOnClickListener(v -> onCopyCodeClick(cardCode, v));
        cardCloseText.setOnClickListener(v -> dismissDialog(cardDialog, v));

        cardDialog.show();
    }

    /**
     * Any exception from looking up or starting the launch intent is printed, and the tap has no
     * other effect.
     */
    private void launchSdkApp(View view) {
        try {
            startActivity(getPackageManager().getLaunchIntentForPackage(sdkPackageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog, then opens the gift list for gameType. "1" uses the default fragment, and
     * "2" to "4" pass 4 to 6. Any other type only closes the dialog.
     */
    final void onGiftMoreClick(CenterDialog dialog, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if ("1".equals(gameType)) {
            FragmentHolderActivity.startFragment(AbstractGameDownloadActivity.this, new MyGiftFragment());
        } else if ("2".equals(gameType)) {
            FragmentHolderActivity.startFragment(AbstractGameDownloadActivity.this, MyGiftFragment.newInstance(4));
        } else if ("3".equals(gameType)) {
            FragmentHolderActivity.startFragment(AbstractGameDownloadActivity.this, MyGiftFragment.newInstance(5));
        } else if ("4".equals(gameType)) {
            FragmentHolderActivity.startFragment(AbstractGameDownloadActivity.this, MyGiftFragment.newInstance(6));
        }
    }

    /**
     * The toast appears only when the clipboard helper reports success.
     */
    private void onCopyCodeClick(String code, View view) {
        if (ClipboardUtil.copyToClipboard(AbstractGameDownloadActivity.this, code)) {
            ToastUtil.show("礼包码已复制");
        }
    }

    private static void dismissDialog(CenterDialog dialog, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The views are looked up once when the dialog is first built. Each call then refills the
     * texts, and an empty usage or validity value falls back to fixed text.
     */
    public void showGiftDetailDialog(GameInfoBean.CardlistBean bean) {
        if (giftDetailDialog == null) {
            final View giftDetailView = LayoutInflaterUtil.from(this)
                            .inflate(R.layout.layout_dialog_gift_detail, null);
            giftDetailDialog = new CenterDialog(this,
                            giftDetailView,
                            ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24F),
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER);
            giftDetailDialog.setCanceledOnTouchOutside(false);
            giftContentText = (TextView) giftDetailDialog.findViewById(R.id.tv_gift_content);
            giftUsageText = (TextView) giftDetailDialog.findViewById(R.id.tv_gift_usage);
            giftTimeText = (TextView) giftDetailDialog.findViewById(R.id.tv_gift_time);
            giftCloseText = (TextView) giftDetailDialog.findViewById(R.id.tv_close);
            giftCloseText.setOnClickListener(v -> onBackClicked(v));
        }

        giftContentText.setText(bean.getCardcontent());
        if (!TextUtils.isEmpty(bean.getCardusage())) {
            giftUsageText.setText(bean.getCardusage());
        } else {
            giftUsageText.setText("请在游戏内兑换使用");
        }
        if (!TextUtils.isEmpty(bean.getYouxiaoqi())) {
            giftTimeText.setText(bean.getYouxiaoqi());
        } else {
            giftTimeText.setText("无限制");
        }
        giftDetailDialog.show();
    }

    private void onBackClicked(View view) {
        if (giftDetailDialog != null && giftDetailDialog.isShowing()) {
            giftDetailDialog.dismiss();
        }
    }

    /**
     * Requests a code only for a logged-in user whose profile has a mobile number. Without one,
     * the bind-phone dialog opens instead.
     */
    public void receiveGift(String cardId, final int type) {
        if (checkLogin()) {
            UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
            if (TextUtils.isEmpty(userInfo.getMob())) {
                showBindPhoneDialog();
            } else {
                // A successful response that has data opens a new card dialog with the code. Any
                // other response toasts the server message.
                ApiClient.getInstance().getGiftCode(null, userInfo.getUsername(), userInfo.getToken(), cardId, gameId, new DataCallback() {
                    @Override
                    public void onData(String data) {
                        Type type = new TypeToken<BaseBean<CardCode>>() {
                        }.getType();
                        BaseBean<CardCode> baseBean = new Gson().fromJson(data, type);
                        if (baseBean.isStateOK() && baseBean.getData() != null) {
                            showCardDialog(baseBean.getData().getCode());
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }
                });
            }
        }
    }

    private Button bindConfirmButton, bindCancelButton;

    /**
     * Cancel only closes the dialog. Confirm closes it and then opens the phone-binding screen.
     */
    public void showBindPhoneDialog() {
        if (bindPhoneDialog == null) {
            final View phoneView = LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_bind_phone_tips, null);
            bindPhoneDialog = new CenterDialog(this,
                            phoneView, ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24F),
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            bindCancelButton = (Button) bindPhoneDialog.findViewById(R.id.btn_cancel);
            bindConfirmButton = (Button) bindPhoneDialog.findViewById(R.id.btn_confirm);

            bindCancelButton.setOnClickListener(v -> dismissWifiTip(v));
            bindConfirmButton.setOnClickListener(v -> dismissCommentRule(v));
        }
        bindPhoneDialog.show();
    }

    private void dismissWifiTip(View view) {
        if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
            bindPhoneDialog.dismiss();
        }
    }

    private void dismissCommentRule(View view) {
        if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
            bindPhoneDialog.dismiss();
        }
        FragmentHolderActivity.startFragment(AbstractGameDownloadActivity.this, BindPhoneFragment.newInstance(false, ""));
    }

    /**
     * Target type for the data of the gift-code response. Its getCode value is what showCardDialog
     * receives.
     */
    class CardCode {
        // Filled by Gson, which matches this field by its name
        private String b;

        public String getCode() {
            return b;
        }

        public void setCode(String code) {
            b = code;
        }
    }
}
