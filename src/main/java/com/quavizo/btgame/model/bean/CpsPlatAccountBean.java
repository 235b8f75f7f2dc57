package com.quavizo.btgame.model.bean;

/**
 * An account the user holds on a CPS game's platform.
 */
public class CpsPlatAccountBean {

    private String id;
    private String plat_username;

    public String getId() {
        return id;
    }

    public String getPlat_username() {
        return plat_username;
    }
}
