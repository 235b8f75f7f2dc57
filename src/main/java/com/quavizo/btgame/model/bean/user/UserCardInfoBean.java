/*
 * One received gift: the game it belongs to, the gift's name and code, and when it was received.
 * Fields are only read through getters.
 */
package com.quavizo.btgame.model.bean.user;

/**
 * A gift the user has received.
 */
public class UserCardInfoBean {

    private String gameid;
    private String game_type;
    private String gamename;
    private String gameicon;
    private String cardname;
    /** Gift code. */
    private String card;
    /** Time received, in seconds. */
    private String gettime;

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

    public String getCardname() {
        return cardname;
    }

    public String getCard() {
        return card;
    }

    /**
     * Seconds kept as a String, so it must be parsed to a number before it can be shown as a date.
     */
    public String getGettime() {
        return gettime;
    }
}
