/*
 * Loads a game's questions by gameid, 20 per page, as two-line rows in a LinearLayout, and posts
 * new questions typed in the box. A successful question and a RESULT_OK from the question screen
 * both reset page to 1 and reload, which replaces the rows instead of appending to them. page
 * moves forward on "more" and back when a request fails, so after a failure it names the last page
 * that loaded.
 */
package com.quavizo.btgame.ui.fragment.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.quavizo.btgame.model.bean.innerbean.question.QuestionItemBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 游戏问答 of one game: the questions players asked about it, newest first, one page at a time,
 * and a box to ask a new one. A question opens with its answers; answering there reloads the
 * list.
 */
public class GameQuestionAnswerFragment extends BaseFragment {

    /**
     * Request code that marks results coming back from the question screen, so onFragmentResult
     * reloads only for those.
     */
    private static final int ACTION_QUESTION_INFO = 2817;

    @BindView(R.id.et_question)
    EditText mEtQuestion;
    @BindView(R.id.ll_question_list)
    LinearLayout mLlQuestionList;
    @BindView(R.id.tv_load_more)
    TextView mTvLoadMore;
    @BindView(R.id.tv_no_data)
    TextView mTvNoData;

    private String gameid;

    /**
     * page starts at 1; loadMore raises it, and a new question or an answer resets it.
     */
    private int page = 1;
    private final int pageCount = 20;

    public static GameQuestionAnswerFragment newInstance(String gameid) {
        GameQuestionAnswerFragment fragment = new GameQuestionAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gameid", gameid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "游戏问答";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_question_answer;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        gameid = getArguments().getString("gameid");
        initActionBackBarAndTitle("游戏问答");
        getQuestionList();
    }

    @OnClick(R.id.tv_load_more)
    public void loadMore() {
        page++;
        getQuestionList();
    }

    @OnClick(R.id.tv_ask_question)
    public void askQuestion() {
        if (!checkLogin()) {
            return;
        }
        // Blank or whitespace-only text shows the box's hint as the prompt and sends nothing.
        String content = mEtQuestion.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(mEtQuestion.getHint());
            return;
        }
        ApiClient.getInstance().askQuestion(this, gameid, content, new DataCallback() {
            @Override
            public void onData(String data) {
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.isStateOK()) {
                    ToastUtil.show("提问成功");
                    // After a successful post the box is emptied and the keyboard closed. page
                    // goes back to 1 so the reload rebuilds the list from the first page instead
                    // of appending to whatever page was shown.
                    mEtQuestion.getText().clear();
                    hideSoftInput();
                    page = 1;
                    getQuestionList();
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Leaving the question screen without RESULT_OK, for example by going back, keeps the
        // current rows and page.
        if (requestCode == ACTION_QUESTION_INFO && resultCode == RESULT_OK) {
            page = 1;
            getQuestionList();
        }
    }

    /**
     * Page 1 replaces the list, later pages append. "More" shows while the last page was full.
     */
    private void getQuestionList() {
        ApiClient.getInstance().getGameQuestionList(this, gameid, page, pageCount, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<QuestionItemBean>>>() {
                }.getType();
                BaseBean<List<QuestionItemBean>> baseBean = new Gson().fromJson(data, type);
                // On a failed state a later page is rolled back so the next tap retries it: a
                // failing page 3 returns page to 2. Page 1 stays 1.
                if (!baseBean.isStateOK()) {
                    if (page > 1) {
                        page--;
                    }
                    ToastUtil.show(baseBean.getMsg());
                    return;
                }
                if (page == 1) {
                    mLlQuestionList.removeAllViews();
                }
                List<QuestionItemBean> list = baseBean.getData();
                if (list != null) {
                    for (QuestionItemBean bean : list) {
                        addQuestionRow(bean);
                    }
                }
                // Exactly 20 rows keep "more" visible. If the next page is empty it hides the
                // button, and because earlier rows remain, the empty view stays hidden.
                mTvLoadMore.setVisibility(list != null && list.size() >= pageCount ? View.VISIBLE : View.GONE);
                mTvNoData.setVisibility(mLlQuestionList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors reported through onError roll back the page the same way as a failed
                // state.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    private void addQuestionRow(final QuestionItemBean bean) {
        View row = LayoutInflater.from(_mActivity).inflate(R.layout.item_two_line, mLlQuestionList, false);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(bean.getContent());
        ((TextView) row.findViewById(R.id.tv_item_subtitle)).setText(bean.getA_count() + "个回答");
        // Opening the row with startForResult is what lets an answer posted on the question screen
        // reload this list.
        row.setOnClickListener(v -> startForResult(QuestionAnswerInfoFragment.newInstance(bean.getQid()), ACTION_QUESTION_INFO));
        mLlQuestionList.addView(row);
    }
}
