/*
 * Shows two switchable, pull-to-refresh lists of activity entries, a recommended list and an
 * announcement list, each with its own XRecyclerView, adapter and page counter. bindView reads the
 * "type" argument and then calls onClick on one header. onClick highlights that tab, shows its
 * list, hides the other, and starts a refresh only when that list has no items yet. A refresh sets
 * the list's counter to 1 and load-more increments it; the fetch methods parse a
 * BaseBean<List<ActivitiesInfoBean>> with Gson and replace the items on page 1 or append them
 * otherwise. Their onAfter ends the spinner and steps the counter back after a failure, while a
 * counter of -1 marks the end of data.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.ActivitiesInfoBean;
import com.quavizo.btgame.ui.activity.BrowserActivity;
import com.quavizo.btgame.ui.holder.Activities2Holder;
import com.quavizo.btgame.ui.holder.ActivitiesAnnouncementHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActivitiesCenterFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mLlActivityRecommend;
    private LinearLayout mLlActivityAnnouncement;
    private TextView mTvActivityRecommend;
    private View mViewActivityRecommend;
    private TextView mTvActivityAnnouncement;
    private View mViewActivityAnnouncement;

    private XRecyclerView mLRecyclerViewAnnouncement;
    @BindView(R.id.lRecyclerView)
    XRecyclerView mLRecyclerView;
    HolderAdapter mAdapter;
    HolderAdapter mAdapterAnnouncement;

    /**
     * Tab chosen at creation: 0 opens the recommended list and any other value opens
     * announcements.
     */
    private int type;
    /**
     * Page requested for the recommended list. A refresh sets it to 1, and it becomes -1 once a
     * later page comes back empty, which makes onLoadMore ignore further swipes until the next
     * refresh.
     */
    private int page = 0;
    /**
     * Page size sent with both list requests.
     */
    private int pageCount = 12;

    /**
     * Same role as page, but for the announcement list.
     */
    private int pageAnnouncement = 0;

    /**
     * bindView reads this argument without a null check, so the fragment is expected to be created
     * through this factory.
     */
    public static ActivitiesCenterFragment newInstance(int type) {
        ActivitiesCenterFragment fragment = new ActivitiesCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "活动中心";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_activities_center;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // initViews and initL must run before the onClick call below, because onClick uses the
        // header views and both adapters.
        type = getArguments().getInt("type");

        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("活动中心");
        initViews();
        initL();

        // Reusing onClick selects the starting tab, and the empty adapter makes it trigger the
        // first load.
        if (type == 0) {
            onClick(mLlActivityRecommend);
        } else {
            onClick(mLlActivityAnnouncement);
        }
    }

    private void initViews() {
        mLlActivityRecommend = (LinearLayout) findViewById(R.id.ll_activity_recommend);
        mLlActivityAnnouncement = (LinearLayout) findViewById(R.id.ll_activity_announcement);
        mTvActivityRecommend = (TextView) findViewById(R.id.tv_activity_recommend);
        mViewActivityRecommend = findViewById(R.id.view_activity_recommend);
        mTvActivityAnnouncement = (TextView) findViewById(R.id.tv_activity_announcement);
        mViewActivityAnnouncement = findViewById(R.id.view_activity_announcement);

        mLRecyclerViewAnnouncement = (XRecyclerView) findViewById(R.id.lRecyclerView_announcement);

        // Both headers route to onClick, which switches on their ids.
        mLlActivityRecommend.setOnClickListener(this);
        mLlActivityAnnouncement.setOnClickListener(this);
    }

    private void initL() {
        LinearLayoutManager ll = new LinearLayoutManager(_mActivity);
        // Both adapters start with an empty list, so the first tab selection always refreshes.
        mLRecyclerView.setLayoutManager(ll);
        List<ActivitiesInfoBean> data = new ArrayList<>();
        mAdapter = new HolderAdapter(data, R.layout.item_activities_2, Activities2Holder.class);
        mLRecyclerView.setAdapter(mAdapter);
        mLRecyclerView.setRefreshProgressStyle(3);
        mLRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        mLRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Page 1 tells getActivitiesList to clear the old items before adding new ones.
                page = 1;
                getActivitiesList();
            }

            @Override
            public void onLoadMore() {
                // Skips the request while page is -1. For example, once page 3 comes back with no
                // data, page becomes -1 and more swipes do nothing until onRefresh resets it to 1.
                if (page >= 0) {
                    page++;
                    getActivitiesList();
                }
            }
        });
        // mLRecyclerView is used here directly, so its @BindView binding must already be done when
        // bindView calls initL.
        mAdapter.setOnItemClickListener((view, i, value) -> openRecommendItem(view, i, value));


        LinearLayoutManager ll_1 = new LinearLayoutManager(_mActivity);
        mLRecyclerViewAnnouncement.setLayoutManager(ll_1);
        List<ActivitiesInfoBean> data_1 = new ArrayList<>();
        // The fragment is also passed as a tag listener for R.id.tag_first; onClick acts only on
        // the two header ids.
        mAdapterAnnouncement = new HolderAdapter(data_1, R.layout.item_activities_announcement, ActivitiesAnnouncementHolder.class).setTagListener(R.id.tag_first, this);
        mLRecyclerViewAnnouncement.setAdapter(mAdapterAnnouncement);
        mLRecyclerViewAnnouncement.setRefreshProgressStyle(3);
        mLRecyclerViewAnnouncement.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        mLRecyclerViewAnnouncement.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Same reset as the recommended list: page 1 means the items are replaced, not
                // appended.
                pageAnnouncement = 1;
                getActivityAnnouncements();
            }

            @Override
            public void onLoadMore() {
                // -1 marks that the end of the announcements was reached.
                if (pageAnnouncement >= 0) {
                    pageAnnouncement++;
                    getActivityAnnouncements();
                }
            }
        });
        mAdapterAnnouncement.setOnItemClickListener((view, i, value) -> openAnnouncementItem(view, i, value));
    }

    /**
     * Ignores null and any value that is not an ActivitiesInfoBean; otherwise opens the bean's URL
     * in BrowserActivity.
     */
    final void openRecommendItem(View view, int i, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof ActivitiesInfoBean) {
            ActivitiesInfoBean bean = (ActivitiesInfoBean) value;
            BrowserActivity.launch(_mActivity,bean.getUrl());
        }
    }

    /**
     * Handles announcement taps the same way openRecommendItem handles recommended ones.
     */
    final void openAnnouncementItem(View view, int i, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof ActivitiesInfoBean) {
            ActivitiesInfoBean bean = (ActivitiesInfoBean) value;
            BrowserActivity.launch(_mActivity,bean.getUrl());
        }
    }

    @Override
    public void onClick(View v) {
        // Colors the selected header with colorPrimary and shows its underline. The other header
        // is set to grey and its underline to INVISIBLE, so it keeps its space and the tab row
        // does not shift.
        switch (v.getId()) {
            case R.id.ll_activity_recommend:
                mTvActivityRecommend.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                mViewActivityRecommend.setVisibility(View.VISIBLE);
                mTvActivityAnnouncement.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_666666));
                mViewActivityAnnouncement.setVisibility(View.INVISIBLE);

                mLRecyclerView.setVisibility(View.VISIBLE);
                mLRecyclerViewAnnouncement.setVisibility(View.GONE);

                // Refreshes only when empty, so switching back to a tab keeps the pages it already
                // loaded.
                if (mAdapter.getItemCount() == 0) {
                    mLRecyclerView.refresh();
                }
                break;
            case R.id.ll_activity_announcement:
                mTvActivityRecommend.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_666666));
                mViewActivityRecommend.setVisibility(View.INVISIBLE);
                mTvActivityAnnouncement.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                mViewActivityAnnouncement.setVisibility(View.VISIBLE);

                mLRecyclerView.setVisibility(View.GONE);
                mLRecyclerViewAnnouncement.setVisibility(View.VISIBLE);

                if (mAdapterAnnouncement.getItemCount() == 0) {
                    mLRecyclerViewAnnouncement.refresh();
                }
                break;
        }
    }

    private void getActivitiesList() {
        // Sends the current page value. A refresh or load-more listener has already changed it
        // before this call.
        ApiClient.getInstance().getActivitiesList(this, page, pageCount, new DataCallback() {
            // Kept per request. It is set by a server-side or network failure and read in onAfter
            // to undo the page increment.
            private boolean failed = false;

            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<ActivitiesInfoBean>>>() {
                }.getType();
                BaseBean<List<ActivitiesInfoBean>> result = new Gson().fromJson(data, type);
                if (result.isStateOK() && result.getData() != null) {

                    // A refresh replaces the old list rather than adding to it.
                    if (page == 1) {
                        mAdapter.clearData();
                    }
                    mAdapter.addData(result.getData());
                    mAdapter.notifyDataSetChanged();
                } else if (result.isStateOK() && result.getData() == null) {
                    if (page == 1) {
                        mAdapter.clearData();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show("没有更多记录了");
                        // -1 blocks onLoadMore, and setNoMore makes the list stop offering more
                        // pages.
                        page = -1;
                        mLRecyclerView.setNoMore(true);
                    }
                } else {
                    // A server-side failure shows the server's message and counts as a failed
                    // request.
                    failed = true;
                    ToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                failed = true;
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // page 1 means the call came from a refresh; any other value, including -1, ends a
                // load-more.
                if (page == 1) {
                    mLRecyclerView.refreshComplete();
                } else {
                    mLRecyclerView.loadMoreComplete();
                }
                // Rolls back a failed load-more. For example, load-more moves page from 2 to 3,
                // the request fails, and page goes back to 2 so the next swipe asks for 3 again. A
                // failed refresh stays at 1.
                if (failed && page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Same flow as getActivitiesList, using pageAnnouncement and the announcement adapter. In the
     * end-of-data case it only sets the counter to -1.
     */
    private void getActivityAnnouncements() {
        ApiClient.getInstance().getActivityAnnouncements(this, pageAnnouncement, pageCount, new DataCallback() {
            private boolean failed = false;

            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<ActivitiesInfoBean>>>() {
                }.getType();
                BaseBean<List<ActivitiesInfoBean>> result = new Gson().fromJson(data, type);
                if (result.isStateOK() && result.getData() != null) {

                    if (pageAnnouncement == 1) {
                        mAdapterAnnouncement.clearData();
                    }
                    mAdapterAnnouncement.addData(result.getData());
                    mAdapterAnnouncement.notifyDataSetChanged();
                } else if (result.isStateOK() && result.getData() == null) {
                    if (pageAnnouncement == 1) {
                        mAdapterAnnouncement.clearData();
                        mAdapterAnnouncement.notifyDataSetChanged();
                    } else {
                        ToastUtil.show("没有更多记录了");
                        pageAnnouncement = -1;
                    }
                } else {
                    failed = true;
                    ToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                failed = true;
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (pageAnnouncement == 1) {
                    mLRecyclerViewAnnouncement.refreshComplete();
                } else {
                    mLRecyclerViewAnnouncement.loadMoreComplete();
                }
                // Same rollback as the recommended list, for example 4 back to 3 after a failed
                // load-more.
                if (failed && pageAnnouncement > 1) {
                    pageAnnouncement--;
                }
            }
        });
    }
}
