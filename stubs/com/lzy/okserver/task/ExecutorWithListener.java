// Stands in for OkServer (com.lzy.okserver), which no registry serves; written from the app's calls.
package com.lzy.okserver.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool that tells its {@link OnAllTaskEndListener}s, on the main thread, each time the
 * last submitted task has ended and none is left running or waiting.
 */
public class ExecutorWithListener extends ThreadPoolExecutor {

    /** Hears that every submitted task has ended. */
    public interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }

    private final List<OnAllTaskEndListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger unfinished = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ExecutorWithListener(int threads) {
        super(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
            // daemon threads, so an unfinished download does not keep the process alive
            Thread thread = new Thread(r, "download");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void addOnAllTaskEndListener(OnAllTaskEndListener listener) {
        listeners.add(listener);
    }

    public void removeOnAllTaskEndListener(OnAllTaskEndListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void execute(Runnable command) {
        unfinished.incrementAndGet();
        try {
            super.execute(command);
        } catch (RuntimeException e) {
            unfinished.decrementAndGet();
            throw e;
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (unfinished.decrementAndGet() == 0) {
            mainHandler.post(() -> {
                if (unfinished.get() == 0) {
                    for (OnAllTaskEndListener listener : listeners) {
                        listener.onAllTaskEnd();
                    }
                }
            });
        }
    }
}
