package com.quavizo.btgame.ui.holder;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.model.SectionTab;

import java.util.List;

/**
 * One tab of NewBTGameDetailActivity's section index (福利, 返利, 活动 ...): its title, and for the
 * selected tab (state 1) the highlight colour and underline. Taps are handled by the screen's item
 * listener.
 */
public class TopIndexHolder extends BaseHolder<SectionTab> {

    private TextView titleView;
    private View lineView;

    public TopIndexHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        lineView = itemView.findViewById(R.id.view_line);
    }

    @Override
    public void bindData(List<SectionTab> data, int position) {
        super.bindData(data, position);
        SectionTab item = data.get(position);

        boolean selected = item.getState() == 1;
        titleView.setText(item.getTitle());
        titleView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                selected ? R.color.color_ff5501 : R.color.color_333333));
        lineView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
