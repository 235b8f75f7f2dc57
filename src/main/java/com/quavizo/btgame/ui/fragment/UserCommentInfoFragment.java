/*
 * Loads one user's comments by uid, 20 at a time, and adds one two-line row per comment to a plain
 * LinearLayout. The page counter moves forward before each "more" request and steps back if that
 * request fails, so a retry asks for the same page. Each row shows the game name and posting time
 * over the comment text, and opens the comment's detail screen.
 */
package com.quavizo.btgame.ui.fragment;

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
import com.quavizo.btgame.model.bean.innerbean.comments.UserCommentBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 游戏评论 of one user: the comments the user wrote, newest first, one page at a time. A comment
 * opens its detail with the replies.
 */
public class UserCommentInfoFragment extends BaseFragment {

    @BindView(R.id.ll_comment_list)
    LinearLayout mLlCommentList;
    @BindView(R.id.tv_load_more)
    TextView mTvLoadMore;
    @BindView(R.id.tv_no_data)
    TextView mTvNoData;

    private String uid;

    /**
     * page is the page last requested; it starts at 1 and only loadMore raises it.
     */
    private int page = 1;
    private final int pageCount = 20;

    public static UserCommentInfoFragment newInstance(String uid) {
        UserCommentInfoFragment fragment = new UserCommentInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "用户评论";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_user_comment_info;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        uid = getArguments().getString("uid");
        initActionBackBarAndTitle("游戏评论");
        getUserCommentList();
    }

    @OnClick(R.id.tv_load_more)
    public void loadMore() {
        page++;
        getUserCommentList();
    }

    /**
     * Page 1 replaces the list, later pages append. "More" shows while the last page was full.
     */
    private void getUserCommentList() {
        ApiClient.getInstance().getUserCommentList(this, uid, page, pageCount, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<UserCommentBean>>>() {
                }.getType();
                BaseBean<List<UserCommentBean>> baseBean = new Gson().fromJson(data, type);
                if (!baseBean.isStateOK()) {
                    // Rolling back keeps a retry on the same page: if page 2 fails, page returns
                    // to 1 and the next tap asks for page 2 again. Page 1 never drops below 1.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtil.show(baseBean.getMsg());
                    return;
                }
                if (page == 1) {
                    mLlCommentList.removeAllViews();
                }
                List<UserCommentBean> list = baseBean.getData();
                if (list != null) {
                    for (UserCommentBean bean : list) {
                        addCommentRow(bean);
                    }
                }
                // A full page of 20 keeps "more" visible even if nothing follows; the next, empty
                // page then hides it without removing any rows. The empty view depends on the
                // total row count, not on this page, so an empty later page never shows it.
                mTvLoadMore.setVisibility(list != null && list.size() >= pageCount ? View.VISIBLE : View.GONE);
                mTvNoData.setVisibility(mLlCommentList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Same rollback as for a failed state, so errors reported through onError also
                // leave page at the last page that loaded.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    private void addCommentRow(final UserCommentBean bean) {
        View row = LayoutInflater.from(_mActivity).inflate(R.layout.item_two_line, mLlCommentList, false);
        String time;
        try {
            // add_time holds seconds and is multiplied by 1000 into milliseconds, so "1700000000"
            // becomes 1700000000000. A missing or non-numeric value leaves the time blank instead
            // of stopping the row.
            time = DensityUtil.formatTime(Long.parseLong(bean.getAdd_time()) * 1000, "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            time = "";
        }
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(bean.getGamename() + "  " + time);
        ((TextView) row.findViewById(R.id.tv_item_subtitle)).setText(bean.getContent());
        // The detail screen gets the comment's cid and its reply count from this row's bean.
        row.setOnClickListener(v -> start(CommentDetailFragment.newInstance(bean.getCid(), bean.getReply_count())));
        mLlCommentList.addView(row);
    }
}
