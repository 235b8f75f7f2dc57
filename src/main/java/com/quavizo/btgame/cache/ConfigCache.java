package com.quavizo.btgame.cache;

import com.quavizo.btgame.utils.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A keyed text cache kept as files in one folder: each key is one UTF-8 file named by the MD5 of
 * the key, so any key is a valid file name. The values survive restarts. One instance per folder.
 */
public final class ConfigCache {

    private static final Map<String, ConfigCache> INSTANCES = new HashMap<>();

    private final File dir;

    private ConfigCache(File dir) {
        this.dir = dir;
    }

    /** The cache kept in the folder; the folder is created if missing. */
    public static synchronized ConfigCache get(File dir) {
        String path = dir.getAbsolutePath();
        ConfigCache cache = INSTANCES.get(path);
        if (cache == null) {
            cache = new ConfigCache(dir);
            INSTANCES.put(path, cache);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return cache;
    }

    /** Stores the text under the key, replacing what was there. A null value removes the key. */
    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The text stored under the key, or null when there is none. */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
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

    /** Deletes the value stored under the key, if any. */
    public synchronized void remove(String key) {
        file(key).delete();
    }

    private File file(String key) {
        return new File(dir, Md5Util.md5(key));
    }
}
