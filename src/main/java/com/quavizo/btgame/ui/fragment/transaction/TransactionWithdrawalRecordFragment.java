/*
 * Shows the user's withdrawal records in a paged XRecyclerView, twelve per request. initData
 * resets page to 1 and fetches, pull-to-refresh calls initData, and load-more fetches the next
 * page. The fetch callback replaces the list on page 1 and appends otherwise, wrapping each record
 * as an item of view type 1. When page 1 has no data, it adds a single view-type-0 item as an
 * empty placeholder. When a later page has no data, it sets page to -1 to stop paging.
 * WithdrawalRecordAdapter binds each record into a WithdrawalRecordViewHolder, and tapping a row
 * that has a remark shows that remark in a floating view.
 */
package com.quavizo.btgame.ui.fragment.transaction;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.ItemListBean;
import com.quavizo.btgame.model.bean.innerbean.transaction.WithdrawalRecordInfoBean;
import com.quavizo.btgame.ui.adapter.BaseListAdapter;
import com.quavizo.btgame.ui.holder.EmptyViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TransactionWithdrawalRecordFragment extends BaseFragment {
    private XRecyclerView mLRecyclerView;
    private WithdrawalRecordAdapter mWithdrawalRecordAdapter;

    /**
     * Next page to request, starting at 1. It becomes -1 once a later page returns no data, which
     * blocks onLoadMore until a refresh resets it.
     */
    private int page = 1;
    /**
     * Page size sent with each request.
     */
    private int pageCount = 12;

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
        return R.layout.fragment_transaction_withdrawal_record;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("提现记录");
        initView();
        initData();
    }

    private void initData() {
        // Resetting to 1 makes the reply replace the list instead of appending to it, and
        // re-enables load-more.
        this.page = 1;
        getWithdrawalRecordList();
    }

    private void initView() {
        mLRecyclerView = (XRecyclerView) findViewById(R.id.lRecyclerView);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(_mActivity);
        mLRecyclerView.setLayoutManager(mLinearLayoutManager);

        // The adapter starts empty, and items arrive only through getWithdrawalRecordList.
        List<ItemListBean> mData = new ArrayList<>();
        mWithdrawalRecordAdapter = new WithdrawalRecordAdapter(_mActivity, mData);
        mLRecyclerView.setAdapter(mWithdrawalRecordAdapter);

        mLRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                // page is -1 after the end was reached, so load-more does nothing then. Otherwise
                // page 2, for example, becomes 3 and page 3 is requested.
                if (page >= 0) {
                    page++;
                    getWithdrawalRecordList();
                }
            }
        });
    }

    public void getWithdrawalRecordList() {
        // Clears an earlier no-more state so that paging can continue after a refresh.
        if (page == 1) {
            mLRecyclerView.setNoMore(false);
        }
        // Captured before the call because the callback may change page (to -1, or one step back),
        // while onAfter needs the page that was actually requested.
        final int requestedPage = page;
        ApiClient.getInstance().getWithdrawalRecords(this, page, pageCount, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<WithdrawalRecordInfoBean>>>() {
                }.getType();

                BaseBean<List<WithdrawalRecordInfoBean>> baseBean = new Gson().fromJson(data, type);

                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        if (baseBean.getData() != null) {
                            // A first page clears earlier rows, including any empty placeholder,
                            // before the new rows are added.
                            if (page == 1) {
                                mWithdrawalRecordAdapter.clearItems();
                            }
                            List<ItemListBean> itemListBeans = new ArrayList<>();

                            for (WithdrawalRecordInfoBean withdrawalRecordInfoBean : baseBean.getData()) {
                                // View type 1 marks a record row, and onBindViewHolder treats type
                                // 0 as the empty view.
                                ItemListBean itemListBean = new ItemListBean(1, withdrawalRecordInfoBean);
                                itemListBeans.add(itemListBean);
                            }
                            // A non-null but empty list adds nothing here and leaves paging open.
                            mWithdrawalRecordAdapter.addItems(itemListBeans);
                            mWithdrawalRecordAdapter.notifyDataSetChanged();
                        } else {
                            if (page == 1) {
                                mWithdrawalRecordAdapter.clearItems();
                                // view type 0 shows the empty placeholder
                                mWithdrawalRecordAdapter.addItem(new ItemListBean(0));
                            } else {
                                // Setting -1 instead of keeping the page number makes onLoadMore
                                // ignore further requests.
                                page = -1;
                                mLRecyclerView.setNoMore(true);
                            }
                        }
                    } else {
                        // On an error state the list is left as it was and a later page number is
                        // stepped back so the same page is requested again.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (mLRecyclerView != null) {
                    // A requested page 1 covers both the first load and a refresh. Any later page
                    // takes the second branch.
                    if (requestedPage == 1) {
                        mLRecyclerView.refreshComplete();
                    } else {
                        mLRecyclerView.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * Binds list items through BaseListAdapter, using the mContext, mDensity and mDataList fields
     * it reads from there.
     */
    class WithdrawalRecordAdapter extends BaseListAdapter {

        public WithdrawalRecordAdapter(Context context, List<ItemListBean> data) {
            super(context, data);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent, so its layout params are set here to the full
            // screen width and a wrapped height.
            View v = LayoutInflaterUtil.from(mContext).inflate(R.layout.item_order_record, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT));

            WithdrawalRecordViewHolder withdrawalRecordViewHolder = new WithdrawalRecordViewHolder(v);
            return withdrawalRecordViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 0 is the placeholder added when the first page has no data. It gets the
            // no-record image and bottom padding of 48 times mDensity.
            if (getItemViewType(position) == 0) {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                emptyViewHolder.setEmptyImage(R.mipmap.ic_no_record);
                emptyViewHolder.emptyLayout.setPadding(0, 0, 0, (int) (48 * mDensity));
            } else {
                WithdrawalRecordViewHolder withdrawalRecordViewHolder = (WithdrawalRecordViewHolder) holder;

                WithdrawalRecordInfoBean withdrawalRecordInfoBean = (WithdrawalRecordInfoBean) mDataList.get(position).getData();

                // The separator and footer visibility are set on every bind because holders are
                // recycled between rows.
                withdrawalRecordViewHolder.viewLine.setVisibility(View.VISIBLE);

                // Only the last row shows the footer tip about the 30-day retention; with 12 rows,
                // for example, that is position 11.
                if (position == mDataList.size() - 1) {
                    withdrawalRecordViewHolder.flTips.setVisibility(View.VISIBLE);
                    withdrawalRecordViewHolder.tvBottomTips.setText("只保留近期30日内的提现记录哦～");
                } else {
                    withdrawalRecordViewHolder.flTips.setVisibility(View.GONE);
                }

                // logtime is treated as seconds and multiplied by 1000 to give the milliseconds
                // formatTime expects. For example, 60 becomes 60000.
                long ms = withdrawalRecordInfoBean.getLogtime() * 1000L;
                withdrawalRecordViewHolder.tvTab1.setText(DensityUtil.formatTime(ms, "yyyy-MM-dd\nHH:mm:ss"));
                withdrawalRecordViewHolder.tvTab2.setText(String.valueOf(withdrawalRecordInfoBean.getAmount()));
                // Positive amounts get one colour, and zero or negative amounts get the other.
                if (withdrawalRecordInfoBean.getAmount() > 0) {
                    withdrawalRecordViewHolder.tvTab2.setTextColor(Color.parseColor("#FF5151"));
                } else {
                    withdrawalRecordViewHolder.tvTab2.setTextColor(Color.parseColor("#77A7FF"));
                }
                withdrawalRecordViewHolder.tvTab4.setText(withdrawalRecordInfoBean.getType_name());
                // The tab is enabled and gets a down arrow only when there is a remark. A disabled
                // view delivers no clicks, so rows without a remark open nothing.
                if (!TextUtils.isEmpty(withdrawalRecordInfoBean.getRemark())) {
                    withdrawalRecordViewHolder.flTab.setEnabled(true);
                    withdrawalRecordViewHolder.tvTab4.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.ic_arrow_down), null);
                } else {
                    withdrawalRecordViewHolder.flTab.setEnabled(false);
                    withdrawalRecordViewHolder.tvTab4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                // A new listener is set on each bind so that a recycled holder shows the remark of
                // the record it currently holds.
                withdrawalRecordViewHolder.flTab.setOnClickListener(v->{
                    showRemark(withdrawalRecordInfoBean, withdrawalRecordViewHolder, v);
                });
            }
        }

        private void showRemark(WithdrawalRecordInfoBean withdrawalRecordInfoBean, WithdrawalRecordViewHolder withdrawalRecordViewHolder, View v) {
            // The remark is shown by the enclosing fragment's showFloatView, anchored to the row's
            // tab.
            TransactionWithdrawalRecordFragment.this.showFloatView(withdrawalRecordInfoBean.getRemark(), withdrawalRecordViewHolder.flTab);
        }
    }

    /**
     * Holds the views of a record row. The third column is hidden, so a row shows time, amount and
     * type.
     */
    class WithdrawalRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTab1, tvTab2, tvTab3, tvTab4;
        public FrameLayout flTab;
        public FrameLayout flTips;
        public TextView tvBottomTips;
        public View viewLine;

        public WithdrawalRecordViewHolder(View itemView) {
            super(itemView);
            tvTab1 = (TextView) itemView.findViewById(R.id.tv_tab_1);
            tvTab2 = (TextView) itemView.findViewById(R.id.tv_tab_2);
            tvTab3 = (TextView) itemView.findViewById(R.id.tv_tab_3);

            flTab = (FrameLayout) itemView.findViewById(R.id.fl_tab);
            tvTab4 = (TextView) itemView.findViewById(R.id.tv_tab_4);
            flTips = (FrameLayout) itemView.findViewById(R.id.fl_tips);
            tvBottomTips = (TextView) itemView.findViewById(R.id.tv_bottom_tips);
            viewLine = itemView.findViewById(R.id.view_line);

            tvTab3.setVisibility(View.GONE);
        }
    }
}
