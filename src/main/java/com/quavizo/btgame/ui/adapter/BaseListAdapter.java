package com.quavizo.btgame.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.ItemListBean;
import com.quavizo.btgame.ui.holder.EmptyViewHolder;
import com.quavizo.btgame.ui.holder.NoticeViewHolder;

import java.util.List;

/**
 * Base of the record list adapters. Rows are {@link ItemListBean}s whose view type picks the
 * row: 0 is the empty-page row ({@link EmptyViewHolder} on layout_no_data), -1000 the notice row
 * at the foot of the list ({@link NoticeViewHolder}), any other type a row the subclass builds in
 * {@link #createItemViewHolder(ViewGroup, int)}. Subclasses bind all rows in onBindViewHolder,
 * reading the beans from {@link #mDataList}.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of the empty-page row. */
    private static final int TYPE_EMPTY = 0;
    /** View type of the notice row at the foot of the list. */
    private static final int TYPE_NOTICE = -1000;

    protected final Context mContext;
    protected final List<ItemListBean> mDataList;
    protected final float mDensity;

    /** @param dataList the rows; the adapter works on this list itself */
    public BaseListAdapter(Context context, List<ItemListBean> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mDensity = context.getResources().getDisplayMetrics().density;
    }

    /** Builds the holder of a row of the subclass's own types (not 0 or -1000). */
    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_no_data, parent, false);
            return new EmptyViewHolder(view);
        }
        if (viewType == TYPE_NOTICE) {
            FrameLayout container = new FrameLayout(mContext);
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new NoticeViewHolder(container);
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /** The rows (the list the adapter works on). */
    public List<ItemListBean> getItems() {
        return mDataList;
    }

    /** Appends one row; call notifyDataSetChanged afterwards. */
    public void addItem(ItemListBean item) {
        mDataList.add(item);
    }

    /** Appends rows; call notifyDataSetChanged afterwards. */
    public void addItems(List<ItemListBean> items) {
        if (items != null) {
            mDataList.addAll(items);
        }
    }

    /** Removes all rows; call notifyDataSetChanged afterwards. */
    public void clearItems() {
        mDataList.clear();
    }
}
