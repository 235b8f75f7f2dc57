package com.quavizo.btgame.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/** Tells the vendor ROMs whose status bars need their own dark-text switches. */
public final class RomUtil {

    private RomUtil() {
    }

    /** True on Xiaomi's MIUI, which sets the system property ro.miui.ui.version.name. */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /** True on Meizu's Flyme, whose build display id names it. */
    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase().contains("flyme");
    }

    /** Reads a system property through android.os.SystemProperties; null when unavailable. */
    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
