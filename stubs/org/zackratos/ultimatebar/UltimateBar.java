/*
 * Stands in for zackratos' UltimateBar (org.zackratos.ultimatebar), which no registry serves.
 * Written from the app's calls: colours an activity's status bar.
 */
package org.zackratos.ultimatebar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helper for one activity.
 */
public class UltimateBar {

    private final Activity mActivity;

    public UltimateBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * Gives the status bar the colour {@code color}. Before Android 5.0 the system draws the bar
     * itself and it keeps its colour.
     */
    public void setColorBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mActivity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
