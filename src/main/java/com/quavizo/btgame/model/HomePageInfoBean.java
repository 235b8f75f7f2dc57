/*
 * Holds the home page look as plain data. There are only getters, so the fields are filled from
 * outside the class, and each nested class groups the values of one custom part. A part's object
 * and its switch are separate fields, so a caller checks the switch for 1 and then reads the
 * matching object.
 */
package com.quavizo.btgame.model;

import com.quavizo.btgame.model.bean.AppJumpInfoBean;

/**
 * Home page look sent by the server: the custom header and bottom tab bar (icons and colours),
 * the floating game-list button, the game button colour and the interstitial banner, each with
 * a switch (1 = use the custom one).
 */
public class HomePageInfoBean {

    /**
     * Each part object is null when it was never filled, even when its switch is 1.
     */
    private AppHeaderInfoBean app_header_info;
    private AppBottomInfoBean app_bottom_info;
    private ContainerIconBean container_icon;
    private GameButtonColorBean game_button_color;
    private AppJumpInfoBean interstitial;
    /**
     * Each switch stays 0 when it is not filled, which is not 1, so every custom part is off by
     * default.
     */
    private int app_header_info_switch;
    private int app_bottom_info_switch;
    private int interstitial_switch;
    private int container_icon_switch;
    private int game_button_color_switch;

    /**
     * The getters return each field as held, with no default, so a null part stays null for the
     * caller.
     */
    public AppHeaderInfoBean getApp_header_info() {
        return app_header_info;
    }

    public AppBottomInfoBean getApp_bottom_info() {
        return app_bottom_info;
    }

    public ContainerIconBean getContainer_icon() {
        return container_icon;
    }

    public GameButtonColorBean getGame_button_color() {
        return game_button_color;
    }

    public AppJumpInfoBean getInterstitial() {
        return interstitial;
    }

    public int getApp_header_info_switch() {
        return app_header_info_switch;
    }

    public int getApp_bottom_info_switch() {
        return app_bottom_info_switch;
    }

    public int getInterstitial_switch() {
        return interstitial_switch;
    }

    public int getContainer_icon_switch() {
        return container_icon_switch;
    }

    public int getGame_button_color_switch() {
        return game_button_color_switch;
    }

    /** Custom header: background image and tab text colours. */
    public static class AppHeaderInfoBean {

        /**
         * The image and the colours are plain strings; nothing here checks their format.
         */
        private String header_bg;
        private String default_color;
        private String selected_color;

        public String getHeader_bg() {
            return header_bg;
        }

        public String getDefault_color() {
            return default_color;
        }

        public String getSelected_color() {
            return selected_color;
        }
    }

    /** Custom bottom tab bar: each tab's default and selected icon, the centre button, text colours. */
    public static class AppBottomInfoBean {

        /**
         * Each tab has a default and a selected icon, while the centre button has a single icon.
         */
        private String index_button_default_icon;
        private String index_button_selecte_icon;
        private String server_button_default_icon;
        private String server_button_selected_icon;
        private String message_button_default_icon;
        private String message_button_selected_icon;
        private String mine_button_default_icon;
        private String mine_button_selected_icon;
        private String center_button_icon;
        private String button_default_color;
        private String button_selected_color;

        public String getIndex_button_default_icon() {
            return index_button_default_icon;
        }

        public String getIndex_button_selecte_icon() {
            return index_button_selecte_icon;
        }

        public String getServer_button_default_icon() {
            return server_button_default_icon;
        }

        public String getServer_button_selected_icon() {
            return server_button_selected_icon;
        }

        public String getMessage_button_default_icon() {
            return message_button_default_icon;
        }

        public String getMessage_button_selected_icon() {
            return message_button_selected_icon;
        }

        public String getMine_button_default_icon() {
            return mine_button_default_icon;
        }

        public String getMine_button_selected_icon() {
            return mine_button_selected_icon;
        }

        public String getCenter_button_icon() {
            return center_button_icon;
        }

        /**
         * The tab text colours for the default and the selected state, held as strings.
         */
        public String getButton_default_color() {
            return button_default_color;
        }

        public String getButton_selected_color() {
            return button_selected_color;
        }
    }

    /** The floating game-list button's icon. */
    public static class ContainerIconBean {

        /**
         * Only the icon is held; this part has no colours.
         */
        private String icon;

        public String getIcon() {
            return icon;
        }
    }

    /** The colour of the game buttons. */
    public static class GameButtonColorBean {

        /**
         * One colour string for all game buttons; no colours per state are held.
         */
        private String color;

        public String getColor() {
            return color;
        }
    }
}
