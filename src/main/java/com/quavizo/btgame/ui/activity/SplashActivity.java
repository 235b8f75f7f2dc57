/*
 * Runs the app's launch screen: it finds a reachable API host, restores a saved login, shows a
 * server-provided welcome image with a skip countdown, prefetches menu and home-page
 * configuration, and then opens MainActivity. In bindView, a background thread probes each host in
 * ApiUrls.hostUrls, and pollHandler passes the result back to the main thread. On success, the
 * login, splash and home-page requests start side by side. Apart from a tap on the welcome image,
 * the main screen is opened through the single enterMainTask runnable on handler. The login path
 * schedules it after a minimum splash time, while countdownTask removes it on each tick and posts
 * it itself at the end. onPause cancels both tasks and finishes the activity.
 */
package com.quavizo.btgame.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.quavizo.btgame.AppApplication;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.MainActivity;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseActivity;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.cache.ConfigCache;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.network.ApiUrls;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.HomePageInfoBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.HideInfoBean;
import com.quavizo.btgame.model.bean.RollDataBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.UiConfig;
import com.quavizo.btgame.ui.listener.NodeSwitchListener;
import com.quavizo.btgame.widget.imageview.BaseImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * “跳过”布局
     */
    @BindView(R.id.tv_skip)
    TextView mTvSkip;
    /**
     * 欢迎画面布局
     */
    @BindView(R.id.fl_welcome)
    FrameLayout flWelcome;
    /**
     * 欢迎画面
     */
    @BindView(R.id.img_welcome)
    BaseImageView img_welcome;
    /**
     * 引导页
     */
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    /**
     * ViewPager的当前选中页
     */
    private int currentPage;
    /**
     * ViewPager的引导页视图组
     */
    private List<View> pageViews;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; every
     * delayed UI step in this class goes through it.
     */
    private Handler handler = new Handler();
    private Intent launchIntent;
    /**
     * One shared instance, so handler.removeCallbacks(enterMainTask) cancels every pending post of
     * it, whichever path scheduled it.
     */
    private Runnable enterMainTask = () -> openMainActivity();
    /**
     * Set at the start of onDestroy; loadWelcomeImage and onWelcomeImageClick check it so that
     * they do nothing after destruction.
     */
    private boolean destroyed = false;
    /**
     * Read once from the creating intent; it only decides whether the skip label is shown.
     */
    private boolean isFromSdk = false;
    /**
     * Becomes true only after a successful auth login, and is forwarded to MainActivity as
     * "isUserLoginByAuth".
     */
    private boolean isLoginByAuth;
    /**
     * Taken just before the auth login request, so the callback can subtract the request time from
     * splashMinMs.
     */
    private long startTime;
    /**
     * 启动最小界面显示时间,毫秒
     */
    private final int splashMinMs = 3000;//3s
    /**
     * Delay between automatic page changes on the guide pager.
     */
    private final int pageAutoSwitchMs = 5000;//5s跳转到下一页
    private final int fallbackDelayMs = 3000;//3s
    /**
     * Interval of one countdown tick, also used as the delay before the welcome image is loaded
     * and wired up.
     */
    private final int countdownStepMs = 1000;//1s
    /**
     * CacheManager key under which the raw splash-config response is stored.
     */
    private final String cacheKey = "splashCache";
    private boolean showWelcome;

    /**
     * 点击“跳过”进入首页
     */
    @OnClick(R.id.tv_skip)
    public void skip() {
        // Posted rather than called, so the transition runs on the next turn of the main looper
        // like every other enterMainTask path.
        handler.post(enterMainTask);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        launchIntent = getIntent();
        // Read before super.onCreate, so the flag is already set when the base class runs its
        // creation steps.
        isFromSdk = launchIntent.getBooleanExtra("isFromSDK", isFromSdk);
        super.onCreate(savedInstanceState);

        // Full-screen window flags hide the status bar for the splash, which matches
        // isStatusBarFit returning false.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later reads of launchIntent use the newest intent: openMainActivity copies its extras
        // and startCountdown checks its isFromSDK flag.
        launchIntent = intent;
    }

    /**
     * 是否适应状态栏
     */
    @Override
    protected boolean isStatusBarFit() {
        return false;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Countdown start value: with 3 the label shows 3s, 2s, 1s, 0s, one second apart, and the
        // main screen is posted on the tick after 0s.
        countdownSeconds = 3;
        showWelcome = true;
        mTvSkip.setVisibility(View.GONE);
        // showWelcome is set to true just above, so this branch is the one taken; the guide-pager
        // branch runs only when the flag is false.
        if(showWelcome) {//欢迎界面
            flWelcome.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            pollServerUrls(new NodeSwitchListener() {
                @Override
                public void onSuccess() {
                    // These three requests are started only once a reachable host has set
                    // ApiUrls.apiUrl, because they all go through ApiClient.
                    checkLoginAndLoad();
                    loadSplashData();
                    loadHomePageInfo();
                }

                @Override
                public void onFailure() {
                    // On this path only a toast appears; no enterMainTask is posted, so the splash
                    // stays on screen.
                    ToastUtil.show("网络异常，请稍后再试");
                }
            });
        }else{//轮询界面+欢迎界面
            initGuidePages();
            flWelcome.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(new GuidePagerAdapter());
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Kept in step with user swipes so autoScrollTask advances from the page
                    // actually shown.
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            /**5s后自动跳转到下一页*/
            handler.postDelayed(autoScrollTask,pageAutoSwitchMs);
        }
    }

    private void initGuidePages() {
        // Builds the fixed page list used by GuidePagerAdapter: three full-bleed images followed
        // by the inflated guide layout holding the start button.
        pageViews = new ArrayList<>();
        ImageView img1 = new ImageView(this);
        img1.setImageResource(R.mipmap.img_guide_page_1);
        img1.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView img2 = new ImageView(this);
        img2.setImageResource(R.mipmap.img_guide_page_2);
        img2.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView img3 = new ImageView(this);
        img3.setImageResource(R.mipmap.img_guide_page_3);
        img3.setScaleType(ImageView.ScaleType.FIT_XY);
        View view = LayoutInflaterUtil.from(this).inflate(R.layout.layout_guide, null);
        pageViews.add(img1);
        pageViews.add(img2);
        pageViews.add(img3);
        pageViews.add(view);
        ButterKnife.findById(view, R.id.btn_start).setOnClickListener(
                v -> onGuideStartClick(v)
        );
    }

    /**
     * Moves the pager one page forward from currentPage and reposts itself every pageAutoSwitchMs.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if(currentPage >= pageViews.size() - 1){
                handler.removeCallbacks(this);
            }
            mViewPager.setCurrentItem(currentPage + 1, true);
            handler.postDelayed(this, pageAutoSwitchMs);
        }
    };

    private void onGuideStartClick(View view) {
        // Disabling the button first keeps a second tap from running finishGuide again before the
        // activity leaves.
        view.setEnabled(false);
        finishGuide();
    }

    public void finishGuide() {
        // Stores the "isGudie" flag in the general settings store, then leaves through the shared
        // enterMainTask.
        SettingsStore settingsStore = new SettingsStore(AppApplication.getContext(), "BTGame_GeneralSettings");
        settingsStore.putBoolean("isGudie", true);
        handler.post(enterMainTask);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Decides how the splash ends. Without a saved username or auth token, the main screen is
     * scheduled after splashMinMs and the menu config is fetched. Otherwise the saved credentials
     * are sent to the server, and the login callback schedules the main screen.
     */
    private void checkLoginAndLoad() {
        SettingsStore settingsStore = new SettingsStore(AppApplication.getContext(), "BTGame_GeneralSettings");
        String username = settingsStore.getString("lastUserName");
        String password = settingsStore.getString("lastPassword");
        String token = settingsStore.getString("lastToken");
        String auth = settingsStore.getString("lastAuth");
        // Both values are needed for loginByAuth. The saved password and token are read but are
        // not used to decide the path.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(auth)) {
            handler.postDelayed(enterMainTask, splashMinMs);
            //加载游戏分类
            loadMenuConfig();
            return;

        }
        startTime = System.currentTimeMillis();
        loginWithSaved(username, auth);
    }

    private void loginWithSaved(String username, String auth) {
        // Both the success and error callbacks post enterMainTask, so the splash ends whether the
        // login works or not; only isLoginByAuth and the stored credentials differ.
        ApiClient.getInstance().loginByAuth(null, username, auth, new DataCallback() {
            public void onData(String data) {
                UserInfoBean userInfo;
                Type userInfoType = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> userInfoBaseBean = (BaseBean) new Gson().fromJson(data, userInfoType);
                // The stored username, token and auth are replaced only when the state is OK and
                // data is present, so a rejected login leaves the old values in place.
                if (userInfoBaseBean.isStateOK() && userInfoBaseBean.getData() != null && (userInfo = (UserInfoBean) userInfoBaseBean.getData()) != null) {
                    SettingsStore settingsStore = new SettingsStore(AppApplication.getContext(), "BTGame_GeneralSettings");
                    settingsStore.putString("lastUserName", userInfo.getUsername());
                    settingsStore.putString("lastToken", userInfo.getToken());
                    settingsStore.putString("lastAuth", userInfo.getAuth());
                    UserManager.getInstance().setUserInfo(userInfo);
                    isLoginByAuth = true;
                }
                long duration = System.currentTimeMillis() - startTime;
                // Keeps the splash up for at least splashMinMs in total. For example, a reply
                // after 1200 ms waits 1800 ms more, and a reply after 4000 ms gives -1000, which
                // is clamped to 0.
                long minWaitMs = splashMinMs - duration;
                if (minWaitMs <= 0) {
                    minWaitMs = 0;
                }
                handler.postDelayed(enterMainTask, minWaitMs);
            }

            public void onError(Throwable e) {
                super.onError(e);
                AppLogger.log(e.getMessage());
                // A failed login goes on as a guest, after the same minimum splash time.
                handler.postDelayed(enterMainTask, Math.max(0, splashMinMs - (System.currentTimeMillis() - startTime)));
            }
        });
    }

    /**
     * 请求屏蔽信息
     */
    private void loadHideInfo() {
        // Stores the hide settings from the menu-config response into AppConfig.hideInfo when the
        // state is OK; loadMenuConfig does the same and also fills the game menu.
        ApiClient.getInstance().getMenuConfig(null, new DataCallback() {
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<HideInfoBean>>() {
                }.getType();
                BaseBean<HideInfoBean> baseBean = (BaseBean) new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    AppConfig.hideInfo = baseBean.getData();
                }
            }
        });
    }

    final void openMainActivity() {
        // A splash that onPause has finished opens nothing, whichever answer arrives afterwards.
        if (isFinishing()) {
            return;
        }
        // Reading "isGudie2" returns a value that is not used; the main intent does not depend on
        // it.
        SettingsStore pref = new SettingsStore(this, "BTGame_GeneralSettings");
        pref.getBoolean("isGudie2");
        Intent intent = new Intent(this, MainActivity.class);
        if(launchIntent!=null){
            AppLogger.log("SDK_TAG", "SplashActivity---------json:" + launchIntent.getStringExtra("json"));
            // Forwards every extra of the latest launch intent, such as the SDK "json" payload, so
            // MainActivity sees what the splash was started with.
            intent.putExtras(launchIntent);
        }
        intent.putExtra("isUserLoginByAuth",isLoginByAuth);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling both tasks and finishing means that leaving the splash, for example by going
        // to the background, ends it without opening the main screen.
        handler.removeCallbacks(enterMainTask);
        handler.removeCallbacks(countdownTask);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Set before the superclass teardown so that callbacks arriving during or after
        // destruction see it.
        destroyed = true;
        super.onDestroy();
        handler.removeCallbacks(enterMainTask);
        handler.removeCallbacks(countdownTask);
        // Clears "action" from this activity's own intent; openMainActivity copies extras from
        // launchIntent, which may be a different intent after onNewIntent.
        getIntent().removeExtra("action");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key code 4 with action 0 is consumed by returning true; any other key or action
        // goes to the default handling.
        if (keyCode != 4 || event.getAction() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 依次请求各节点的 ok.txt，state 为 1 的节点作为接口地址，
     * 成功发送消息 0，全部失败发送消息 1
     */
    Runnable pollUrlTask = new Runnable() {
        // Runs on its own thread with blocking calls and probes hosts in array order. The first
        // host whose ok.txt parses as JSON with state 1 wins. For example, with hosts A and B, if
        // A times out and B answers {"state":1}, apiUrl becomes B plus apiPath.
        public void run() {
            String[] strArr = ApiUrls.hostUrls;
            int length = strArr.length;
            for (int i = 0; i < length; i++) {
                try {
                    // The blocking execute waits up to 3000 ms to connect to each host; an
                    // IOException moves on to the next host.
                    String body = OkGo.get(strArr[i] + "/ok.txt").connTimeOut(3000).execute().body().string();
                    AppLogger.log("pollingUrlRunnable result :" + body);
                    try {
                        //{"state":1}
                        JSONObject responseJson = new JSONObject(body);
                        // A missing or different state, or a body that is not JSON, also moves on
                        // to the next host.
                        if (responseJson.optInt("state") == 1) {
                            ApiUrls.apiUrl = strArr[i] + ApiUrls.apiPath;
                            pollHandler.sendEmptyMessage(0);//HANDLE_POLL_SUCCESS
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            // Reached only after every host failed; the same applies to an empty host list.
            pollHandler.sendEmptyMessage(1);//HANDLE_POLL_FAIL
        }
    };
    private Handler pollHandler;


    @SuppressLint("HandlerLeak")
    public void pollServerUrls(final NodeSwitchListener listener) {
        if (pollHandler == null) {
            // The handler is created only once and captures the listener of the first call; later
            // calls reuse that handler and therefore report to the first listener. It is created
            // on the calling thread, so onSuccess and onFailure run on that thread, not on the
            // polling thread.
            pollHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            if (listener != null) {
                                listener.onSuccess();
                                break;
                            }
                            break;
                        case 1:
                            if (listener != null) {
                                listener.onFailure();
                                break;
                            }
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        // Every call starts a new probing thread, even if an earlier probe is still running.
        new Thread(pollUrlTask).start();
    }

    /**
     * 请求开屏配置，缓存后交给 handleSplashData 处理
     * */
    private void loadSplashData() {
        // The old cached copy is removed before the request, so the cache holds only this launch's
        // response, and only if one arrives.
        CacheManager.getInstance().remove(cacheKey);//清空开屏缓存
        ApiClient.getInstance().getSplashInfo(null, new DataCallback() {
            @Override
            public void onData(String data) {
                CacheManager.getInstance().put(cacheKey, data);
                handleSplashData(false,data);
            }
        });
    }


    /**
     * Parses the splash config. State "ok" with data loads data.pic into the welcome image after
     * one tick and, for live data, wires up the click and starts the countdown. State "ok" with
     * null data starts the countdown at once. Any other state shows the server message, and parse
     * errors are only printed; in these cases the login path's scheduled task ends the splash.
     */
    private void handleSplashData(boolean isCache, String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                String stateCode = jsonObject.optString("state");
                String message = jsonObject.optString("msg");
                String dataStr = jsonObject.optString("data");
                if ("ok".equals(stateCode)) {
                    if (!jsonObject.isNull("data")) {
                        String picUrl = jsonObject.getJSONObject("data").optString("pic");
                        handler.postDelayed(() -> loadWelcomeImage(picUrl),countdownStepMs);
                        if (!isCache) {
                            handler.postDelayed(() -> showWelcomeImage(dataStr),countdownStepMs);
                        }
                    } else {
                        startCountdown();
                    }
                } else {
                    ToastUtil.show(message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadWelcomeImage(String imageUrl) {
        // Glide is given this activity, so the load is skipped once the activity is destroyed.
        if (!destroyed) {
            Glide.with(this).load(imageUrl).into(img_welcome);
        }
    }

    private void showWelcomeImage(final String data) {
        // The click passes the whole data object as JSON text to MainActivity as "action_json".
        img_welcome.setOnClickListener(
                view -> onWelcomeImageClick(data, view)
        );
        startCountdown();
    }

    private void onWelcomeImageClick(String data,View view){
        // The pending main-screen post is cancelled first, so a tap is not raced by the login
        // path's task. If the checks below fail, the running countdown still posts enterMainTask
        // when it reaches zero.
        handler.removeCallbacks(enterMainTask);
        // The jump is made only when AppConfig reports neither download hiding nor review mode;
        // otherwise the tap only cancels the pending post.
        if (!destroyed && !AppConfig.isDownloadHidden() && !AppConfig.isReviewMode()) {
            Intent gotoMain = new Intent(SplashActivity.this, MainActivity.class);
            gotoMain.putExtra("action", "action_splash_jump");
            gotoMain.putExtra("action_json", data);
            gotoMain.putExtra("isUserLoginByAuth",isLoginByAuth);
            startActivity(gotoMain);
            finish();
        }
    }

    private int countdownSeconds = 0;
    private Runnable countdownTask = new Runnable() {
        public void run() {
            // Shows the current value, then counts down. The task ends after the tick that shows
            // 0, when the count drops below zero and enterMainTask is posted.
            mTvSkip.setText("跳过 " + countdownSeconds + "s");
            countdownSeconds--;
            if (countdownSeconds < 0) {
                handler.post(enterMainTask);
                handler.removeCallbacks(this);
                return;
            }
            // Each tick removes any enterMainTask posted by the login path, so while the countdown
            // runs it alone decides when the splash ends.
            handler.removeCallbacks(enterMainTask);
            handler.postDelayed(this, countdownStepMs);
        }
    };

    /**
     * 显示“跳过”并开始倒计时，从SDK启动时直接进入首页
     */
    private void startCountdown() {
        // isFromSdk comes from the creating intent, while the check below uses launchIntent, which
        // onNewIntent may have replaced.
        if (!isFromSdk) {
            mTvSkip.setVisibility(View.VISIBLE);
        }
        // An SDK launch skips the countdown and opens the main screen on the next looper turn.
        if (launchIntent != null && launchIntent.getBooleanExtra("isFromSDK", false)) {
            handler.post(enterMainTask);
        } else {
            handler.post(countdownTask);
        }
    }

    private void loadRollData() {
        ApiClient.getInstance().getRollData(null, new DataCallback() {

            @Override
            public void onData(String data) {
                // Stores the raw roll-data response in CacheManager under "RollData" before
                // parsing it.
                CacheManager.getInstance().put("RollData", data);
                Type type = new TypeToken<BaseBean<List<RollDataBean>>>() {
                }.getType();
                BaseBean<List<RollDataBean>> baseBean = (BaseBean) new Gson().fromJson(data, type);
            }
        });
    }

    /**
     * 请求屏蔽信息及游戏菜单配置
     */
    protected void loadMenuConfig() {
        // Publishes the hide settings to AppConfig.hideInfo and passes their menu_data to
        // GameMenuManager; this runs only on the path with no saved login.
        ApiClient.getInstance().getMenuConfig(null, new DataCallback() {
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<HideInfoBean>>() {
                }.getType();
                BaseBean<HideInfoBean> baseBean = (BaseBean) new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    AppConfig.hideInfo = baseBean.getData();
                    if (baseBean.getData() != null) {
                        GameMenuManager.getInstance().setMenuData(baseBean.getData().getMenu_data());
                    }
                }
            }
        });

    }

    /**
     * 请求首页配置信息，缓存后下载头部、底部导航栏和浮标图标
     */
    private void loadHomePageInfo() {
        ApiClient.getInstance().getHomePageInfo(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<HomePageInfoBean>>() {
                }.getType();
                BaseBean<HomePageInfoBean> baseBean = (BaseBean) new Gson().fromJson(data, type);
                // Only a successful response with data is cached and used to fetch icons; any
                // other response leaves earlier cached files in place.
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    /*缓存角标信息*/
                    HomePageInfoBean homePageInfoBean = baseBean.getData();
                    // Icons and the raw config live in the app's external "menu" files directory,
                    // which is created if it does not exist.
                    File cacheDir = getExternalFilesDir("menu");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // The raw JSON is stored under "HomePageIconsConfigs_Key" in a ConfigCache
                    // rooted at that directory.
                    ConfigCache.get(cacheDir).put("HomePageIconsConfigs_Key", data);
                    cacheHomePageIcons(cacheDir, homePageInfoBean);
                }
            }
        });
    }

    /**
     * Each section is optional: only the sections present are downloaded, each to a fixed file
     * name in iconsCacheDir, and the feature switches are then copied into the static UiConfig
     * fields.
     */
    private void cacheHomePageIcons(File iconsCacheDir,HomePageInfoBean homePageInfoBean){
        if(homePageInfoBean!=null){
            if(homePageInfoBean.getApp_header_info()!=null){
                // 头部信息相关
                downloadFile(homePageInfoBean.getApp_header_info().getHeader_bg(),iconsCacheDir.getPath(),"img_top_bg.png");
            }
            if(homePageInfoBean.getApp_bottom_info()!=null){
                downloadFile(homePageInfoBean.getApp_bottom_info().getIndex_button_default_icon(),iconsCacheDir.getPath(),"ic_main_tab_home.png");
                downloadFile(homePageInfoBean.getApp_bottom_info().getIndex_button_selecte_icon(),iconsCacheDir.getPath(),"ic_main_tab_home_in.png");

                downloadFile(homePageInfoBean.getApp_bottom_info().getServer_button_default_icon(),iconsCacheDir.getPath(),"ic_main_tab_message.png");
                downloadFile(homePageInfoBean.getApp_bottom_info().getServer_button_selected_icon(),iconsCacheDir.getPath(),"ic_main_tab_message_in.png");

                downloadFile(homePageInfoBean.getApp_bottom_info().getMessage_button_default_icon(),iconsCacheDir.getPath(),"ic_main_tab_new.png");
                downloadFile(homePageInfoBean.getApp_bottom_info().getMessage_button_selected_icon(),iconsCacheDir.getPath(),"ic_main_tab_new_in.png");

                downloadFile(homePageInfoBean.getApp_bottom_info().getMine_button_default_icon(),iconsCacheDir.getPath(),"ic_main_tab_user.png");
                downloadFile(homePageInfoBean.getApp_bottom_info().getMine_button_selected_icon(),iconsCacheDir.getPath(),"ic_main_tab_user_in.png");

                downloadFile(homePageInfoBean.getApp_bottom_info().getCenter_button_icon(),iconsCacheDir.getPath(),"ic_main_tab_game.png");
            }
            if(homePageInfoBean.getContainer_icon()!=null){
                downloadFile(homePageInfoBean.getContainer_icon().getIcon(),iconsCacheDir.getPath(),"button_game_list.png");
            }
            // Any exception while copying the switches is printed and swallowed, so the download
            // requests above are already under way either way.
            try {
                UiConfig.bottomInfoSwitch = homePageInfoBean.getApp_bottom_info_switch();
                UiConfig.headerInfoSwitch = homePageInfoBean.getApp_header_info_switch();
                UiConfig.interstitialSwitch = homePageInfoBean.getInterstitial_switch();
                UiConfig.containerIconSwitch = homePageInfoBean.getContainer_icon_switch();
                UiConfig.gameButtonColorSwitch = homePageInfoBean.getGame_button_color_switch();
                if (homePageInfoBean.getContainer_icon() != null) {
                    UiConfig.containerIcon = homePageInfoBean.getContainer_icon().getIcon();
                }

                if (homePageInfoBean.getGame_button_color() != null) {
                    UiConfig.gameButtonColor = homePageInfoBean.getGame_button_color().getColor();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts an asynchronous OkGo GET whose FileCallback saves the body as destPath/fileName; no
     * result is returned to the caller.
     */
    private void downloadFile(String url,String destPath,String fileName){
        OkGo.get(url).execute(new FileCallback(destPath,fileName) {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                onFileSaved(file, call, response);
            }

            public void onFileSaved(File file,Call call,Response response){

            }
        });
    }


    /**
     * Serves the prebuilt pageViews in order; each view is also its own page key.
     */
    class GuidePagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            // Reports no pages until initGuidePages has filled pageViews.
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            // Identity comparison is valid because instantiateItem returns the page view itself as
            // the key.
            return arg0 == arg1;
        }


        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ((ViewPager)container).addView(pageViews.get(position), 0);
            // The returned view is the key that isViewFromObject later compares and destroyItem
            // removes.
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }
    }

}
