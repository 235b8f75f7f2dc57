package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.activity.game.AbstractGameDownloadActivity;
import com.quavizo.btgame.ui.activity.game.NewAbstractGameActivity;
import com.quavizo.btgame.ui.fragment.GameGiftFragment;
import com.quavizo.btgame.ui.fragment.gamedetail.AbstractGameDetailFragment;

import java.util.List;

/**
 * One gift of a game: name, content and a receive button. Tapping the name or content shows the
 * gift's detail dialog; the button receives a code, or looks up a handed-out one (淘号) when no
 * code is left. The owning screen is the fragment under tag_first or the activity under
 * tag_second.
 */
public class GiftHolder extends BaseHolder<GameInfoBean.CardlistBean> {

    private LinearLayout infoLayout;
    private TextView nameView;
    private TextView contentView;
    private TextView receiveView;

    public GiftHolder(View itemView) {
        super(itemView);
    }

    Object owner;

    @Override
    public void initView() {
        super.initView();
        infoLayout = (LinearLayout) itemView.findViewById(R.id.ll_gift_info);
        nameView = (TextView) itemView.findViewById(R.id.tv_gift_name);
        contentView = (TextView) itemView.findViewById(R.id.tv_gift_content);
        receiveView = (TextView) itemView.findViewById(R.id.tv_gift_receive);

        // Fragments put themselves under tag_first, the game activities under tag_second.
        owner = itemView.getTag(R.id.tag_first);
        if (owner == null) {
            owner = itemView.getTag(R.id.tag_second);
        }

        infoLayout.setOnClickListener(v -> showDetail());
        receiveView.setOnClickListener(v -> receive());
    }

    GameInfoBean.CardlistBean item;
    int position;

    @Override
    public void bindData(List<GameInfoBean.CardlistBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);
        this.position = position;

        nameView.setText(item.getCardname());
        contentView.setText(item.getCardcontent());
        receiveView.setText(item.getRemain() > 0 ? "领取" : "淘号");
    }

    private void showDetail() {
        if (item == null) {
            return;
        }
        if (owner instanceof AbstractGameDetailFragment) {
            ((AbstractGameDetailFragment) owner).showGiftDetail(item);
        } else if (owner instanceof GameGiftFragment) {
            ((GameGiftFragment) owner).showGiftDetail(item);
        } else if (owner instanceof NewAbstractGameActivity) {
            ((NewAbstractGameActivity) owner).showGiftDetail(item);
        } else if (owner instanceof AbstractGameDownloadActivity) {
            ((AbstractGameDownloadActivity) owner).showGiftDetailDialog(item);
        }
    }

    /**
     * The type passed on is 1 while codes are left (receive one) and 0 when none are (look one
     * up). A 充值礼包 goes to the recharge page where the screen offers it.
     */
    private void receive() {
        if (item == null) {
            return;
        }
        int type = item.getRemain() > 0 ? 1 : 0;
        if (owner instanceof AbstractGameDetailFragment) {
            AbstractGameDetailFragment fragment = (AbstractGameDetailFragment) owner;
            if (item.getIs_recharge() == 1) {
                fragment.getRechargeCard(item);
            } else {
                fragment.getCard(item.getCardsn(), type);
            }
        } else if (owner instanceof GameGiftFragment) {
            ((GameGiftFragment) owner).getCard(item.getCardsn(), position);
        } else if (owner instanceof NewAbstractGameActivity) {
            ((NewAbstractGameActivity) owner).receiveGift(item.getCardsn(), type);
        } else if (owner instanceof AbstractGameDownloadActivity) {
            ((AbstractGameDownloadActivity) owner).receiveGift(item.getCardsn(), type);
        }
    }
}
