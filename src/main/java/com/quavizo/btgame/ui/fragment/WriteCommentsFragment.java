/*
 * Shows the game name it was given, checks login and the comment text, and posts the text under
 * gameid. An OK answer sets the fragment result before popping, so the caller receives RESULT_OK.
 * Any other answer keeps the text on screen and shows the server's message.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;

/**
 * 写评论: the user writes a comment on one game. Once the server takes it, the screen closes with
 * RESULT_OK so the game page reloads its comments.
 */
public class WriteCommentsFragment extends BaseFragment {

    /** Longest comment the screen sends. */
    private static final int MAX_LENGTH = 500;

    @BindView(R.id.tv_comment_game_name)
    TextView mTvCommentGameName;
    @BindView(R.id.et_comment_content)
    EditText mEtCommentContent;

    private String gameid;

    public static WriteCommentsFragment newInstance(String gameid, String gamename) {
        WriteCommentsFragment fragment = new WriteCommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gameid", gameid);
        bundle.putString("gamename", gamename);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "写评论";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_write_comments;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        gameid = getArguments().getString("gameid");
        initActionBackBarAndTitle("写评论");
        mTvCommentGameName.setText(getArguments().getString("gamename"));
    }

    @OnClick(R.id.tv_comment_release)
    public void release() {
        if (!checkLogin()) {
            return;
        }
        // Text is trimmed before the checks, so whitespace alone counts as empty and spaces at the
        // ends do not count toward the limit.
        String content = mEtCommentContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入内容");
            return;
        }
        // Length counts UTF-16 chars: 500 passes, and 501 is rejected before any request is made.
        if (content.length() > MAX_LENGTH) {
            ToastUtil.show("亲，字数超过了~");
            return;
        }
        ApiClient.getInstance().postComment(this, gameid, content, new DataCallback() {
            @Override
            public void onData(String data) {
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.isStateOK()) {
                    ToastUtil.show("评论成功");
                    // setFragmentResult comes before pop so the result is in place when the screen
                    // is removed.
                    setFragmentResult(RESULT_OK, null);
                    pop();
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }
}
