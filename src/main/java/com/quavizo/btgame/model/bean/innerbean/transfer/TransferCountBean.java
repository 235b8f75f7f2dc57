/*
 * A short listing form of a transfer application, with just its id and the game's name and icon,
 * read through getters only.
 */
package com.quavizo.btgame.model.bean.innerbean.transfer;

/**
 * One transfer application of the user.
 */
public class TransferCountBean {

    private String apply_id;
    private String gamename;
    private String gameicon;

    public String getApply_id() {
        return apply_id;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }
}
