package com.quavizo.btgame.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Clears the app's cache folders (internal and external cache) and turns their size into the
 * label shown in the settings.
 */
public final class CacheUtils {

    private CacheUtils() {
    }

    /** Deletes everything inside the internal and external cache folders. */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /** Converts a size in bytes to kilobytes. */
    public static double calculateSize(long bytes) {
        return bytes / 1024d;
    }

    /**
     * A size in kilobytes as a label with two decimals at most: "0K", "512K", "1.5M", "2.25G".
     */
    public static String formatSize(double kiloBytes) {
        if (kiloBytes < 1024) {
            return toPlain(kiloBytes) + "K";
        }
        double megaBytes = kiloBytes / 1024;
        if (megaBytes < 1024) {
            return toPlain(megaBytes) + "M";
        }
        return toPlain(megaBytes / 1024) + "G";
    }

    private static String toPlain(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
