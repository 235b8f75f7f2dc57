/*
 * One row of the withdrawal history: when it happened, how much, what kind and a remark, read only
 * through getters.
 */
package com.quavizo.btgame.model.bean.innerbean.transaction;

/**
 * One withdrawal record.
 */
public class WithdrawalRecordInfoBean {

    /** Time in seconds. */
    private long logtime;
    /**
     * A float, so adding many amounts together can show rounding errors.
     */
    private float amount;
    private String type_name;
    private String remark;

    public long getLogtime() {
        return logtime;
    }

    public float getAmount() {
        return amount;
    }

    public String getType_name() {
        return type_name;
    }

    public String getRemark() {
        return remark;
    }
}
