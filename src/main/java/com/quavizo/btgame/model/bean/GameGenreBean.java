package com.quavizo.btgame.model.bean;

/**
 * 游戏分类 / list tab. Genres from the server keep type 0; the list screens add local tabs
 * with type 1 (sort by order), 2 (keyword = order), 3 (has activity) and 4 (boutique).
 */
public class GameGenreBean {

    private String id;
    private String name;
    private String order;
    private int type;
    /** 1 or 2: which group of the filter panel */
    private int genre_type;

    public GameGenreBean() {
    }

    /**
     * A local tab with no genre id yet; type says which filter it applies (see GameNewListFragment).
     */
    public GameGenreBean(int type) {
        this.type = type;
    }

    public GameGenreBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public int getGenre_type() {
        return genre_type;
    }
}
