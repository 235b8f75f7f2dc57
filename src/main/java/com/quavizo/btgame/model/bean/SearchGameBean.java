/*
 * Read-only data for one recommended game with no setters. All five fields are text, discount and
 * game_type included, so a caller that needs a number parses it itself.
 */
package com.quavizo.btgame.model.bean;

/**
 * A game in the search page's recommended lists.
 */
public class SearchGameBean {

    private String gameid;
    private String gamename;
    private String gameicon;
    private String game_type;
    private String discount;

    public String getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }

    public String getGame_type() {
        return game_type;
    }

    public String getDiscount() {
        return discount;
    }
}
