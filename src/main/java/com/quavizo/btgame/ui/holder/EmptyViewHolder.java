package com.quavizo.btgame.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.quavizo.btgame.R;

/**
 * Holder of the empty-page row (view type 0) of the list adapters: the item view is
 * layout_no_data, a layout holding the no-data picture (iv_no_data).
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    /** The whole empty page (the item view); screens set its padding. */
    public View emptyLayout;
    private ImageView emptyImage;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        emptyLayout = itemView;
        emptyImage = (ImageView) itemView.findViewById(R.id.iv_no_data);
    }

    /**
     * Shows the picture resId (a mipmap such as R.mipmap.ic_no_record) on the empty page.
     */
    public void setEmptyImage(int resId) {
        emptyImage.setImageResource(resId);
    }
}
