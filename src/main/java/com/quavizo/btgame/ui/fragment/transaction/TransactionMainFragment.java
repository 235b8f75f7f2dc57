/*
 * Builds the sale list by hand. Each page of items from getTradeGoodList becomes a row inflated
 * into a LinearLayout, with a load-more text and an empty-state text below it. The page field is
 * shared state: loadMore raises it before the request, a failed later page lowers it back, and a
 * RESULT_OK from the detail or record screens resets it to 1 so the list is rebuilt. Rows open the
 * detail screen for a result, which is how a purchase there leads back to a reload here.
 */
package com.quavizo.btgame.ui.fragment.transaction;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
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
import com.quavizo.btgame.model.bean.innerbean.transaction.TradeGoodInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 交易 tab of the main page: the game accounts for sale in all games, one page at a time, under a
 * header with the user's trade records and the trading rules. An item opens its detail; a
 * purchase or any change made in the records reloads the list. MainActivity folds the header away
 * with its bottom bar (collapsingAppBarLayout) and unfolds it again (expandAppBarLayout).
 */
public class TransactionMainFragment extends BaseFragment {

    /**
     * Request codes of the two child screens. Either one returning RESULT_OK reloads the list from
     * the first page.
     */
    private static final int ACTION_GOOD_DETAIL = 1955;
    private static final int ACTION_TRANSACTION_RECORD = 1956;

    @BindView(R.id.appBarLayout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.ll_goods_list)
    LinearLayout mLlGoodsList;
    @BindView(R.id.tv_load_more)
    TextView mTvLoadMore;
    @BindView(R.id.tv_no_data)
    TextView mTvNoData;

    /**
     * Page number of the latest request, starting at 1. pageCount is both the page size that is
     * sent and the fullness test for showing load-more.
     */
    private int page = 1;
    private final int pageCount = 20;

    @Override
    protected String getBaseFragmentTag() {
        return "交易";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_transaction_main;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("账号交易", false);
        getTradeGoodList();
    }

    public void expandAppBarLayout() {
        // The view fields are set only after binding, so a call from the activity before then
        // finds null and does nothing.
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(true, true);
        }
    }

    public void collapsingAppBarLayout() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(false, true);
        }
    }

    @OnClick(R.id.tv_transaction_record)
    public void transactionRecord() {
        // The records screen needs a login; without one nothing opens.
        if (checkLogin()) {
            startForResult(new TransactionRecordFragment(), ACTION_TRANSACTION_RECORD);
        }
    }

    @OnClick(R.id.tv_transaction_rule)
    public void transactionRule() {
        showTransactionRule();
    }

    @OnClick(R.id.tv_load_more)
    public void loadMore() {
        // Raised before the request so the callback knows it is appending; a failure undoes it.
        page++;
        getTradeGoodList();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if ((requestCode == ACTION_GOOD_DETAIL || requestCode == ACTION_TRANSACTION_RECORD)
                && resultCode == RESULT_OK) {
            // Resetting to 1 makes the callback clear the rows before it adds the fresh first
            // page.
            page = 1;
            getTradeGoodList();
        }
    }

    /**
     * Items on sale in every game (scene "normal" without a gameid). Page 1 replaces the list,
     * later pages append; "more" shows while the last page was full.
     */
    private void getTradeGoodList() {
        // A TreeMap yields the parameters in key order: page, pagecount, scene.
        Map<String, String> map = new TreeMap<>();
        map.put("scene", "normal");
        map.put("page", String.valueOf(page));
        map.put("pagecount", String.valueOf(pageCount));
        ApiClient.getInstance().getTradeGoodList(this, map, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<TradeGoodInfoBean>>>() {
                }.getType();
                BaseBean<List<TradeGoodInfoBean>> baseBean = new Gson().fromJson(data, type);
                if (!baseBean.isStateOK()) {
                    // Rolls back a failed later page so the next load-more asks for the same page
                    // again. Page 1 has nothing to undo, and the existing rows stay.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtil.show(baseBean.getMsg());
                    return;
                }
                // Rows are cleared only once a successful answer arrives, so a failed reload keeps
                // the old list.
                if (page == 1) {
                    mLlGoodsList.removeAllViews();
                }
                List<TradeGoodInfoBean> list = baseBean.getData();
                if (list != null) {
                    for (TradeGoodInfoBean bean : list) {
                        addGoodRow(bean);
                    }
                }
                // Load-more shows only after a full page. With pageCount 20, a page of 20 items
                // shows it and 19 items hide it. A last page of exactly 20 shows it once more, and
                // the empty page that follows hides it.
                mTvLoadMore.setVisibility(list != null && list.size() >= pageCount ? View.VISIBLE : View.GONE);
                // Counts the rows on screen rather than the size of this page, so an empty later
                // page keeps the earlier rows and the empty text stays hidden.
                mTvNoData.setVisibility(mLlGoodsList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void addGoodRow(final TradeGoodInfoBean bean) {
        // Inflated with the list as parent but not attached, so the row takes LinearLayout layout
        // params; addView attaches it.
        View row = LayoutInflater.from(_mActivity).inflate(R.layout.item_two_line, mLlGoodsList, false);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(bean.getGoods_title());
        ((TextView) row.findViewById(R.id.tv_item_subtitle)).setText(bean.getGamename() + "  ¥" + bean.getGoods_price());
        // Each row's listener captures its own bean. The detail screen is opened for a result so
        // that a purchase there reloads this list.
        row.setOnClickListener(v -> startForResult(TransactionGoodDetailFragment.newInstance(
                bean.getGid(), bean.getGameid(), bean.getGoods_pic()), ACTION_GOOD_DETAIL));
        mLlGoodsList.addView(row);
    }
}
