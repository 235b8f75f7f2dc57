package com.quavizo.btgame.ui.holder;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.RankingBean;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.imageview.CircleImageView;

import java.util.List;

/**
 * One user on a ranking list of UserItemRankingFragment: place, avatar, nickname and the ranked
 * amount with the unit of the ranking kind (tag_second: "intergral" points, "sign" days, "pay"
 * and "pay_week" money). A tap on the row is handled by the screen's item listener.
 */
public class RankingItemHolder extends BaseHolder<RankingBean.RankingInfoBean> {

    private TextView rankingView;
    private CircleImageView userIconView;
    private TextView nicknameView;
    private TextView valueView;

    public RankingItemHolder(View itemView) {
        super(itemView);
    }

    /** The ranking kind, or null when the tag is unset. */
    String type;

    @Override
    public void initView() {
        super.initView();
        rankingView = (TextView) itemView.findViewById(R.id.tv_ranking_no);
        userIconView = (CircleImageView) itemView.findViewById(R.id.iv_user_icon);
        nicknameView = (TextView) itemView.findViewById(R.id.tv_user_nickname);
        valueView = (TextView) itemView.findViewById(R.id.tv_ranking_value);

        type = (String) itemView.getTag(R.id.tag_second);
    }

    RankingBean.RankingInfoBean item;

    @Override
    public void bindData(List<RankingBean.RankingInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        // The list comes sorted, so the place is the position plus one; the first three stand
        // out in red.
        rankingView.setText(String.valueOf(position + 1));
        rankingView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                position < 3 ? R.color.color_ff5400 : R.color.color_999999));

        ImageLoader.getInstance().load(item.getUser_icon(), userIconView, R.mipmap.ic_head_image);
        nicknameView.setText(item.getUser_nickname());
        valueView.setText(item.getValue() + getUnit());
    }

    private String getUnit() {
        if ("intergral".equals(type)) {
            return "积分";
        } else if ("sign".equals(type)) {
            return "天";
        } else if ("pay".equals(type) || "pay_week".equals(type)) {
            return "元";
        }
        return "";
    }
}
