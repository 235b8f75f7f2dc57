package com.quavizo.btgame.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of the notice row at the foot of a list (view type -1000 of the list adapters). The
 * item view is an empty container (a FrameLayout); the screen builds the notice view itself and
 * puts it in with {@link #setNoticeView(View)}.
 */
public class NoticeViewHolder extends RecyclerView.ViewHolder {

    private ViewGroup container;

    /**
     * @param itemView the container the notice goes in; must be a ViewGroup (a FrameLayout, since
     *                 the screens give their notice FrameLayout.LayoutParams)
     */
    public NoticeViewHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView;
    }

    /**
     * Replaces what the row shows with view. Rows are recycled, so the previous notice is
     * removed first.
     */
    public void setNoticeView(View view) {
        container.removeAllViews();
        if (view != null) {
            container.addView(view);
        }
    }
}
