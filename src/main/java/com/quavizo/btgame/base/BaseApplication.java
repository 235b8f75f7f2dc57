/*
 * Installs LeakCanary at startup and pins the app's font scale to the default, so a system
 * font-size setting does not resize text. getResources resets any non-default fontScale before it
 * returns the Resources object. onConfigurationChanged calls getResources when an incoming
 * configuration has a scaled font, and only then passes the change to the superclass.
 */
package com.quavizo.btgame.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;

public class BaseApplication extends MultiDexApplication {

    private com.squareup.leakcanary.RefWatcher refWatcher;
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored after super.onCreate so that getRefWatcher can return this watcher in debuggable
        // builds.
        refWatcher = com.squareup.leakcanary.LeakCanary.install(this);
    }

    /**
     * The context's application context must be a BaseApplication, or the cast throws
     * ClassCastException. The stored field is returned only for debuggable builds; otherwise the
     * static RefWatcher.DISABLED is returned.
     */
    public static com.squareup.leakcanary.RefWatcher getRefWatcher(Context context) {
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) ? application.refWatcher : com.squareup.leakcanary.RefWatcher.DISABLED;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            // Called only for its side effect: getResources resets the scale, and the returned
            // object is discarded.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Example: a fontScale of 1.3 fails this check, so a fresh default Configuration with
        // fontScale 1 is applied to the same Resources object. setToDefaults resets every field,
        // not only the font scale.
        if (resources.getConfiguration().fontScale != 1) {
            //非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}
