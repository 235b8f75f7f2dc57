/*
 * Stands in for the item click listener of XRecyclerView's adapter package
 * (com.jcodecraeer.xrecyclerview.adapter), which no registry serves. Written from the app's
 * listeners, lambdas and method references taking (View, int, Object).
 */
package com.jcodecraeer.xrecyclerview.adapter;

import android.view.View;

/**
 * Told when an item of a {@link HolderAdapter} is clicked.
 */
public interface OnItemClickListener {

    /**
     * @param view     the clicked item's view
     * @param position the item's position in the adapter's data
     * @param data     the item
     */
    void onItemClick(View view, int position, Object data);
}
