package com.quavizo.btgame.listener;

import android.view.View;

/**
 * Tap on a list row: the row's view and its position in the list.
 */
public interface ClickListener {

    void onItemClick(View view, int position);
}
