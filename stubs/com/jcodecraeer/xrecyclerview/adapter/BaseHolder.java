/*
 * Stands in for the view holder base of XRecyclerView's adapter package
 * (com.jcodecraeer.xrecyclerview.adapter), which no registry serves. Written from the app's
 * holders: a (View) constructor, @BindView/@OnClick members bound for them, initView() overridden
 * to look up views and the adapter's tags, bindData(List, int) overridden to show one item.
 */
package com.jcodecraeer.xrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import butterknife.ButterKnife;

/**
 * Holder of one item view of a {@link HolderAdapter}. Subclasses need a constructor taking the
 * item View (the adapter creates them by reflection). The constructor binds the subclass's
 * ButterKnife fields and listeners to the item view. The adapter's tags (see
 * {@link HolderAdapter#setTagListener}) are already on itemView when the constructor runs.
 *
 * @param <T> type of the items
 */
public class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Called once by the adapter right after the holder is created; subclasses look up views and
     * read itemView's tags here.
     */
    public void initView() {
    }

    /**
     * Called by the adapter each time the holder is to show data.get(position); subclasses fill
     * their views here.
     */
    public void bindData(List<T> data, int position) {
    }
}
