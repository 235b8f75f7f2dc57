package com.quavizo.btgame.model.bean.user;

/**
 * One record of the platform currency detail list.
 */
public class UserCurrencyInfoBean {

    /** Time in seconds. */
    private String logtime;
    private String amount;
    private String typename;
    private String remark;

    public String getLogtime() {
        return logtime;
    }

    public String getAmount() {
        return amount;
    }

    public String getTypename() {
        return typename;
    }

    public String getRemark() {
        return remark;
    }
}
