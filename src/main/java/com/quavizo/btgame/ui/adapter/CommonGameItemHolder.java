/*
 * Fills one game row from a GameInfoBean and routes a tap to the host fragment's goGameDetail. The
 * owning adapter creates the holder, calls setHost and sets defaultGameType before any bind.
 * bindGameInfo then runs each time the holder is reused: it redraws every view and replaces the
 * click listener, so nothing from the previous game survives. Tags are built fresh on each bind by
 * createTagView, which needs the activity from setHost both to inflate views and to read
 * resources.
 */
package com.quavizo.btgame.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.tag.TagCloudLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Common game row (item_new_game_type_list_common_game): icon, name, launch label, coloured tags
 * and the one-line intro. A tap opens the game's detail page through the host fragment.
 */
public class CommonGameItemHolder extends RecyclerView.ViewHolder {

    private final LinearLayout rootLayout;
    private final ImageView gameIcon;
    private final TextView gameNameText;
    private final TextView launchTagText;
    private final TagCloudLayout tagCloudLayout;
    private final TextView introText;

    /**
     * Used by createTagView for the inflater, the palette and the screen density, so it must be
     * set before a game with tags is bound.
     */
    private Activity mActivity;
    private BaseFragment mHost;
    /** game_type used when the bean has none. */
    String defaultGameType;

    public CommonGameItemHolder(View itemView) {
        super(itemView);
        rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_rootview);
        gameIcon = (ImageView) itemView.findViewById(R.id.gameIconIV);
        gameNameText = (TextView) itemView.findViewById(R.id.tv_game_name);
        launchTagText = (TextView) itemView.findViewById(R.id.tv_tag);
        tagCloudLayout = (TagCloudLayout) itemView.findViewById(R.id.tag_cloud_layout);
        introText = (TextView) itemView.findViewById(R.id.tv_game_intro);
    }

    /** The activity the row lives in and the fragment that opens the detail page. */
    public void setHost(Activity activity, BaseFragment host) {
        this.mActivity = activity;
        this.mHost = host;
    }

    public void bindGameInfo(final GameInfoBean game) {
        if (game == null) {
            return;
        }
        ImageLoader.getInstance().load(game.getGameicon(), gameIcon);
        gameNameText.setText(game.getGamename());
        // Both branches set visibility because a recycled holder may still hide or show the label
        // from the game it showed before.
        if (TextUtils.isEmpty(game.getShoufabiaoqian())) {
            launchTagText.setVisibility(View.GONE);
        } else {
            launchTagText.setVisibility(View.VISIBLE);
            launchTagText.setText(game.getShoufabiaoqian());
        }
        introText.setText(game.getGame_intro());

        // Tag views are rebuilt on every bind and handed over as one list; a game without tags
        // gives an empty list.
        List<View> tagViews = new ArrayList<>();
        if (game.getBiaoqianarr() != null) {
            for (int i = 0; i < game.getBiaoqianarr().size(); i++) {
                tagViews.add(createTagView(game.getBiaoqianarr().get(i), i));
            }
        }
        tagCloudLayout.setTagViews(tagViews);

        rootLayout.setOnClickListener(v -> openDetail(game));
    }

    private void openDetail(GameInfoBean game) {
        // The bean's own type wins; an empty or null one falls back to the list's default, and
        // when both are missing the tap does nothing.
        String type = TextUtils.isEmpty(game.getGame_type()) ? defaultGameType : game.getGame_type();
        if (mHost != null && type != null) {
            mHost.goGameDetail(game.getGameid(), type);
        }
    }

    /**
     * One tag: its own background colour when it has a valid one, else the palette colour for
     * its position in the row.
     */
    private View createTagView(GameInfoBean.BiaoqianBean tag, int position) {
        View tagView = LayoutInflater.from(mActivity).inflate(R.layout.layout_tagview, null);
        TextView tagText = (TextView) tagView.findViewById(R.id.tag_btn);
        tagText.setText(tag.getBiaoqian());
        tagText.setTextColor(Color.WHITE);

        String[] palette = mActivity.getResources().getStringArray(R.array.color_list);
        // Position picks a palette entry cyclically: with a palette of 3 colours, the tag at
        // position 4 takes entry 4 % 3 = 1.
        int color = Color.parseColor(palette[position % palette.length]);
        if (!TextUtils.isEmpty(tag.getBgcolor())) {
            // Color.parseColor throws IllegalArgumentException for text it cannot read as a
            // colour, which leaves the palette colour in place.
            try {
                color = Color.parseColor(tag.getBgcolor());
            } catch (IllegalArgumentException e) {
                // Not a colour: the palette colour stays.
            }
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // This is a radius of 2 dp in pixels: on a screen of density 3 it is 6 px.
        background.setCornerRadius(2 * mActivity.getResources().getDisplayMetrics().density);
        tagText.setBackgroundDrawable(background);
        return tagView;
    }
}
