// Stands in for OkServer (com.lzy.okserver), which no registry serves; written from the app's calls.
package com.lzy.okserver.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.BaseRequest;
import com.lzy.okserver.listener.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Downloads files into its target folder on the threads of a {@link DownloadThreadPool} and keeps
 * a {@link DownloadInfo} per task, found by its task key. Tasks live as long as the process (no
 * database). Call its methods on the main thread; listeners are told on the main thread.
 */
public class DownloadManager {

    /** Added or stopped before any byte was fetched. */
    public static final int NONE = 0;
    /** Queued until a download thread is free. */
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private final List<DownloadInfo> allTask = new ArrayList<>();
    private final DownloadThreadPool threadPool = new DownloadThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String targetFolder;

    DownloadManager() {
        targetFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /** The folder new tasks write their files to. */
    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public DownloadThreadPool getThreadPool() {
        return threadPool;
    }

    /** Every task, in the order added. This is the manager's own list: removeTask changes it. */
    public List<DownloadInfo> getAllTask() {
        return allTask;
    }

    /** The task with {@code taskKey}, or null. */
    public DownloadInfo getDownloadInfo(String taskKey) {
        for (DownloadInfo info : allTask) {
            if (info.getTaskKey() != null && info.getTaskKey().equals(taskKey)) {
                return info;
            }
        }
        return null;
    }

    /** {@link #addTask(String, String, BaseRequest, DownloadListener)} keeping the file name. */
    public void addTask(String taskKey, BaseRequest request, DownloadListener listener) {
        addTask(null, taskKey, request, listener);
    }

    /**
     * Starts (or resumes) downloading {@code request} as {@code fileName} in the target folder.
     * A new task key makes a new task (file name from the URL when {@code fileName} is null); a
     * known one keeps its file, takes the request and listener and goes on from the bytes it
     * already has (from the start if it had finished). A task already waiting or downloading only
     * takes the new listener.
     */
    public void addTask(String fileName, String taskKey, BaseRequest request, DownloadListener listener) {
        DownloadInfo info = getDownloadInfo(taskKey);
        if (info == null) {
            info = new DownloadInfo();
            info.setTaskKey(taskKey);
            String name = fileName != null ? fileName : fileNameOf(request.getUrl());
            info.setTargetPath(new File(targetFolder, name).getPath());
            allTask.add(info);
        }
        info.setListener(listener);
        if (info.getState() == WAITING || info.getState() == DOWNLOADING) {
            return;
        }
        info.setUrl(request.getUrl());
        info.setRequest(request);
        if (info.getState() == FINISH) {
            info.setLengths(0, 0);
        }
        start(info);
    }

    /** Stops a waiting or running task; it keeps its bytes and goes to PAUSE. */
    public void pauseTask(String taskKey) {
        DownloadInfo info = getDownloadInfo(taskKey);
        if (info == null || (info.getState() != WAITING && info.getState() != DOWNLOADING)) {
            return;
        }
        stop(info);
        info.setState(PAUSE);
        notifyProgress(info);
    }

    /** Downloads the task again from the first byte (its file is deleted first). */
    public void restartTask(String taskKey) {
        DownloadInfo info = getDownloadInfo(taskKey);
        if (info == null || info.getRequest() == null) {
            return;
        }
        stop(info);
        new File(info.getTargetPath()).delete();
        info.setLengths(0, 0);
        start(info);
    }

    /** Stops the task and forgets it; its file stays where it is. */
    public void removeTask(String taskKey) {
        DownloadInfo info = getDownloadInfo(taskKey);
        if (info == null) {
            return;
        }
        stop(info);
        allTask.remove(info);
    }

    private void start(DownloadInfo info) {
        DownloadTask task = new DownloadTask(this, info);
        synchronized (info) {
            info.task = task;
            info.setState(WAITING);
            info.setNetworkSpeed(0);
        }
        notifyProgress(info);
        threadPool.getExecutor().execute(task);
    }

    /** Takes the file away from the task's running download, which then ends quietly. */
    private void stop(DownloadInfo info) {
        DownloadTask task;
        synchronized (info) {
            task = info.task;
            info.task = null;
            info.setNetworkSpeed(0);
        }
        if (task != null) {
            task.cancel();
        }
    }

    /** Tells the task's listener (as set at delivery time) that the task changed. */
    void notifyProgress(final DownloadInfo info) {
        mainHandler.post(() -> {
            DownloadListener listener = info.getListener();
            if (listener != null) {
                listener.onProgress(info);
            }
        });
    }

    void notifyFinish(final DownloadInfo info) {
        mainHandler.post(() -> {
            DownloadListener listener = info.getListener();
            if (listener != null) {
                listener.onFinish(info);
            }
        });
    }

    void notifyError(final DownloadInfo info, final String errorMsg, final Exception e) {
        mainHandler.post(() -> {
            DownloadListener listener = info.getListener();
            if (listener != null) {
                listener.onError(info, errorMsg, e);
            }
        });
    }

    /** The last path segment of {@code url}, for a task added without a file name. */
    private static String fileNameOf(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed != null) {
            List<String> segments = parsed.pathSegments();
            String last = segments.get(segments.size() - 1);
            if (!last.isEmpty()) {
                return last;
            }
        }
        return "download_" + System.currentTimeMillis();
    }
}
