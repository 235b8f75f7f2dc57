package com.quavizo.btgame.model.bean;

/**
 * 首页广告 (公告快报 / 插屏广告). An id of "-1" is a local placeholder. game_type is the home tab it
 * was shown in; type and url say where a tap leads.
 */
public class IndexAdBean {

    private String id;
    private String title;
    private String pic;
    private String type;
    private String url;
    private String gameid;
    private String game_type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getGameid() {
        return gameid;
    }

    public String getGame_type() {
        return game_type;
    }

    public void setGame_type(String game_type) {
        this.game_type = game_type;
    }
}
