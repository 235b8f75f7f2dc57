/*
 * Shows one game's detail screen: a header, three tabbed panes, and a download button whose label
 * follows the state of that game's download. bindView reads the game id, wires the views, selects
 * the first tab and asks ApiClient for the game's detail. The JSON reply is parsed with Gson. On
 * success, setGameDetailViews fills every section and stores gameInfoBean, which the click
 * handlers and the download code read afterwards. The download button runs a small state machine
 * over the okserver DownloadManager (start, pause, open, install or restart), and refresh redraws
 * the progress. UserManager and DownloadObservable events redraw the button or the tip; both
 * observers are removed in onDestroy.
 */
package com.quavizo.btgame.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.lzy.okserver.listener.DownloadListener;
import com.quavizo.btgame.R;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ApkInstallUtil;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.DownloadObservable;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.download.DownloadTaskBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.holder.GameServerHolder;
import com.quavizo.btgame.ui.holder.NewsHolder;
import com.quavizo.btgame.widget.imageview.BaseImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that one update method hears both login changes from UserManager and
 * download notifications from DownloadObservable.
 */
public class GameDetailFragment extends BaseFragment implements Observer {

    @Override
    protected String getBaseFragmentTag() {
        return "游戏内页";
    }

    /**
     * Defaults isBT to true, so callers that pass only an id get the BT label on the first tab.
     */
    public static GameDetailFragment newInstance(String gameid) {
        return newInstance(gameid, true);
    }

    /**
     * Arguments travel in a Bundle so they survive fragment recreation; bindView reads them back
     * under the same keys, gameid and isBT.
     */
    public static GameDetailFragment newInstance(String gameid, boolean isBT) {
        Bundle args = new Bundle();
        args.putString("gameid", gameid);
        args.putBoolean("isBT", isBT);
        GameDetailFragment fragment = new GameDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.line_tab_1)
    View lineTab1;
    @BindView(R.id.line_tab_2)
    View lineTab2;
    @BindView(R.id.line_tab_3)
    View lineTab3;

    @BindView(R.id.fl_correct_page)
    FrameLayout flCorrectPage;
    @BindView(R.id.fl_error_page)
    FrameLayout flErrorPage;

    /**
     * Opens the invite screen only when checkLogin returns true.
     */
    @OnClick(R.id.tv_share)
    public void share() {
        if (checkLogin()) {
            start(new InviteFriendsFragment());
        }
    }

    /**
     * Works even before the detail request returns, because gameid comes from the arguments rather
     * than from gameInfoBean.
     */
    @OnClick(R.id.tv_get_gift)
    public void getGift() {
        start(GameGiftFragment.newInstance(gameid));
    }

    /**
     * The retry image on the error page reissues the detail request; its callback switches back to
     * the content page on success.
     */
    @OnClick(R.id.iv_error_page)
    public void onClickErrorPage() {
        getGameInfo();
    }

    /**
     * Does nothing until a detail response has arrived, because every value is copied out of
     * gameInfoBean into the Bundle for GameActivitiesFragment.
     */
    @OnClick(R.id.tv_attend)
    public void attend() {
        if (gameInfoBean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("gamename", gameInfoBean.getGamename());
            bundle.putString("gameicon", gameInfoBean.getGameicon());
            bundle.putString("gametype", gameInfoBean.getGenre_name());
            bundle.putString("gamesize", gameInfoBean.getApksize());
            bundle.putString("gamerate", gameInfoBean.getPayrate());
            bundle.putString("title", gameInfoBean.getHd_biaoti());
            bundle.putString("time", gameInfoBean.getHd_riqi());
            bundle.putString("content", gameInfoBean.getHd_neirong());
            bundle.putString("gamecategory", gameInfoBean.getIs_btgame01());

            start(GameActivitiesFragment.newInstance(bundle));
        }

    }

    /**
     * Gated on login, like share.
     */
    @OnClick(R.id.iv_game_download_manager)
    public void goToDownloadManager() {
        if (checkLogin()) {
            start(new DownloadManagerFragment());
        }
    }

