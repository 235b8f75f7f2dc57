/*
 * Binds a GameInfoBean.CommentListBean to a comment row and routes the row's taps back to the
 * screen that owns the list. initView runs once: it finds the views, reads the owner from the item
 * view's tags and wires listeners that act on the item field, which bindData replaces for each
 * position. Each action checks the owner's type and calls the matching method on
 * AbstractGameDetailFragment or NewAbstractGameActivity; with any other owner the tap does
 * nothing. The sentinel row hides the comment layout and shows the no-more layout instead.
 */
package com.quavizo.btgame.ui.holder;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.activity.game.NewAbstractGameActivity;
import com.quavizo.btgame.ui.fragment.gamedetail.AbstractGameDetailFragment;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * One comment on a game: author, time, text, pictures, reply and like counts. Taps call back into
 * the game screen that owns the list (tag_first, or tag_second for the fragment's full comment
 * list): avatar preview, the author's page, comment detail, reply, like, picture preview. A
 * comment with cid "-1" is the "no more comments" row the lists append at the end.
 */
public class CommentHolder extends BaseHolder<GameInfoBean.CommentListBean> {

    private LinearLayout commentLayout;
    private ImageView userIconView;
    private TextView userNameView;
    private TextView timeView;
    private TextView contentView;
    private LinearLayout picsLayout;
    private TextView replyView;
    private TextView likeView;
    private LinearLayout noMoreLayout;
    private TextView ruleView;

    public CommentHolder(View itemView) {
        super(itemView);
    }

    /**
     * Set once from the tags in initView. It reaches the screen only through instanceof checks, so
     * it may be null or of any type.
     */
    Object owner;

    @Override
    public void initView() {
        super.initView();
        commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
        // The comment's child views are looked up inside commentLayout, and the rule link inside
        // noMoreLayout.
        userIconView = (ImageView) commentLayout.findViewById(R.id.iv_user_icon);
        userNameView = (TextView) commentLayout.findViewById(R.id.tv_user_name);
        timeView = (TextView) commentLayout.findViewById(R.id.tv_comment_time);
        contentView = (TextView) commentLayout.findViewById(R.id.tv_comment_content);
        picsLayout = (LinearLayout) commentLayout.findViewById(R.id.ll_comment_pics);
        replyView = (TextView) commentLayout.findViewById(R.id.tv_comment_reply);
        likeView = (TextView) commentLayout.findViewById(R.id.tv_comment_like);
        noMoreLayout = (LinearLayout) itemView.findViewById(R.id.ll_no_more);
        ruleView = (TextView) noMoreLayout.findViewById(R.id.tv_comment_rule);

        // The tags are read only here, so they must already be on the item view when initView
        // runs. tag_second is used only when tag_first is unset.
        owner = itemView.getTag(R.id.tag_first);
        if (owner == null) {
            owner = itemView.getTag(R.id.tag_second);
        }

        // These listeners are set once, but they read item when tapped, so they act on whatever
        // bindData bound last.
        userIconView.setOnClickListener(v -> showPortrait());
        userNameView.setOnClickListener(v -> openUser());
        contentView.setOnClickListener(v -> openDetail());
        replyView.setOnClickListener(v -> reply());
        likeView.setOnClickListener(v -> like());
        ruleView.setOnClickListener(v -> showRule());
        // Only the fragment has the comment prize rules to show.
        ruleView.setVisibility(owner instanceof AbstractGameDetailFragment ? View.VISIBLE : View.GONE);
    }

    /**
     * The row bound last. It is null before the first bindData, which isComment checks for.
     */
    GameInfoBean.CommentListBean item;

