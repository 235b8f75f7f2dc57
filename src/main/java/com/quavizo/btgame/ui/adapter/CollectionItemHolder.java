package com.quavizo.btgame.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.imageview.BaseImageView;

/**
 * Row of a pinned game or a game collection (item_new_game_type_collection): its large picture,
 * icon, name and title line. A tap opens it through the host fragment (a collection, whose game
 * id is "-1", opens the collection list).
 */
public class CollectionItemHolder extends RecyclerView.ViewHolder {

    private final LinearLayout rootLayout;
    private final BaseImageView pictureImage;
    private final ImageView gameIcon;
    private final TextView gameNameText;
    private final TextView titleText;

    private BaseFragment mHost;
    /** game_type used when the bean has none. */
    String defaultGameType;

    public CollectionItemHolder(View itemView) {
        super(itemView);
        rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_rootview);
        pictureImage = (BaseImageView) itemView.findViewById(R.id.iv_game_image);
        gameIcon = (ImageView) itemView.findViewById(R.id.gameIconIV);
        gameNameText = (TextView) itemView.findViewById(R.id.tv_game_name);
        titleText = (TextView) itemView.findViewById(R.id.tv_game_title);
    }

    /** The activity the row lives in and the fragment that opens the detail page. */
    public void setHost(Activity activity, BaseFragment host) {
        this.mHost = host;
    }

    public void bindGameInfo(final GameInfoBean game) {
        if (game == null) {
            return;
        }
        pictureImage.loadImage(game.getImgurl(), R.mipmap.ic_placeholder_horizontal);
        ImageLoader.getInstance().load(game.getGameicon(), gameIcon);
        gameNameText.setText(game.getGamename());
        titleText.setText(game.getTitle());
        rootLayout.setOnClickListener(v -> {
            String type = TextUtils.isEmpty(game.getGame_type()) ? defaultGameType : game.getGame_type();
            if (mHost != null && ("-1".equals(game.getGameid()) || type != null)) {
                mHost.goGameDetail(game.getGameid(), type);
            }
        });
    }
}
