package com.quavizo.btgame.ui.listener;

/**
 * Result of polling the API hosts for one that answers: {@link #onSuccess()} once a working host
 * has been chosen, {@link #onFailure()} when none answered.
 */
public interface NodeSwitchListener {

    void onSuccess();

    void onFailure();
}
