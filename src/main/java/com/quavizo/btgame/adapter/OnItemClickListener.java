package com.quavizo.btgame.adapter;

import android.view.View;

/**
 * Tap on a list row: the row's view and its position in the list.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
