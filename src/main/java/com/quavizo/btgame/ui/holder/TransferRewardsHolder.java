/*
 * Shows a reward's content and its optional extra note, and sends a tap on the apply button to the
 * owning screen with the bound bean. initView finds the three views, reads the owning fragment
 * from the item view's tag_first tag and wires the button. bindData stores the bean in item and
 * fills the views. The tag must be set before initView runs, or fragment stays null and the button
 * does nothing.
 */
package com.quavizo.btgame.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.innerbean.transfer.TransferRewardsInfo;
import com.quavizo.btgame.ui.fragment.transfer.TransferGameFragment;

import java.util.List;

/**
 * One transfer reward of TransferGameFragment: what it gives and its extra explanation. The apply
 * button goes to the screen, which opens the application form.
 */
public class TransferRewardsHolder extends BaseHolder<TransferRewardsInfo> {

    private TextView rewardContentView;
    private TextView exMoreView;
    private TextView applyView;

    public TransferRewardsHolder(View itemView) {
        super(itemView);
    }

    BaseFragment fragment;

    @Override
    public void initView() {
        super.initView();
        rewardContentView = (TextView) itemView.findViewById(R.id.tv_reward_content);
        exMoreView = (TextView) itemView.findViewById(R.id.tv_ex_more);
        applyView = (TextView) itemView.findViewById(R.id.tv_apply);

        // The tag under tag_first is the screen that owns the list, or unset.
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);

        // Only the apply button reacts, not the whole row, and it reads item at tap time.
        applyView.setOnClickListener(v -> transferApply());
    }

    TransferRewardsInfo item;

    @Override
    public void bindData(List<TransferRewardsInfo> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        rewardContentView.setText(item.getReward_content());
        // An empty or null note hides the view as GONE. VISIBLE is set again in the other branch
        // because a recycled row may have hidden it.
        if (TextUtils.isEmpty(item.getEx_more())) {
            exMoreView.setVisibility(View.GONE);
        } else {
            exMoreView.setVisibility(View.VISIBLE);
            exMoreView.setText(item.getEx_more());
        }
    }

    private void transferApply() {
        if (item != null && fragment instanceof TransferGameFragment) {
            ((TransferGameFragment) fragment).transferApply(item);
        }
    }
}
