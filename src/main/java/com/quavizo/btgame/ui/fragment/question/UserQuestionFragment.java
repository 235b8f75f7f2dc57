/*
 * Loads by uid the questions tied to one user, 20 per page, as two-line rows showing the question
 * and, below it, its game and answer count. page moves forward on "more" and steps back on a
 * failed request. A RESULT_OK from the question screen resets it to 1 and reloads, which replaces
 * the rows.
 */
package com.quavizo.btgame.ui.fragment.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
 * 游戏问答 of one user: the questions the user asked or answered, newest first, one page at a
 * time. A question opens with its answers; answering there reloads the list.
 */
public class UserQuestionFragment extends BaseFragment {

    /**
     * Request code for the question screen; only results that carry it together with RESULT_OK
     * trigger a reload.
     */
    private static final int ACTION_QUESTION_INFO = 2833;

    @BindView(R.id.ll_question_list)
    LinearLayout mLlQuestionList;
    @BindView(R.id.tv_load_more)
    TextView mTvLoadMore;
    @BindView(R.id.tv_no_data)
    TextView mTvNoData;

    private String uid;

    /**
     * page is the last page requested, starting at 1.
     */
    private int page = 1;
    private final int pageCount = 20;

    public static UserQuestionFragment newInstance(String uid) {
        UserQuestionFragment fragment = new UserQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "用户问答";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_user_question;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        uid = getArguments().getString("uid");
        initActionBackBarAndTitle("游戏问答");
        getQuestionList();
    }

    @OnClick(R.id.tv_load_more)
    public void loadMore() {
        page++;
        getQuestionList();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == ACTION_QUESTION_INFO && resultCode == RESULT_OK) {
            // With page at 1 the reload clears every row and shows only the first page again, with
            // fresh answer counts.
            page = 1;
            getQuestionList();
        }
    }

    /**
     * Page 1 replaces the list, later pages append. "More" shows while the last page was full.
     */
    private void getQuestionList() {
        ApiClient.getInstance().getUserQuestionList(this, uid, page, pageCount, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<QuestionItemBean>>>() {
                }.getType();
                BaseBean<List<QuestionItemBean>> baseBean = new Gson().fromJson(data, type);
                if (!baseBean.isStateOK()) {
                    // A failed later page is rolled back so the next tap asks for it again: a
                    // failing page 2 leaves page at 1.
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
                // The button shows after a full page of 20 and hides after a shorter one. The
                // empty view checks the total rows, so it appears only when nothing at all has
                // loaded.
                mTvLoadMore.setVisibility(list != null && list.size() >= pageCount ? View.VISIBLE : View.GONE);
                mTvNoData.setVisibility(mLlQuestionList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors reported through onError roll back the page the same way.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    private void addQuestionRow(final QuestionItemBean bean) {
        View row = LayoutInflater.from(_mActivity).inflate(R.layout.item_two_line, mLlQuestionList, false);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(bean.getContent());
        ((TextView) row.findViewById(R.id.tv_item_subtitle)).setText(bean.getGamename() + "  " + bean.getA_count() + "个回答");
        // startForResult with the request code ties a later answer on the question screen to the
        // reload in onFragmentResult.
        row.setOnClickListener(v -> startForResult(QuestionAnswerInfoFragment.newInstance(bean.getQid()), ACTION_QUESTION_INFO));
        mLlQuestionList.addView(row);
    }
}
