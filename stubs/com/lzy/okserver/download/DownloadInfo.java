// Stands in for OkServer (com.lzy.okserver), which no registry serves; written from the app's calls.
package com.lzy.okserver.download;

import com.lzy.okgo.request.BaseRequest;
import com.lzy.okserver.listener.DownloadListener;

/**
 * One download task of the {@link DownloadManager}: what is fetched (url, request), where it goes
 * (targetPath), its state (one of the DownloadManager constants)
 * and how far it got (downloadLength of totalLength, progress 0..1, networkSpeed in bytes per
 * second). The download thread updates the numbers; the listener hears of them on the main thread.
 */
public class DownloadInfo {

    private String url;
    private String taskKey;
    private String targetPath;
    private volatile int state = DownloadManager.NONE;
    private volatile float progress;
    private volatile long downloadLength;
    private volatile long totalLength;
    private volatile long networkSpeed;
    private BaseRequest request;
    private volatile DownloadListener listener;

    /** The run that owns the file now; null while the task is not running or waiting. */
    DownloadTask task;

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    /** The key the manager finds the task by (the app uses the download URL). */
    public String getTaskKey() {
        return taskKey;
    }

    void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    /** The file the download is written to. */
    public String getTargetPath() {
        return targetPath;
    }

    void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    /** Fraction downloaded, 0..1 (0 while the total length is unknown). */
    public float getProgress() {
        return progress;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    /** Sets both lengths and the progress that follows from them. */
    void setLengths(long downloadLength, long totalLength) {
        this.downloadLength = downloadLength;
        this.totalLength = totalLength;
        this.progress = totalLength > 0 ? (float) downloadLength / totalLength : 0f;
    }

    /** Bytes per second over the last progress interval; 0 when not downloading. */
    public long getNetworkSpeed() {
        return networkSpeed;
    }

    void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public BaseRequest getRequest() {
        return request;
    }

    void setRequest(BaseRequest request) {
        this.request = request;
    }

    public DownloadListener getListener() {
        return listener;
    }

    /** The listener that hears of this task from now on (replaces the previous one). */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
