/*
 * Shows the user's integral balance above a paged list of integral records, loaded through
 * ApiClient into an XRecyclerView that supports pull-to-refresh and load-more. bindView must call
 * initViews before initList, because initList uses mXrecyclerView, and initList before initData,
 * because the request callback fills the adapter. The page field is state shared by the loading
 * listener and the request callback. onRefresh resets it to 1 and onLoadMore increments it. The
 * callback sets it to -1 when a later page comes back without data, or steps it back by one when a
 * later page fails.
 */
package com.quavizo.btgame.ui.fragment.integral;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.ItemListBean;
import com.quavizo.btgame.model.bean.innerbean.integral.IntegralDetailInfoBean;
import com.quavizo.btgame.ui.adapter.BaseListAdapter;
import com.quavizo.btgame.ui.fragment.task.TaskCenterFragment;
import com.quavizo.btgame.ui.holder.EmptyViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for the balance refresh icon and the detail button.
 */
public class IntegralDetailFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout mLlIntegralMall;
    private TextView mTvIntegralCount;
    private ImageView mIvIntegralCountRefresh;
    private LinearLayout mLlIntegralDetail;

    private XRecyclerView mXrecyclerView;
    private IntegralDetailAdapter mIntegralAdapter;

    /**
     * One-based number of the page to request next, or -1 once the list end is reached. The
     * callback also reads it to choose between clearing and appending, and between refreshComplete
     * and loadMoreComplete.
     */
    private int page = 1;
    /**
     * Page size sent with every list request.
     */
    private int pageCount = 16;

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    /**
     * Returns no presenter: this fragment calls ApiClient directly.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_integral_detail;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("收支明细");

        // Views are looked up first, the adapter is attached next, and only then is the first page
        // requested.
        initViews();
        initList();
        initData();
        getCurrentUserIntegral();
    }

    private void initData() {
        // Always shows the loading dialog, so refreshes and load-more requests pass this fragment
        // as the dialog host.
        initData(true);
    }

    private void initViews() {
        mLlIntegralMall = (LinearLayout) findViewById(R.id.ll_integral_mall);
        mTvIntegralCount = (TextView) findViewById(R.id.tv_integral_count);
        mIvIntegralCountRefresh = (ImageView) findViewById(R.id.iv_integral_count_refresh);
        mLlIntegralDetail = (LinearLayout) findViewById(R.id.ll_integral_detail);

        mXrecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerView);

        setLayoutViews();
        setLayoutListeners();
    }

    private void setLayoutViews() {
        GradientDrawable mallGD = new GradientDrawable();
        // The radius is 14 dp converted with density, so a density of 3 gives 42 px. The mall
        // layout gets a 1 dp primary-colour outline, and the detail layout is filled with the same
        // colour.
        mallGD.setCornerRadius(14.f * density);
        mallGD.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mLlIntegralMall.setBackground(mallGD);
        GradientDrawable detailGD = new GradientDrawable();
        detailGD.setCornerRadius(14.f * density);
        detailGD.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mLlIntegralDetail.setBackground(detailGD);
    }

    private void setLayoutListeners() {
        mIvIntegralCountRefresh.setOnClickListener(this);
        mLlIntegralDetail.setOnClickListener(this);
    }

    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);

        mXrecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts empty, and the first page response fills it.
        List<ItemListBean> list = new ArrayList<>();
        mIntegralAdapter = new IntegralDetailAdapter(_mActivity, list);
        mXrecyclerView.setAdapter(mIntegralAdapter);
        mXrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Resetting to 1 makes the callback clear old rows and re-enable load-more.
                page = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // page is -1 once there is nothing more to load
                if (page >= 0) {
                    // The page is advanced before the request, and onAfter rolls it back if the
                    // request does not load.
                    page++;
                    initData();
                }
            }
        });

    }

    private void getCurrentUserIntegral() {
        // The balance arrives through a callback and is shown as plain number text.
        getUserIntegral(integral -> mTvIntegralCount.setText(String.valueOf(integral)));
    }

    private void initData(boolean isShowDialog) {
        if (page == 1) {
            // Re-enables load-more, which an earlier end-of-list response may have switched off.
            mXrecyclerView.setNoMore(false);
        }
        // Passes this fragment as the dialog host only when isShowDialog is true, and null
        // otherwise.
        ApiClient.getInstance().getIntegralDetailList(isShowDialog ? this : null, page, pageCount, new DataCallback() {
            // Set only when the server reports an OK state. Each request gets its own callback, so
            // the flag is per request and tells onAfter whether to roll the page back.
            private boolean loaded;

            @Override
            public void onData(String json) {
                // TypeToken keeps the nested generic type that erasure would lose, so Gson can
                // build the list of IntegralDetailInfoBean.
                Type type = new TypeToken<BaseBean<List<IntegralDetailInfoBean>>>() {
                }.getType();
                BaseBean<List<IntegralDetailInfoBean>> baseBean = new Gson().fromJson(json, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        loaded = true;
                        if (baseBean.getData() != null) {
                            // Only the first page replaces the rows; later pages append to them.
                            if (page == 1) {
                                mIntegralAdapter.clearItems();
                            }
                            // A non-null but empty list passes through here and adds no rows, so
                            // it shows no placeholder and does not end paging.
                            List<ItemListBean> list = new ArrayList<>();
                            for (IntegralDetailInfoBean item : baseBean.getData()) {
                                // view type 1: integral record
                                list.add(new ItemListBean(1, item));
                            }
                            mIntegralAdapter.addItems(list);
                            // A full refresh rebinds the old last row, so its bottom tips hide and
                            // they appear on the new last row.
                            mIntegralAdapter.notifyDataSetChanged();

                        } else {
                            // With null data, page 1 shows a single type-0 placeholder, while a
                            // later page marks the end of the list.
                            if (page == 1) {
                                mIntegralAdapter.clearItems();
                                // view type 0: empty placeholder
                                mIntegralAdapter.addItem(new ItemListBean(0));
                                mIntegralAdapter.notifyDataSetChanged();
                            } else {
                                // The -1 blocks onLoadMore. In onAfter, -1 is neither 1 nor above
                                // 1, so loadMoreComplete runs and no rollback happens.
                                page = -1;
                                mXrecyclerView.setNoMore(true);
                            }
                        }
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (mXrecyclerView != null) {
                    // This reads page after onData has run, so a page set to -1 still ends the
                    // load-more state.
                    if (page == 1) {
                        mXrecyclerView.refreshComplete();
                    } else {
                        mXrecyclerView.loadMoreComplete();
                    }
                }
                // A later page that did not load is requested again on the next load-more.
                if (!loaded && page > 1) {
                    // A failed page 1 is never decremented and stays at 1.
                    page--;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The refresh icon re-fetches only the balance. The detail button opens TaskCenterFragment
        // only when checkLogin passes.
        switch (v.getId()) {
            case R.id.iv_integral_count_refresh:
                getCurrentUserIntegral();
                break;
            case R.id.ll_integral_detail:
                if (checkLogin()) {
                    start(new TaskCenterFragment());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rows are ItemListBean entries whose view type chooses the binding: 0 is the empty
     * placeholder, and any other type is an integral record.
     */
    class IntegralDetailAdapter extends BaseListAdapter {

        public IntegralDetailAdapter(Context context, List<ItemListBean> list) {
            super(context, list);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the root layout params from the XML, so the width
            // is set explicitly to the screen width.
            View v = LayoutInflater.from(_mActivity).inflate(R.layout.layout_integral_detail, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(_mActivity), ViewGroup.LayoutParams.WRAP_CONTENT));
            return new IntegralDetailViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                emptyViewHolder.setEmptyImage(R.mipmap.ic_no_record);
                // The 48 dp bottom padding becomes 96 px at density 2.
                emptyViewHolder.emptyLayout.setPadding(0, 0, 0, (int)(48 * density));
            } else {
                IntegralDetailViewHolder holder1 = (IntegralDetailViewHolder) holder;
                // Assumes every non-zero row carries an IntegralDetailInfoBean, as the callback
                // builds them.
                IntegralDetailInfoBean item = (IntegralDetailInfoBean) mDataList.get(position).getData();
                // Only the last row shows the tips block.
                if (position == mDataList.size() - 1) {
                    holder1.tipsLayout.setVisibility(View.VISIBLE);
                } else {
                    holder1.tipsLayout.setVisibility(View.GONE);
                }
                holder1.bindData(item);
            }
        }
    }

    /**
     * Holds the views of one record row; the adapter toggles tipsLayout and bindData fills the
     * rest.
     */
    class IntegralDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;

        private TextView countView;

        public FrameLayout tipsLayout;
        private TextView bottomTipsView;

        public IntegralDetailViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_integral_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            countView = (TextView) itemView.findViewById(R.id.tv_integral_count);
            tipsLayout = (FrameLayout) itemView.findViewById(R.id.fl_tips);
            bottomTipsView = (TextView) itemView.findViewById(R.id.tv_bottom_tips);
        }

        public void bindData(IntegralDetailInfoBean item) {
            titleView.setText(item.getType_name());
            // add_time is in seconds. The long literal keeps the product in long arithmetic,
            // because an int multiply by 1000 would overflow past about 2,147,483 seconds.
            timeView.setText(DensityUtil.formatTime(item.getAdd_time() * 1000L, "yyyy-MM-dd HH:mm:ss"));
            // A negative amount already carries its minus sign, so -20 shows as "-20" in the grey
            // colour. Zero and positive amounts get a plus sign in the blue colour, so 15 shows as
            // "+15" and 0 as "+0".
            if (item.getAmount() < 0) {
                countView.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_333333));
                countView.setText(String.valueOf(item.getAmount()));
            } else {
                countView.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_007aff));
                countView.setText("+" + String.valueOf(item.getAmount()));
            }
        }
    }
}
