package com.quavizo.btgame.net;

import com.quavizo.btgame.utils.log.AppLogger;

/**
 * Answer of one server request made through {@link ApiClient} or {@link UploadApiClient}.
 * Every method runs on the main thread: {@link #onBefore()} just before the request goes out,
 * then {@link #onData(String)} with the answer body, or {@link #onError(Throwable)} when no
 * usable answer came, or (uploads only) {@link #onNoLogin()} when the server does not accept the
 * user's login; {@link #onAfter()} comes last in every case.
 */
public abstract class DataCallback {

    /** Called just before the request is sent. */
    public void onBefore() {
    }

    /** The raw answer body, usually a {@code BaseBean} envelope in JSON. */
    public abstract void onData(String data);

    /** The request failed (no connection, HTTP error status, unreadable body); only logged. */
    public void onError(Throwable e) {
        AppLogger.log("request failed: " + e);
    }

    /** The server answered that the request needs a logged-in user. */
    public void onNoLogin() {
    }

    /** Called after onData, onError or onNoLogin. */
    public void onAfter() {
    }
}
