/*
 * Holds one rebate application as read-only fields: the game, server and role it was made for, the
 * amount as text, when it was added, and its status both as a code and as ready-made display text.
 */
package com.quavizo.btgame.model.bean;

/**
 * 返利申请记录 of one game.
 */
public class GameRewardDetailInfoBean {

    private String id;
    private String gameid;
    private String gamename;
    private String gameicon;
    private String servername;
    private String rolename;
    private String amount;
    /** unix seconds as text */
    private String add_time;
    /**
     * Only the code is held here; status_text carries its wording, so this class maps no codes to
     * text.
     */
    private int status;
    private String status_text;

    public String getId() {
        return id;
    }

    public String getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }

    public String getServername() {
        return servername;
    }

    public String getRolename() {
        return rolename;
    }

    public String getAmount() {
        return amount;
    }

    public String getAdd_time() {
        return add_time;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_text() {
        return status_text;
    }
}
