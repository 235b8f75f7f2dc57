package com.quavizo.btgame.model.bean.innerbean;

/**
 * One game of the welfare strip on the discount home page. A gameid of "-1" marks the welfare-
 * center entry that the page adds itself.
 */
public class TemporaryBean {

    private String gameid;
    private String gamename;
    private String gameicon;
    private String discount;
    /** 1 hides the discount tag. */
    private int hide_discount_label;
    /** Action text shown under the game. */
    private String label;

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }

    public String getDiscount() {
        return discount;
    }

    public int getHide_discount_label() {
        return hide_discount_label;
    }

    public String getLabel() {
        return label;
    }
}
