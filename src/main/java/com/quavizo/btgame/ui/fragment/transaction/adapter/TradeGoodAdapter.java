/*
 * Binds goods items into RecyclerView rows that share one layout for both a goods item and the
 * end-of-list marker. The data lives as ItemListBean wrappers in mDataList. onBindViewHolder
 * unwraps each one to a TradeGoodInfoBean and either shows the marker or fills in the item and its
 * click listener. A holder of type EmptyViewHolder, which createItemViewHolder never makes, gets
 * the no-record image instead.
 */
package com.quavizo.btgame.ui.fragment.transaction.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.ItemListBean;
import com.quavizo.btgame.model.bean.innerbean.transaction.TradeGoodInfoBean;
import com.quavizo.btgame.ui.adapter.BaseListAdapter;
import com.quavizo.btgame.ui.holder.EmptyViewHolder;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * Goods on sale for one game (the trading tab of the game detail page). Rows of type 1 hold a
 * {@link TradeGoodInfoBean}: picture, title, game name and price; a bean whose gid is "-1" is the
 * "no more goods" row at the end of the list. A tap on a goods row reports it to the
 * {@link TradeGoodClickListener}.
 */
public class TradeGoodAdapter extends BaseListAdapter {

    /** gid of the end-of-list row. */
    private static final String END_ROW_GID = "-1";

    /**
     * Optional; when none is set, taps on goods rows are ignored.
     */
    private TradeGoodClickListener mOnItemClickListener;

    public TradeGoodAdapter(Context context, List<ItemListBean> dataList) {
        super(context, dataList);
    }

    public void setOnItemClickListener(TradeGoodClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same layout. Which half shows is decided per row in
        // onBindViewHolder.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_trade_good, parent, false);
        return new TradeGoodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checked first, because the empty holder has no bean to read.
        if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).setEmptyImage(R.mipmap.ic_no_record);
            return;
        }
        if (!(holder instanceof TradeGoodViewHolder)) {
            return;
        }
        TradeGoodViewHolder goodHolder = (TradeGoodViewHolder) holder;
        // Every goods row must wrap a TradeGoodInfoBean; the cast throws for any other data.
        final TradeGoodInfoBean good = (TradeGoodInfoBean) mDataList.get(position).getData();
        // The marker row hides the item content and removes any click listener left over from a
        // recycled goods row.
        if (END_ROW_GID.equals(good.getGid())) {
            goodHolder.contentLayout.setVisibility(View.GONE);
            goodHolder.noMoreText.setVisibility(View.VISIBLE);
            goodHolder.itemView.setOnClickListener(null);
            return;
        }
        // Both visibilities are set again because a recycled holder may last have shown the
        // marker.
        goodHolder.contentLayout.setVisibility(View.VISIBLE);
        goodHolder.noMoreText.setVisibility(View.GONE);
        ImageLoader.getInstance().load(good.getGoods_pic(), goodHolder.goodImage);
        goodHolder.titleText.setText(good.getGoods_title());
        goodHolder.gameNameText.setText(good.getGamename());
        goodHolder.priceText.setText("¥" + good.getGoods_price());
        goodHolder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than bind time, so later inserts or removals
            // don't report a stale index. NO_POSITION means the row is leaving the list, and the
            // tap is dropped.
            int clicked = goodHolder.getAdapterPosition();
            if (clicked != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, clicked, good);
            }
        });
    }

    /** Row of one goods item, or the end-of-list row. */
    static class TradeGoodViewHolder extends RecyclerView.ViewHolder {
        final View contentLayout;
        final ImageView goodImage;
        final TextView titleText;
        final TextView gameNameText;
        final TextView priceText;
        final TextView noMoreText;

        /**
         * Looks up the child views once per holder, so binding doesn't search the view tree again.
         */
        TradeGoodViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.ll_good_content);
            goodImage = (ImageView) itemView.findViewById(R.id.iv_good_image);
            titleText = (TextView) itemView.findViewById(R.id.tv_good_title);
            gameNameText = (TextView) itemView.findViewById(R.id.tv_good_game_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_good_price);
            noMoreText = (TextView) itemView.findViewById(R.id.tv_no_more);
        }
    }
}
