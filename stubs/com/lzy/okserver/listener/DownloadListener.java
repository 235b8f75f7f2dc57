// Stands in for OkServer (com.lzy.okserver), which no registry serves; written from the app's calls.
package com.lzy.okserver.listener;

import com.lzy.okserver.download.DownloadInfo;

/**
 * Hears about one download task; set with {@link DownloadInfo#setListener}. Every method is
 * called on the main thread.
 */
public abstract class DownloadListener {

    private Object userTag;

    /** The task's state, progress, length or speed changed. */
    public abstract void onProgress(DownloadInfo downloadInfo);

    /** The whole file is in {@link DownloadInfo#getTargetPath()}. */
    public abstract void onFinish(DownloadInfo downloadInfo);

    /** The download stopped on a failure; the task is in state ERROR. */
    public abstract void onError(DownloadInfo downloadInfo, String errorMsg, Exception e);

    /** Any object the caller wants to keep with this listener. */
    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }
}
