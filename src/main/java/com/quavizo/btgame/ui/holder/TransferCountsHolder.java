/*
 * Shows a game's icon and name for one row and sends a tap on the row to the owning screen.
 * initView finds the views, reads the owning fragment from the item view's tag_first tag and sets
 * the click listener, and bindData keeps the row's bean in item. The tag must be on the item view
 * before initView runs, or fragment stays null and taps do nothing.
 */
package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.innerbean.transfer.TransferCountBean;
import com.quavizo.btgame.ui.fragment.transfer.TransferCountsFragment;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * One transfer application of TransferCountsFragment: the game it was made for. A tap opens its
 * records through the screen.
 */
public class TransferCountsHolder extends BaseHolder<TransferCountBean> {

    private ImageView iconView;
    private TextView gameNameView;

    public TransferCountsHolder(View itemView) {
        super(itemView);
    }

    BaseFragment fragment;

    @Override
    public void initView() {
        super.initView();
        iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);

        // The tag under tag_first is the screen that owns the list, or unset.
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);

        // The lambda reads item only when tapped, so a recycled holder reports the row it was
        // bound to last.
        itemView.setOnClickListener(v -> itemGameClick());
    }

    TransferCountBean item;

    @Override
    public void bindData(List<TransferCountBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        ImageLoader.getInstance().load(item.getGameicon(), iconView);
        gameNameView.setText(item.getGamename());
    }

    private void itemGameClick() {
        // If no bean is bound yet or the screen is of another type, the tap is dropped.
        if (item != null && fragment instanceof TransferCountsFragment) {
            ((TransferCountsFragment) fragment).itemGameClick(item);
        }
    }
}
