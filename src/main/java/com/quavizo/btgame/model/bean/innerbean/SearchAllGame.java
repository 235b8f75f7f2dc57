package com.quavizo.btgame.model.bean.innerbean;

import com.quavizo.btgame.model.bean.SearchGameBean;

import java.util.List;

/**
 * Recommended games of the search page, one list per game kind.
 */
public class SearchAllGame {

    /** Recommended BT games. */
    private List<SearchGameBean> game_type1;
    /** Recommended discount games. */
    private List<SearchGameBean> game_type2;

    public List<SearchGameBean> getGame_type1() {
        return game_type1;
    }

    public List<SearchGameBean> getGame_type2() {
        return game_type2;
    }
}