    @Override
    public void bindData(List<GameInfoBean.CommentListBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        // For the sentinel row only the no-more layout is shown, and the comment views are left as
        // they were.
        if ("-1".equals(item.getCid())) {
            commentLayout.setVisibility(View.GONE);
            noMoreLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Both visibilities are set again on every bind, because a recycled holder may have shown
        // the sentinel before.
        commentLayout.setVisibility(View.VISIBLE);
        noMoreLayout.setVisibility(View.GONE);

        ImageLoader.getInstance().load(item.getUser_icon(), userIconView);
        userNameView.setText(item.getUser_nickname());
        contentView.setText(item.getContent());
        // The broad catch leaves the time blank when add_time is null or not a number. Example:
        // "60" becomes 60000 ms.
        try {
            // add_time is in seconds, so it is multiplied by 1000 to get milliseconds.
            long time = Long.parseLong(item.getAdd_time()) * 1000;
            timeView.setText(DensityUtil.formatTime(time, "yyyy-MM-dd HH:mm"));
        } catch (Exception e) {
            timeView.setText("");
        }

        bindPics(item.getPic());

        replyView.setText("回复 " + item.getReply_count());
        // A me_like of 1 means liked: the like view is selected and orange. Any other value leaves
        // it unselected and grey.
        boolean liked = item.getMe_like() == 1;
        likeView.setText("赞 " + item.getLike_count());
        likeView.setSelected(liked);
        likeView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                liked ? R.color.color_ff5501 : R.color.color_999999));
    }

    /**
     * One thumbnail per picture; tapping one previews all pictures from that one.
     */
    private void bindPics(final List<GameInfoBean.PicBean> pics) {
        // Cleared first, because a recycled row still holds the previous comment's thumbnails.
        picsLayout.removeAllViews();
        if (pics == null || pics.isEmpty()) {
            picsLayout.setVisibility(View.GONE);
            return;
        }
        picsLayout.setVisibility(View.VISIBLE);
        // Converted from dp on each bind: 80dp square thumbnails with a 6dp gap on the right.
        int size = DensityUtils.dp2px(itemView.getContext(), 80f);
        int margin = DensityUtils.dp2px(itemView.getContext(), 6f);
        for (int i = 0; i < pics.size(); i++) {
            // Copied to a final local for the lambda, so each thumbnail opens the preview at its
            // own position. Example: tapping the third thumbnail passes index 2.
            final int index = i;
            ImageView picView = new ImageView(itemView.getContext());
            picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = margin;
            picsLayout.addView(picView, params);
            ImageLoader.getInstance().load(pics.get(i).getPic_path(), picView);
            picView.setOnClickListener(v -> showPics(pics, index));
        }
    }

    /**
     * True only for a bound, real comment. The tap actions use it, so taps on the sentinel row, or
     * before any bind, do nothing.
     */
    private boolean isComment() {
        return item != null && !"-1".equals(item.getCid());
    }

    private void showPortrait() {
        // A comment with no avatar URL also has nothing to preview.
        if (!isComment() || TextUtils.isEmpty(item.getUser_icon())) {
            return;
        }
        if (owner instanceof AbstractGameDetailFragment) {
            ((AbstractGameDetailFragment) owner).commentShowPortrait(item.getUser_icon());
        } else if (owner instanceof NewAbstractGameActivity) {
            ((NewAbstractGameActivity) owner).previewImage(item.getUser_icon());
        }
    }

    private void openUser() {
        if (!isComment() || TextUtils.isEmpty(item.getUid())) {
            return;
        }
        if (owner instanceof AbstractGameDetailFragment) {
            ((AbstractGameDetailFragment) owner).goUserCommentList(item.getUid());
        } else if (owner instanceof NewAbstractGameActivity) {
            ((NewAbstractGameActivity) owner).openUserComments(item.getUid());
        }
    }

    private void openDetail() {
        if (!isComment()) {
            return;
        }
        // The fragment also receives the reply count; the activity receives only the cid.
        if (owner instanceof AbstractGameDetailFragment) {
            ((AbstractGameDetailFragment) owner).commentToDetail(item.getCid(), item.getReply_count());
        } else if (owner instanceof NewAbstractGameActivity) {
            ((NewAbstractGameActivity) owner).openCommentDetail(item.getCid());
        }
    }

    private void reply() {
        if (!isComment()) {
            return;
        }
        if (owner instanceof AbstractGameDetailFragment) {
            ((AbstractGameDetailFragment) owner).commentReply(item.getCid());
        } else if (owner instanceof NewAbstractGameActivity) {
            ((NewAbstractGameActivity) owner).showReplyDialog(item.getCid());
        }
    }

    private void like() {
        if (!isComment()) {
            return;
        }
        if (owner instanceof AbstractGameDetailFragment) {
            ((AbstractGameDetailFragment) owner).commentLikeOrNot(item.getCid());
        } else if (owner instanceof NewAbstractGameActivity) {
            ((NewAbstractGameActivity) owner).onLikeClick(item.getCid());
        }
    }

    /**
     * There is no isComment check here, since only the thumbnails of a bound comment call this
     * method.
     */
    private void showPics(List<GameInfoBean.PicBean> pics, int index) {
        if (owner instanceof AbstractGameDetailFragment) {
            ((AbstractGameDetailFragment) owner).ShowCommentPics(pics, index);
        } else if (owner instanceof NewAbstractGameActivity) {
            ((NewAbstractGameActivity) owner).previewPics(pics, index);
        }
    }

    /**
     * Only the fragment handles this. initView also hides the rule link for every other owner.
     */
    private void showRule() {
        if (owner instanceof AbstractGameDetailFragment) {
            ((AbstractGameDetailFragment) owner).showCommentPrize();
        }
    }
}
