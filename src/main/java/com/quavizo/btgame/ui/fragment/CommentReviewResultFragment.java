/*
 * Shows the moderation result of one user comment. newInstance puts the comment id and a status
 * into the arguments, and bindView reads them back, binds the views and requests the verify record
 * for the current user. On a successful response, setViewData fills in the game name, release
 * time, result, tag and reason, and keeps the record and its server status in fields. The action
 * button reads those fields: it opens the game detail for status 1 and shows a toast chosen by the
 * modify flag for status -1. Until a record arrives, or when there is no user info, the button
 * does nothing.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.comments.CommentVerifyBean;

import java.lang.reflect.Type;

public class CommentReviewResultFragment extends BaseFragment {

    private TextView mTvGameName;
    private TextView mTvCommentTime;
    private TextView mTvReviewResult;
    private TextView mTvReviewReason;
    private LinearLayout mLlTips;
    private TextView mTvCommentRule;
    private TextView mTvAction;
    private TextView mTvTxtTag;

    /**
     * These two come from the arguments and are sent as request parameters. newVerify_status holds
     * the status the server returned and stays 0 until setViewData runs.
     */
    private int comment_id;
    private int verify_status;
    private int newVerify_status;

    public static CommentReviewResultFragment newInstance(int comment_id, int verify_status) {
        CommentReviewResultFragment fragment = new CommentReviewResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("comment_id", comment_id);
        bundle.putInt("verify_status", verify_status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "评论审核结果";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        // The fragment must be created through newInstance, because getArguments() returns null
        // when no arguments were set.
        this.comment_id = getArguments().getInt("comment_id");
        this.verify_status = getArguments().getInt("verify_status");

        initActionBackBarAndTitle("系统消息");
        initViews();
        // Runs after initViews so that a response always finds the views already bound.
        getCommentVerify();


    }

    private void initViews() {
        mTvGameName = (TextView) findViewById(R.id.tv_game_name);
        mTvCommentTime = (TextView) findViewById(R.id.tv_comment_time);
        mTvReviewResult = (TextView) findViewById(R.id.tv_review_result);
        mTvReviewReason = (TextView) findViewById(R.id.tv_review_reason);
        mLlTips = (LinearLayout) findViewById(R.id.ll_tips);
        mTvCommentRule = (TextView) findViewById(R.id.tv_comment_rule);
        mTvAction = (TextView) findViewById(R.id.tv_action);
        mTvTxtTag = (TextView) findViewById(R.id.tv_txt_tag);

        mTvCommentRule.setOnClickListener(view -> {
            showCommentRuleDialog();
        });

        // Branches on the status the server returned, not on the verify_status argument the caller
        // passed in.
        mTvAction.setOnClickListener(view -> {
            if (commentVerifyBean != null) {
                if (newVerify_status == 1) {
                    goGameDetail(commentVerifyBean.getGameid(), commentVerifyBean.getGame_type());
                } else if (newVerify_status == -1) {
                    // Each is_modify value 0, 1 or 2 has its own toast, and any other value shows
                    // nothing.
                    if ((commentVerifyBean.getIs_modify() == 0)) {
                        ToastUtil.show("该点评修改次数过多！");
                    } else if (commentVerifyBean.getIs_modify() == 1) {
                        ToastUtil.show("该功能暂时关闭");
                    } else if (commentVerifyBean.getIs_modify() == 2) {
                        ToastUtil.show("已提交修改，不可重复提交哦！");
                    }
                }
            }
        });

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // -1 is the value of Activity.RESULT_OK, so only a successful result for request code 17
        // closes this screen.
        if (requestCode == 17 && resultCode == -1) {
            pop();
        }
    }

    /**
     * Package-private and set only by setViewData, so it stays null until a successful response
     * with non-null data.
     */
    CommentVerifyBean commentVerifyBean;

    private void setViewData(CommentVerifyBean commentVerifyBean) {
        if (commentVerifyBean != null) {

            this.commentVerifyBean = commentVerifyBean;
            mTvGameName.setText(commentVerifyBean.getGamename());

            try {
                // release_time is a seconds string scaled to milliseconds, e.g. "1600000000"
                // becomes 1600000000000. A null or non-numeric value throws NumberFormatException,
                // which is caught, so the time label keeps its layout text.
                long timeSecond = Long.parseLong(commentVerifyBean.getRelease_time()) * 1000L;
                mTvCommentTime.setText(DensityUtil.formatTime(timeSecond, "yyyy-MM-dd HH:mm"));
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Any status other than 1 or -1 leaves the result, tag, tips and action text as the
            // layout defines them. The reason is still set below.
            newVerify_status = commentVerifyBean.getVerify_status();
            if (newVerify_status == 1) {
                mTvTxtTag.setText("奖励说明");
                mTvReviewResult.setText("通过");
                mLlTips.setVisibility(View.GONE);
                mTvAction.setText("查看游戏");
            } else if (commentVerifyBean.getVerify_status() == -1) {
                mTvTxtTag.setText("具体原因");
                mTvReviewResult.setText("未通过");
                mLlTips.setVisibility(View.VISIBLE);
                mTvAction.setText("马上修改");


            }
            // Set for every status, so the same field carries the reward note on approval and the
            // rejection reason on failure.
            mTvReviewReason.setText(commentVerifyBean.getReason());


        }
    }


    @Override
    public int getContentLayout() {
        return R.layout.fragment_comment_review_result;
    }


    private void getCommentVerify() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().getCommentVerify(this, userInfoBean.getUsername(), userInfoBean.getToken(), comment_id, verify_status, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<CommentVerifyBean>>() {
                    }.getType();
                    BaseBean<CommentVerifyBean> commentVerifyBeanBaseBean = new Gson().fromJson(data, type);
                    if (commentVerifyBeanBaseBean.isStateOK()) {
                        // getData() may be null, and setViewData ignores null, so the screen then
                        // keeps its layout defaults.
                        setViewData(commentVerifyBeanBaseBean.getData());
                    } else {
                        ToastUtil.show(commentVerifyBeanBaseBean.getMsg());
                    }
                }

            });
        }

    }

}
