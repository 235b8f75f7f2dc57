/*
 * Binds an activity announcement row showing an icon, a title and a labelled publish time down to
 * the minute. initView looks up the child views by id and reads the owning fragment from the item
 * view's tag_first tag. bindData then fills those views from the entry at the given position.
 */
package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.model.bean.ActivitiesInfoBean;
import com.quavizo.btgame.ui.fragment.ActivitiesCenterFragment;

import java.util.List;

public class ActivitiesAnnouncementHolder extends BaseHolder<ActivitiesInfoBean> {

    private ImageView iconView;
    private TextView titleView;
    private TextView timeView;
    private ImageView moreView;

    public ActivitiesAnnouncementHolder(View itemView) {
        super(itemView);
    }

    BaseFragment fragment;

    @Override
    public void initView() {
        super.initView();
        iconView = (ImageView) itemView.findViewById(R.id.gameIconIV);
        titleView = (TextView) itemView.findViewById(R.id.tv_activity_name);
        timeView = (TextView) itemView.findViewById(R.id.tv_activity_time);
        moreView = (ImageView) itemView.findViewById(R.id.iv_activity_more);

        // The cast expects the code that inflates the row to store a BaseFragment, or nothing,
        // under tag_first; a missing tag leaves fragment null.
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);
    }

    @OnClick(R.id.ll_root_view)
    public void toDetailPage() {
        if (fragment != null && fragment instanceof ActivitiesCenterFragment) {

        }
    }

    ActivitiesInfoBean item;

    @Override
    public void bindData(List<ActivitiesInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        // The icon goes through the shared ImageLoader instance with no placeholder, unlike the
        // picture loading in Activities2Holder.
        ImageLoader.getInstance().load(item.getIcon(), iconView);
        titleView.setText(item.getTitle());
        try {
            // fabutime is in seconds; scaling by 1000 turns "60" into 60000 milliseconds, which
            // are then formatted with hours and minutes after the publish-time label.
            long time = Long.parseLong(item.getFabutime()) * 1000;
            timeView.setText("发布时间：" + DensityUtil.formatTime(time, "yyyy-MM-dd HH:mm"));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed parse clears the whole text, label included, instead of showing the label
            // with no time.
            timeView.setText("");
        }
    }
}
