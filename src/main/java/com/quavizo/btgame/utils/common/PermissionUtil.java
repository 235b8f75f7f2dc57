package com.quavizo.btgame.utils.common;

import android.content.pm.PackageManager;

import com.quavizo.btgame.utils.log.AppLogger;

/** Sees the results of runtime permission requests before the activity passes them on. */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /** Logs each permission the user refused. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                AppLogger.info("PermissionUtil", "request " + requestCode + " denied: " + permissions[i]);
            }
        }
    }
}
