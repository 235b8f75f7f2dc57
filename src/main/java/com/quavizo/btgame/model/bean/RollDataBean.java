package com.quavizo.btgame.model.bean;

/**
 * 滚动消息 on the home page; a tap opens gameid.
 */
public class RollDataBean {

    private String gameid;
    private String content;

    public String getGameid() {
        return gameid;
    }

    public String getContent() {
        return content;
    }
}
