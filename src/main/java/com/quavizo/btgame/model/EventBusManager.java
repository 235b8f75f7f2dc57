package com.quavizo.btgame.model;

import org.greenrobot.eventbus.EventBus;

import java.util.Observable;

/**
 * Posts app events on the default EventBus and hands the same event to the observers added
 * here.
 */
public class EventBusManager extends Observable {

    private static EventBusManager instance;

    private EventBusManager() {
    }

    public static synchronized EventBusManager getInstance() {
        if (instance == null) {
            instance = new EventBusManager();
        }
        return instance;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
        setChanged();
        notifyObservers(event);
    }
}
