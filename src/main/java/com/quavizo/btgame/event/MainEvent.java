package com.quavizo.btgame.event;

/**
 * App-wide event posted through EventBusManager: a logout, or the server switch turning on or
 * off.
 */
public class MainEvent {

    public static final int LOGOUT = 1;
    public static final int SWITCH_OPEN = 2;
    public static final int SWITCH_CLOSE = 3;

    private final int type;

    public MainEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
