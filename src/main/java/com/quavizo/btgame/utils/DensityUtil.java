package com.quavizo.btgame.utils;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen density, status-bar height and the small text helpers the screens and beans share:
 * date formatting, masking of personal data, rounding of amounts, URL and text checks.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /** Pixels per dp of the screen (1.0 at mdpi, 2.0 at xhdpi ...). */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Height of the system status bar in pixels, 0 when the system does not define it. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** Formats a time in milliseconds with the SimpleDateFormat pattern, in the device zone. */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Compares today with the calendar day of the time in milliseconds: 0 when it is today, -1
     * when it is a later day, 1 when it is an earlier day.
     */
    public static int compareWithToday(long millis) {
        long today = startOfDay(System.currentTimeMillis());
        long day = startOfDay(millis);
        if (day == today) {
            return 0;
        }
        return day > today ? -1 : 1;
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** True for an http or https URL. */
    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /** True when the text holds at least one CJK ideograph. */
    public static boolean containsChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts the value to {@code scale} decimals with the BigDecimal rounding mode given as its int
     * constant (1 = ROUND_DOWN, 4 = ROUND_HALF_UP ...). 12.3456f, 2, 1 gives 12.34f.
     */
    public static float round(float value, int scale, int roundingMode) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.valueOf(roundingMode)).floatValue();
    }

    /** A phone number with its middle hidden: 13812345678 becomes 138****5678. */
    public static String formatPhone(String phone) {
        return mask(phone, 3, 4);
    }

    /**
     * An account with its middle hidden: an e-mail keeps the first three letters of the name and
     * the domain (abc***@mail.com), any other account is masked like a phone number.
     */
    public static String formatAccount(String account) {
        if (account == null) {
            return null;
        }
        int at = account.indexOf('@');
        if (at > 0) {
            return mask(account.substring(0, at), 3, 0) + account.substring(at);
        }
        return mask(account, 3, 4);
    }

    /** A real name with all but its last character hidden: 张三丰 becomes **丰. */
    public static String formatRealName(String name) {
        if (name == null || name.length() < 2) {
            return name;
        }
        return mask(name, 0, 1);
    }

    /** An ID card number keeping its first and last four characters. */
    public static String formatIdCard(String idCard) {
        return mask(idCard, 4, 4);
    }

    /**
     * Replaces every character between the first {@code head} and the last {@code tail} ones with
     * '*'. Text too short to hide anything comes back as it was.
     */
    private static String mask(String text, int head, int tail) {
        if (text == null || text.length() <= head + tail) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        sb.append(text.substring(text.length() - tail));
        return sb.toString();
    }

    /** The whole text of an assets file read as UTF-8, or null when it can't be read. */
    public static String readAssetsFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
