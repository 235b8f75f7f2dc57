/*
 * Holds the home-menu settings: a default page name and two int switches. getIndex_page falls back
 * to "bt" when no page is set. toString prints the raw field instead, so it shows null in that
 * case.
 */
package com.quavizo.btgame.model.bean;

public class GameMenuBean {
    private String index_page;//默认首页，为空时为bt
    private int show_bt;
    private int show_normal;

    public GameMenuBean(String index_page, int show_bt, int show_normal) {
        this.index_page = index_page;
        this.show_bt = show_bt;
        this.show_normal = show_normal;
    }

    /**
     * Leaves index_page null, so getIndex_page returns "bt" until a page is set.
     */
    public GameMenuBean(int show_bt, int show_normal) {
        this.show_bt = show_bt;
        this.show_normal = show_normal;
    }

    public String getIndex_page() {
        return index_page == null ? "bt" : index_page;
    }

    public void setIndex_page(String index_page) {
        this.index_page = index_page;
    }

    public int getShow_bt() {
        return show_bt;
    }

    public void setShow_bt(int show_bt) {
        this.show_bt = show_bt;
    }

    public int getShow_normal() {
        return show_normal;
    }

    public void setShow_normal(int show_normal) {
        this.show_normal = show_normal;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Uses the raw field, not getIndex_page, so an unset page prints as null rather than bt.
        sb.append("index_page = ").append(index_page);
        sb.append("&");
        sb.append("show_bt = ").append(String.valueOf(show_bt));
        sb.append("&");
        sb.append("show_normal = ").append(String.valueOf(show_normal));

        return sb.toString();
    }
}
