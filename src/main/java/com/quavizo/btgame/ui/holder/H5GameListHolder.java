/*
 * Fills a list row from a GameInfoBean and sends a tap to a GameDetailNavigator taken from the
 * item view's tag_first tag. initView looks up the views, loads the color_list palette and keeps
 * the navigator only when the tag implements that interface. bindData stores the bound item and
 * rebuilds the row, with its label tags made by GameListHolder.createTagView in outlined style
 * (white fill, coloured border and text). The click handler reads the stored item when the tap
 * happens.
 */
package com.quavizo.btgame.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.tag.TagCloudLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yyydjk.com.library.CouponView;

/**
 * One H5 game in H5GameCenterFragment's list: icon, name, discount coupon, genre, outlined tags,
 * intro and the "开始" label. A tap opens the game's detail through the screen under tag_first.
 */
public class H5GameListHolder extends BaseHolder<GameInfoBean> {

    private LinearLayout rootLayout;
    private ImageView gameIconView;
    private TextView gameNameView;
    private CouponView couponView;
    private TextView discountView;
    private TextView typeView;
    private TagCloudLayout tagCloudLayout;
    private TextView gameTagView;
    private TextView playView;

    /**
     * The same palette as GameListHolder; it must be non-empty because createTagView picks an
     * entry by position modulo its size.
     */
    private List<String> colorList;

    public H5GameListHolder(View itemView) {
        super(itemView);
    }

    /**
     * Stays null when tag_first holds no GameDetailNavigator, and taps then do nothing.
     */
    GameDetailNavigator navigator;

    @Override
    public void initView() {
        super.initView();
        rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_rootview);
        gameIconView = (ImageView) itemView.findViewById(R.id.gameIconIV);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        couponView = (CouponView) itemView.findViewById(R.id.couponView);
        discountView = (TextView) itemView.findViewById(R.id.tv_game_discount);
        typeView = (TextView) itemView.findViewById(R.id.tv_game_type);
        tagCloudLayout = (TagCloudLayout) itemView.findViewById(R.id.tag_cloud_layout);
        gameTagView = (TextView) itemView.findViewById(R.id.tv_game_tag);
        playView = (TextView) itemView.findViewById(R.id.tv_h5_play);

        colorList = Arrays.asList(itemView.getResources().getStringArray(R.array.color_list));

        Object tag = itemView.getTag(R.id.tag_first);
        if (tag instanceof GameDetailNavigator) {
            navigator = (GameDetailNavigator) tag;
        }

        // The lambda reads item when the tap happens, so a reused row opens its current game.
        rootLayout.setOnClickListener(v -> goGameDetail());
    }

    GameInfoBean item;

    @Override
    public void bindData(List<GameInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        ImageLoader.getInstance().load(item.getGameicon(), gameIconView);
        gameNameView.setText(item.getGamename());
        discountView.setText(item.getDiscount());
        // Hidden in review mode or when hide_discount_label is 1. Unlike the discount row, the
        // play label below keeps the same text in review mode.
        couponView.setVisibility(AppConfig.isReviewMode() || item.getHide_discount_label() == 1 ? View.GONE : View.VISIBLE);
        typeView.setText(item.getGenre_name());

        // Rebuilt on every bind; a null getBiaoqianarr still calls setTagViews, with an empty
        // list.
        List<View> views = new ArrayList<>();
        if (item.getBiaoqianarr() != null) {
            for (int i = 0; i < item.getBiaoqianarr().size(); i++) {
                views.add(GameListHolder.createTagView(itemView.getContext(), item.getBiaoqianarr().get(i), colorList, i, true));
            }
        }
        tagCloudLayout.setTagViews(views);

        // This view holds the game's intro text.
        gameTagView.setText(item.getGame_intro());
        playView.setText("开始");
    }

    private void goGameDetail() {
        // Unlike the other game rows, this also ignores taps when the game id is null or empty, so
        // a row with gameid "" does nothing.
        if (item != null && navigator != null && !TextUtils.isEmpty(item.getGameid())) {
            navigator.goGameDetail(item.getGameid());
        }
    }
}
