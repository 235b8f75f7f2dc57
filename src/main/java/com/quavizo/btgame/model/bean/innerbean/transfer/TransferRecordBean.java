package com.quavizo.btgame.model.bean.innerbean.transfer;

/**
 * One transfer application of the user, as TransferActionFragment sent it, with its state: the
 * game and reward applied for, the role played in the old game, the role in this game that gets
 * the reward, when it was made and how it stands.
 */
public class TransferRecordBean {

    private String apply_id;
    private String gamename;
    private String reward_content;
    private String old_gamename;
    private String old_servername;
    private String old_rolename;
    private String servername;
    private String rolename;
    /** unix seconds as text */
    private String add_time;
    private String status_text;

    public String getApply_id() {
        return apply_id;
    }

    public String getGamename() {
        return gamename;
    }

    public String getReward_content() {
        return reward_content;
    }

    public String getOld_gamename() {
        return old_gamename;
    }

    public String getOld_servername() {
        return old_servername;
    }

    public String getOld_rolename() {
        return old_rolename;
    }

    public String getServername() {
        return servername;
    }

    public String getRolename() {
        return rolename;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getStatus_text() {
        return status_text;
    }
}
