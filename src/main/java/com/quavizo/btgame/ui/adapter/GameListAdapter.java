/*
 * Turns a list of GameListItem rows into views for a RecyclerView. getItemViewType reads each
 * row's type, onCreateViewHolder picks the holder and layout for that type, and onBindViewHolder
 * casts the row's data to the bean that holder expects. Taps on games and adverts go through
 * openGame or the shared holders' own click handling, and all of them end at the host fragment's
 * goGameDetail. The list's game_type, given at construction, fills in for beans that carry none.
 * The row list passed in is kept, not copied, so clearItems and addItems change the caller's list.
 */
package com.quavizo.btgame.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.IndexAdBean;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.imageview.BaseImageView;

import java.util.List;

/**
 * Game list of the home tabs, the game center, tag and collection lists. Rows are
 * {@link GameListItem}s, see there for the types. Taps on games and adverts open the game's
 * detail page through the host fragment.
 */
public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values match the row types listed on GameListItem; a row's type must be one of them
     * for the cast in onBindViewHolder to fit its data.
     */
    private static final int TYPE_COMMON = 1;
    private static final int TYPE_RECOMMEND = 2;
    private static final int TYPE_END = 3;
    private static final int TYPE_AD = 4;
    private static final int TYPE_PINNED = 5;
    private static final int TYPE_BOUTIQUE = 6;

    private final Context mContext;
    private final BaseFragment mHost;
    /** game_type of the list, used for games and adverts that carry none; may be null. */
    private final String mGameType;
    /**
     * This is the same list object the caller passed, and the adapter reads whatever it holds at
     * each call.
     */
    private final List<GameListItem> mItems;

    public GameListAdapter(Context context, BaseFragment host, List<GameListItem> items) {
        this(context, host, null, items);
    }

    public GameListAdapter(Context context, BaseFragment host, String gameType, List<GameListItem> items) {
        this.mContext = context;
        this.mHost = host;
        this.mGameType = gameType;
        this.mItems = items;
    }

    /** Removes all rows; call notifyDataSetChanged afterwards. */
    public void clearItems() {
        mItems.clear();
    }

    /** Appends rows; call notifyDataSetChanged afterwards. */
    public void addItems(List<GameListItem> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType is then never asked for a row.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The host's activity goes to the shared holders for inflating tag views; it is read each
        // time a holder is created.
        Activity activity = mHost.getActivity();
        switch (viewType) {
            case TYPE_RECOMMEND:
                return new RecommendHolder(inflater.inflate(R.layout.item_new_game_type_figure_push, parent, false));
            case TYPE_END:
                // The end row uses the home footer layout and never binds data.
                return new PlainHolder(inflater.inflate(R.layout.layout_home_foot, parent, false));
            case TYPE_AD:
                return new AdHolder(inflater.inflate(R.layout.layout_main_part_2, parent, false));
            // Pinned and common holders are shared with other lists, so they get the host and the
            // list's default type through fields instead of reaching into this adapter.
            case TYPE_PINNED: {
                CollectionItemHolder holder = new CollectionItemHolder(
                        inflater.inflate(R.layout.item_new_game_type_collection, parent, false));
                holder.setHost(activity, mHost);
                holder.defaultGameType = mGameType;
                return holder;
            }
            case TYPE_BOUTIQUE:
                return new BoutiqueHolder(inflater.inflate(R.layout.item_bt_game_boutique, parent, false));
            case TYPE_COMMON:
            // Any unknown type also gets a common game row, whose bind casts the row's data to
            // GameInfoBean.
            default: {
                CommonGameItemHolder holder = new CommonGameItemHolder(
                        inflater.inflate(R.layout.item_new_game_type_list_common_game, parent, false));
                holder.setHost(activity, mHost);
                holder.defaultGameType = mGameType;
                return holder;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows of type 3 carry no data; their PlainHolder matches none of the branches below, so
        // nothing is bound.
        Object data = mItems.get(position).getData();
        if (holder instanceof CommonGameItemHolder) {
            ((CommonGameItemHolder) holder).bindGameInfo((GameInfoBean) data);
        } else if (holder instanceof CollectionItemHolder) {
            ((CollectionItemHolder) holder).bindGameInfo((GameInfoBean) data);
        } else if (holder instanceof RecommendHolder) {
            ((RecommendHolder) holder).bind((GameInfoBean) data);
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).bind((IndexAdBean) data);
        } else if (holder instanceof BoutiqueHolder) {
            ((BoutiqueHolder) holder).bind((GameInfoBean) data);
        }
    }

    /** Opens a game's detail page; the game's own type wins over the list's. */
    private void openGame(String gameId, String gameType) {
        // Example: an advert with an empty game_type in a list built with "2" opens with "2"; when
        // no list type was given either, type stays null and the tap is ignored.
        String type = TextUtils.isEmpty(gameType) ? mGameType : gameType;
        // An empty game id is ignored as well, so a row without an id never navigates.
        if (!TextUtils.isEmpty(gameId) && type != null) {
            mHost.goGameDetail(gameId, type);
        }
    }

    /** Row without data (the end-of-list row). */
    static class PlainHolder extends RecyclerView.ViewHolder {
        PlainHolder(View itemView) {
            super(itemView);
        }
    }

    /** Recommended game shown as a large picture with its label and title. */
    class RecommendHolder extends RecyclerView.ViewHolder {
        private final LinearLayout rootLayout;
        private final BaseImageView pictureImage;
        private final TextView labelText;
        private final TextView titleText;

        RecommendHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_game_figure_push);
            pictureImage = (BaseImageView) itemView.findViewById(R.id.iv_figure_push);
            labelText = (TextView) itemView.findViewById(R.id.tv_id_tag);
            titleText = (TextView) itemView.findViewById(R.id.tv_game_title);
        }

        /**
         * The label comes from title2 and the title line from title; the listener is set on every
         * bind, so a recycled holder opens the game it now shows.
         */
        void bind(final GameInfoBean game) {
            pictureImage.loadImage(game.getImgurl(), R.mipmap.ic_placeholder_horizontal);
            labelText.setText(game.getTitle2());
            titleText.setText(game.getTitle());
            rootLayout.setOnClickListener(v -> openGame(game.getGameid(), game.getGame_type()));
        }
    }

    /**
     * Advert picture; an advert with id "-1" is the stand-in shown when the server sent none
     * (a fixed picture, no tap).
     */
    class AdHolder extends RecyclerView.ViewHolder {
        private final ImageView adImage;

        AdHolder(View itemView) {
            super(itemView);
            adImage = (ImageView) itemView.findViewById(R.id.iv_ad);
        }

        void bind(final IndexAdBean ad) {
            if ("-1".equals(ad.getId())) {
                adImage.setImageResource(R.mipmap.bg_banner_2);
                adImage.setOnClickListener(null);
            } else {
                ImageLoader.getInstance().loadBanner(ad.getPic(), adImage);
                adImage.setOnClickListener(v -> openGame(ad.getGameid(), ad.getGame_type()));
            }
        }
    }

    /** Boutique game: icon, name and its label on a rounded badge. */
    class BoutiqueHolder extends RecyclerView.ViewHolder {
        private final LinearLayout rootLayout;
        private final ImageView gameIcon;
        private final TextView gameNameText;
        private final TextView labelText;

        BoutiqueHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_game_info);
            gameIcon = (ImageView) itemView.findViewById(R.id.gameIconIV);
            gameNameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            labelText = (TextView) itemView.findViewById(R.id.tv_boutique_des);
        }

        void bind(final GameInfoBean game) {
            ImageLoader.getInstance().load(game.getGameicon(), gameIcon);
            gameNameText.setText(game.getGamename());
            labelText.setText(game.getLabel());
            // The badge background is set in code on every bind rather than left to the layout.
            labelText.setBackgroundResource(R.drawable.shape_primary_big_radius);
            rootLayout.setOnClickListener(v -> openGame(game.getGameid(), game.getGame_type()));
        }
    }
}