    @BindView(R.id.tv_game_bt)
    TextView tvGameBT;
    @BindView(R.id.tv_game_activity)
    TextView tvGameActivity;
    @BindView(R.id.tv_game_info)
    TextView tvGameInfo;

    /**
     * restoreTabs runs first so that only one label is coloured and only one pane is visible; each
     * case then colours its label, shows its underline and shows its pane. bindView also calls
     * this directly with tvGameBT to select the first tab.
     */
    @OnClick({R.id.tv_game_bt, R.id.tv_game_activity, R.id.tv_game_info})
    public void switchTab(View view) {
        restoreTabs();
        switch (view.getId()) {
            case R.id.tv_game_bt:
                tvGameBT.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                lineTab1.setVisibility(View.VISIBLE);
                flBT.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_game_activity:
                tvGameActivity.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                lineTab2.setVisibility(View.VISIBLE);
                flTopUpActivity.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_game_info:
                tvGameInfo.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                lineTab3.setVisibility(View.VISIBLE);
                flIntroduce.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Underlines become INVISIBLE so they keep their space and the tab row does not shift, while
     * panes become GONE so the hidden ones take no room.
     */
    private void restoreTabs() {
        tvGameBT.setTextColor(Color.parseColor("#1B1B1B"));
        tvGameActivity.setTextColor(Color.parseColor("#1B1B1B"));
        tvGameInfo.setTextColor(Color.parseColor("#1B1B1B"));

        lineTab1.setVisibility(View.INVISIBLE);
        lineTab2.setVisibility(View.INVISIBLE);
        lineTab3.setVisibility(View.INVISIBLE);

        flBT.setVisibility(View.GONE);
        flTopUpActivity.setVisibility(View.GONE);
        flIntroduce.setVisibility(View.GONE);
    }

    @BindView(R.id.fl_bt)
    ViewGroup flBT;
    @BindView(R.id.fl_top_up_activities)
    ViewGroup flTopUpActivity;
    @BindView(R.id.fl_introduce)
    ViewGroup flIntroduce;
    //充值活动
    @BindView(R.id.recyclerView_activity)
    RecyclerView recyclerViewActivity;
    //游戏区服
    @BindView(R.id.recyclerView_server)
    RecyclerView recyclerViewServer;

    /**
     * Null when the fragment was created without arguments.
     */
    private String gameid;
    private boolean isBT;//区分BT和折扣

    /**
     * These views are found by id in initViews rather than bound by annotation, so they are valid
     * only after initViews runs.
     */
    private ImageView ivGameImage;
    private TextView tvGameName;
    private TextView tvGameType;
    private TextView tvGameSize;
    private TextView tvGameRate;
    private TextView tvGetGift;
    private FrameLayout flActivity;
    private TextView tvActivityContent;
    private TextView tvAttend;

    private WebView mWebView;
    private BaseImageView ivDes1;
    private BaseImageView ivDes2;
    private BaseImageView ivDes3;

    private TextView tvDes;

    @BindView(R.id.view_download_tip)
    View viewDownloadTip;

    private FrameLayout flDownload;
    private ProgressBar downloadProgress;
    private ImageView ivDownload;
    private TextView tvDownload;

    /**
     * The activity adapter is created empty in initList and refilled on each response, while the
     * server adapter is replaced on each response.
     */
    HolderAdapter mActivityAdapter;
    HolderAdapter mServerAdapter;

    /**
     * Screenshot URLs in the order gameshoot1, gameshoot2, gameshoot3, so indexes 0 to 2 match
     * iv_des_1 to iv_des_3 in onImageClick; null until the first detail arrives.
     */
    protected ArrayList<String> mUrls;
    View.OnClickListener imageListener = v -> onImageClick(v);

    /**
     * Set only by setGameDetailViews after a successful response; it stays null before that, which
     * the click handlers and the download code check for.
     */
    GameInfoBean gameInfoBean;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {

        initActionBackBarAndTitle("游戏详情");

        flCorrectPage.setVisibility(View.VISIBLE);
        flErrorPage.setVisibility(View.GONE);

        // Without arguments, gameid stays null and isBT stays false, so the first tab shows the
        // non-BT label.
        if (getArguments() != null) {
            gameid = getArguments().getString("gameid");
            isBT = getArguments().getBoolean("isBT");
        }
        // initViews and initList must run before switchTab and the request, because both of those
        // touch the looked-up views and the activity adapter.
        initViews();
        initList();
        switchTab(tvGameBT);
        initData();
        // Observers are added here and removed in onDestroy.
        UserManager.getInstance().addObserver(this);
        DownloadObservable.getInstance().addObserver(this);
        tvGameBT.setText(isBT ? "变态福利" : "专属福利");
    }

    @Override
    public void onDestroy() {
        // Unregisters from both observables so that later notifications no longer reach this
        // destroyed fragment.
        super.onDestroy();
        DownloadObservable.getInstance().deleteObserver(this);
        UserManager.getInstance().deleteObserver(this);
        if (gameInfoBean != null) {
            DownloadInfo downloadInfo = DownloadService.getDownloadManager().getDownloadInfo(gameInfoBean.getGame_download());
            // Detaches downloadListener only while the download still points at this fragment's
            // listener, so a listener that another screen set for the same URL is left in place.
            if (downloadInfo != null && downloadInfo.getListener() == downloadListener) {
                downloadInfo.setListener(null);
            }
        }
    }

    /**
     * Becoming visible again redraws the button, because the download may have progressed or
     * finished while the fragment was hidden; with no gameInfoBean this does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setGameDownloadStatus(gameInfoBean);
        }
    }


    /**
     * Integer args come from DownloadObservable: 1 shows the download tip, 2 hides it, and other
     * values do nothing. A UserInfoBean arg redraws the download button, so logging in reveals the
     * real state that setGameDownloadStatus skips while the user is logged out.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (arg != null && arg instanceof Integer) {
            int temp = (int) arg;
            if (temp == 1) {
                viewDownloadTip.setVisibility(View.VISIBLE);
            }else if(temp == 2){
                viewDownloadTip.setVisibility(View.GONE);
            }
        }
        if (arg != null && arg instanceof UserInfoBean) {
            setGameDownloadStatus(gameInfoBean);
        }
    }




    /**
     * The content and error pages are never shown together; each helper shows one and hides the
     * other.
     */
    private void showCorrectPage() {
        flErrorPage.setVisibility(View.GONE);
        flCorrectPage.setVisibility(View.VISIBLE);
    }

    private void showErrorPage() {
        flErrorPage.setVisibility(View.VISIBLE);
        flCorrectPage.setVisibility(View.GONE);
    }


    private void initData() {
        getGameInfo();
    }

    /**
     * The news list starts empty and setGameDetailViews fills it from the response; clicks pass
     * the bound item to onNewsItemClick.
     */
    private void initList() {
        LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        recyclerViewActivity.setLayoutManager(manager);
        List<GameInfoBean.NewslistBean> activityList = new ArrayList<>();
        mActivityAdapter = new HolderAdapter<>(activityList, R.layout.item_game_news, NewsHolder.class);
        recyclerViewActivity.setAdapter(mActivityAdapter);
        mActivityAdapter.setOnItemClickListener((view, position, data) -> onNewsItemClick(view, position, data));
    }

    /**
     * The instanceof check ignores null or any data that is not a news item.
     */
    final void onNewsItemClick(View v, int pos, Object data) {
        if (data != null && data instanceof GameInfoBean.NewslistBean) {
            start(ActivityInfoFragment.newInstance(((GameInfoBean.NewslistBean) data).getId()));
        }
    }

    private void initViews() {
        ivGameImage = findViewById(R.id.iv_game_image);
        tvGameName = findViewById(R.id.tv_game_name);
        tvGameType = findViewById(R.id.tv_game_type);
        tvGameSize = findViewById(R.id.tv_game_size);
        tvGameRate = findViewById(R.id.tv_game_rate);
        tvGetGift = findViewById(R.id.tv_get_gift);
        flActivity = findViewById(R.id.fl_activity);
        tvActivityContent = findViewById(R.id.tv_activity_content);
        tvAttend = findViewById(R.id.tv_attend);

        mWebView = findViewById(R.id.webView);

        ivDes1 = findViewById(R.id.iv_des_1);
        ivDes2 = findViewById(R.id.iv_des_2);
        ivDes3 = findViewById(R.id.iv_des_3);

        tvDes = findViewById(R.id.tv_des);

        flDownload = findViewById(R.id.fl_download);

        downloadProgress = findViewById(R.id.download_progress);
        ivDownload = findViewById(R.id.iv_download);
        tvDownload = findViewById(R.id.tv_download);

        // The three screenshots share one listener, and onImageClick tells them apart by view id.
        ivDes1.setOnClickListener(imageListener);
        ivDes2.setOnClickListener(imageListener);
        ivDes3.setOnClickListener(imageListener);
    }

    /**
     * Maps the clicked view to its index in mUrls: iv_des_2 gives 1, iv_des_3 gives 2, and any
     * other id, iv_des_1 included, stays 0. Nothing opens before the first detail response fills
     * mUrls.
     */
    final void onImageClick(View view) {
        if (mUrls != null) {
            int i = 0;
            switch (view.getId()) {
                case R.id.iv_des_2:
                    i = 1;
                    break;
                case R.id.iv_des_3:
                    i = 2;
                    break;
            }
            start(PictureFragment.newInstance(mUrls, i));
        }
    }

    /**
     * 设置游戏详情的界面
     *
     * @param gameInfoBean
     */
    private void setGameDetailViews(GameInfoBean gameInfoBean) {
        // A null bean is ignored, and the previous content and gameInfoBean stay as they were.
        if (gameInfoBean != null) {
            this.gameInfoBean = gameInfoBean;
            ImageLoader.getInstance().load(gameInfoBean.getGameicon(), ivGameImage);
            tvGameName.setText(gameInfoBean.getGamename());
            tvGameType.setText(gameInfoBean.getGenre_name());
            // Size gets an M suffix and the rate gets a ratio prefix; for example, a payrate of 10
            // displays as 1:10.
            tvGameSize.setText(gameInfoBean.getApksize() + "M");
            tvGameRate.setText("1:" + gameInfoBean.getPayrate());

            if (gameInfoBean.getServerlist() != null) {
                List<GameInfoBean.ServerlistBean> gameServerList = new ArrayList<>();
                // At most two servers are shown: a list of five becomes its first two entries,
                // while a list of one or two is kept whole.
                if (gameInfoBean.getServerlist().size() > 2) {
                    gameServerList.add(gameInfoBean.getServerlist().get(0));
                    gameServerList.add(gameInfoBean.getServerlist().get(1));
                } else {
                    gameServerList.addAll(gameInfoBean.getServerlist());
                }
                // The column count equals the item count so the servers share one row; an empty
                // list would give zero columns, so Math.max keeps at least one.
                GridLayoutManager manager = new GridLayoutManager(_mActivity, Math.max(1, gameServerList.size()));
                recyclerViewServer.setLayoutManager(manager);
                mServerAdapter = new HolderAdapter<>(gameServerList, R.layout.item_game_server, GameServerHolder.class);
                recyclerViewServer.setAdapter(mServerAdapter);
            }
            // The field must hold an integer string because it is parsed. A value above zero, such
            // as 50, shows the activity banner with its text filled into the activity_content
            // resource; zero or less hides the banner.
            if (Integer.parseInt(gameInfoBean.getFl_zuigaobili()) > 0) {
                flActivity.setVisibility(View.VISIBLE);
                tvActivityContent.setText(Html.fromHtml(_mActivity.getString(R.string.activity_content,
                        gameInfoBean.getFl_zuigaobili_text())));
            } else {
                flActivity.setVisibility(View.GONE);
            }


            // The perk description arrives as HTML and is rendered in the WebView.
            showHtmlPage(gameInfoBean.getBt_tequan());

            //资讯活动
            if (gameInfoBean.getNewslist() != null) {
                // The data is replaced rather than appended, so a retry or a second response does
                // not duplicate news items.
                mActivityAdapter.clearData();
                mActivityAdapter.addData(gameInfoBean.getNewslist());
                mActivityAdapter.notifyDataSetChanged();
            }

            // Each screenshot shows the vertical placeholder until its image loads.
            ivDes1.loadImage(gameInfoBean.getGameshoot1(), R.mipmap.ic_placeholder_vertical);
            ivDes2.loadImage(gameInfoBean.getGameshoot2(), R.mipmap.ic_placeholder_vertical);
            ivDes3.loadImage(gameInfoBean.getGameshoot3(), R.mipmap.ic_placeholder_vertical);
            // The list is reused and cleared, so a second response replaces the three URLs instead
            // of adding to them.
            if (mUrls == null) {
                mUrls = new ArrayList<>();
            }
            mUrls.clear();
            mUrls.add(gameInfoBean.getGameshoot1());
            mUrls.add(gameInfoBean.getGameshoot2());
            mUrls.add(gameInfoBean.getGameshoot3());


            // Leading spaces indent the first line of the description.
            tvDes.setText("        " + gameInfoBean.getGamedes());

            // The download button is set last, once gameInfoBean already holds this response.
            setGameDownloadStatus(gameInfoBean);
        }
    }


    /**
     * 设置游戏下载状态
     *
     * @param gameInfoBean
     */
    private void setGameDownloadStatus(GameInfoBean gameInfoBean) {

        // Returns without touching the button when no detail is loaded or the user is logged out,
        // so the button keeps its previous look until update or onHiddenChanged calls this again.
        if (gameInfoBean == null) {
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }


        String downloadUrl = gameInfoBean.getGame_download();

        AppLogger.debug("downloadUrl:" + downloadUrl);
        DownloadManager downloadManager = DownloadService.getDownloadManager();
        // Tasks are looked up by download URL, the same key that download and onDestroy use.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downloadUrl);
        if (downloadInfo != null) {
            refresh(downloadInfo);
            // Attaching the listener routes further progress of an existing task to this screen.
            downloadInfo.setListener(downloadListener);
        } else {
            // No task exists for this URL yet, so the bar hides and the start label shows.
            downloadProgress.setVisibility(View.GONE);

            ivDownload.setVisibility(View.VISIBLE);
            tvDownload.setText("立即下载");
        }
    }

    /**
     * Checks run in order: login, loaded detail, valid URL, then no error text supplied by the
     * server. The first failure stops the method, with a toast for the URL and error-text cases.
     */
    @OnClick({R.id.tv_download, R.id.tv_download_tip})
    public void download() {
        if (checkLogin()) {
            if (gameInfoBean != null) {
                String downloadUrl = gameInfoBean.getGame_download();
                if (!DensityUtil.isValidUrl(downloadUrl)) {
                    ToastUtil.show("下载链接不合法");
                    return;
                }

                String game_download_error = gameInfoBean.getGame_download_error();
                if (!TextUtils.isEmpty(game_download_error)) {
                    ToastUtil.show(game_download_error);
                    return;
                }

                DownloadManager downloadManager = DownloadService.getDownloadManager();
                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downloadUrl);
                // The state decides the action. With no task, or state NONE, PAUSE or ERROR, the
                // download starts through fileDownload; DOWNLOADING pauses it; FINISH opens,
                // installs or re-downloads. WAITING matches no branch, so a click in that state
                // only redraws.
                if (downloadInfo == null || downloadInfo.getState() == DownloadManager.NONE ||
                        downloadInfo.getState() == DownloadManager.PAUSE ||
                        downloadInfo.getState() == DownloadManager.ERROR) {
                    fileDownload(downloadUrl, gameInfoBean.getGamename(), gameInfoBean);
                } else if (downloadInfo.getState() == DownloadManager.DOWNLOADING) {
                    downloadManager.pauseTask(downloadUrl);
                } else if (downloadInfo.getState() == DownloadManager.FINISH) {
                    //已下载完成
                    String packagename = null;
                    // The package name comes from the DownloadTaskBean that fileDownload saved;
                    // without one, the game is treated as not installed.
                    DownloadTaskBean downloadTask = CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey());
                    if (downloadTask != null) {
                        packagename = downloadTask.getPackageName();
                    }
                    if (!TextUtils.isEmpty(packagename) && ApkInstallUtil.isInstalled(_mActivity, packagename)) {
                        //游戏已安装
                        ApkInstallUtil.openApp(_mActivity, packagename);
                    } else {
                        File file = new File(downloadInfo.getTargetPath());
                        if (file.exists()) {
                            ApkInstallUtil.install(mContext, file);
                        } else {
                            // The finished file no longer exists, so the task restarts and the
                            // listener is attached again to follow it.
                            downloadManager.restartTask(downloadInfo.getUrl());
                            downloadInfo.setListener(downloadListener);
                        }
                    }
                }
                // Redraws from the info fetched before the action; when that info was null,
                // refresh does nothing and progress arrives through the listener instead.
                refresh(downloadInfo);
            }
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_detail;
    }

    /**
     * JavaScript stays off. The HTML string from the response is loaded with a null base URL,
     * which WebView treats as about:blank, so relative links have no real origin.
     */
    private void showHtmlPage(String content) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setAllowFileAccess(true);

        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setDefaultTextEncodingName("utf-8");

        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    /**
     * 获取游戏详情
     */
    public void getGameInfo() {
        // A reply with a bad state or no data shows the error page and toasts the server message;
        // a transport failure shows the error page without that toast.
        ApiClient.getInstance().getGameDetail(this, gameid, "1",
                "1", null, new DataCallback() {
                    @Override
                    public void onData(String data) {
                        // The anonymous TypeToken subclass keeps the generic type
                        // BaseBean<GameInfoBean>, which erasure would otherwise lose, so Gson can
                        // fill data with a GameInfoBean.
                        Type type = new TypeToken<BaseBean<GameInfoBean>>() {
                        }.getType();
                        BaseBean<GameInfoBean> result = new Gson().fromJson(data, type);
                        if (result.isStateOK() && result.getData() != null) {
                            showCorrectPage();
                            setGameDetailViews(result.getData());
                        } else {
                            showErrorPage();
                            ToastUtil.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showErrorPage();
                    }
                });
    }

    /**
     * One listener instance serves every task this fragment starts or attaches to, which lets
     * onDestroy recognise and detach it by identity.
     */
    DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            //更新下载进度
            refresh(downloadInfo);
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            // Starts installation as soon as the download ends, as long as this listener is still
            // attached to the task.
            File file = new File(downloadInfo.getTargetPath());
            ApkInstallUtil.install(mContext, file);
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            e.printStackTrace();
            // Only a short failure toast appears here; the button label changes on the next
            // refresh.
            Toast.makeText(mContext, R.string.string_download_game_fail, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 文件下载
     *
     * @param downloadUrl 下载地址
     * @param gamename    游戏名
     */
    private void fileDownload(String downloadUrl, String gamename, GameInfoBean gameInfoBean) {
        DownloadManager downloadManager = DownloadService.getDownloadManager();

        // The request is tagged with its own URL, matching the URL-keyed lookups elsewhere in this
        // class.
        BaseRequest request = OkGo.get(downloadUrl).tag(downloadUrl);

        //保存关联任务
        DownloadTaskBean downloadTaskBean = new DownloadTaskBean();
        // The task bean is saved before addTask, so the later lookups by task key in download and
        // refresh can find the package name once the download finishes.
        downloadTaskBean.setGameName(gameInfoBean.getGamename());
        downloadTaskBean.setGameIcon(gameInfoBean.getGameicon());
        downloadTaskBean.setDownloadUrl(downloadUrl);
        downloadTaskBean.setGameId(gameInfoBean.getGameid());
        downloadTaskBean.setPackageName(gameInfoBean.getPackagename());
        CacheManager.getInstance().saveDownloadTask(downloadTaskBean);

        // The shared listener is handed to the new task so that progress calls refresh here. After
        // that, notifyDownloadState(1) lets every observer, this one included, show the download
        // tip.
        downloadManager.addTask(gamename, downloadUrl, request, downloadListener);

        //通知游戏下载状态更改
        DownloadObservable.getInstance().notifyDownloadState(1);
    }

    /**
     * Maps the task state to the button: WAITING or DOWNLOADING shows the bar with a percentage;
     * NONE, PAUSE and ERROR show the bar with a resume, paused or error label; FINISH shows open,
     * install or download, depending on the installed package and the file. A null info changes
     * nothing.
     */
    private void refresh(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            if (downloadInfo.getState() == DownloadManager.WAITING || downloadInfo.getState() == DownloadManager.DOWNLOADING) {
                // Progress is a fraction from 0 to 1: 0.4567 sets the bar to 45 of 100 and the
                // label to 45.67%, because the int cast truncates and the pattern keeps two
                // decimals.
                float progress = downloadInfo.getProgress();

                downloadProgress.setVisibility(View.VISIBLE);
                ivDownload.setVisibility(View.GONE);

                downloadProgress.setMax(100);
                downloadProgress.setProgress((int) (progress * 100));
                DecimalFormat df = new DecimalFormat("#0.00");

                tvDownload.setText("已下载" + df.format(progress * 100) + "%");
            } else if (downloadInfo.getState() == DownloadManager.NONE) {
                float progress = downloadInfo.getProgress();

                downloadProgress.setVisibility(View.VISIBLE);
                ivDownload.setVisibility(View.GONE);
                downloadProgress.setMax(100);
                downloadProgress.setProgress((int) (progress * 100));

                tvDownload.setText("继续下载...");
            } else if (downloadInfo.getState() == DownloadManager.PAUSE) {
                float progress = downloadInfo.getProgress();

                downloadProgress.setVisibility(View.VISIBLE);
                ivDownload.setVisibility(View.GONE);
                downloadProgress.setMax(100);
                downloadProgress.setProgress((int) (progress * 100));

                tvDownload.setText("暂停中...");
            } else if (downloadInfo.getState() == DownloadManager.ERROR) {
                // The bar keeps whatever progress it last showed, since this branch does not set
                // it.
                downloadProgress.setVisibility(View.VISIBLE);
                ivDownload.setVisibility(View.GONE);

                tvDownload.setText("下载错误");
            } else if (downloadInfo.getState() == DownloadManager.FINISH) {
                //已完成
                String packagename = null;
                DownloadTaskBean downloadTask = CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey());
                if (downloadTask != null) {
                    packagename = downloadTask.getPackageName();
                }
                // Both the bar and the icon hide here; the icon comes back only when the finished
                // file has gone missing.
                downloadProgress.setVisibility(View.GONE);
                ivDownload.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(packagename) && ApkInstallUtil.isInstalled(_mActivity, packagename)) {
                    //游戏已安装
                    tvDownload.setText("打开");
                } else {
                    File file = new File(downloadInfo.getTargetPath());
                    if (file.exists()) {
                        tvDownload.setText("安装");
                    } else {
                        ivDownload.setVisibility(View.VISIBLE);
                        tvDownload.setText("下载");
                    }

                }
            }
        }
    }
}
