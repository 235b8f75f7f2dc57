/*
 * Loads one comment by cid with its replies, fills the header views and inflates one row per reply
 * into the reply list. The loaded comment is kept in a field shared by setViewData, showLike and
 * like, and like does nothing until a load has set it. Liking changes the shown count by the delta
 * the server returns and sets the fragment result. Posting a reply clears the input, then reloads
 * the whole detail, which rebuilds every reply row and the count.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.comments.CommentDetailBean;
import com.quavizo.btgame.model.bean.innerbean.comments.CommentLikeResultsBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 评论详情: one comment and its replies. The user can like the comment and reply to it. A like
 * makes the result RESULT_OK with the comment's "cid" and the "like_shift" the server answered,
 * so the game page can update its list.
 */
public class CommentDetailFragment extends BaseFragment {

    @BindView(R.id.iv_user_icon)
    ImageView mIvUserIcon;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(R.id.tv_comment_time)
    TextView mTvCommentTime;
    @BindView(R.id.tv_comment_content)
    TextView mTvCommentContent;
    @BindView(R.id.tv_comment_like)
    TextView mTvCommentLike;
    @BindView(R.id.tv_reply_count)
    TextView mTvReplyCount;
    @BindView(R.id.ll_reply_list)
    LinearLayout mLlReplyList;
    @BindView(R.id.et_reply)
    EditText mEtReply;

    /**
     * Set from the arguments in bindView and used by the detail, like and reply requests; it is
     * also put back into the like result.
     */
    private String cid;

    /** The comment as last loaded, or null before the first answer. */
    private GameInfoBean.CommentListBean comment;

    public static CommentDetailFragment newInstance(String cid) {
        // Starts the reply count at 0, so the header reads 0 replies until the detail request
        // answers.
        return newInstance(cid, 0);
    }

    /**
     * @param reply_count shown as the reply count until the comment has loaded
     */
    public static CommentDetailFragment newInstance(String cid, int reply_count) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid", cid);
        bundle.putInt("reply_count", reply_count);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "评论详情";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_comment_detail;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Reads the arguments directly, so the fragment expects them to be set, as both
        // newInstance overloads do.
        cid = getArguments().getString("cid");
        initActionBackBarAndTitle("评论详情");
        // Shows the caller's count at once; setViewData replaces it with the size of the loaded
        // reply list.
        setReplyCount(getArguments().getInt("reply_count"));
        getCommentDetail();
    }

    private void setReplyCount(int count) {
        mTvReplyCount.setText("全部回复（" + count + "）");
    }

    private void getCommentDetail() {
        ApiClient.getInstance().getCommentDetail(this, cid, new DataCallback() {
            @Override
            public void onData(String data) {
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds data as
                // a CommentDetailBean rather than a generic map.
                Type type = new TypeToken<BaseBean<CommentDetailBean>>() {
                }.getType();
                BaseBean<CommentDetailBean> baseBean = new Gson().fromJson(data, type);
                // A success state with null data is handled like a failure, and the server message
                // is shown.
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    setViewData(baseBean.getData());
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    private void setViewData(CommentDetailBean detail) {
        // When comment_info is absent, comment becomes null, the header keeps whatever it showed,
        // and like() returns early.
        comment = detail.getComment_info();
        if (comment != null) {
            ImageLoader.getInstance().load(comment.getUser_icon(), mIvUserIcon);
            mTvUserName.setText(comment.getUser_nickname());
            mTvCommentTime.setText(formatTime(comment.getAdd_time()));
            mTvCommentContent.setText(comment.getContent());
            showLike();
        }
        // Clears old rows first, so a reload after a reply does not add the replies a second time.
        mLlReplyList.removeAllViews();
        List<CommentDetailBean.ReplyBean> replies = detail.getReply_list();
        // A null reply list counts as 0; a list of 3 gives 全部回复（3）.
        int count = replies == null ? 0 : replies.size();
        setReplyCount(count);
        if (replies != null) {
            for (CommentDetailBean.ReplyBean reply : replies) {
                // Passing the parent with false gives the row the list's layout params without
                // attaching it; addView below attaches it.
                View row = LayoutInflater.from(_mActivity).inflate(R.layout.item_two_line, mLlReplyList, false);
                ((TextView) row.findViewById(R.id.tv_item_title)).setText(reply.getUser_nickname() + "  " + formatTime(reply.getAdd_time()));
                ((TextView) row.findViewById(R.id.tv_item_subtitle)).setText(reply.getContent());
                mLlReplyList.addView(row);
            }
        }
    }

    private void showLike() {
        mTvCommentLike.setText("赞 " + comment.getLike_count());
        // The selected state reflects whether the current user liked the comment, with me_like 1
        // meaning yes.
        mTvCommentLike.setSelected(comment.getMe_like() == 1);
    }

    /** add_time is unix seconds as text; anything else shows as "". */
    private String formatTime(String addTime) {
        try {
            // Converts seconds to milliseconds, so "90" becomes 90000. Null or non-numeric text
            // makes parseLong throw, and the catch returns "".
            return DensityUtil.formatTime(Long.parseLong(addTime) * 1000, "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            return "";
        }
    }

    @OnClick(R.id.tv_comment_like)
    public void like() {
        // Stops unless checkLogin() returns true, and also before the first load, when comment is
        // still null.
        if (!checkLogin() || comment == null) {
            return;
        }
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        ApiClient.getInstance().likeComment(null, cid, userInfoBean.getUsername(), userInfoBean.getToken(), new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<CommentLikeResultsBean>>() {
                }.getType();
                BaseBean<CommentLikeResultsBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    // like_shift is applied as a delta. With a count of 5, +1 gives 6 and sets
                    // me_like to 1, and -1 gives 4 and sets me_like to 0. A shift of 0 leaves the
                    // flag as it is.
                    int likeShift = baseBean.getData().getLike_shift();
                    comment.setLike_count(comment.getLike_count() + likeShift);
                    if (likeShift > 0) {
                        comment.setMe_like(1);
                    } else if (likeShift < 0) {
                        comment.setMe_like(0);
                    }
                    showLike();

                    // Each successful like sets the result again, so the last like's shift is the
                    // one the caller receives.
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", cid);
                    bundle.putInt("like_shift", likeShift);
                    setFragmentResult(RESULT_OK, bundle);
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    /**
     * Replies to the comment (sent as target_cid, with an empty cid, as the game pages do), then
     * loads the replies again.
     */
    @OnClick(R.id.tv_reply_send)
    public void reply() {
        if (!checkLogin()) {
            return;
        }
        String content = mEtReply.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入内容");
            return;
        }
        // The 150 limit counts characters of the trimmed text, as String.length() measures them.
        if (content.length() > 150) {
            ToastUtil.show("亲，字数超过了~");
            return;
        }
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        ApiClient.getInstance().postCommentReply(this, cid, userInfoBean.getUsername(), userInfoBean.getToken(), content, "", new DataCallback() {
            @Override
            public void onData(String data) {
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.isStateOK()) {
                    ToastUtil.show("回复成功");
                    mEtReply.getText().clear();
                    hideSoftInput();
                    // Refetches from the server instead of appending the new reply locally, so the
                    // rows and the count match what the server stores.
                    getCommentDetail();
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }
}
