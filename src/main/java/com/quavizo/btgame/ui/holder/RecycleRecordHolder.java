/*
 * Fills one row of the recycling record table from a RecycleRecordInfoBean. initView finds the
 * four columns once, and bindData rewrites every column on each bind so a recycled row keeps none
 * of its old values. The time is taken as a number, not parsed, and the 1000L literal keeps the
 * product in long arithmetic even if logtime is an int.
 */
package com.quavizo.btgame.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.innerbean.recycle.RecycleRecordInfoBean;
import com.quavizo.btgame.utils.DensityUtil;

import java.util.List;

/**
 * One account recycling record of GameRecycleRecordFragment, in the four columns of the record
 * row (item_order_record): time, game and recycled sub-account, amount received, state.
 */
public class RecycleRecordHolder extends BaseHolder<RecycleRecordInfoBean> {

    private TextView column1View;
    private TextView column2View;
    private TextView column3View;
    private TextView column4View;

    public RecycleRecordHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        column1View = (TextView) itemView.findViewById(R.id.tv_tab_1);
        column2View = (TextView) itemView.findViewById(R.id.tv_tab_2);
        column3View = (TextView) itemView.findViewById(R.id.tv_tab_3);
        column4View = (TextView) itemView.findViewById(R.id.tv_tab_4);
    }

    RecycleRecordInfoBean item;

    @Override
    public void bindData(List<RecycleRecordInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        // logtime is in seconds, so it is multiplied by 1000 to get milliseconds.
        column1View.setText(DensityUtil.formatTime(item.getLogtime() * 1000L, "yyyy-MM-dd HH:mm"));
        // With no sub-account name the game name stands alone; otherwise the sub-account goes on a
        // second line, e.g. game "A" and sub-account "x1" give "A\nx1".
        if (TextUtils.isEmpty(item.getXh_showname())) {
            column2View.setText(item.getGamename());
        } else {
            column2View.setText(item.getGamename() + "\n" + item.getXh_showname());
        }
        // Visibility is reset on every bind, so a reused view whose third column was hidden shows
        // it again.
        column3View.setVisibility(View.VISIBLE);
        column3View.setText(item.getAmount());
        column4View.setText(item.getStatus_name());
    }
}
