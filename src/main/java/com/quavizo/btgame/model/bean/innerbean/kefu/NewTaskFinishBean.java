package com.quavizo.btgame.model.bean.innerbean.kefu;

/**
 * VIP service state of the user.
 */
public class NewTaskFinishBean {

    /** 0 none, 1 can upgrade, 2 VIP. */
    private int level;
    private String vip_qq;
    private String vip_qq_url;
    /** Whether every newbie task is done. */
    private boolean allTaskFinished;

    public int getLevel() {
        return level;
    }

    public String getVip_qq() {
        return vip_qq;
    }

    public String getVip_qq_url() {
        return vip_qq_url;
    }

    public boolean isAllTaskFinished() {
        return allTaskFinished;
    }
}
