package com.quavizo.btgame.model.bean.innerbean.kefu;

/**
 * A customer service agent the user can rate.
 */
public class GradeKefuInfoBean {

    private String kid;
    private String kf_name;
    /** 1 when the user has rated the agent. */
    private int is_opinion;

    public String getKid() {
        return kid;
    }

    public String getKf_name() {
        return kf_name;
    }

    public int getIs_opinion() {
        return is_opinion;
    }
}
