package com.quavizo.btgame.event;

/**
 * Network change posted by NetStateReceiver: state 1 when a network is available, -1 when none
 * is.
 */
public class NetWorkEvent {

    private final int state;

    public NetWorkEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
