/*
 * Shows one first-recharge voucher row and forwards its usage button to the owning screen.
 * initView looks up the views, reads the owning screen from the item view's tag and wires the
 * button. bindData then fills the views and keeps the bound entry. The click handler reads that
 * entry at tap time, and it does nothing before a bind or when the screen is not a MyGiftFragment.
 */
package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.FirstRechargeInfoBean;
import com.quavizo.btgame.ui.fragment.MyGiftFragment;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * One first-recharge voucher in MyGiftFragment: game, points received and amount used. The usage
 * button opens the screen's usage dialog for this voucher.
 */
public class MyFirstRechargeHolder extends BaseHolder<FirstRechargeInfoBean> {

    private ImageView iconView;
    private TextView gameNameView;
    private TextView scoreView;
    private TextView usedView;
    private TextView usageView;

    public MyFirstRechargeHolder(View itemView) {
        super(itemView);
    }

    /**
     * Read only once in initView, so the tag must already be on the item view by then; it is not
     * read again when the row is rebound.
     */
    BaseFragment fragment;

    @Override
    public void initView() {
        super.initView();
        iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        scoreView = (TextView) itemView.findViewById(R.id.tv_total_score);
        usedView = (TextView) itemView.findViewById(R.id.tv_used_amount);
        usageView = (TextView) itemView.findViewById(R.id.tv_usage);

        // The tag under tag_first is the screen that owns the list, or unset.
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);

        // The listener is set once per holder but reads item when tapped, so it acts on the entry
        // most recently bound.
        usageView.setOnClickListener(v -> showUsage());
    }

    /**
     * Null until the first bindData, which showUsage checks before using it.
     */
    FirstRechargeInfoBean item;

    @Override
    public void bindData(List<FirstRechargeInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        ImageLoader.getInstance().load(item.getGameicon(), iconView);
        gameNameView.setText(item.getGamename());
        scoreView.setText("共获得" + item.getTotal_score() + "积分");
        // The used amount goes through a string resource with a placeholder, while the score line
        // is built in code.
        usedView.setText(itemView.getResources().getString(R.string.string_first_charge_list_3, item.getUsed_amount()));
    }

    /**
     * Passes total score, used amount and score ratio straight from the bean; the dialog itself is
     * built by MyGiftFragment.
     */
    private void showUsage() {
        if (item != null && fragment instanceof MyGiftFragment) {
            ((MyGiftFragment) fragment).showFirstChargeUsageDialog(item.getTotal_score(), item.getUsed_amount(), item.getScore_ratio());
        }
    }
}
