package com.quavizo.btgame.model.bean.innerbean.recycle;

/**
 * One record of the account recycling list.
 */
public class RecycleRecordInfoBean {

    /** Time in seconds. */
    private long logtime;
    private String gamename;
    /** Recycled sub-account. */
    private String xh_showname;
    /** Amount received. */
    private String amount;
    private String status_name;

    public long getLogtime() {
        return logtime;
    }

    public String getGamename() {
        return gamename;
    }

    public String getXh_showname() {
        return xh_showname;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus_name() {
        return status_name;
    }
}
