package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.SearchGameBean;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * One recommended game on SearchFragment: icon and name, and in the discount grid's layout
 * (item_recommend_discount, the only one with tv_game_discount) the discount, hidden in review
 * mode. Taps are handled by the screen's item listeners.
 */
public class RecommendHolder extends BaseHolder<SearchGameBean> {

    private ImageView gameIconView;
    private TextView gameNameView;
    private TextView discountView;

    public RecommendHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        gameIconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        discountView = (TextView) itemView.findViewById(R.id.tv_game_discount);
    }

    @Override
    public void bindData(List<SearchGameBean> data, int position) {
        super.bindData(data, position);
        SearchGameBean item = data.get(position);

        ImageLoader.getInstance().load(item.getGameicon(), gameIconView);
        gameNameView.setText(item.getGamename());
        if (discountView != null) {
            if (AppConfig.isReviewMode()) {
                discountView.setVisibility(View.GONE);
            } else {
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(item.getDiscount() + "折");
            }
        }
    }
}
