package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.db.SearchHistory;
import com.quavizo.btgame.ui.fragment.gamelistpage.GameNewListFragment;

import java.util.List;

/**
 * One past search in GameNewListFragment's search dialog: the searched title and a delete button
 * that has the screen (under tag_first) remove this entry. Tapping the row is handled by the
 * screen's item listener.
 */
public class SearchHistoryHolder extends BaseHolder<SearchHistory> {

    private TextView titleView;
    private ImageView deleteView;

    public SearchHistoryHolder(View itemView) {
        super(itemView);
    }

    GameNewListFragment fragment;

    @Override
    public void initView() {
        super.initView();
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);

        Object tag = itemView.getTag(R.id.tag_first);
        if (tag instanceof GameNewListFragment) {
            fragment = (GameNewListFragment) tag;
        }

        deleteView.setOnClickListener(v -> delete());
    }

    SearchHistory item;
    int position;

    @Override
    public void bindData(List<SearchHistory> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);
        this.position = position;

        titleView.setText(item.getTitle());
    }

    private void delete() {
        if (item != null && fragment != null) {
            fragment.deleteSearchHistory(item.getTitle(), position);
        }
    }
}
