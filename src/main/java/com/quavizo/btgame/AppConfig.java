package com.quavizo.btgame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quavizo.btgame.model.bean.HideInfoBean;
import com.quavizo.btgame.tinker.SampleApplicationLike;

/**
 * App-wide settings and switches.
 * <ul>
 * <li>The build's channel (tgid) and its switches {@link #isMarketVersion()} and
 * {@link #isPlatformServer()}, read by {@link #init()} from the manifest's meta-data.</li>
 * <li>The display switches the server sends ({@link #hideInfo}), read through the {@code is...}
 * methods. Until they arrive, or when a switch is missing, everything is shown.</li>
 * <li>A few states shared between screens.</li>
 * </ul>
 */
public final class AppConfig {

    /** Name of the manifest meta-data that holds the channel (tgid) of the build. */
    public static final String CHANNEL_META_DATA = "TGID";
    /** Channel used when the manifest names none. */
    public static final String DEFAULT_CHANNEL = "0";

    /** Meta-data of the build switch {@link #isMarketVersion()}. */
    public static final String MARKET_META_DATA = "MARKET_VERSION";
    /** Meta-data of the build switch {@link #isPlatformServer()}. */
    public static final String PLATFORM_META_DATA = "PLATFORM_SERVER";

    /** Build switch: the reduced market edition of the app (fewer tabs, market home pages). */
    private static boolean marketVersion;
    /** Build switch: the app shows only the open-server page, without the bottom bar. */
    private static boolean platformServer;

    /** The display switches from the server, or null until they arrive. */
    public static HideInfoBean hideInfo;
    /** The server's general switch, set from its switch request. */
    public static boolean switchOpen;
    /** Cleared when the user logs out. */
    public static boolean isLoggedIn;
    /** Cleared when MainActivity is destroyed. */
    public static boolean isMainActivityAlive;

    private static String channel = DEFAULT_CHANNEL;

    private AppConfig() {
    }

    /**
     * Reads the channel from the application's manifest meta-data {@link #CHANNEL_META_DATA};
     * the channel stays {@link #DEFAULT_CHANNEL} when there is none. The build switches are set
     * from {@link #MARKET_META_DATA} and {@link #PLATFORM_META_DATA}, off when missing.
     */
    public static void init() {
        Context context = SampleApplicationLike.getTApplication();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(CHANNEL_META_DATA) != null) {
                channel = String.valueOf(metaData.get(CHANNEL_META_DATA));
            }
            marketVersion = metaData != null && metaData.getBoolean(MARKET_META_DATA);
            platformServer = metaData != null && metaData.getBoolean(PLATFORM_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The channel (tgid) of this build. */
    public static String getChannel() {
        return channel;
    }

    public static boolean isMarketVersion() {
        return marketVersion;
    }

    public static boolean isPlatformServer() {
        return platformServer;
    }

    /** Downloads are hidden: show_download is "0". */
    public static boolean isDownloadHidden() {
        return hideInfo != null && "0".equals(hideInfo.getShow_download());
    }

    /** Inviting friends is hidden: show_invite is "0". */
    public static boolean isInviteDisabled() {
        return hideInfo != null && "0".equals(hideInfo.getShow_invite());
    }

    /**
     * Inviting is a plain share dialog instead of the invite page: invite_type is "1".
     */
    public static boolean isShareDialogOnly() {
        return hideInfo != null && "1".equals(hideInfo.getInvite_type());
    }

    /** Gifts are hidden: show_gift is "0". */
    public static boolean isGiftHidden() {
        return hideInfo != null && "0".equals(hideInfo.getShow_gift());
    }

    /** Recharging coins is hidden: show_pay_gold is "0". */
    public static boolean isRechargeHidden() {
        return hideInfo != null && "0".equals(hideInfo.getShow_pay_gold());
    }

    /**
     * Review mode, for app-market reviews: hide_market is "1". Discounts are hidden and game
     * buttons read "查看" (view) instead of "下载" (download).
     */
    public static boolean isReviewMode() {
        return hideInfo != null && "1".equals(hideInfo.getHide_market());
    }
}
