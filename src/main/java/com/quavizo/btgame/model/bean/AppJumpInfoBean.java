package com.quavizo.btgame.model.bean;

/**
 * Where a tap on an app-level banner (e.g. the splash picture) leads. page_type picks the
 * screen like a push message's page_type; gameid / newsid / url are its target.
 */
public class AppJumpInfoBean {

    private String pic;
    private String title;
    private int page_type;
    private String gameid;
    private String newsid;
    private String url;

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public int getPage_type() {
        return page_type;
    }

    public String getGameid() {
        return gameid;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getUrl() {
        return url;
    }
}
