package com.quavizo.btgame.model.bean;

/**
 * 首页弹窗广告. The dialog shows only when ishow is 1; its button opens gameid.
 */
public class HomeAdBean {

    private int ishow;
    private String title;
    /** html */
    private String des;
    private String button;
    private String imgurl;
    private String gameid;

    public int getIshow() {
        return ishow;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getButton() {
        return button;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getGameid() {
        return gameid;
    }
}
