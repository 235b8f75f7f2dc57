package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.OrderRecordInfoBean;
import com.quavizo.btgame.ui.fragment.OrderRecordFragment;
import com.quavizo.btgame.utils.DensityUtil;

import java.util.List;

/**
 * One record row of OrderRecordFragment, in the four columns its header names for the current
 * tab: recharge (time, amount, pay way, state), gold (time, gold, remark; the third column is
 * hidden as in the header) and game consumption (time, amount, game, state).
 */
public class OrderRecordHolder extends BaseHolder<OrderRecordInfoBean> {

    private TextView column1View;
    private TextView column2View;
    private TextView column3View;
    private TextView column4View;

    public OrderRecordHolder(View itemView) {
        super(itemView);
    }

    BaseFragment fragment;

    @Override
    public void initView() {
        super.initView();
        column1View = (TextView) itemView.findViewById(R.id.tv_tab_1);
        column2View = (TextView) itemView.findViewById(R.id.tv_tab_2);
        column3View = (TextView) itemView.findViewById(R.id.tv_tab_3);
        column4View = (TextView) itemView.findViewById(R.id.tv_tab_4);

        // The tag under tag_first is the screen that owns the list, or unset.
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);
    }

    OrderRecordInfoBean item;

    @Override
    public void bindData(List<OrderRecordInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        try {
            // add_time is in seconds, so it is multiplied by 1000 to get milliseconds.
            long time = Long.parseLong(item.getAdd_time()) * 1000;
            column1View.setText(DensityUtil.formatTime(time, "yyyy-MM-dd HH:mm"));
        } catch (Exception e) {
            column1View.setText("");
        }
        column2View.setText(item.getAmount());

        int tab = OrderRecordFragment.TAB_RECHARGE;
        if (fragment instanceof OrderRecordFragment) {
            tab = ((OrderRecordFragment) fragment).getTab();
        }
        column3View.setVisibility(View.VISIBLE);
        if (tab == OrderRecordFragment.TAB_GOLD) {
            column3View.setVisibility(View.GONE);
            column4View.setText(item.getTitle());
        } else if (tab == OrderRecordFragment.TAB_CONSUMPTION) {
            column3View.setText(item.getGamename());
            column4View.setText(item.getStatus_text());
        } else {
            column3View.setText(payWayName(item.getPayway()));
            column4View.setText(item.getStatus_text());
        }
    }

    /** The name of a pay way as the recharge column shows it. */
    private static String payWayName(String payway) {
        if ("1".equals(payway)) {
            return "支付宝";
        } else if ("3".equals(payway)) {
            return "微信";
        } else if ("5".equals(payway)) {
            return "平台币";
        }
        return payway;
    }
}
