package com.quavizo.btgame.db;

/**
 * One search history entry: the game name searched for, when, and the game id.
 */
public class SearchHistory {

    private String title;
    private long time;
    private String soft_id;

    public SearchHistory() {
    }

    public SearchHistory(String title, long time, String soft_id) {
        this.title = title;
        this.time = time;
        this.soft_id = soft_id;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    public String getSoft_id() {
        return soft_id;
    }
}
