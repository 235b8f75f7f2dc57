package com.quavizo.btgame.model.bean.innerbean;

/**
 * One feedback category: its id, its name and how many feedbacks of the category exist.
 */
public class FeedBackInfoBean {

    private String id;
    private String name;
    private int count;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
