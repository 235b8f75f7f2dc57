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
 * One game in a search result list (SearchFragment, GameNewListFragment): icon, name, genre and
 * which kind of game it is, since results mix BT, discount, H5 and single-player games. Taps are
 * handled by the screen's item listener.
 */
public class SearchGameHolder extends BaseHolder<GameInfoBean> {

    private ImageView gameIconView;
    private TextView gameNameView;
    private TextView genreView;
    private TextView kindView;

    public SearchGameHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        gameIconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        genreView = (TextView) itemView.findViewById(R.id.tv_game_type);
        kindView = (TextView) itemView.findViewById(R.id.tv_game_kind);
    }

    @Override
    public void bindData(List<GameInfoBean> data, int position) {
        super.bindData(data, position);
        GameInfoBean item = data.get(position);

        ImageLoader.getInstance().load(item.getGameicon(), gameIconView);
        gameNameView.setText(item.getGamename());
        genreView.setText(item.getGenre_name());

        String kind = kindOf(item.getGame_type());
        kindView.setText(kind);
        kindView.setVisibility(kind.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The label of a game_type: "1" BT, "2" 折扣, "3" H5, "4" 单机; empty for anything else. */
    private static String kindOf(String gameType) {
        if ("1".equals(gameType)) {
            return "BT";
        } else if ("2".equals(gameType)) {
            return "折扣";
        } else if ("3".equals(gameType)) {
            return "H5";
        } else if ("4".equals(gameType)) {
            return "单机";
        }
        return "";
    }
}
