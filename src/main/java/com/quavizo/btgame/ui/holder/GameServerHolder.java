package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.utils.DensityUtil;

import java.util.List;

/**
 * One open server of a game in the detail screens' server grid: server name and opening time.
 */
public class GameServerHolder extends BaseHolder<GameInfoBean.ServerlistBean> {

    private TextView serverNameView;
    private TextView serverTimeView;

    public GameServerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        serverNameView = (TextView) itemView.findViewById(R.id.tv_server_name);
        serverTimeView = (TextView) itemView.findViewById(R.id.tv_server_time);
    }

    @Override
    public void bindData(List<GameInfoBean.ServerlistBean> data, int position) {
        super.bindData(data, position);
        GameInfoBean.ServerlistBean item = data.get(position);

        serverNameView.setText(item.getSername());
        try {
            // begintime is in seconds, so it is multiplied by 1000 to get milliseconds.
            long time = Long.parseLong(item.getBegintime()) * 1000;
            serverTimeView.setText(DensityUtil.formatTime(time, "MM-dd HH:mm"));
        } catch (Exception e) {
            serverTimeView.setText("");
        }
    }
}
