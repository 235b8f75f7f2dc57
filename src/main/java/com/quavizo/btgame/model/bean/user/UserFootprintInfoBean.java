package com.quavizo.btgame.model.bean.user;

import java.util.List;

/**
 * One game of the user's footprint list.
 */
public class UserFootprintInfoBean {

    private String gameid;
    private String game_type;
    private String gamename;
    private String gameicon;
    /** Time played, in seconds. */
    private long times;
    /** 1 when the game is off the shelf. */
    private int is_close;
    /** 2 for iOS games. */
    private int client_type;
    private List<String> labels;

    public String getGameid() {
        return gameid;
    }

    public String getGame_type() {
        return game_type;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }

    public long getTimes() {
        return times;
    }

    public int getIs_close() {
        return is_close;
    }

    public int getClient_type() {
        return client_type;
    }

    public List<String> getLabels() {
        return labels;
    }
}
