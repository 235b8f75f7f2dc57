/*
 * Binds one open-server entry and sends taps to a GameDetailNavigator taken from the item view's
 * tags. initView finds the views, reads the navigator and the table's game type once, and sets
 * both click listeners. bindData fills the row from the bean, and from the game type plus
 * AppConfig's review and download flags. goGameDetail reads the last bound item when tapped. Both
 * tags are checked with instanceof, so a missing or wrongly typed tag leaves its field null
 * instead of throwing.
 */
package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * One row of the open-server table (ServerInfoFragment): game icon, name and genre, the server
 * and its opening time, the discount for discount games, and an action label. Tapping the row or
 * the label opens the game's detail through the screen under tag_first; tag_second holds the
 * table's game type ("1" BT, "2" discount, "3" H5 ...).
 */
public class ServerHolder extends BaseHolder<GameInfoBean> {

    private ImageView gameIconView;
    private TextView gameNameView;
    private TextView gameTypeView;
    private TextView serverNameView;
    private TextView serverTimeView;
    private TextView discountView;
    private TextView actionView;

    public ServerHolder(View itemView) {
        super(itemView);
    }

    /**
     * Set only in initView. A null navigator disables taps, and a null gameType makes every equals
     * check on it false.
     */
    GameDetailNavigator navigator;
    String gameType;

    @Override
    public void initView() {
        super.initView();
        gameIconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        gameTypeView = (TextView) itemView.findViewById(R.id.tv_game_type);
        serverNameView = (TextView) itemView.findViewById(R.id.tv_server_name);
        serverTimeView = (TextView) itemView.findViewById(R.id.tv_server_time);
        discountView = (TextView) itemView.findViewById(R.id.tv_game_discount);
        actionView = (TextView) itemView.findViewById(R.id.tv_action);

        Object tag = itemView.getTag(R.id.tag_first);
        if (tag instanceof GameDetailNavigator) {
            navigator = (GameDetailNavigator) tag;
        }
        Object type = itemView.getTag(R.id.tag_second);
        if (type instanceof String) {
            gameType = (String) type;
        }

        // The row and the action label share one handler, so both open the detail screen for the
        // same game.
        itemView.setOnClickListener(v -> goGameDetail());
        actionView.setOnClickListener(v -> goGameDetail());
    }

    GameInfoBean item;

    @Override
    public void bindData(List<GameInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        ImageLoader.getInstance().load(item.getGameicon(), gameIconView);
        gameNameView.setText(item.getGamename());
        gameTypeView.setText(item.getGenre_name());
        serverNameView.setText(item.getSername());
        // A begintime that is null or not a number makes parseLong throw, and the time is then
        // cleared so it does not keep a recycled row's text.
        try {
            // begintime is in seconds, so it is multiplied by 1000 to get milliseconds.
            long time = Long.parseLong(item.getBegintime()) * 1000;
            serverTimeView.setText(DensityUtil.formatTime(time, "MM-dd HH:mm"));
        } catch (Exception e) {
            serverTimeView.setText("");
        }

        // Read on every bind, so a change of the flag shows the next time a row is bound.
        boolean reviewMode = AppConfig.isReviewMode();
        // The discount shows only for the discount table (type "2") outside review mode; every
        // other case hides it so that reused rows do not keep an old discount.
        if ("2".equals(gameType) && !reviewMode) {
            discountView.setText(item.getDiscount() + "折");
            discountView.setVisibility(View.VISIBLE);
        } else {
            discountView.setVisibility(View.GONE);
        }

        // Type "3" rows read 开始 whatever the flags are. Other types read 查看 when review mode is on
        // or downloads are hidden, and 下载 otherwise.
        if ("3".equals(gameType)) {
            actionView.setText("开始");
        } else if (reviewMode || AppConfig.isDownloadHidden()) {
            actionView.setText("查看");
        } else {
            actionView.setText("下载");
        }
    }

    private void goGameDetail() {
        // Nothing happens before the first bind or when there is no navigator tag.
        if (item != null && navigator != null) {
            navigator.goGameDetail(item.getGameid());
        }
    }
}
