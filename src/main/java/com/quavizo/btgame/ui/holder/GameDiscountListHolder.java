/*
 * Fills one list row from a GameInfoBean and passes taps on the row to a detail navigator.
 * initView looks up the child views, takes the navigator from the item view's tag_first tag when
 * that tag implements GameDetailNavigator, and sets the row's click listener. bindData stores the
 * bound item in a field and fills the views from it. The click handler reads that field when the
 * tap happens, so it opens the game bound last, and it does nothing while no item is bound or no
 * navigator was found. The tag has to be on the item view before initView reads it.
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
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

import yyydjk.com.library.CouponView;

/**
 * One discount game in GameCenterFragment's list: icon, speed-up mark, name, discount coupon,
 * size, genre, launch day, intro and the download label. Review mode hides the coupon and the
 * label reads "查看". A tap opens the game's detail through the screen under tag_first.
 */
public class GameDiscountListHolder extends BaseHolder<GameInfoBean> {

    private LinearLayout rootLayout;
    private ImageView gameIconView;
    private ImageView speedTagView;
    private TextView gameNameView;
    private CouponView couponView;
    private TextView discountView;
    private TextView sizeView;
    private TextView typeView;
    private TextView startingView;
    private TextView desView;
    private TextView downloadView;

    public GameDiscountListHolder(View itemView) {
        super(itemView);
    }

    /**
     * Stays null when tag_first holds no GameDetailNavigator, and taps are then ignored.
     */
    GameDetailNavigator navigator;

    @Override
    public void initView() {
        super.initView();
        rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_rootview);
        gameIconView = (ImageView) itemView.findViewById(R.id.gameIconIV);
        speedTagView = (ImageView) itemView.findViewById(R.id.iv_speed_tag);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        couponView = (CouponView) itemView.findViewById(R.id.couponView);
        discountView = (TextView) itemView.findViewById(R.id.tv_game_discount);
        sizeView = (TextView) itemView.findViewById(R.id.tv_game_size);
        typeView = (TextView) itemView.findViewById(R.id.tv_game_type);
        startingView = (TextView) itemView.findViewById(R.id.tv_game_starting);
        desView = (TextView) itemView.findViewById(R.id.tv_game_des);
        downloadView = (TextView) itemView.findViewById(R.id.tv_download);

        Object tag = itemView.getTag(R.id.tag_first);
        // An instanceof check instead of a plain cast, so a missing tag or a tag of another type
        // leaves navigator null rather than throwing ClassCastException.
        if (tag instanceof GameDetailNavigator) {
            navigator = (GameDetailNavigator) tag;
        }

        // The lambda reads the item field when the tap happens, not when the listener is set, so a
        // reused row opens the game it currently shows.
        rootLayout.setOnClickListener(v -> goGameDetail());
    }

    /**
     * The last item bound; it is null until bindData runs, which goGameDetail checks.
     */
    GameInfoBean item;

    @Override
    public void bindData(List<GameInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        ImageLoader.getInstance().load(item.getGameicon(), gameIconView);
        // TextUtils.isEmpty treats null and "" alike, so the mark shows only for a non-empty
        // getApkjiasudir value.
        speedTagView.setVisibility(TextUtils.isEmpty(item.getApkjiasudir()) ? View.GONE : View.VISIBLE);
        gameNameView.setText(item.getGamename());
        discountView.setText(item.getDiscount());
        // The raw size gets an M suffix; for example, 120 shows as "120M".
        sizeView.setText(item.getApksize() + "M");
        typeView.setText(item.getGenre_name());
        desView.setText(item.getGame_intro());

        boolean reviewMode = AppConfig.isReviewMode();
        // Hidden in review mode or when hide_discount_label is exactly 1, and any other value such
        // as 0 shows it. The discount text above is set either way.
        couponView.setVisibility(reviewMode || item.getHide_discount_label() == 1 ? View.GONE : View.VISIBLE);
        downloadView.setText(reviewMode ? "查看" : "下载");

        // Reset on every bind because rows are reused; without this, a recycled row would keep the
        // previous game's launch label.
        startingView.setVisibility(View.GONE);
        // The is_index check compares against the string "0", so a null is_index passes;
        // game_online_time must also be non-empty.
        if (!"0".equals(item.getIs_index()) && !TextUtils.isEmpty(item.getGame_online_time())) {
            try {
                // game_online_time is in seconds; the label shows its day of month.
                long time = Long.parseLong(item.getGame_online_time()) * 1000;
                startingView.setText(DensityUtil.formatTime(time, "dd") + "日首发");
                startingView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void goGameDetail() {
        // Guards against a tap before the first bind and against rows whose tag held no navigator.
        if (item != null && navigator != null) {
            navigator.goGameDetail(item.getGameid());
        }
    }
}
