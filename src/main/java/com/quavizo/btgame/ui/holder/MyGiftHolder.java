package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.user.UserCardInfoBean;
import com.quavizo.btgame.ui.fragment.MyGiftFragment;
import com.quavizo.btgame.util.ClipboardUtil;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * One received gift in MyGiftFragment: game and gift name, when it was received and its code. A
 * tap on the name opens the game through the screen; the copy button copies the code.
 */
public class MyGiftHolder extends BaseHolder<UserCardInfoBean> {

    private ImageView gameImageView;
    private TextView gameNameView;
    private TextView timeView;
    private TextView giftCodeView;
    private TextView copyView;

    public MyGiftHolder(View itemView) {
        super(itemView);
    }

    BaseFragment fragment;

    @Override
    public void initView() {
        super.initView();
        gameImageView = (ImageView) itemView.findViewById(R.id.iv_game_image);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        giftCodeView = (TextView) itemView.findViewById(R.id.tv_gift_code);
        copyView = (TextView) itemView.findViewById(R.id.tv_copy);

        // The tag under tag_first is the screen that owns the list, or unset.
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);

        gameNameView.setOnClickListener(v -> toGameDetail());
        copyView.setOnClickListener(v -> copyGiftCode());
    }

    UserCardInfoBean item;

    @Override
    public void bindData(List<UserCardInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        ImageLoader.getInstance().load(item.getGameicon(), gameImageView);
        gameNameView.setText(item.getGamename() + item.getCardname());
        try {
            // gettime is in seconds, so it is multiplied by 1000 to get milliseconds.
            long time = Long.parseLong(item.getGettime()) * 1000;
            timeView.setText(DensityUtil.formatTime(time, "yyyy-MM-dd"));
        } catch (Exception e) {
            timeView.setText("");
        }
        giftCodeView.setText(item.getCard());
    }

    private void toGameDetail() {
        if (item != null && fragment instanceof MyGiftFragment) {
            ((MyGiftFragment) fragment).goGameDetail(item.getGameid());
        }
    }

    private void copyGiftCode() {
        if (item != null && ClipboardUtil.copyToClipboard(itemView.getContext(), item.getCard())) {
            ToastUtil.show("礼包码已复制");
        }
    }
}
