package com.quavizo.btgame.ui.holder;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.NewFreeRechargeInfoBean;
import com.quavizo.btgame.ui.fragment.WelfareAssociationFragment;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * One offer of WelfareAssociationFragment: a first-recharge voucher (rechargeType 2) or a coupon
 * (3) of a game, with the group label on a group's first row. Offers are locked until the share
 * task is done (enable); an unlocked offer's button goes to the screen, which claims it (status 0)
 * or says it was claimed (status 1).
 */
public class WelfareAssociationHolder extends BaseHolder<NewFreeRechargeInfoBean> {

    private TextView firstIndexView;
    private ImageView iconView;
    private TextView gameNameView;
    private TextView amountView;
    private TextView actionView;

    public WelfareAssociationHolder(View itemView) {
        super(itemView);
    }

    BaseFragment fragment;

    @Override
    public void initView() {
        super.initView();
        firstIndexView = (TextView) itemView.findViewById(R.id.tv_first_index);
        iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        amountView = (TextView) itemView.findViewById(R.id.tv_amount);
        actionView = (TextView) itemView.findViewById(R.id.tv_action);

        // The tag under tag_first is the screen that owns the list, or unset.
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);

        actionView.setOnClickListener(v -> action());
    }

    NewFreeRechargeInfoBean item;

    @Override
    public void bindData(List<NewFreeRechargeInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        if (TextUtils.isEmpty(item.getStrFirstIndex())) {
            firstIndexView.setVisibility(View.GONE);
        } else {
            firstIndexView.setVisibility(View.VISIBLE);
            firstIndexView.setText(item.getStrFirstIndex());
        }

        ImageLoader.getInstance().load(item.getGameicon(), iconView);
        gameNameView.setText(item.getGamename());
        amountView.setText(item.getAmount() + "元");

        if (!item.isEnable()) {
            actionView.setText("待解锁");
            actionView.setBackgroundResource(R.drawable.shape_gray_big_radius_bebebe);
        } else if (item.getStatus() == 1) {
            actionView.setText("已领取");
            actionView.setBackgroundResource(R.drawable.shape_gray_big_radius_bebebe);
        } else {
            actionView.setText("领取");
            actionView.setBackgroundResource(R.drawable.shape_red_big_radius_f04319);
        }
        actionView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
    }

    /**
     * A locked offer does nothing; the screen decides for the others.
     */
    private void action() {
        if (item != null && item.isEnable() && fragment instanceof WelfareAssociationFragment) {
            ((WelfareAssociationFragment) fragment).action(item);
        }
    }
}
