/*
 * Binds one activity entry to a list row, loading its picture with a horizontal placeholder and
 * showing its publish time as a year-month-day date.
 */
package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.model.bean.ActivitiesInfoBean;
import com.quavizo.btgame.widget.imageview.BaseImageView;

import java.util.List;

public class Activities2Holder extends BaseHolder<ActivitiesInfoBean> {

    @BindView(R.id.iv_game_image)
    public BaseImageView ivGameImage;
    @BindView(R.id.tv_time)
    public TextView tvTime;

    public Activities2Holder(View itemView) {
        super(itemView);
    }

    ActivitiesInfoBean item;

    @Override
    public void bindData(List<ActivitiesInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        ivGameImage.loadImage(item.getPic(), R.mipmap.ic_placeholder_horizontal);

        try {
            // fabutime holds seconds, so it is scaled to milliseconds before formatting; "1500"
            // becomes 1,500,000.
            long time = Long.parseLong(item.getFabutime()) * 1000;
            tvTime.setText(DensityUtil.formatTime(time, "yyyy-MM-dd"));
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or non-numeric fabutime clears the field, so a reused row does not keep
            // the previous item's date.
            tvTime.setText("");
        }

    }
}
