package com.quavizo.btgame.model;

import com.quavizo.btgame.db.MessageBean;

import java.util.Observable;

/**
 * Tells the screens about message changes. Observers get the MessageBean, whose action says
 * what happened (1 new message, 2 removed, 3 list changed: reload).
 */
public class ConfigManager extends Observable {

    private static ConfigManager instance;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void notifyMessage(MessageBean messageBean) {
        setChanged();
        notifyObservers(messageBean);
    }
}
