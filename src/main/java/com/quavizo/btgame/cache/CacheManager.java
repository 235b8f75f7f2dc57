package com.quavizo.btgame.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.quavizo.btgame.model.download.DownloadTaskBean;
import com.quavizo.btgame.tinker.SampleApplicationLike;
import com.quavizo.sdk.db.UserBean;

import java.io.File;

/**
 * The app's own storage folders and its keyed text cache. Everything lives under the app's
 * external files folder (the internal files folder when there is no external storage):
 * <ul>
 * <li>{@code cache/}: downloaded game APKs and temporary files ({@link #getCacheDir()}),</li>
 * <li>{@code cache/image/}: images the user saves ({@link #getImageCacheDir()}),</li>
 * <li>{@code data/}: cached server answers and download task details ({@link #put}, {@link #get}),</li>
 * <li>{@code sdk/}: the last account registered, for the game SDKs ({@link #saveUserBean}).</li>
 * </ul>
 */
public final class CacheManager {

    private static final String DOWNLOAD_TASK_PREFIX = "download_task_";

    private static CacheManager instance;

    private final Gson gson = new Gson();

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /** Folder for downloads and temporary files; created if missing. */
    public File getCacheDir() {
        return dir(new File(rootDir(), "cache"));
    }

    /** Folder for images the user saves; created if missing. */
    public File getImageCacheDir() {
        return dir(new File(getCacheDir(), "image"));
    }

    /** Stores the text under the key; it survives restarts. */
    public void put(String key, String value) {
        dataCache().put(key, value);
    }

    /** The text stored under the key, or null. */
    public String get(String key) {
        return dataCache().getAsString(key);
    }

    public void remove(String key) {
        dataCache().remove(key);
    }

    /**
     * Keeps the game details of a download, keyed by its download URL (the download task's key),
     * so the download list can show them later.
     */
    public void saveDownloadTask(DownloadTaskBean bean) {
        put(DOWNLOAD_TASK_PREFIX + bean.getDownloadUrl(), gson.toJson(bean));
    }

    /** The game details saved for the download task key (its URL), or null. */
    public DownloadTaskBean getDownloadTask(String taskKey) {
        String json = get(DOWNLOAD_TASK_PREFIX + taskKey);
        return json == null ? null : gson.fromJson(json, DownloadTaskBean.class);
    }

    /** Keeps the account as the last one registered, for the game SDK named {@code sdkName}. */
    public void saveUserBean(UserBean userBean, String sdkName) {
        ConfigCache.get(new File(rootDir(), "sdk")).put(sdkName, gson.toJson(userBean));
    }

    /**
     * Bytes held in the system cache folders of the app (internal and external), the folders that
     * {@link com.quavizo.btgame.utils.CacheUtils#clearCache(Context)} empties.
     */
    public long getCacheSize(Context context) {
        return size(context.getCacheDir()) + size(context.getExternalCacheDir());
    }

    private ConfigCache dataCache() {
        return ConfigCache.get(new File(rootDir(), "data"));
    }

    private static File rootDir() {
        Context context = SampleApplicationLike.getTApplication();
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    private static File dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static long size(File file) {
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
                size += size(child);
            }
        }
        return size;
    }
}
