package com.quavizo.btgame.model.bean.innerbean.transfer;

/**
 * One transfer reward a user can apply for.
 */
public class TransferRewardsInfo {

    private String index_id;
    private String reward_content;
    /** Extra explanation. */
    private String ex_more;

    public String getIndex_id() {
        return index_id;
    }

    public String getReward_content() {
        return reward_content;
    }

    public String getEx_more() {
        return ex_more;
    }
}
