package com.quavizo.btgame.utils.common;

import com.quavizo.btgame.cache.CacheManager;

import java.io.File;

/** The app's download folder and file deletion. */
public final class FileDirUtil {

    private FileDirUtil() {
    }

    /**
     * Path of the folder downloaded APKs are written to: the same folder as the game downloads,
     * {@link CacheManager#getCacheDir()}.
     */
    public static String getDownloadDir() {
        return CacheManager.getInstance().getCacheDir().getPath();
    }

    /** Deletes the file at the path. Returns true only when a file was deleted. */
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** Deletes the file. Returns true only when it existed and was deleted. */
    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }
}
