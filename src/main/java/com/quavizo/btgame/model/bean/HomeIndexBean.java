package com.quavizo.btgame.model.bean;

/**
 * One row of a home list: type selects the row layout, data holds the row's bean.
 * Subclasses set both fields directly.
 */
public class HomeIndexBean {

    protected int type;
    protected Object data;

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
