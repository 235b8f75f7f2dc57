// Stands in for OkServer (com.lzy.okserver), which no registry serves; written from the app's calls.
package com.lzy.okserver.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One run of a download: fetches the task's URL (asking for the missing range when part of the
 * file is already there) and writes it into the task's file, updating its {@link DownloadInfo}.
 * A run that the manager has taken the task away from (pause, restart, remove) ends without
 * touching the task again.
 */
class DownloadTask implements Runnable {

    /** Least time between two progress reports. */
    private static final long PROGRESS_INTERVAL_MS = 300;

    private final DownloadManager manager;
    private final DownloadInfo info;
    private volatile Call call;
    private volatile boolean cancelled;

    DownloadTask(DownloadManager manager, DownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }

    /** Stops the network call; the run then ends quietly. */
    void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public void run() {
        long start;
        synchronized (info) {
            if (info.task != this) {
                return;
            }
            info.setState(DownloadManager.DOWNLOADING);
            start = info.getDownloadLength();
        }
        manager.notifyProgress(info);

        File file = new File(info.getTargetPath());
        if (file.length() < start) {
            start = 0;
        }
        try {
            File folder = file.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create folder " + folder);
            }
            Request request = info.getRequest().generateRequest();
            if (start > 0) {
                request = request.newBuilder().header("Range", "bytes=" + start + "-").build();
            }
            call = info.getRequest().getCall(request);
            if (cancelled) {
                return;
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                long bodyLength = response.body().contentLength();
                if (response.code() != 206) {
                    // the server sends the whole file
                    start = 0;
                }
                long total = bodyLength < 0 ? -1 : start + bodyLength;
                write(response.body().byteStream(), file, start, total);
            }
        } catch (Exception e) {
            synchronized (info) {
                if (info.task != this) {
                    return;
                }
                info.task = null;
                info.setState(DownloadManager.ERROR);
                info.setNetworkSpeed(0);
            }
            manager.notifyProgress(info);
            manager.notifyError(info, e.getMessage() != null ? e.getMessage() : e.toString(), e);
        }
    }

    /** Writes {@code in} into {@code file} from byte {@code start} on; then marks the task FINISH. */
    private void write(InputStream in, File file, long start, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long lastTime = System.nanoTime() / 1000000;
        long lastLength = start;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            synchronized (info) {
                if (info.task != this) {
                    return;
                }
                out.setLength(start);
                out.seek(start);
                info.setLengths(start, total);
            }
            int n;
            while ((n = in.read(buffer)) != -1) {
                long length;
                synchronized (info) {
                    if (info.task != this) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    length = info.getDownloadLength() + n;
                    info.setLengths(length, total);
                }
                long now = System.nanoTime() / 1000000;
                if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                    info.setNetworkSpeed((length - lastLength) * 1000 / (now - lastTime));
                    lastTime = now;
                    lastLength = length;
                    manager.notifyProgress(info);
                }
            }
        }
        synchronized (info) {
            if (info.task != this) {
                return;
            }
            info.task = null;
            long length = info.getDownloadLength();
            info.setLengths(length, total > 0 ? total : length);
            info.setNetworkSpeed(0);
            info.setState(DownloadManager.FINISH);
        }
        manager.notifyProgress(info);
        manager.notifyFinish(info);
    }
}
