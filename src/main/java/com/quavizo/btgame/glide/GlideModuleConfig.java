/*
 * Configures Glide's caches when Glide builds its instance. applyOptions sizes the bitmap pool and
 * the memory cache from the process heap limit and puts a disk cache under the external cache
 * directory. registerComponents sets the memory category. getDiskCacheDir rebuilds that disk-cache
 * folder path from the same CACHE_LOCATION name.
 */
package com.quavizo.btgame.glide;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

//glide模块配置项
public class GlideModuleConfig implements GlideModule {
    private static final String TAG = "GlideModuleConfig";

    public static final String CACHE_LOCATION = "MY_CACHE_LOCATION";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Example: a 256 MB heap limit gives about 51 MB each to the bitmap pool and the resource
        // cache below, two fifths of the heap in all.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();//获取系统分配给应用的总内存大小
        Log.e(TAG, "maxMemory:" + maxMemory);

        // The calculator's defaults are only logged for comparison; the sizes set below ignore
        // them.
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        Log.e(TAG, "defaultMemoryCacheSize:" + defaultMemoryCacheSize);
        Log.e(TAG, "defaultBitmapPoolSize:" + defaultBitmapPoolSize);

        builder.setBitmapPool(new LruBitmapPool(maxMemory / 5));
        builder.setMemoryCache(new LruResourceCache(maxMemory / 5));
        // The disk cache is capped at 1024*1024*1024 bytes, one GiB, in a folder named by
        // CACHE_LOCATION.
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, CACHE_LOCATION, 1024 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // 仅在主线程中设置内存类别
        if (Looper.myLooper() == Looper.getMainLooper()) {
            glide.setMemoryCategory(MemoryCategory.NORMAL);
        }
    }

    public static File getDiskCacheDir(Context context) {
        // Must use the same name as the factory above to point at the same folder. If
        // getExternalCacheDir returns null, File treats the name as a relative path.
        return new File(context.getExternalCacheDir(), CACHE_LOCATION);
    }
}
