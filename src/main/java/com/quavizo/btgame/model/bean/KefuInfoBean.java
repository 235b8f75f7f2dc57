package com.quavizo.btgame.model.bean;

/**
 * 客服信息 of a CPS game: the QQ group players can join.
 */
public class KefuInfoBean {

    /** 游戏QQ群号 */
    private String yx_qq_num;

    public String getYx_qq_num() {
        return yx_qq_num;
    }
}
