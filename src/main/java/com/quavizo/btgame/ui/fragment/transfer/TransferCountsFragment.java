/*
 * Shows a paged list of transfer point records for the logged-in user, loaded through ApiClient
 * into an XRecyclerView. Pull-to-refresh resets the shared page counter to 1 and load-more
 * increments it, and both paths go through getTransferCountDetail. Each response checks that
 * counter against the page it asked for, appends or replaces rows, and toggles the empty-state
 * image. Tapping a row opens the transfer records for that entry.
 */
package com.quavizo.btgame.ui.fragment.transfer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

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
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.transfer.TransferCountBean;
import com.quavizo.btgame.ui.holder.TransferCountsHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 转游点数明细
 */
public class TransferCountsFragment extends BaseFragment {
    private XRecyclerView mXrecyclerView;
    private ImageView mIvNoData;

    /**
     * One-based page to fetch next; -1 means the last page was reached and blocks further
     * load-more requests until a refresh resets it.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int pageCount = 12;

    private HolderAdapter mAdapter;

    @Override
    protected String getBaseFragmentTag() {
        return "转游点数详情";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);

        initActionBackBarAndTitle("点数明细");

        initViews();

        initList();
        // Triggers onRefresh, so the first page is loaded through initData.
        mXrecyclerView.refresh();
    }

    private void initViews() {
        mXrecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerView);
        mIvNoData = (ImageView) findViewById(R.id.iv_no_data);
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerView.setLayoutManager(layoutManager);

        List<TransferCountBean> list = new ArrayList<>();

        // Rows start empty and are filled only by the network callback.
        mAdapter = new HolderAdapter<>(list, R.layout.item_transfer_counts, TransferCountsHolder.class)
                .setTagListener(R.id.tag_first, this);

        mXrecyclerView.setAdapter(mAdapter);

        mXrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                // A negative page means the end was already reached, so the scroll event is
                // ignored.
                if (page >= 0) {
                    page += 1;
                    getTransferCountDetail();
                }
            }
        });
    }

    private void setEmptyView() {
        if (null != mAdapter) {
            mIvNoData.setImageResource(R.mipmap.ic_no_record);
            // The image is shown only while the adapter holds no rows, and is hidden again once
            // any page adds data.
            boolean b = mAdapter.getItemCount() == 0;
            mIvNoData.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }


    public void itemGameClick(TransferCountBean bean) {
        // Opens the detail screen for the tapped row, identified by its apply id and game name.
        start(TransferRecordFragment.newInstance(bean.getApply_id(), bean.getGamename()));
    }


    private void initData() {
        page = 1;
        if (null != mXrecyclerView) {
            // Re-enables load-more in case an earlier response set no-more.
            mXrecyclerView.setNoMore(false);
        }
        getTransferCountDetail();
    }


    @Override
    public int getContentLayout() {
        return R.layout.fragment_transfer_counts;
    }


    /**
     * 获取转游点数明细
     */
    private void getTransferCountDetail() {
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            // Captures the page this request is for, because the field can change before the
            // response arrives.
            final int requestPage = page;
            ApiClient.getInstance().getTransferCounts(this, userInfo.getUsername(), userInfo.getToken(), requestPage, pageCount, new DataCallback() {
                private boolean loaded;

                @Override
                public void onData(String data) {
                    // Drops stale responses: if a refresh resets page to 1 while page 3 is in
                    // flight, the page 3 result is discarded instead of being appended to fresh
                    // data.
                    if (page != requestPage) {
                        return;
                    }
                    Type type = new TypeToken<BaseBean<List<TransferCountBean>>>() {
                    }.getType();
                    BaseBean<List<TransferCountBean>> baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK()) {
                        loaded = true;
                        // The first page replaces the list so a refresh does not duplicate rows.
                        if (page == 1) {
                            mAdapter.clearData();
                            if (baseBean.getData() != null) {
                                mAdapter.addData(baseBean.getData());
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (baseBean.getData() != null) {
                                mAdapter.addData(baseBean.getData());
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // A later page with null data marks the end of the list.
                                page = -1;
                                mXrecyclerView.setNoMore(true);
                            }
                        }
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                    setEmptyView();
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // Rolls back a load-more that produced nothing. For example, page 2 becomes 3,
                    // the request fails, and page returns to 2, so the next scroll asks for page 3
                    // again. This happens only if no newer request has moved the counter since.
                    if (!loaded && requestPage > 1 && page == requestPage) {
                        page -= 1;
                    }
                    // The requested page is checked, so a page just set to -1 takes the
                    // second branch.
                    if (requestPage == 1) {
                        // Only page 1 requests come from a refresh, so only they stop the refresh
                        // indicator.
                        mXrecyclerView.refreshComplete();
                    } else {
                        mXrecyclerView.loadMoreComplete();
                    }
                }
            });
        }
    }
}
