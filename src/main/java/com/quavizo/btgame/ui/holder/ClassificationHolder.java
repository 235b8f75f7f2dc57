/*
 * Shows one string of the list as the title of a grid cell. initView finds the title view once,
 * and bindData sets its text for each position.
 */
package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;

import java.util.List;

/**
 * One genre title in H5GameClassificationFragment's grid. Taps are handled by the screen's item
 * listener.
 */
public class ClassificationHolder extends BaseHolder<String> {

    private TextView titleView;

    public ClassificationHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        titleView = (TextView) itemView.findViewById(R.id.tv_classification);
    }

    @Override
    public void bindData(List<String> data, int position) {
        super.bindData(data, position);
        // The holder keeps no item of its own; the string at this position is all the cell shows.
        titleView.setText(data.get(position));
    }
}
