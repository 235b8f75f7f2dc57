/*
 * Holds one game's listing data for a user and is read-only except for the favorite flag; it also
 * declares a nested tag type. The favorite state is stored as an int but exposed as a boolean:
 * setFavorite writes 0, setUnFavorite writes -1, and getIsFavorite reports true only for 0. An int
 * that is never set is 0, so a fresh instance reads as a favorite.
 */
package com.quavizo.btgame.model.bean.user;

import java.util.List;

public class UserGameInfoBean {
    private String gameid;
    private String gamename;
    private String gameicon;
    private String game_type;
    private String game_type_name;
    private String genre_name_str;
    private String discount;
    private int hide_discount_label;//是否显示折扣标签 0显示  1不显示
    private int recycle_discount;
    private int play_user_count;
    private int isFavorite;//0:收藏, -1:取消收藏
    private List<BiaoqianBean> biaoqianarr;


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

    public String getGame_type_name() {
        return game_type_name;
    }

    public String getGenre_name_str() {
        return genre_name_str;
    }

    public String getDiscount() {
        return discount;
    }

    public int getHide_discount_label() {
        return hide_discount_label;
    }

    public int getRecycle_discount() {
        return recycle_discount;
    }

    public int getPlay_user_count() {
        return play_user_count;
    }

    /**
     * Any value other than 0 reads as false, not just -1; for example, a value of 1 from the
     * source data gives false.
     */
    public boolean getIsFavorite() {
        return isFavorite == 0;
    }

    public List<BiaoqianBean> getBiaoqianarr() {
        return biaoqianarr;
    }

    /**
     * The no-arg constructor leaves both strings null, and the two-arg constructor sets them once,
     * since the class has no setters.
     */
    public static class BiaoqianBean {
        private String bgcolor;
        private String biaoqian;

        public BiaoqianBean() {
        }

        public BiaoqianBean(String bgcolor, String biaoqian) {
            this.bgcolor = bgcolor;
            this.biaoqian = biaoqian;
        }

        public String getBgcolor() {
            return bgcolor;
        }

        public String getBiaoqian() {
            return biaoqian;
        }


    }

    public void setFavorite() {
        this.isFavorite = 0;
    }

    public void setUnFavorite() {
        this.isFavorite = -1;
    }

    /**
     * Prints the raw isFavorite int (0 or -1), not the boolean that getIsFavorite returns, and
     * leaves out most fields.
     */
    @Override
    public String toString() {
        return "UserGameInfoBean{" +
                "gameid='" + gameid + '\'' +
                ", gamename='" + gamename + '\'' +
                ", game_type='" + game_type + '\'' +
                ", isFavorite=" + isFavorite +
                '}';
    }
}
