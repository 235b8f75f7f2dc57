/*
 * Holds one activity or announcement as read-only text, plus the game it may link to. Each getter
 * returns its field unchanged, with no parsing or defaults, so times and sizes stay strings and a
 * field the source omits reads as null.
 */
package com.quavizo.btgame.model.bean;

/**
 * 活动/公告. fabutime is unix seconds as text; gameid "0" means no linked game.
 */
public class ActivitiesInfoBean {

    /**
     * Kept as text, so ids are compared with equals, not ==.
     */
    private String id;
    private String title;
    /** 推荐列表大图 */
    private String pic;
    /** 公告列表图标 */
    private String icon;
    private String url;
    /**
     * A caller must parse this text to a long before formatting it, and must guard against null or
     * empty text first.
     */
    private String fabutime;
    /** 活动内容 (html) */
    private String content;
    private String gameid;
    private String gamename;
    private String gameicon;
    private String genre_name;
    /** in MB as text */
    private String apksize;
    private String payrate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getFabutime() {
        return fabutime;
    }

    public String getContent() {
        return content;
    }

    public String getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }

    public String getGenre_name() {
        return genre_name;
    }

    public String getApksize() {
        return apksize;
    }

    public String getPayrate() {
        return payrate;
    }
}
