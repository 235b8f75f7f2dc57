package com.quavizo.btgame.model.bean.innerbean.transaction;

/**
 * One goods item of account trading.
 */
public class TradeGoodInfoBean {

    private String gid;
    private String gameid;
    private String game_type;
    private String gamename;
    private String goods_pic;
    private String goods_title;
    private String goods_price;
    /** -2 off shelf, -1 rejected, 1 waiting, 2 reviewing, 3 selling, 4 trading, 5 bought, 10 sold. */
    private int goods_status;
    private String fail_reason;
    /** 1 when the game closed trading. */
    private int game_is_close;
    /** 1 when the user sells the item. */
    private int is_seller;
    /** Seconds left to pay. */
    private int count_down;
    /** Time in seconds. */
    private int show_time;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGameid() {
        return gameid;
    }

    public String getGame_type() {
        return game_type;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGoods_pic() {
        return goods_pic;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public int getGoods_status() {
        return goods_status;
    }

    public String getFail_reason() {
        return fail_reason;
    }

    public int getGame_is_close() {
        return game_is_close;
    }

    public int getIs_seller() {
        return is_seller;
    }

    public int getCount_down() {
        return count_down;
    }

    public int getShow_time() {
        return show_time;
    }
}
