/*
 * Shows the signed-in user's paged account records in a pull-to-refresh list, with one radio tab
 * per record kind (recharge, gold, game spending). bindView reads the starting tab from the
 * arguments, finds the views, sets up the list and its loading listener, and finally calls
 * doDefault, which checks a tab and runs switchTab. switchTab changes the column headers, stores
 * the kind in type and tab, and refreshes the list, which ends up in getOrderRecords. The fields
 * type, tab and page are shared between the tab handlers, the loading listener and the network
 * callback, which decides whether to replace, append to or stop the list.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.OnClick;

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
import com.quavizo.btgame.model.bean.OrderRecordInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.holder.OrderRecordHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderRecordFragment extends BaseFragment {

    //充值记录 1
    public static final int TAB_RECHARGE = 1;
    //金币记录 2
    public static final int TAB_GOLD = 2;
    //游戏消费
    public static final int TAB_CONSUMPTION = 3;


    private RadioGroup mRgOrderRecord;
    private RadioButton mTabRechargeRecord;
    private RadioButton mTabGoldRecord;
    private RadioButton mTabExpenseRecord;

    private TextView mTvTab1;
    private TextView mTvTab2;
    private TextView mTvTab3;
    private TextView mTvTab4;

    private XRecyclerView mLRecyclerView;
    private ImageView mIvNoData;
    private View mLayoutNoData;

    /**
     * type is the record kind sent to the server and tab is the selected tab; switchTab always
     * sets both to the same value.
     */
    private int type = 1;
    private int tab = 1;

    /**
     * page is 1-based; the value -1 marks that the last page was reached, and onLoadMore then does
     * nothing until a refresh sets it back to 1. pageCount is the page size sent with every
     * request.
     */
    private int page = 1;
    private int pageCount = 16;

    HolderAdapter mAdapter;

    /**
     * The chosen tab travels in the arguments under the key "tab", which bindView reads back.
     */
    public static OrderRecordFragment newInstance(int tab) {
        OrderRecordFragment fragment = new OrderRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each of the three tab buttons routes here, so headers, record kind and list contents always
     * change together.
     */
    @OnClick({R.id.tab_expense_record, R.id.tab_gold_record, R.id.tab_recharge_record})
    public void switchTab(View view) {
        switch (view.getId()) {
            case R.id.tab_recharge_record:
                setTabText(TAB_RECHARGE);
                type = TAB_RECHARGE;
                tab = TAB_RECHARGE;
                break;
            case R.id.tab_gold_record:
                setTabText(TAB_GOLD);
                type = TAB_GOLD;
                tab = TAB_GOLD;
                break;
            case R.id.tab_expense_record:
                setTabText(TAB_CONSUMPTION);
                type = TAB_CONSUMPTION;
                tab = TAB_CONSUMPTION;
                break;
            default:
                break;
        }
        // Reloads the list for the new kind through the loading listener.
        mLRecyclerView.refresh();
    }


    @Override
    public BasePresenter getPresenter() {
        // This fragment uses no presenter; all loading goes straight through ApiClient.
        return null;
    }

    @Override
    public void bindView(Bundle mSaveInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("货币明细");
        if (getArguments() != null) {
            // A missing key falls back to the gold tab. initViews has to run before initL and
            // doDefault because both use the views it finds, and doDefault comes last because it
            // starts the first load.
            tab = getArguments().getInt("tab", TAB_GOLD);
        }
        initViews();
        initL();
        doDefault();
    }

    @Override
    protected String getBaseFragmentTag() {
        return "货币明细";
    }

    private void initViews() {
        mRgOrderRecord = (RadioGroup) findViewById(R.id.rg_order_record);
        mTabRechargeRecord = (RadioButton) findViewById(R.id.tab_recharge_record);
        mTabGoldRecord = (RadioButton) findViewById(R.id.tab_gold_record);
        mTabExpenseRecord = (RadioButton) findViewById(R.id.tab_expense_record);

        mTvTab1 = (TextView) findViewById(R.id.tv_tab_1);
        mTvTab2 = (TextView) findViewById(R.id.tv_tab_2);
        mTvTab3 = (TextView) findViewById(R.id.tv_tab_3);
        mTvTab4 = (TextView) findViewById(R.id.tv_tab_4);

        mLRecyclerView = (XRecyclerView) findViewById(R.id.lRecyclerView);
        mIvNoData = (ImageView) findViewById(R.id.iv_no_data);
        mLayoutNoData = findViewById(R.id.layout_no_data);
    }

    private void doDefault() {
        // The recharge tab is always hidden, so the gold tab becomes the leftmost button and takes
        // the left-edge background.
        mTabRechargeRecord.setVisibility(View.GONE);
        mTabGoldRecord.setBackgroundResource(R.drawable.tab_button_left_bg_selector);
        // A tab value other than 1, 2 or 3 checks no button and loads nothing.
        if (tab == TAB_RECHARGE) {
            mRgOrderRecord.check(R.id.tab_recharge_record);
            switchTab(mTabRechargeRecord);
        } else if (tab == TAB_GOLD) {
            mRgOrderRecord.check(R.id.tab_gold_record);
            switchTab(mTabGoldRecord);
        } else if (tab == TAB_CONSUMPTION) {
            mRgOrderRecord.check(R.id.tab_expense_record);
            switchTab(mTabExpenseRecord);
        }
    }

    private void initL() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mLRecyclerView.setLayoutManager(linearLayoutManager);

        List<OrderRecordInfoBean> mRecordInfoBeans = new ArrayList<>();
        // The adapter starts empty and is filled only by getOrderRecords.
        mAdapter = new HolderAdapter<>(mRecordInfoBeans, R.layout.item_order_record, OrderRecordHolder.class).setTagListener(R.id.tag_first, this);
        mLRecyclerView.setAdapter(mAdapter);

        mLRecyclerView.setRefreshProgressStyle(3);
        mLRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);

        mLRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 also tells onData to clear the old rows before adding new
                // ones.
                page = 1;
                getOrderRecords();
            }

            @Override
            public void onLoadMore() {
                // After the last page, page is -1, so further scroll-to-bottom events send no
                // request.
                if (page >= 0) {
                    page++;
                    getOrderRecords();
                }
            }
        });
    }

    /**
     * The parameter hides the field of the same name; only the headers change here, not the stored
     * tab.
     */
    private void setTabText(int tab) {
        mTvTab3.setVisibility(View.VISIBLE);
        if (tab == TAB_RECHARGE) {
            mTvTab1.setText("时间");
            mTvTab2.setText("充值金额");
            mTvTab3.setText("支付方式");
            mTvTab4.setText("状态");
        } else if (tab == TAB_GOLD) {
            mTvTab1.setText("时间");
            mTvTab2.setText("金币");
            mTvTab3.setText("余额");
            mTvTab4.setText("备注");
            // Gold records show three columns; the balance header is hidden even though its text
            // is set.
            mTvTab3.setVisibility(View.GONE);
        } else if (tab == TAB_CONSUMPTION) {
            mTvTab1.setText("时间");
            mTvTab2.setText("金额");
            mTvTab3.setText("充值游戏");
            mTvTab4.setText("状态");
        }
    }

    private void setEmptyImage() {
        // Runs after every reply that is handled, so the placeholder also appears when a failed
        // first page leaves the list empty.
        if (mAdapter.getItemCount() == 0) {
            mLayoutNoData.setVisibility(View.VISIBLE);
            mIvNoData.setImageResource(R.mipmap.ic_no_record);
        } else {
            mLayoutNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the tab last selected through switchTab, or the argument value before that.
     */
    public int getTab() {
        return tab;
    }


    @Override
    public int getContentLayout() {
        return R.layout.fragment_order_record;
    }


    private void getOrderRecords() {
        UserInfoBean mUserInfo = UserManager.getInstance().getUserInfo();
        // With no signed-in user no request is sent.
        if (mUserInfo != null) {
            // The page and kind are captured at send time so that onData can spot a reply that no
            // longer matches.
            final int requestPage = page;
            final int requestType = type;
            ApiClient.getInstance().getOrderRecord(this, mUserInfo.getUsername(),
                    mUserInfo.getToken(),
                    String.valueOf(type),
                    page,
                    pageCount,
                    new DataCallback() {
                        @Override
                        public void onData(String data) {
                            // A reply for an earlier tab or page that was since replaced is dropped.
                            if (requestType != OrderRecordFragment.this.type || requestPage != page) {
                                return;
                            }
                            // This local variable hides the field type, which is why the staleness
                            // check above names OrderRecordFragment.this.type.
                            Type type = new TypeToken<BaseBean<List<OrderRecordInfoBean>>>() {
                            }.getType();
                            BaseBean<List<OrderRecordInfoBean>> bean = new Gson().fromJson(data, type);

                            if (bean.isStateOK() && bean.getData() != null) {
                                // Page 1 replaces the list, and every later page appends to it.
                                if (page == 1) {
                                    mAdapter.clearData();
                                }
                                mAdapter.addData(bean.getData());
                                mAdapter.notifyDataSetChanged();
                            } else if (bean.isStateOK() && bean.getData() == null) {
                                // An empty first page just empties the list. An empty later page,
                                // say page 3, shows the "no more" toast, sets page to -1 and turns
                                // on the list's no-more state.
                                if (page == 1) {
                                    mAdapter.clearData();
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.show("没有更多记录了");
                                    page = -1;
                                    mLRecyclerView.setNoMore(true);
                                }
                            } else {
                                // A failed state leaves the rows already shown in place and shows
                                // the server's message.
                                ToastUtil.show(bean.getMsg());
                            }

                            setEmptyImage();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // Page 1 ends the pull-down indicator; any other page, including -1
                            // after the last one, ends the load-more footer.
                            if (page == 1) {
                                mLRecyclerView.refreshComplete();
                            } else {
                                mLRecyclerView.loadMoreComplete();
                            }
                        }
                    });

        }
    }


}
