package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.UserInteractionBean;
import com.quavizo.btgame.ui.fragment.homepage.MessageFragment;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.imageview.CircleImageView;

import java.util.List;

/**
 * One comment interaction in MessageFragment (someone liked or replied to the user's comment):
 * who, what and when. A tap opens the comment through the screen.
 */
public class MessageInteractiveHolder extends BaseHolder<UserInteractionBean> {

    private CircleImageView userIconView;
    private TextView nicknameView;
    private TextView contentView;
    private TextView timeView;

    public MessageInteractiveHolder(View itemView) {
        super(itemView);
    }

    BaseFragment fragment;

    @Override
    public void initView() {
        super.initView();
        userIconView = (CircleImageView) itemView.findViewById(R.id.iv_user_icon);
        nicknameView = (TextView) itemView.findViewById(R.id.tv_user_nickname);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);

        // The tag under tag_first is the screen that owns the list, or unset.
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);

        itemView.setOnClickListener(v -> toCommentDetail());
    }

    UserInteractionBean item;

    @Override
    public void bindData(List<UserInteractionBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        ImageLoader.getInstance().load(item.getUser_icon(), userIconView, R.mipmap.ic_head_image);
        nicknameView.setText(item.getUser_nickname());
        contentView.setText(item.getContent());
        try {
            // add_time is in seconds, so it is multiplied by 1000 to get milliseconds.
            long time = Long.parseLong(item.getAdd_time()) * 1000;
            timeView.setText(DensityUtil.formatTime(time, "yyyy-MM-dd HH:mm"));
        } catch (Exception e) {
            timeView.setText("");
        }
    }

    private void toCommentDetail() {
        if (item != null && fragment instanceof MessageFragment) {
            ((MessageFragment) fragment).toCommentDetail(item.getComment_id());
        }
    }
}
