package com.quavizo.btgame.ui.adapter;

/**
 * One row of {@link GameListAdapter}: the row type and its bean. Types: 1 a common game row,
 * 2 a recommended game shown as a large picture, 3 the end-of-list row (no bean), 4 an advert
 * (IndexAdBean), 5 a pinned game or game collection, 6 a boutique game.
 */
public class GameListItem {

    private final int type;
    private final Object data;

    public GameListItem(int type) {
        this(type, null);
    }

    public GameListItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
