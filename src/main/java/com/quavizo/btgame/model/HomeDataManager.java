package com.quavizo.btgame.model;

import java.util.Observable;

/**
 * Passes home-page events (a data refresh, a switch of the bottom tab) to the observers.
 */
public class HomeDataManager extends Observable {

    private static HomeDataManager instance;

    private HomeDataManager() {
    }

    public static synchronized HomeDataManager getInstance() {
        if (instance == null) {
            instance = new HomeDataManager();
        }
        return instance;
    }

    /**
     * Hands the event to every observer.
     */
    public void update(Object event) {
        setChanged();
        notifyObservers(event);
    }

    /** The home data should be loaded again (e.g. after a recharge). */
    public static class RefreshEvent {
    }

    /** The main screen should switch to the "mine" tab. */
    public static class TabSwitchEvent {
    }
}
