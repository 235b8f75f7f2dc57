package com.quavizo.btgame.model.bean;

/**
 * A game's latest activity or VIP introduction; id opens ActivityInfoFragment.
 */
public class NewActivityInfoBean {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
