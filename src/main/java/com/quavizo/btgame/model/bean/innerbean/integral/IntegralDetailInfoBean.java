package com.quavizo.btgame.model.bean.innerbean.integral;

/**
 * One record of the points detail list.
 */
public class IntegralDetailInfoBean {

    private String type_name;
    /** Time in seconds. */
    private long add_time;
    /** Negative for spent points. */
    private int amount;

    public String getType_name() {
        return type_name;
    }

    public long getAdd_time() {
        return add_time;
    }

    public int getAmount() {
        return amount;
    }
}
