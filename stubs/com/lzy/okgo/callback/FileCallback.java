// Stands in for OkGo (com.lzy.okgo), which no registry serves; written from the app's calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Saves the response body as the file {@code destFileName} in the folder {@code destFileDir}
 * (created if missing, an existing file is replaced) and delivers that file. Progress is reported
 * on the main thread through {@link #downloadProgress} while it is written.
 */
public abstract class FileCallback extends AbsCallback<File> {

    /** Least time between two progress reports. */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /**
     * Bytes written so far, the total ({@code -1} while unknown), the fraction 0..1 and the speed
     * in bytes per second over the last interval.
     */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long current = 0;
        long lastTime = System.nanoTime() / 1000000;
        long lastSize = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.nanoTime() / 1000000;
                if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                    long speed = (current - lastSize) * 1000 / (now - lastTime);
                    postProgress(current, total, speed);
                    lastTime = now;
                    lastSize = current;
                }
            }
        }
        postProgress(current, total > 0 ? total : current, 0);
        return file;
    }

    private void postProgress(final long current, final long total, final long speed) {
        final float progress = total > 0 ? (float) current / total : 0f;
        OkGo.getInstance().getDelivery().post(() -> downloadProgress(current, total, progress, speed));
    }
}
