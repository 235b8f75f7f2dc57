/*
 * Fills a list row from a GameInfoBean, builds one coloured view per label, and sends a tap to the
 * screen stored as the item view's tag_first tag. initView looks up the views, loads the
 * color_list palette and keeps that tag untyped as owner. bindData stores the item and rebuilds
 * all content, including the tag cloud. goGameDetail chooses the call by the owner's type: a
 * GameListFragment gets the game id and game type, a GameDetailNavigator only the id.
 * createTagView is static and package-visible, and H5GameListHolder reuses it for outlined tags.
 */
package com.quavizo.btgame.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.ui.fragment.gamelistpage.GameListFragment;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.tag.TagCloudLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One BT game in a game list (GameCenterFragment, GameListFragment): icon, speed-up mark, name,
 * launch tag, coloured tags and the rebate label. A tap opens the game's detail through the screen
 * under tag_first.
 */
public class GameListHolder extends BaseHolder<GameInfoBean> {

    private LinearLayout rootLayout;
    private ImageView gameIconView;
    private ImageView speedTagView;
    private TextView gameNameView;
    private TextView tagView;
    private TagCloudLayout tagCloudLayout;
    private TextView applyRewardView;
    private LinearLayout figurePushLayout;

    /**
     * Colour strings indexed by tag position modulo the list size. The list must be non-empty and
     * each entry must be readable by Color.parseColor.
     */
    private List<String> colorList;

    public GameListHolder(View itemView) {
        super(itemView);
    }

    /**
     * Untyped because two kinds of screen are accepted; the type is checked only when a tap
     * happens.
     */
    Object owner;

    @Override
    public void initView() {
        super.initView();
        rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_rootview);
        gameIconView = (ImageView) itemView.findViewById(R.id.gameIconIV);
        speedTagView = (ImageView) itemView.findViewById(R.id.iv_speed_tag);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        tagView = (TextView) itemView.findViewById(R.id.tv_tag);
        tagCloudLayout = (TagCloudLayout) itemView.findViewById(R.id.tag_cloud_layout);
        applyRewardView = (TextView) itemView.findViewById(R.id.tv_apply_reward);
        // The home page shows recommended pictures in the same row layout; game lists never do.
        figurePushLayout = (LinearLayout) itemView.findViewById(R.id.ll_game_figure_push);
        figurePushLayout.setVisibility(View.GONE);

        colorList = Arrays.asList(itemView.getResources().getStringArray(R.array.color_list));

        owner = itemView.getTag(R.id.tag_first);

        rootLayout.setOnClickListener(v -> goGameDetail());
    }

    GameInfoBean item;

    @Override
    public void bindData(List<GameInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        ImageLoader.getInstance().load(item.getGameicon(), gameIconView);
        speedTagView.setVisibility(TextUtils.isEmpty(item.getApkjiasudir()) ? View.GONE : View.VISIBLE);
        gameNameView.setText(item.getGamename());

        // The label is shown or hidden on every bind, so a recycled row never keeps the previous
        // game's text.
        if (!TextUtils.isEmpty(item.getShoufabiaoqian())) {
            tagView.setText(item.getShoufabiaoqian());
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }

        // A new list on every bind. An item whose getBiaoqianarr is null still calls setTagViews,
        // with an empty list.
        List<View> views = new ArrayList<>();
        if (item.getBiaoqianarr() != null) {
            for (int i = 0; i < item.getBiaoqianarr().size(); i++) {
                // Passing the index lets createTagView cycle through the palette, and false
                // selects filled tags.
                views.add(createTagView(itemView.getContext(), item.getBiaoqianarr().get(i), colorList, i, false));
            }
        }
        tagCloudLayout.setTagViews(views);

        // Starts at 0, so a null or non-numeric fl_zuigaobili makes parseInt throw and leaves 0.
        // For example, "15" shows 申请\n返利, while "0" or "abc" shows 福利\n详情.
        int rebate = 0;
        try {
            rebate = Integer.parseInt(item.getFl_zuigaobili());
        } catch (Exception e) {
            // No rebate rate: the label offers the welfare details.
        }
        applyRewardView.setText(rebate > 0 ? "申请\n返利" : "福利\n详情");
    }

    private void goGameDetail() {
        if (item == null) {
            return;
        }
        // GameListFragment is tried first and also receives game_type. An owner of neither type
        // makes the tap do nothing.
        if (owner instanceof GameListFragment) {
            ((GameListFragment) owner).goNewGameDetail(item.getGameid(), item.getGame_type());
        } else if (owner instanceof GameDetailNavigator) {
            ((GameDetailNavigator) owner).goGameDetail(item.getGameid());
        }
    }

    /**
     * A tag view (layout_tagview) for a game's label: in the tag's own colour, or the palette
     * colour for its position when it has none or an unreadable one. Filled with that colour, or
     * white with a coloured outline and text when outlined.
     */
    static View createTagView(Context context, GameInfoBean.BiaoqianBean tag, List<String> colorList,
                              int position, boolean outlined) {
        // Inflated with a null parent, so the root layout parameters in layout_tagview are not
        // applied at inflation.
        View view = LayoutInflaterUtil.from(context).inflate(R.layout.layout_tagview, null);
        TextView textView = (TextView) view.findViewById(R.id.tag_btn);
        textView.setText(tag.getBiaoqian());

        // The palette colour is computed first so it remains as the fallback. For example, with a
        // 5-entry palette, position 7 uses entry 2.
        int color = Color.parseColor(colorList.get(position % colorList.size()));
        if (!TextUtils.isEmpty(tag.getBgcolor())) {
            try {
                // Color.parseColor throws IllegalArgumentException on an unreadable bgcolor; the
                // catch then keeps the palette colour.
                color = Color.parseColor(tag.getBgcolor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GradientDrawable drawable = new GradientDrawable();
        // Radius here and stroke width below are raw pixels, not dp.
        drawable.setCornerRadius(4);
        if (outlined) {
            drawable.setColor(Color.WHITE);
            drawable.setStroke(2, color);
            textView.setTextColor(color);
        } else {
            drawable.setColor(color);
            textView.setTextColor(Color.WHITE);
        }
        // Each tag gets its own new drawable, so tags of different colours share no background
        // object.
        textView.setBackgroundDrawable(drawable);
        return view;
    }
}
