package com.quavizo.btgame.model;

import java.util.Observable;

/**
 * Tells the download screens about the download tip: observers get DOWNLOAD_ADDED when a
 * download was started (the tip dot shows) and DOWNLOAD_SEEN when the download list was opened
 * (the dot hides).
 */
public class DownloadObservable extends Observable {

    public static final int DOWNLOAD_ADDED = 1;
    public static final int DOWNLOAD_SEEN = 2;

    private static DownloadObservable instance;

    private DownloadObservable() {
    }

    public static synchronized DownloadObservable getInstance() {
        if (instance == null) {
            instance = new DownloadObservable();
        }
        return instance;
    }

    /**
     * Passes the state (DOWNLOAD_ADDED or DOWNLOAD_SEEN) to every observer as an Integer.
     */
    public void notifyDownloadState(int state) {
        setChanged();
        notifyObservers(state);
    }
}
