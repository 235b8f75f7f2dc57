package com.quavizo.btgame.model.bean.innerbean;

import com.quavizo.btgame.model.bean.GameInfoBean;

import java.util.List;

/**
 * A game collection: its title, description and games.
 */
public class CollectionBean {

    private String title;
    private String description;
    /** Games of the collection. */
    private List<GameInfoBean> list;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<GameInfoBean> getList() {
        return list;
    }
}
