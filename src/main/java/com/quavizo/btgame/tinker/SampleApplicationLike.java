/*
 * Serves as the application delegate for a Tinker-patched app, so the real Application is reached
 * through getApplication() and lifecycle calls arrive here. onBaseContextAttached runs first and
 * installs MultiDex, then Tinker through Beta. onCreate then starts crash reporting, stores the
 * Application in the static mApplication, and sets up config, toasts, logging, the OkGo HTTP
 * client, the download folder, analytics and sharing, the third-party manager and Fragmentation.
 * The static fields api, mTencent and mApplication hold shared handles for other code. The memory
 * callbacks pass trim levels on to Glide.
 */
package com.quavizo.btgame.tinker;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okserver.download.DownloadService;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.thirdparty.ThirdPartyManager;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.log.LogLevel;

import me.yokeyword.fragmentation.Fragmentation;

public class SampleApplicationLike extends BaseApplicationLike {

    /** Bugly 应用 ID */
    public static final String APP_ID = "YOUR_BUGLY_APP_ID";
    private static final String TAG = "Tinker.SampleApplicationLike";
    /** 微信 API */
    public static IWXAPI api;
    /**
     * Set in onCreate and cleared in onTerminate, so getTApplication returns null before onCreate
     * runs and after termination.
     */
    private static Application mApplication;
    /**腾讯分享*/
    public static Tencent mTencent;

    /**
     * Only forwards the Tinker launch data (flags, start times, result intent) to the base class.
     */
    public SampleApplicationLike(Application application, int tinkerFlags,
                                 boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                                 long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed during base-context attachment so that classes in secondary dex
        // files can be loaded before installTinker and onCreate need them.
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(
            Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public static Application getTApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before mApplication is assigned, which is why it passes getApplication() directly.
        Bugly.init(getApplication(), APP_ID, true);
        // Must be assigned before the helpers below, because initOkGo, initUmengShare,
        // ThirdPartyManager and the Glide callbacks all read mApplication.
        mApplication = getApplication();
        mApplication.setTheme(R.style.AppTheme);

        // 缓存一个webview
        mWebView = new WebView(new MutableContextWrapper(mApplication));

        // AppConfig is initialised before initUmengShare, which builds its channel string from
        // AppConfig.getChannel().
        AppConfig.init();
        ToastUtil.init(mApplication);
        // LogLevel.NONE turns off the app logger's output, and a method count of 1 keeps one stack
        // frame per entry.
        AppLogger.getInstance().getConfig().setMethodCount(1).setLogLevel(LogLevel.NONE);
        initOkGo();

        // Downloads from DownloadService go into the CacheManager's cache directory.
        DownloadService.getDownloadManager().setTargetFolder(CacheManager.getInstance().getCacheDir().getPath());
        initUmengShare();

        ThirdPartyManager.getInstance()
                .init(mApplication, mApplication);
        initMainTabs();
        initFragmentation();
    }

    /** Fragmentation初始化 */
    private void initFragmentation() {
        Fragmentation.getDefault().setDebug(false);
        Fragmentation.getDefault().setMode(Fragmentation.NONE);
    }

    private void initMainTabs() {
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        mApplication = null;
        super.onTerminate();
        System.exit(0);
    }

    private void initUmengShare() {
        // The channel label is "CHANNAL_" plus AppConfig.getChannel(); for example, channel "abc"
        // gives "CHANNAL_abc".
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(mApplication, "YOUR_UMENG_APP_KEY",
                "CHANNAL_" + AppConfig.getChannel(), MobclickAgent.EScenarioType.E_UM_NORMAL, true));

        MobclickAgent.openActivityDurationTrack(false);

        // 微信
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET");
        //QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Kept in the static mTencent so other code can share one instance, created with the same
        // QQ app id given to setQQZone.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mApplication);
    }

    private void initOkGo() {
        //必须调用初始化
        OkGo.init(mApplication);

        // Both start empty, so addCommonHeaders and addCommonParams below attach nothing unless
        // entries are added first.
        HttpHeaders headers = new HttpHeaders();
        HttpParams params = new HttpParams();
        try {
            // Each timeout is 10 * 1000 = 10000 ms, and failed requests are retried up to 3 times;
            // any exception here is only printed, so startup carries on.
            OkGo.getInstance()
                    .setConnectTimeout(10 * 1000)               //全局的连接超时时间
                    .setReadTimeOut(10 * 1000)                  //全局的读取超时时间
                    .setWriteTimeOut(10 * 1000)                 //全局的写入超时时间
                    .setCacheMode(CacheMode.NO_CACHE)        //全局统一缓存模式
                    .setCacheTime(-1)   //全局统一缓存时间
                    .setRetryCount(3)                           //全局统一超时重连次数
                    .setCookieStore(new MemoryCookieStore())    //cookie使用内存缓存（app退出后，cookie消失）
                    .setCookieStore(new PersistentCookieStore())//cookie持久化存储，如果cookie不过期，则一直有效
                    //全局公共头
                    .addCommonHeaders(headers)
                    //全局公共参数 ,可以全局统一传递
                    .addCommonParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WebView mWebView;

    /**
     * Relies on mApplication set in onCreate, because both memory callbacks look Glide up through
     * it.
     */
    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, clearMemory() runs first. trimMemory(level) below runs for every level, this one
        // included.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(mApplication).clearMemory();
        }
        Glide.get(mApplication).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only clearMemory() runs here, with no level passed.
        Glide.get(mApplication).clearMemory();
    }
}
