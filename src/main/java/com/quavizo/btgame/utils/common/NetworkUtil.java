/*
 * Reads the active network from ConnectivityManager and reports whether it is connected and what
 * kind it is. Both public methods go through getActiveNetworkInfo, where a missing service or no
 * active network gives null, which counts as not connected. getNetworkType tests in order:
 * connected, then Wi-Fi, then mobile, and finally maps the mobile subtype to a generation. No
 * state is kept between calls.
 */
package com.quavizo.btgame.utils.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The state and kind of the device's network connection. */
public final class NetworkUtil {

    /** No connection. */
    public static final int NETWORK_NONE = -1;
    /**
     * The 2G, 3G and 4G values equal their generation number, e.g. NETWORK_3G is 3.
     */
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    /** A mobile or other connection of unknown generation. */
    public static final int NETWORK_MOBILE = 5;

    private NetworkUtil() {
    }

    /** True when a network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The kind of the current connection: {@link #NETWORK_NONE}, {@link #NETWORK_WIFI},
     * {@link #NETWORK_2G}, {@link #NETWORK_3G}, {@link #NETWORK_4G} or {@link #NETWORK_MOBILE}.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is active but not connected also gives NETWORK_NONE, just as having no
        // network does.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any transport other than Wi-Fi and mobile, such as Ethernet, is reported as
        // NETWORK_MOBILE rather than NETWORK_NONE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            // Subtypes not listed above, including unknown ones, fall here and also give
            // NETWORK_MOBILE.
            default:
                return NETWORK_MOBILE;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is missing, so callers treat that the same as having
        // no network.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
