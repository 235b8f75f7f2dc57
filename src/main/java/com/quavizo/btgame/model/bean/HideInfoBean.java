/*
 * Carries display switches stored as strings, an int receive_intergral and a nested GameMenuBean
 * for menu settings. toString joins the switch values and menu_data as "key = value" pairs
 * separated by "&". menu_data is printed through GameMenuBean's own toString.
 */
package com.quavizo.btgame.model.bean;

public class HideInfoBean {

    //是否显示下载
    private String show_download;
    //是否显示邀请
    private String show_invite;
    //邀请类型
    private String invite_type;

    //是否显示礼包
    private String show_gift;

    /**
     * Kept as a String like the other switches, so callers compare its text.
     */
    private String show_pay_gold;

    private String hide_market;

    /**
     * Stays null until setMenu_data is called; getMenu_data returns this same object, not a copy.
     */
    private GameMenuBean menu_data;

    /**
     * An int, so an unset value reads as 0. toString leaves this field out.
     */
    private int receive_intergral;

    public String getShow_download() {
        return show_download;
    }

    public void setShow_download(String show_download) {
        this.show_download = show_download;
    }

    public String getShow_invite() {
        return show_invite;
    }

    public void setShow_invite(String show_invite) {
        this.show_invite = show_invite;
    }

    public String getInvite_type() {
        return invite_type;
    }

    public void setInvite_type(String invite_type) {
        this.invite_type = invite_type;
    }

    public String getShow_gift() {
        return show_gift;
    }

    public void setShow_gift(String show_gift) {
        this.show_gift = show_gift;
    }

    public void setMenu_data(GameMenuBean menu_data) {
        this.menu_data = menu_data;
    }

    public String getShow_pay_gold() {
        return show_pay_gold;
    }

    public void setShow_pay_gold(String show_pay_gold) {
        this.show_pay_gold = show_pay_gold;
    }

    public String getHide_market() {
        return hide_market;
    }

    public void setHide_market(String hide_market) {
        this.hide_market = hide_market;
    }

    public GameMenuBean getMenu_data() {
        return menu_data;
    }

    public int getReceive_intergral() {
        return receive_intergral;
    }

    public void setReceive_intergral(int receive_intergral) {
        this.receive_intergral = receive_intergral;
    }

    @Override
    public String toString() {
        // Example: with only menu_data set to new GameMenuBean(1, 0), the output ends "hide_market
        // = null&menu_data = index_page = null&show_bt = 1&show_normal = 0". The nested pairs use
        // the same "&" separator, so the string cannot be split back into fields reliably.
        StringBuilder sb = new StringBuilder();
        sb.append("show_download = ").append(String.valueOf(show_download));
        sb.append("&");
        sb.append("show_invite = ").append(String.valueOf(show_invite));
        sb.append("&");
        sb.append("invite_type = ").append(String.valueOf(invite_type));
        sb.append("&");
        sb.append("show_gift = ").append(String.valueOf(show_gift));
        sb.append("&");
        sb.append("show_pay_gold = ").append(String.valueOf(show_pay_gold));
        sb.append("&");
        sb.append("hide_market = ").append(String.valueOf(hide_market));
        sb.append("&");
        // String.valueOf(Object) returns "null" for an unset menu and otherwise calls
        // GameMenuBean.toString, which prints the raw index_page and not the bt fallback.
        sb.append("menu_data = ").append(String.valueOf(menu_data));
        return sb.toString();
    }
}
