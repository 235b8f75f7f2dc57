package com.quavizo.btgame.db;

/**
 * Base of the stored records. action is not stored: it tells observers what happened to the
 * record (1 added, 2 removed, 3 list changed).
 */
public class DbBean {

    private transient int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
