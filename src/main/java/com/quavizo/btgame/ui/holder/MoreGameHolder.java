package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * One game in the detail screens' "more games" / "猜你喜欢" grid: icon and name. The items are
 * GameInfoBean (related games) or GameInfoBean.LikeGameInfoBean (liked games); taps are handled by
 * the screen's item listener.
 */
public class MoreGameHolder extends BaseHolder<Object> {

    private ImageView gameIconView;
    private TextView gameNameView;

    public MoreGameHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        gameIconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
    }

    @Override
    public void bindData(List<Object> data, int position) {
        super.bindData(data, position);
        Object item = data.get(position);

        if (item instanceof GameInfoBean) {
            GameInfoBean game = (GameInfoBean) item;
            ImageLoader.getInstance().load(game.getGameicon(), gameIconView);
            gameNameView.setText(game.getGamename());
        } else if (item instanceof GameInfoBean.LikeGameInfoBean) {
            GameInfoBean.LikeGameInfoBean game = (GameInfoBean.LikeGameInfoBean) item;
            ImageLoader.getInstance().load(game.getGameicon(), gameIconView);
            gameNameView.setText(game.getGamename());
        }
    }
}
