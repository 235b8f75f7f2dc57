/*
 * Shows the signed-in user's paged currency records, filtered by currency kind (gold or
 * "intergral") and by direction (income or the other view), and loads them into an XRecyclerView.
 * The tab handlers write the shared fields type and type2; initData then resets page to 1, and
 * getData passes both fields to ApiClient through getCurrencyDetail. The callback parses the JSON
 * with Gson, wraps each record as an ItemListBean of view type 1, and feeds CurrencyAdapter, which
 * binds rows through CurrencyViewHolder. The field page drives both the refresh/load-more flow and
 * its completion calls, and is set to -1 once a later page comes back with null data. bindView
 * must find the views before any tab handler runs, because the handlers restyle those views.
 */
package com.quavizo.btgame.ui.fragment.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.quavizo.btgame.model.bean.user.UserCurrencyInfoBean;
import com.quavizo.btgame.ui.adapter.BaseListAdapter;
import com.quavizo.btgame.ui.holder.EmptyViewHolder;
import com.quavizo.btgame.ui.holder.NoticeViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserCurrencyDetailFragment extends BaseFragment implements View.OnClickListener {

    private XRecyclerView mXrecyclerView;
    private RadioGroup mCurrencyPageTabGroup;
    private RadioButton mCurrencyTabGold;
    private RadioButton mCurrencyTabIntegral;
    private TextView mTvCurrencyIn;
    private View mLineCurrencyIn;
    private TextView mTvCurrencyOut;
    private View mLineCurrencyOut;

    private CurrencyAdapter mCurrencyAdapter;

    /**
     * Tab chosen from the arguments: 1 selects gold, 2 selects the integral tab; any other value
     * selects no tab.
     */
    private int tabType = 1;

    /**
     * type is the currency kind and type2 the direction, both sent unchanged with every request;
     * while type is empty no request is made.
     */
    private String type, type2;
    /**
     * One-based page number, bumped by load-more and reset by initData; -1 means a later page
     * returned no data, which blocks further load-more.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int pageCount = 12;

    /**
     * Stores the tab number in the arguments; bindView reads it back, keeping 1 as the default.
     */
    public static UserCurrencyDetailFragment newInstance(int type){
        UserCurrencyDetailFragment fragment = new UserCurrencyDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        if(getArguments() != null){
            tabType = getArguments().getInt("type",tabType);
        }

        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("货币明细");
        initViews();
        // type is still null here, so this call sends nothing; the first request comes from
        // defaultTabType.
        initData();

        defaultTabType();
    }

    /**
     * Calls the kind tab with false so it only sets type and styles the tabs, then the income tab
     * with loading on, so exactly one request is sent for tabType 1 or 2.
     */
    private void defaultTabType(){
        if(tabType == 1){
            onCurrentGoldTab(false);
            onCurrencyInTab();
        }else if(tabType == 2){
            onCurrentIntegralTab(false);
            onCurrencyInTab();
        }
    }

    /**
     * Every filter change and pull-to-refresh comes through here, so each starts again from page
     * 1.
     */
    private void initData() {
        if (!TextUtils.isEmpty(type)) {
            page = 1;
            getData();
        }
    }

    private void getData() {
        if (!TextUtils.isEmpty(type)) {
            getCurrencyDetail(type, type2);
        }
    }

    private void initViews() {
        mCurrencyPageTabGroup = (RadioGroup) findViewById(R.id.currency_page_tab_group);
        mCurrencyTabGold = (RadioButton) findViewById(R.id.currency_tab_gold);
        mCurrencyTabIntegral = (RadioButton) findViewById(R.id.currency_tab_integral);
        mTvCurrencyIn = (TextView) findViewById(R.id.tv_currency_in);
        mLineCurrencyIn = findViewById(R.id.line_currency_in);
        mTvCurrencyOut = (TextView) findViewById(R.id.tv_currency_out);
        mLineCurrencyOut = findViewById(R.id.line_currency_out);
        mXrecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerView);

        // Only this user-driven path calls the tab handlers with loading on; defaultTabType styles
        // the tabs without checking a radio button.
        mCurrencyPageTabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.currency_tab_gold:
                    onCurrentGoldTab();
                    break;
                case R.id.currency_tab_integral:
                    onCurrentIntegralTab();
                    break;
                default:
                    break;
            }
        });

        mTvCurrencyIn.setOnClickListener(this);
        mTvCurrencyOut.setOnClickListener(this);

        initList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_currency_in:
                onCurrencyInTab();
                break;
            case R.id.tv_currency_out:
                onCurrencyOutTab();
                break;
            default:
                break;
        }
    }

    private void onCurrencyInTab() {
        onCurrencyInTab(true);
    }

    /**
     * isInto decides whether to reload; passing false only restyles the tabs and sets type2.
     */
    private void onCurrencyInTab(boolean isInto) {
        mTvCurrencyIn.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        mLineCurrencyIn.setVisibility(View.VISIBLE);
        mTvCurrencyOut.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_999999));
        mLineCurrencyOut.setVisibility(View.GONE);

        type2 = "income";

        if (isInto) {
            initData();
        }
    }

    private void onCurrencyOutTab() {
        onCurrencyOutTab(true);
    }

    private void onCurrencyOutTab(boolean isInto) {
        mTvCurrencyOut.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        mLineCurrencyOut.setVisibility(View.VISIBLE);
        mTvCurrencyIn.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_999999));
        mLineCurrencyIn.setVisibility(View.GONE);
        // The out tab sends an empty type2 rather than a named direction.
        type2 = "";

        if (isInto) {
            initData();
        }
    }

    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerView.setLayoutManager(linearLayoutManager);

        List<ItemListBean> mList = new ArrayList<>();
        mCurrencyAdapter = new CurrencyAdapter(_mActivity, mList);
        mXrecyclerView.setAdapter(mCurrencyAdapter);

        // The listener lives for the whole view, so refresh and load-more always use the current
        // type and type2.
        mXrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                // After page is set to -1, load-more does nothing until a refresh resets page to
                // 1.
                if (page >= 0) {
                    page++;
                    getData();
                }

            }
        });

    }


    private void onCurrentGoldTab() {
        onCurrentGoldTab(true);
    }

    /**
     * Selected tab gets an orange fill and white text; the other tab gets a white fill, an orange
     * stroke and orange text. isInit works like isInto above.
     */
    private void onCurrentGoldTab(boolean isInit) {
        // Corner radius is two density units and the stroke one unit, so at a density of 3 that
        // gives 6 px and 3 px.
        float mRadius = 2 * density;
        GradientDrawable drawableRight = new GradientDrawable();
        drawableRight.setColor(ContextCompat.getColor(_mActivity, R.color.white));
        // The radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // this shape rounds only its right corners and the gold shape only its left corners.
        drawableRight.setCornerRadii(new float[]{0, 0, mRadius, mRadius,
                mRadius, mRadius, 0, 0});
        drawableRight.setStroke((int) (1f * density), ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        mCurrencyTabIntegral.setBackgroundDrawable(drawableRight);
        mCurrencyTabIntegral.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));


        GradientDrawable drawableleft = new GradientDrawable();
        drawableleft.setColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        drawableleft.setCornerRadii(new float[]{mRadius, mRadius, 0, 0,
                0, 0, mRadius, mRadius});
        mCurrencyTabGold.setBackgroundDrawable(drawableleft);
        mCurrencyTabGold.setTextColor(ContextCompat.getColor(_mActivity, R.color.white));

        type = "gold";
        if (isInit) {
            initData();
        }
    }

    private void onCurrentIntegralTab() {
        onCurrentIntegralTab(true);
    }

    private void onCurrentIntegralTab(boolean isInit) {
        float mRadius = 2 * density;
        GradientDrawable drawableleft = new GradientDrawable();
        drawableleft.setColor(ContextCompat.getColor(_mActivity, R.color.white));
        drawableleft.setCornerRadii(new float[]{mRadius, mRadius, 0, 0,
                0, 0, mRadius, mRadius});
        drawableleft.setStroke((int) (1f * density), ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        mCurrencyTabGold.setBackgroundDrawable(drawableleft);
        mCurrencyTabGold.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));

        GradientDrawable drawableRight = new GradientDrawable();
        drawableRight.setColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        drawableRight.setCornerRadii(new float[]{0, 0, mRadius, mRadius,
                mRadius, mRadius, 0, 0});
        mCurrencyTabIntegral.setBackgroundDrawable(drawableRight);
        mCurrencyTabIntegral.setTextColor(ContextCompat.getColor(_mActivity, R.color.white));

        // This spelling is sent as is to the server as the currency kind.
        type = "intergral";
        if (isInit) {
            initData();
        }
    }


    @Override
    public int getContentLayout() {
        return R.layout.fragment_user_currency_detail;
    }

    private void getCurrencyDetail(String type, String type2) {
        // Clears the no-more state left by an earlier query, so a new filter or refresh can load
        // more pages again.
        mXrecyclerView.setNoMore(false);

        ApiClient.getInstance().getCurrencyDetailList(this, type, type2, page, pageCount, new DataCallback() {
            // Each request gets its own callback, so this flag covers one request only; onAfter
            // reads it to undo the page step.
            private boolean failed = false;

            @Override
            public void onData(String data) {
                // TypeToken keeps the generic type, so Gson builds UserCurrencyInfoBean elements
                // rather than plain maps.
                Type type = new TypeToken<BaseBean<List<UserCurrencyInfoBean>>>() {
                }.getType();
                BaseBean<List<UserCurrencyInfoBean>> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        if (baseBean.getData() != null) {
                            // Page 1 replaces the list and later pages append to it. A non-null
                            // but empty list appends nothing and leaves no-more off.
                            if (page == 1) {
                                mCurrencyAdapter.clearItems();
                            }
                            List<ItemListBean> list = new ArrayList<>();
                            List<UserCurrencyInfoBean> mList = baseBean.getData();
                            for (UserCurrencyInfoBean mBean : mList) {
                                list.add(new ItemListBean(1, mBean));
                            }
                            mCurrencyAdapter.addItems(list);
                            mCurrencyAdapter.notifyDataSetChanged();
                        } else {
                            //请求成功，数据为null
                            if (page == 1) {
                                mCurrencyAdapter.clearItems();
                                mCurrencyAdapter.addItem(new ItemListBean(0));
                                mCurrencyAdapter.notifyDataSetChanged();
                            } else {
                                // Marks the end, e.g. page 3 with null data sets page to -1 and
                                // adds the retention notice footer (view type -1000).
                                page = -1;
                                mCurrencyAdapter.addItem(new ItemListBean(-1000));
                                mCurrencyAdapter.notifyDataSetChanged();
                            }
                            mXrecyclerView.setNoMore(true);
                        }
                    } else {
                        // A non-OK state counts as a failure, so a later page gets its number
                        // stepped back below, just as on a network error.
                        failed = true;
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                failed = true;
            }

            @Override
            public void onAfter() {
                // Runs after both success and error, so the refresh or load-more spinner is always
                // stopped. Page 1 ends a refresh and any other page, including -1, ends a
                // load-more.
                super.onAfter();
                if (mXrecyclerView != null) {
                    if (page == 1) {
                        mXrecyclerView.refreshComplete();
                    } else {
                        mXrecyclerView.loadMoreComplete();
                    }
                }
                // Undoes the load-more increment, e.g. page 2 fails and goes back to 1, so the
                // next load-more asks for page 2 again. Page 1 and -1 are left alone.
                if (failed && page > 1) {
                    page--;
                }
            }
        });
    }


    class CurrencyAdapter extends BaseListAdapter {

        public CurrencyAdapter(Context context, List<ItemListBean> mList) {
            super(context, mList);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 1) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_currency, null);
                holder = new CurrencyViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                ((EmptyViewHolder) holder).setEmptyImage(R.mipmap.ic_no_record);
            } else if (getItemViewType(position) == -1000) {
                addFooter((NoticeViewHolder) holder);
            } else if (getItemViewType(position) == 1) {
                CurrencyViewHolder currencyViewHolder = (CurrencyViewHolder) holder;
                // The item at the same position holds the UserCurrencyInfoBean wrapped in
                // getCurrencyDetail.
                currencyViewHolder.bindData((UserCurrencyInfoBean) mDataList.get(position).getData());
            }

        }

        /**
         * Builds a new screen-wide, centered grey notice on each bind and hands it to the footer
         * holder. The padding uses mDensity, so 12 units come to 36 px at a density of 3.
         */
        private void addFooter(NoticeViewHolder footerHolder) {
            TextView tv = new TextView(_mActivity);
            tv.setPadding((int) (12 * mDensity), (int) (12 * mDensity), (int) (12 * mDensity), (int) (16 * mDensity));
            tv.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_999999));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(_mActivity), ViewGroup.LayoutParams.WRAP_CONTENT));
            String noticeText = "只保留近期30日内的货币明细哦~";
            tv.setText(noticeText);
            footerHolder.setNoticeView(tv);
        }
    }

    class CurrencyViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView amountView;
        private TextView markView;

        public CurrencyViewHolder(View itemView) {
            super(itemView);

            timeView = (TextView) itemView.findViewById(R.id.tv_currency_time);
            amountView = (TextView) itemView.findViewById(R.id.tv_currency_amount);
            markView = (TextView) itemView.findViewById(R.id.tv_currency_mark);

        }

        public void bindData(UserCurrencyInfoBean infoBean) {
            try {
                // logtime is read as seconds and scaled to milliseconds, e.g. "60" becomes 60000,
                // then shown as date and time on two lines. A non-numeric value is caught and the
                // time text is left as it was.
                long time = Long.parseLong(infoBean.getLogtime()) * 1000L;
                timeView.setText(DensityUtil.formatTime(time, "yyyy-MM-dd\nHH:mm:ss"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Positive amounts get a blue color and a leading plus ("5" shows "+5"). Zero or
                // negative amounts keep the server text ("-5", "0"). A non-numeric amount is
                // caught and the view is left unchanged.
                if (Float.parseFloat(infoBean.getAmount()) > 0) {
                    amountView.setTextColor(ContextCompat.getColor(mContext, R.color.color_11a8ff));
                    amountView.setText("+" + infoBean.getAmount());
                } else {
                    amountView.setTextColor(ContextCompat.getColor(mContext, R.color.color_353535));
                    amountView.setText(infoBean.getAmount());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            markView.setText(infoBean.getTypename());
            // Holders are recycled, so both branches set the icon and the click listener;
            // otherwise a row without a remark could keep the arrow and popup of an earlier row.
            if (!TextUtils.isEmpty(infoBean.getRemark())) {
                Drawable drawable = _mActivity.getResources().getDrawable(R.mipmap.ic_user_currency_arrow);
                markView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                // Tapping the description shows the remark in a popup anchored to this view.
                markView.setOnClickListener(v -> showFloatView(infoBean.getRemark(), markView));
            } else {
                markView.setOnClickListener(null);
                markView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }


    }

}
