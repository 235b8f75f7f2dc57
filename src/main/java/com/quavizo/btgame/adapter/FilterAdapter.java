package com.quavizo.btgame.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavizo.btgame.R;

import java.util.List;

/**
 * Options of a game list filter popup. Each item is "label@value"; the label is shown and the
 * whole item is handed back through {@link #getItem(int)}. The tapped option is highlighted until
 * {@link #clearSelected()}.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    protected final Context mContext;
    private final List<String> mItems;
    private final int mItemLayout;
    private int mSelectedPosition = -1;
    private OnItemClickListener mOnItemClickListener;

    public FilterAdapter(Context context, List<String> items) {
        this(context, items, R.layout.item_filter);
    }

    /** For subclasses with their own row layout, which must hold a TextView tv_filter_name. */
    protected FilterAdapter(Context context, List<String> items, int itemLayout) {
        this.mContext = context;
        this.mItems = items;
        this.mItemLayout = itemLayout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /** The whole "label@value" item at position. */
    public String getItem(int position) {
        return mItems.get(position);
    }

    /** Removes the highlight. */
    public void clearSelected() {
        mSelectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position) {
        String item = mItems.get(position);
        int at = item.indexOf('@');
        holder.nameText.setText(at >= 0 ? item.substring(0, at) : item);
        holder.nameText.setTextColor(ContextCompat.getColor(mContext,
                position == mSelectedPosition ? R.color.colorPrimary : R.color.color_333333));
        holder.itemView.setOnClickListener(v -> {
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedPosition = clicked;
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /** Row holding the option's label. */
    static class FilterViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        FilterViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_filter_name);
        }
    }
}
