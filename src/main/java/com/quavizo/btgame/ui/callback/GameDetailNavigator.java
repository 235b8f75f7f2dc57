package com.quavizo.btgame.ui.callback;

/**
 * A screen that opens the detail page of a game picked in one of its lists.
 */
public interface GameDetailNavigator {

    void goGameDetail(String gameId);
}
