package com.quavizo.btgame.model.bean;

/**
 * 轮播图 of a home page. url carries the game id a tap opens.
 */
public class SliderInfoBean {

    private String pic;
    private String title;
    private String url;

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
