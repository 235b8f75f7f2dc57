package com.quavizo.btgame.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.BadgeItemBean;

import java.util.List;

/**
 * One level of a badge in the badge detail dialog of NewMineFragment: the badge picture, its
 * level and the condition that lights it.
 */
public class BadgeViewHolder extends BaseHolder<BadgeItemBean> {

    private ImageView badgeImageView;
    private TextView levelView;
    private TextView conditionView;

    public BadgeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        badgeImageView = (ImageView) itemView.findViewById(R.id.iv_badge_item_image);
        levelView = (TextView) itemView.findViewById(R.id.tv_badge_item_level);
        conditionView = (TextView) itemView.findViewById(R.id.tv_badge_item_condition);
    }

    BadgeItemBean item;

    @Override
    public void bindData(List<BadgeItemBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        // The picture is named by its mipmap name (for example "ic_vip_type_1"); a name that is
        // missing or unknown shows no picture.
        int resId = 0;
        if (!TextUtils.isEmpty(item.getBadgeLevelRes())) {
            Context context = itemView.getContext();
            resId = context.getResources().getIdentifier(item.getBadgeLevelRes(), "mipmap", context.getPackageName());
        }
        if (resId != 0) {
            badgeImageView.setImageResource(resId);
        } else {
            badgeImageView.setImageDrawable(null);
        }

        levelView.setText(item.getBadgeLevel() + "级勋章");
        conditionView.setText(item.getBadgeLevelCondition());
    }
}
