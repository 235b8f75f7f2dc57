package com.quavizo.btgame;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.quavizo.btgame.base.BaseApplication;
import com.quavizo.btgame.tinker.SampleApplicationLike;

/**
 * The app's Application (named in the manifest). It adds BaseApplication's MultiDex, LeakCanary and
 * font scale handling, creates the Tinker application delegate SampleApplicationLike, which runs
 * the process-wide setup, and forwards the lifecycle calls to it (all but onTerminate, see below).
 * It also hands the application context to classes that have no other context.
 */
public class AppApplication extends BaseApplication {

    private static Context context;

    /** The Tinker delegate that does the setup; created when the base context is attached. */
    private SampleApplicationLike applicationLike;

    /** The application context; set when the base context is attached. */
    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
        // No patch loader runs here: tinker flag 0 (patching off), no load verification and an
        // empty load result.
        applicationLike = new SampleApplicationLike(this, 0, false,
                SystemClock.elapsedRealtime(), System.currentTimeMillis(), new Intent());
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationLike.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationLike.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationLike.onTrimMemory(level);
    }

    /*
     * onTerminate is not forwarded: Android never calls it on a device, only emulated environments
     * (Robolectric, after every test) do, and SampleApplicationLike.onTerminate ends the process
     * with System.exit(0), which would end the whole test run.
     */
}
