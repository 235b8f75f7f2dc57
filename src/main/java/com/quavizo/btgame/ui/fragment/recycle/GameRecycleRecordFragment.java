/*
 * Shows a paged list of recycle records fetched from ApiClient.getRecycleRecords into an
 * XRecyclerView, with a no-data image when the list is empty. bindView sets up the views, then the
 * list and its pull listeners, then requests page 1. Pull-to-refresh resets the shared page
 * counter to 1 and load-more increments it; the response callback then replaces or appends rows.
 * The callback's onAfter ends the spinner and rolls the counter back when a load-more did not
 * succeed.
 */
package com.quavizo.btgame.ui.fragment.recycle;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.quavizo.btgame.model.bean.innerbean.recycle.RecycleRecordInfoBean;
import com.quavizo.btgame.ui.holder.RecycleRecordHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameRecycleRecordFragment extends BaseFragment {
    private TextView mTvTab1;
    private TextView mTvTab2;
    private TextView mTvTab3;
    private TextView mTvTab4;
    private XRecyclerView mLRecyclerView;
    private ImageView mIvNoData;
    private View mLayoutNoData;

    /**
     * Page number of the next or current request: 1 means refresh (the list is replaced), higher
     * values append, and -1 marks that a later page came back with no data, which blocks load-more
     * until a refresh.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int pageCount = 16;
    HolderAdapter mAdapter;

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_recycle_record;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("回收明细");
        initViews();
        initList();
        initData();
    }

    private void initViews() {
        mTvTab1 = (TextView) findViewById(R.id.tv_tab_1);
        mTvTab2 = (TextView) findViewById(R.id.tv_tab_2);
        mTvTab3 = (TextView) findViewById(R.id.tv_tab_3);
        mTvTab4 = (TextView) findViewById(R.id.tv_tab_4);
        mLRecyclerView = (XRecyclerView) findViewById(R.id.lRecyclerView);
        mIvNoData = (ImageView) findViewById(R.id.iv_no_data);
        mLayoutNoData = (View) findViewById(R.id.layout_no_data);
    }

    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mLRecyclerView.setLayoutManager(linearLayoutManager);
        List<RecycleRecordInfoBean> list = new ArrayList<>();
        // The adapter starts with an empty list; each response's rows are added through addData,
        // so the adapter holds all pages loaded so far.
        mAdapter = new HolderAdapter<>(list, R.layout.item_order_record, RecycleRecordHolder.class)
                .setTagListener(R.id.tag_first, this);
        mLRecyclerView.setAdapter(mAdapter);

        mLRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next response clear the list first, and it also lifts
                // the -1 end marker.
                page = 1;
                initData();

            }

            @Override
            public void onLoadMore() {
                //page为-1表示已没有更多数据
                if (page >= 0) {
                    // Incremented before the request so that onData and onAfter see the number of
                    // the page being fetched.
                    page++;
                    initData();
                }
            }
        });
    }

    private void initData() {
        ApiClient.getInstance().getRecycleRecords(this, page, pageCount, new DataCallback() {
            // Each request gets a new callback, so this starts false every time and turns true
            // only on a response whose state is OK; onAfter reads it to decide on the rollback.
            private boolean stateOK;

            @Override
            public void onData(String data) {
                Type type = new TypeToken<

                        BaseBean<List<RecycleRecordInfoBean>>

                        >() {
                }.getType();

                BaseBean<List<RecycleRecordInfoBean>> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        stateOK = true;
                        // Only null data counts as the end of the list; an empty list is appended
                        // as zero rows and load-more stays enabled.
                        if (baseBean.getData() != null) {
                            if (page == 1) {
                                mAdapter.clearData();
                            }
                            mAdapter.addData(baseBean.getData());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (page == 1) {
                                mAdapter.clearData();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Marks the end of the list, so onLoadMore makes no further
                                // requests until a refresh.
                                page = -1;

                                mLRecyclerView.setNoMore(true);
                            }
                        }
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
                setEmptyImage();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // A page of -1 also takes the loadMoreComplete branch, because it can only be set
                // during a load-more.
                if (page == 1) {
                    mLRecyclerView.refreshComplete();
                } else {
                    mLRecyclerView.loadMoreComplete();
                }
                // A load-more that did not succeed steps back so the same page is requested again.
                if (!stateOK && page > 1) {
                    // For example, if the request for page 3 fails, page returns to 2 and the next
                    // load-more asks for page 3 again.
                    page--;
                }
            }
        });
    }

    /**
     * Runs after every parsed response and switches between the no-data layout and the list based
     * on the adapter's current item count.
     */
    private void setEmptyImage() {
        if (mAdapter.getItemCount() == 0) {
            mLayoutNoData.setVisibility(View.VISIBLE);
            mIvNoData.setVisibility(View.VISIBLE);
            mIvNoData.setImageResource(R.mipmap.ic_no_record);
        } else {
            mLayoutNoData.setVisibility(View.GONE);
            mIvNoData.setVisibility(View.GONE);
        }
    }
}
