package com.quavizo.btgame.glide;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of Glide's image cache (the disk folder set in {@link GlideModuleConfig}
 * plus the memory cache).
 */
public final class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /** The size of the disk cache as a label such as "0.0B", "12.5KB" or "3.2MB". */
    public String getCacheSize(Context context) {
        return formatSize(folderSize(GlideModuleConfig.getDiskCacheDir(context)));
    }

    /**
     * Clears the memory cache (on the main thread only, as Glide requires) and the disk cache.
     * Called on the main thread, the disk is cleared on a background thread, since Glide does not
     * allow that on the main thread. Returns false when clearing failed to start.
     */
    public boolean clearCache(final Context context) {
        try {
            final Glide glide = Glide.get(context);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                glide.clearMemory();
                new Thread(glide::clearDiskCache).start();
            } else {
                glide.clearDiskCache();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /** Bytes as a label with one decimal in the largest unit below 1024: B, KB, MB or GB. */
    private static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new BigDecimal(Double.toString(size)).setScale(1, RoundingMode.HALF_UP).toPlainString()
                + units[unit];
    }
}
