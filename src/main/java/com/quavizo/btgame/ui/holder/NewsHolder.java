package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.utils.DensityUtil;

import java.util.List;

/**
 * One activity or news entry of a game in the detail screens: title and publishing date. Taps
 * are handled by the screen's item listener.
 */
public class NewsHolder extends BaseHolder<GameInfoBean.NewslistBean> {

    private TextView titleView;
    private TextView timeView;

    public NewsHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        titleView = (TextView) itemView.findViewById(R.id.tv_news_title);
        timeView = (TextView) itemView.findViewById(R.id.tv_news_time);
    }

    @Override
    public void bindData(List<GameInfoBean.NewslistBean> data, int position) {
        super.bindData(data, position);
        GameInfoBean.NewslistBean item = data.get(position);

        titleView.setText(item.getTitle());
        try {
            // fabutime is in seconds, so it is multiplied by 1000 to get milliseconds.
            long time = Long.parseLong(item.getFabutime()) * 1000;
            timeView.setText(DensityUtil.formatTime(time, "yyyy-MM-dd"));
        } catch (Exception e) {
            timeView.setText("");
        }
    }
}
