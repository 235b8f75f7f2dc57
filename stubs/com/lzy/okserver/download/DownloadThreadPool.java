// Stands in for OkServer (com.lzy.okserver), which no registry serves; written from the app's calls.
package com.lzy.okserver.download;

import com.lzy.okserver.task.ExecutorWithListener;

/** The threads the download manager runs its tasks on: at most three download at once. */
public class DownloadThreadPool {

    private static final int MAX_RUNNING = 3;

    private final ExecutorWithListener executor = new ExecutorWithListener(MAX_RUNNING);

    public ExecutorWithListener getExecutor() {
        return executor;
    }
}
