/*
 * Shows the signed-in user's game-account trade records as a paged list under four list tabs, plus
 * a withdrawal tab that shows the withdrawable balance. A tab click sets `scene` and calls
 * initData, which resets `page` to 1 and calls ApiClient.getTradeGoodList. Its callback parses the
 * JSON with Gson and wraps each TradeGoodInfoBean as a row for TradeGoodAdapter. Each
 * TradeGoodViewHolder turns a goods status code into a label and up to two action buttons, and
 * those buttons call back into fragment methods that open dialogs, child fragments or server
 * requests. Successful changes set isAnyDataChange, which pop() reports as RESULT_OK, and
 * onDestroyView cancels the countdown timers that holders registered in mTradeGoodHolders.
 */
package com.quavizo.btgame.ui.fragment.transaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.ItemListBean;
import com.quavizo.btgame.model.bean.innerbean.BalanceBean;
import com.quavizo.btgame.model.bean.innerbean.transaction.TradeGoodInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.ui.adapter.BaseListAdapter;
import com.quavizo.btgame.ui.fragment.transaction.buy.TransactionBuyFragment;
import com.quavizo.btgame.ui.fragment.transaction.sell.TransactionSellFragment;
import com.quavizo.btgame.ui.fragment.user.UserCurrencyDetailFragment;
import com.quavizo.btgame.ui.holder.EmptyViewHolder;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as its own click listener for the five tabs and the two withdrawal controls, and hosts the
 * adapter and holder as inner classes so rows can call its dialog and navigation methods directly.
 */
public class TransactionRecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes passed to startForResult and matched in onFragmentResult; they must stay
     * distinct so each returning child fragment triggers the right refresh.
     */
    private final int action_withdrawal = 1860;
    private final int action_modify_good = 1876;
    private final int action_good_detail = 1892;
    private final int action_buy_good = 1908;


    /**
     * Set after a successful take-down, delete, cancel or price change, and after an OK result
     * from the modify, buy or detail fragments; pop() reads it to decide whether to report
     * RESULT_OK.
     */
    private boolean isAnyDataChange = false;

    private FrameLayout mFlTabTransactionAll;
    private FrameLayout mFlTabTransactionBuy;
    private FrameLayout mFlTabTransactionSelling;
    private FrameLayout mFlTabTransactionSold;
    private FrameLayout mFlTabTransactionWithdrawal;

    private TextView mTvTabTransactionAll;
    private View mLineTab1;
    private TextView mTvTabTransactionBuy;
    private View mLineTab2;
    private TextView mTvTabTransactionSelling;
    private View mLineTab3;
    private TextView mTvTabTransactionSold;
    private View mLineTab4;
    private TextView mTvTabTransactionWithdrawal;
    private View mLineTab5;

    private XRecyclerView mXrecyclerView;

    private FrameLayout mFlCashWithdrawal;//提现FL

    private TextView mTvTotalWithdrawal;//可提现余额

    private Button mBtnCashWithdrawal;//提现按钮

    private TextView mTvCashWithdrawalRecord;//提现记录

    /**
     * Created once in initList and shared with the network callbacks, which clear it, append pages
     * to it and notify it.
     */
    TradeGoodAdapter mTransactionRecordAdapter;

    /**
     * Each holder adds itself in its constructor and is only removed when onDestroyView clears the
     * list, so every holder's timer can be cancelled there.
     */
    private final List<TradeGoodViewHolder> mTradeGoodHolders = new ArrayList<>();

    /**
     * Sent as the "scene" request parameter; the default matches the highlighted "all" tab. The
     * withdrawal tab leaves it unchanged, so a later refresh reloads the last list tab's scene.
     */
    private String scene = "user_all";

    /**
     * One-based page index; initData resets it to 1, onLoadMore increments it, and the callback
     * sets it to -1 when a later page returns null data, which makes onLoadMore ignore further
     * requests.
     */
    private int page = 1;
    /**
     * Page size sent as the "pagecount" parameter.
     */
    private int pageCount = 12;
    /**
     * Built lazily by the first showChangePriceDialog call and reused afterwards; the four views
     * below belong to it and stay null until then.
     */
    private CenterDialog changePriceDialog;
    private EditText mEtChangePrice;
    private TextView mTvGetPrice;
    private Button mBtnDialogCancel;
    private Button mBtnDialogConfirm;

    /**
     * Filled by getUserPtbBalance when the withdrawal tab is opened or a withdrawal returns OK;
     * until then it is 0 and that is what the withdrawal button passes on.
     */
    private double ptbWithdrawalBalance;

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
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("交易记录");
        initViews();
        initList();
        initData();

        // Styles and enables the withdrawal button before any balance is loaded, so a click before
        // the withdrawal tab fetches the balance passes 0.
        setWithdrawalBtn();
    }

    /**
     * Loads page 1 of the current scene with the loading view shown.
     */
    private void initData() {
        initData(true);
    }

    /**
     * Called with false after a successful row action so the list refreshes without the loading
     * view; setting page to 1 makes the callback clear the adapter before adding rows.
     */
    private void initData(boolean isShowLoadingView) {
        page = 1;
        getTradeGoodList(isShowLoadingView);
    }


    /**
     * Binds the tab, list and withdrawal views by id, then attaches listeners last because
     * setListeners dereferences these fields.
     */
    private void initViews() {
        mFlTabTransactionAll = (FrameLayout) findViewById(R.id.fl_tab_transaction_all);
        mFlTabTransactionBuy = (FrameLayout) findViewById(R.id.fl_tab_transaction_buy);
        mFlTabTransactionSelling = (FrameLayout) findViewById(R.id.fl_tab_transaction_selling);
        mFlTabTransactionSold = (FrameLayout) findViewById(R.id.fl_tab_transaction_sold);
        mFlTabTransactionWithdrawal = (FrameLayout) findViewById(R.id.fl_tab_transaction_withdrawal);

        mTvTabTransactionAll = (TextView) findViewById(R.id.tv_tab_transaction_all);
        mLineTab1 = findViewById(R.id.line_tab_1);

        mTvTabTransactionBuy = (TextView) findViewById(R.id.tv_tab_transaction_buy);
        mLineTab2 = findViewById(R.id.line_tab_2);

        mTvTabTransactionSelling = (TextView) findViewById(R.id.tv_tab_transaction_selling);
        mLineTab3 = findViewById(R.id.line_tab_3);

        mTvTabTransactionSold = (TextView) findViewById(R.id.tv_tab_transaction_sold);
        mLineTab4 = findViewById(R.id.line_tab_4);

        mTvTabTransactionWithdrawal = (TextView) findViewById(R.id.tv_tab_transaction_withdrawal);
        mLineTab5 = findViewById(R.id.line_tab_5);

        mXrecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerView);

        mFlCashWithdrawal = (FrameLayout) findViewById(R.id.fl_cash_withdrawal);
        mTvTotalWithdrawal = (TextView) findViewById(R.id.tv_total_withdrawal);
        mBtnCashWithdrawal = (Button) findViewById(R.id.btn_cash_withdrawal);
        mTvCashWithdrawalRecord = (TextView) findViewById(R.id.tv_cash_withdrawal_record);

        setListeners();
    }


    /**
     * All five tab frames and both withdrawal controls share onClick, which tells them apart by
     * view id.
     */
    private void setListeners() {
        mFlTabTransactionAll.setOnClickListener(this);
        mFlTabTransactionBuy.setOnClickListener(this);
        mFlTabTransactionSelling.setOnClickListener(this);
        mFlTabTransactionSold.setOnClickListener(this);
        mFlTabTransactionWithdrawal.setOnClickListener(this);

        mBtnCashWithdrawal.setOnClickListener(this);
        mTvCashWithdrawalRecord.setOnClickListener(this);


    }

    /**
     * Starts the adapter with an empty list; rows arrive only through getTradeGoodList.
     */
    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerView.setLayoutManager(layoutManager);

        List<ItemListBean> datas = new ArrayList<>();
        mTransactionRecordAdapter = new TradeGoodAdapter(_mActivity, datas);
        mXrecyclerView.setAdapter(mTransactionRecordAdapter);
        mXrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 of the current scene with the loading view.
                initData();
            }

            @Override
            public void onLoadMore() {
                // -1 is the end-of-data marker set by the callback; once it is set, load-more does
                // nothing until initData resets page to 1.
                if (page < 0) {
                    return;
                }
                // Incremented before the request, so after page 1 the first load-more asks for
                // page 2 with the same scene and page size.
                page++;
                getTradeGoodList(true);
            }
        });

    }


    /**
     * Greys every tab first, then highlights the clicked one; list tabs set their scene and reload
     * page 1, while the withdrawal tab only fetches the balance.
     */
    private void switchTab(View view) {
        int colorPrimary = ContextCompat.getColor(_mActivity, R.color.colorPrimary);

        // Resetting all tabs before highlighting guarantees exactly one highlighted tab whichever
        // tab was active before.
        restoreTabs();
        switch (view.getId()) {
            case R.id.fl_tab_transaction_all:
                mTvTabTransactionAll.setTextColor(colorPrimary);
                mLineTab1.setVisibility(View.VISIBLE);
                scene = "user_all";
                initData();
                break;
            case R.id.fl_tab_transaction_buy:
                mTvTabTransactionBuy.setTextColor(colorPrimary);
                mLineTab2.setVisibility(View.VISIBLE);
                scene = "user_buy";
                initData();
                break;
            case R.id.fl_tab_transaction_selling:
                mTvTabTransactionSelling.setTextColor(colorPrimary);
                mLineTab3.setVisibility(View.VISIBLE);
                scene = "user_selling";
                initData();
                break;
            case R.id.fl_tab_transaction_sold:
                mTvTabTransactionSold.setTextColor(colorPrimary);
                mLineTab4.setVisibility(View.VISIBLE);
                scene = "user_sold";
                initData();
                break;
            case R.id.fl_tab_transaction_withdrawal:
                mTvTabTransactionWithdrawal.setTextColor(colorPrimary);
                mLineTab5.setVisibility(View.VISIBLE);
                getUserPtbBalance();
                break;
            default:
                break;

        }

        // The list is hidden on every switch and shown again only when a list response arrives
        // with an OK state, so the withdrawal tab keeps it hidden.
        mXrecyclerView.setVisibility(View.GONE);
        //只有提现tab有
        if (view.getId() == R.id.fl_tab_transaction_withdrawal) {
            mFlCashWithdrawal.setVisibility(View.VISIBLE);
        } else {
            mFlCashWithdrawal.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all five tab labels to the grey colour and hides all five underline indicators.
     */
    private void restoreTabs() {
        int color9 = ContextCompat.getColor(_mActivity, R.color.color_666666);

        mTvTabTransactionAll.setTextColor(color9);
        mTvTabTransactionBuy.setTextColor(color9);
        mTvTabTransactionSelling.setTextColor(color9);
        mTvTabTransactionSold.setTextColor(color9);
        mTvTabTransactionWithdrawal.setTextColor(color9);

        mLineTab1.setVisibility(View.GONE);
        mLineTab2.setVisibility(View.GONE);
        mLineTab3.setVisibility(View.GONE);
        mLineTab4.setVisibility(View.GONE);
        mLineTab5.setVisibility(View.GONE);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_transaction_record;
    }

    @Override
    public void onDestroyView() {
        // Cancels every registered holder's timer so no tick updates a destroyed view and no
        // onFinish reloads data after the view is gone.
        for (TradeGoodViewHolder holder : mTradeGoodHolders) {
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
            }
        }
        mTradeGoodHolders.clear();
        super.onDestroyView();
    }

    @Override
    public void pop() {
        // A change is reported to the previous fragment when there is one, and to the host
        // activity otherwise. The fragment is then popped, or the activity finished when alone.
        if (isAnyDataChange) {
            if (getPreFragment() == null) {
                _mActivity.setResult(Activity.RESULT_OK);
            } else {
                setFragmentResult(Activity.RESULT_OK, null);
            }
        }
        if (getPreFragment() == null) {
            _mActivity.finish();
        } else {
            super.pop();
        }
    }

    @Override
    public void onClick(View v) {
        // Tab frames go to switchTab; the button and text open the withdrawal and record
        // fragments.
        switch (v.getId()) {
            case R.id.fl_tab_transaction_all:
            case R.id.fl_tab_transaction_buy:
            case R.id.fl_tab_transaction_selling:
            case R.id.fl_tab_transaction_sold:
            case R.id.fl_tab_transaction_withdrawal:
                switchTab(v);
                break;
            case R.id.btn_cash_withdrawal:
                // The double balance is narrowed to float for the withdrawal fragment; its result
                // comes back as action_withdrawal, which refetches the balance.
                startForResult(TransactionWithdrawalFragment.newInstance((float) ptbWithdrawalBalance), action_withdrawal);
                break;
            case R.id.tv_cash_withdrawal_record:
                // The record screen opens only when checkLogin succeeds; the argument 1 is passed
                // through unchanged.
                if (checkLogin()) {
                    start(UserCurrencyDetailFragment.newInstance(1));
                }
                break;
            default:
                break;

        }
    }

    /**
     * Builds the request parameters and fetches one page; the response either replaces the list
     * (page 1), appends to it, shows the empty row or marks the end of data.
     */
    private void getTradeGoodList(boolean isShowLoadingView) {
        // A TreeMap keeps the keys sorted, so on the sold tab's second page the parameters are
        // page=2, pagecount=12, scene=user_sold.
        Map<String, String> map = new TreeMap<>();
        map.clear();
        // An empty scene is left out of the request instead of being sent blank.
        if (!TextUtils.isEmpty(scene)) {
            map.put("scene", scene);
        }
        map.put("page", String.valueOf(page));
        map.put("pagecount", String.valueOf(pageCount));
        // Clearing the no-more footer on page 1 lets a new tab or a refresh load more pages after
        // an earlier list reached its end.
        if (page == 1) {
            mXrecyclerView.setNoMore(false);
        }
        // The fragment is passed as the first argument only when a loading view is wanted; silent
        // refreshes pass null.
        ApiClient.getInstance().getTradeGoodList((isShowLoadingView ? this : null), map, new DataCallback() {
            @Override
            public void onData(String data) {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
                // list of TradeGoodInfoBean instead of untyped maps.
                Type type = new TypeToken<BaseBean<List<TradeGoodInfoBean>>>() {
                }.getType();
                BaseBean<List<TradeGoodInfoBean>> tradeGoodListBaseBean = new Gson().fromJson(data, type);
                // A null parse result is ignored without a message; onAfter still ends the refresh
                // or load-more animation.
                if (tradeGoodListBaseBean != null) {
                    if (tradeGoodListBaseBean.isStateOK()) {
                        //成功
                        if (tradeGoodListBaseBean.getData() != null) {
                            // Old rows are cleared only when page 1 arrives, so the previous list
                            // stays in the adapter while the request is in flight.
                            if (page == 1) {
                                //第一页
                                mTransactionRecordAdapter.clearItems();
                            }
                            // Every row is wrapped with view type 1, which onBindViewHolder binds
                            // as a trade record; a non-null empty list appends nothing and does
                            // not mark the end.
                            List<ItemListBean> list = new ArrayList<>();
                            for (TradeGoodInfoBean goodInfoBean : tradeGoodListBaseBean.getData()) {
                                //循环添加数据
                                list.add(new ItemListBean(1, goodInfoBean));
                            }
                            //添加数据到adpter
                            mTransactionRecordAdapter.addItems(list);
                            //通知数据刷新显示页面
                            mTransactionRecordAdapter.notifyDataSetChanged();
                        } else {
                            // Null data on page 1 replaces the list with a single type-0 empty
                            // row; on a later page it sets page to -1 and shows the no-more
                            // footer.
                            if (page == 1) {
                                mTransactionRecordAdapter.clearItems();
                                mTransactionRecordAdapter.addItem(new ItemListBean(0));
                                mTransactionRecordAdapter.notifyDataSetChanged();
                            } else {
                                page = -1;
                                mXrecyclerView.setNoMore(true);
                            }
                        }
                        // Reached only for OK responses, so an error state leaves the list hidden
                        // after a tab switch and only shows the server message.
                        mXrecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        //出错
                        ToastUtil.show(tradeGoodListBaseBean.getMsg());
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // The view may already be gone when the callback returns, hence the null check;
                // page 1 ends the pull-to-refresh, and any other page, including the -1 marker,
                // ends load-more.
                if (mXrecyclerView != null) {
                    if (page == 1) {
                        mXrecyclerView.refreshComplete();
                    } else {
                        mXrecyclerView.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * Fetches the balance without a loading view; the response state is not checked here and the
     * data goes straight to setPtbBalance, which ignores null.
     */
    private void getUserPtbBalance() {
        ApiClient.getInstance().getUserBalance(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<BalanceBean>>() {
                }.getType();
                BaseBean<BalanceBean> userPlatformCurrencyBalanceBeanBaseBean = new Gson().fromJson(data, type);
                if (userPlatformCurrencyBalanceBeanBaseBean != null) {
                    setPtbBalance(userPlatformCurrencyBalanceBeanBaseBean.getData());
                }
            }
        });
    }


    /**
     * Stores the balance for the withdrawal button and shows it as text; a null bean leaves both
     * the stored value and the label unchanged.
     */
    private void setPtbBalance(BalanceBean balanceBean) {
        if (balanceBean != null) {
            ptbWithdrawalBalance = balanceBean.getBalance();

            // Re-applies the same enabled primary style, so the button stays enabled whatever the
            // balance is, including 0.
            setWithdrawalBtn();

            mTvTotalWithdrawal.setText(String.valueOf(balanceBean.getBalance()));
        }
    }

    /**
     * The corner radius scales with density, so at density 2.0 it is 24 * 2 * 2 = 96 px.
     */
    private void setWithdrawalBtn() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(24 * 2 * density);
        drawable.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));

        mBtnCashWithdrawal.setEnabled(true);
        mBtnCashWithdrawal.setBackground(drawable);

    }

    /**
     * The sell fragment edits the listing by gid; an OK result returns as action_modify_good,
     * which reloads page 1 and marks a change.
     */
    public void modifyGoodItem(String gid) {
        startForResult(TransactionSellFragment.newInstance(gid), action_modify_good);
    }

    /**
     * Thin entry point from the row buttons to the price dialog, passing the current price as the
     * prefill.
     */
    public void changeGoodPrice(String gid, String goods_price) {
        showChangePriceDialog(gid, goods_price);
    }

    /**
     * Confirmation for taking a listing down; the negative button performs the take-down and the
     * positive button only dismisses. Colours are applied after show() because AlertDialog creates
     * its buttons only when shown.
     */
    public void stopSelling(String gid) {
        AlertDialog dialog = new AlertDialog.Builder(_mActivity).create();
        dialog.setTitle("提示");
        dialog.setMessage("确定下架商品吗？");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "下架", (di, which) -> {
            di.dismiss();
            stopSellingAction(gid);
        });

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "暂不下架", (di, which) -> di.dismiss());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        setDefaultSystemDialogTextSize(dialog);
    }

    /**
     * Same flow as stopSelling with a longer warning message; used for rows that are on sale,
     * where a price change is offered as the alternative.
     */
    public void stopSellingWithTips(String gid) {
        AlertDialog dialog = new AlertDialog.Builder(_mActivity).create();
        dialog.setTitle("确定要下架商品吗？");
        dialog.setMessage("①下架商品后，再次提交出售需等待24小时,请慎重操作！\n②若只需修改出售价格，可点击“改价”操作。");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "下架", (di, which) -> {
            di.dismiss();
            stopSellingAction(gid);
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "暂不下架", (di, which) -> di.dismiss());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        setDefaultSystemDialogTextSize(dialog);
    }


    /**
     * Takes the listing down by gid with the loading view; on OK it shows a toast, reloads page 1
     * silently and marks a change, otherwise it shows the server message.
     */
    private void stopSellingAction(String gid) {
        ApiClient.getInstance().takeDownTradeGood(this, gid, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        ToastUtil.show("下架成功");
                        initData(false);
                        isAnyDataChange = true;
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Opens the usage instructions for a purchased account; nothing is returned from it.
     */
    public void howToUseGoods() {
        start(new TransactionInstructionsFragment());
    }

    /**
     * Unlike the take-down dialogs, the positive button here performs the action and the negative
     * one cancels. On OK the list reloads page 1 silently and the change is marked.
     */
    public void deleteTradeGood(String gid) {
        AlertDialog dialog = new AlertDialog.Builder(_mActivity).create();
        dialog.setTitle("提示");
        dialog.setMessage("删除后该记录无法恢复，是否确认删除？");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (di, which) -> {
            di.dismiss();
            ApiClient.getInstance().deleteTradeGood(this, gid, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean baseBean = new Gson().fromJson(data, type);
                    if (baseBean != null) {
                        if (baseBean.isStateOK()) {
                            ToastUtil.show("删除成功");
                            initData(false);
                            isAnyDataChange = true;
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }
                }
            });
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (di, which) -> di.dismiss());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
    }

    /**
     * Shows the same confirmation text as deleteTradeGood but calls the cancel endpoint; it is
     * wired to the delete button on a buyer's in-progress row.
     */
    public void cancelTradeGood(String gid) {
        AlertDialog dialog = new AlertDialog.Builder(_mActivity).create();
        dialog.setTitle("提示");
        dialog.setMessage("删除后该记录无法恢复，是否确认删除？");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (di, which) -> {
            di.dismiss();
            ApiClient.getInstance().cancelTradeGood(this, gid, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean baseBean = new Gson().fromJson(data, type);
                    if (baseBean != null) {
                        if (baseBean.isStateOK()) {
                            ToastUtil.show("删除成功");
                            initData(false);
                            isAnyDataChange = true;
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }
                }
            });
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (di, which) -> di.dismiss());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
    }

    /**
     * Bound to the label of a rejected row; the view argument is ignored and the rule display
     * comes from the base class.
     */
    private void onRuleClick(View view) {
        showTransactionRule();
    }


    /**
     * Opens the detail screen by gid, game id and picture; its OK result only marks a change
     * without reloading the list.
     */
    private void openGoodDetail(TradeGoodInfoBean data, View itemView) {
        TransactionRecordFragment.this.startForResult(TransactionGoodDetailFragment.newInstance(data.getGid(),
                data.getGameid(), data.getGoods_pic()), action_good_detail);
    }


    /**
     * Binds the trade rows and the empty-state row held in mDataList; createItemViewHolder returns
     * a TradeGoodViewHolder, and the empty-state holder for type 0 is handled by the base class.
     */
    class TradeGoodAdapter extends BaseListAdapter {

        public TradeGoodAdapter(Context mContext, List<ItemListBean> listBeans) {
            super(mContext, listBeans);
        }


        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent discards the XML root's layout params, so explicit
            // params give each row the full screen width and its content height.
            View view = LayoutInflaterUtil.from(mContext).inflate(R.layout.item_transaction_record, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            return new TradeGoodViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 0 is the empty-state row that the fetch adds when page 1 has no data.
            if (getItemViewType(position) == 0) {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                emptyViewHolder.setEmptyImage(R.mipmap.ic_no_record);
                // Lifts the empty image by 72 dp, for example 216 px at density 3.
                emptyViewHolder.emptyLayout.setPadding(0, 0, 0, (int) (mDensity * 72));
            } else if (getItemViewType(position) == 1) {
                TradeGoodViewHolder itemHolder = (TradeGoodViewHolder) holder;
                TradeGoodInfoBean data = (TradeGoodInfoBean) mDataList.get(position).getData();
                // Rebound on every bind so a recycled holder opens the record now at this
                // position, not the one it showed before.
                itemHolder.itemView.setOnClickListener(v -> openGoodDetail(data, v));
                itemHolder.bindData(data);
            }
        }

    }

    /**
     * Inner class so bindData can style with the fragment's density and context and route button
     * clicks to fragment methods; each instance owns at most one countdown timer.
     */
    class TradeGoodViewHolder extends RecyclerView.ViewHolder {
        private TextView statusText;//交易状态
        private TextView timeText;//时间
        private TextView failReasonText;//失败原因
        private TextView actionButton1;
        private TextView actionButton2;
        private ImageView goodImage;
        private TextView titleText;
        private TextView gameNameText;
        private TextView priceText;
        private View lineView;

        /**
         * Created only for status 4 rows; cancelled at the start of each bind and in the
         * fragment's onDestroyView.
         */
        CountDownTimer countDownTimer;

        public TradeGoodViewHolder(View view) {
            super(view);
            // Registering here is what lets onDestroyView reach this holder's timer.
            mTradeGoodHolders.add(this);
            statusText = (TextView) view.findViewById(R.id.tv_transaction_good_status);
            timeText = (TextView) view.findViewById(R.id.tv_transaction_time);
            failReasonText = (TextView) view.findViewById(R.id.tv_transaction_fail_reason);
            actionButton1 = (TextView) view.findViewById(R.id.tv_btn_action_1);
            actionButton2 = (TextView) view.findViewById(R.id.tv_btn_action_2);
            goodImage = (ImageView) view.findViewById(R.id.iv_transaction_image);
            titleText = (TextView) view.findViewById(R.id.tv_transaction_title);
            gameNameText = (TextView) view.findViewById(R.id.tv_transaction_game_name);
            priceText = (TextView) view.findViewById(R.id.tv_transaction_price);
            lineView = view.findViewById(R.id.view_line);


            // The stroke width is truncated to whole pixels: at density 3 it is (int) 1.5 = 1 px,
            // at density 1.5 it is (int) 0.75 = 0 px.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(8 * 2 * density);
            gradientDrawable.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.color_eeeeee));
            gameNameText.setBackground(gradientDrawable);


            // Default outline styles; bindData sets the backgrounds again for each status that
            // shows these buttons.
            GradientDrawable mActionButton1Background = new GradientDrawable();
            mActionButton1Background.setCornerRadius(16 * 2 * density);
            mActionButton1Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
            actionButton1.setBackground(mActionButton1Background);
            actionButton1.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));


            GradientDrawable mActionButton2Background = new GradientDrawable();
            mActionButton2Background.setCornerRadius(16 * 2 * density);
            mActionButton2Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.color_818181));
            actionButton2.setBackground(mActionButton2Background);
            actionButton2.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_818181));
        }

        @SuppressLint("SetTextI18n")
        public void bindData(TradeGoodInfoBean data) {
            ImageLoader.getInstance().load(data.getGoods_pic(), goodImage, R.mipmap.ic_placeholder_horizontal_1_2);
            titleText.setText(data.getGoods_title());
            gameNameText.setText(data.getGamename());
            priceText.setText(data.getGoods_price());


            // Stays empty for unknown status codes; each case assigns the label, and the
            // game-closed checks may replace it.
            String statusTextStr = "";
            actionButton1.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
            failReasonText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);

            // Clearing listeners keeps a recycled holder from running the previous record's action
            // when a button or the label is tapped.
            actionButton1.setOnClickListener(null);
            actionButton2.setOnClickListener(null);
            statusText.setOnClickListener(null);


            statusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_333333));

            // A status 4 row bound earlier may still be ticking; cancelling here stops it before
            // this row's status decides whether a new timer starts.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            switch (data.getGoods_status()) {
                // Taken-down listing: edit and delete are offered.
                case -2:
                    //已下架
                    statusTextStr = "已下架";
                    statusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_999999));


                    actionButton1.setVisibility(View.VISIBLE);
                    actionButton1.setText("修改");
                    actionButton1.setOnClickListener(v -> onModifyClick(data, v));

                    GradientDrawable mActionButton1Background = new GradientDrawable();
                    mActionButton1Background.setCornerRadius(16 * 2 * density);
                    mActionButton1Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                    actionButton1.setBackground(mActionButton1Background);
                    actionButton1.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));


                    actionButton2.setVisibility(View.VISIBLE);
                    actionButton2.setText("删除");
                    actionButton2.setOnClickListener(v -> onDeleteRecordClick(data, v));

                    GradientDrawable mActionButton2Background = new GradientDrawable();
                    mActionButton2Background.setCornerRadius(16 * 2 * density);
                    mActionButton2Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.color_818181));
                    actionButton2.setBackground(mActionButton2Background);
                    actionButton2.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_818181));
                    break;
                // Rejected listing: red label with a tappable rule, the failure reason shown, and
                // edit and delete offered.
                case -1:
                    //审核未通过
                    statusTextStr = "审核未通过[?]";
                    statusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff4949));
                    statusText.setOnClickListener(v -> onRuleClick(v));

                    failReasonText.setVisibility(View.VISIBLE);
                    failReasonText.setText(data.getFail_reason());
                    failReasonText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_333333));


                    actionButton1.setVisibility(View.VISIBLE);
                    actionButton1.setText("修改");
                    actionButton1.setOnClickListener(v -> onEditClick(data, v));

                    actionButton2.setVisibility(View.VISIBLE);
                    actionButton2.setText("删除");
                    actionButton2.setOnClickListener(v -> onDeleteOrderClick(data, v));


                    GradientDrawable _mActionButton1Background = new GradientDrawable();
                    _mActionButton1Background.setCornerRadius(16 * 2 * density);
                    _mActionButton1Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                    actionButton1.setBackground(_mActionButton1Background);
                    actionButton1.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));

                    GradientDrawable _mActionButton2Background = new GradientDrawable();
                    _mActionButton2Background.setCornerRadius(16 * 2 * density);
                    _mActionButton2Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.color_818181));
                    actionButton2.setBackground(_mActionButton2Background);
                    actionButton2.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_818181));
                    break;
                // Pending listing: edit and take-down offered; if the game's account trading is
                // closed the label changes to red and only the take-down button remains.
                case 1:
                    //待审核
                    statusTextStr = "待审核";
                    actionButton1.setVisibility(View.VISIBLE);
                    actionButton1.setText("修改");
                    actionButton1.setOnClickListener(v -> onEditItemClick(data, v));

                    actionButton2.setVisibility(View.VISIBLE);
                    actionButton2.setText("下架");
                    actionButton2.setOnClickListener(v -> onStopSellClick(data, v));


                    if (data.getGame_is_close() == 1) {
                        //账号交易关闭
                        statusTextStr = "该游戏暂不支持账号交易";
                        statusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff0000));
                        actionButton1.setVisibility(View.GONE);
                    }

                    GradientDrawable mActionButton11Background = new GradientDrawable();
                    mActionButton11Background.setCornerRadius(16 * 2 * density);
                    mActionButton11Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                    actionButton1.setBackground(mActionButton11Background);
                    actionButton1.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));


                    GradientDrawable mActionButton22Background = new GradientDrawable();
                    mActionButton22Background.setCornerRadius(16 * 2 * density);
                    mActionButton22Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                    actionButton2.setBackground(mActionButton22Background);
                    actionButton2.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                    break;
                // Under review: no buttons unless the game is closed, in which case a take-down
                // button appears with the red label.
                case 2:
                    //审核中
                    statusTextStr = "审核中";
                    statusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_999999));

                    if (data.getGame_is_close() == 1) {
                        //账号交易关闭
                        statusTextStr = "该游戏暂不支持账号交易";
                        statusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff0000));


                        actionButton1.setVisibility(View.VISIBLE);
                        actionButton1.setText("下架");
                        actionButton1.setOnClickListener(v -> onTakeDownClick(data, v));

                        GradientDrawable mActionButton111Background = new GradientDrawable();
                        mActionButton111Background.setCornerRadius(16 * 2 * density);
                        mActionButton111Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                        actionButton1.setBackground(mActionButton111Background);
                        actionButton1.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                    }



                    break;
                // On sale: price change and the take-down with warning; a closed game hides the
                // price change and keeps take-down.
                case 3:
                    //出售中
                    statusTextStr = "出售中";

                    actionButton1.setVisibility(View.VISIBLE);
                    actionButton1.setText("改价");
                    actionButton1.setOnClickListener(v -> onChangePriceClick(data, v));

                    actionButton2.setVisibility(View.VISIBLE);
                    actionButton2.setText("下架");
                    actionButton2.setOnClickListener(v -> onStopSellWithTipsClick(data, v));

                    if (data.getGame_is_close() == 1) {
                        //账号交易关闭
                        statusTextStr = "该游戏暂不支持账号交易";
                        statusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff0000));
                        actionButton1.setVisibility(View.GONE);
                    }


                    GradientDrawable mActionButton111Background = new GradientDrawable();
                    mActionButton111Background.setCornerRadius(16 * 2 * density);
                    mActionButton111Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                    actionButton1.setBackground(mActionButton111Background);
                    actionButton1.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));


                    GradientDrawable mActionButton222Background = new GradientDrawable();
                    mActionButton222Background.setCornerRadius(16 * 2 * density);
                    mActionButton222Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                    actionButton2.setBackground(mActionButton222Background);
                    actionButton2.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                    break;
                // In a transaction: a buyer (is_seller not 1) gets pay and delete buttons and a
                // visible countdown; a seller gets a take-down button only when the game is
                // closed, and otherwise no buttons.
                case 4:
                    //交易中
                    statusTextStr = "交易中";
                    statusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_007aff));

                    if (data.getIs_seller() != 1) {
                        //如果是买家
                        actionButton1.setVisibility(View.VISIBLE);
                        actionButton1.setText("立即付款");
                        actionButton1.setOnClickListener(v -> onBuyClick(data, v));

                        mActionButton11Background = new GradientDrawable();
                        mActionButton11Background.setCornerRadius(16 * 2 * density);
                        mActionButton11Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                        actionButton1.setBackground(mActionButton11Background);
                        actionButton1.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));




                        actionButton2.setVisibility(View.VISIBLE);
                        actionButton2.setText("删除");
                        actionButton2.setOnClickListener(v -> onCancelClick(data, v));

                        mActionButton22Background = new GradientDrawable();
                        mActionButton22Background.setCornerRadius(16 * 2 * density);
                        mActionButton22Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.color_818181));
                        actionButton2.setBackground(mActionButton22Background);
                        actionButton2.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_818181));
                        timeText.setVisibility(View.VISIBLE);
                        statusTextStr = "交易中";
                    } else {
                        //卖家

                        if (data.getGame_is_close() == 1) {
                            //账号交易关闭
                            statusTextStr = "该游戏暂不支持账号交易";
                            statusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff0000));
                            actionButton1.setVisibility(View.VISIBLE);
                            actionButton1.setText("下架");
                            actionButton1.setOnClickListener(v -> onOffShelfClick(data, v));

                            GradientDrawable mActionButton33Background = new GradientDrawable();
                            mActionButton33Background.setCornerRadius(16 * 2 * density);
                            mActionButton33Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                            actionButton1.setBackground(mActionButton33Background);
                            actionButton1.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));

                            timeText.setVisibility(View.GONE);
                        }
                    }


                    // Started for every status 4 row, buyer or seller. count_down is in seconds,
                    // so 90 gives 90000 ms with one tick per second; a seller row has the time
                    // text hidden, so its first tick cancels the timer and onFinish is not
                    // reached.
                    countDownTimer = new CountDownTimer(data.getCount_down() * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (timeText.getVisibility() == View.VISIBLE) {
                                // Shows the remaining time in the buyer's time text on each tick.
                                updateCountdownText(itemView, millisUntilFinished);
                            } else {
                                countDownTimer.cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // When the countdown runs out, page 1 is reloaded with the loading
                            // view so the record shows its new status.
                            initData();
                        }
                    }.start();

                    break;
                // Purchased: show_time is in seconds and is multiplied by 1000L before formatting
                // as month-day hour:minute; usage help and delete are offered.
                case 5:
                    //已购买
                    statusTextStr = "已购买";

                    timeText.setText(DensityUtil.formatTime(data.getShow_time() * 1000L, "（MM-dd HH:mm）"));
                    timeText.setVisibility(View.VISIBLE);

                    actionButton1.setVisibility(View.VISIBLE);
                    actionButton2.setVisibility(View.VISIBLE);

                    actionButton1.setText("如何使用");
                    actionButton2.setText("删除");

                    actionButton1.setOnClickListener(v -> onHowToUseClick(v));
                    actionButton2.setOnClickListener(v -> onDeleteTradeGoodClick(data, v));


                    mActionButton11Background = new GradientDrawable();
                    mActionButton11Background.setCornerRadius(16 * 2 * density);
                    mActionButton11Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.colorPrimary));
                    actionButton1.setBackground(mActionButton11Background);
                    actionButton1.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));


                    mActionButton22Background = new GradientDrawable();
                    mActionButton22Background.setCornerRadius(16 * 2 * density);
                    mActionButton22Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.color_818181));
                    actionButton2.setBackground(mActionButton22Background);
                    actionButton2.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_818181));
                    break;
                // Sold: red label, the formatted time and only the delete button.
                case 10:
                    //已出售
                    statusTextStr = "已出售";
                    statusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff4949));
                    timeText.setText(DensityUtil.formatTime(data.getShow_time() * 1000L, "（MM-dd HH:mm）"));

                    timeText.setVisibility(View.VISIBLE);

                    actionButton2.setVisibility(View.VISIBLE);

                    actionButton2.setText("删除");

                    actionButton2.setOnClickListener(v -> onDeleteOrderClick(data, v));


                    _mActionButton2Background = new GradientDrawable();
                    _mActionButton2Background.setCornerRadius(16 * 2 * density);
                    _mActionButton2Background.setStroke((int) (0.5 * density), ContextCompat.getColor(_mActivity, R.color.color_818181));
                    actionButton2.setBackground(_mActionButton2Background);
                    actionButton2.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_818181));

                    break;
                default:
                    break;
            }

            // Set once after the switch so a game-closed override of the label takes effect.
            statusText.setText(statusTextStr);
        }


        /**
         * These helpers adapt the button lambdas to fragment methods, and several map different
         * buttons to the same action.
         */
        private void onModifyClick(TradeGoodInfoBean data, View view) {
            modifyGoodItem(data.getGid());
        }

        private void onStopSellClick(TradeGoodInfoBean data, View view) {
            stopSelling(data.getGid());
        }

        /**
         * A seller's closed-game in-transaction row uses the same take-down confirmation as a
         * pending listing.
         */
        private void onOffShelfClick(TradeGoodInfoBean data, View view) {
            stopSelling(data.getGid());
        }

        private void onChangePriceClick(TradeGoodInfoBean data, View view) {
            changeGoodPrice(data.getGid(), data.getGoods_price());
        }

        private void onStopSellWithTipsClick(TradeGoodInfoBean data, View view) {
            stopSellingWithTips(data.getGid());
        }

        /**
         * Passes the record's fields and a trailing 1 to the buy screen; an OK result returns as
         * action_buy_good, which reloads page 1 and marks a change.
         */
        private void onBuyClick(TradeGoodInfoBean data, View view) {
            String gid = data.getGid();
            String goods_pic = data.getGoods_pic();
            String goods_title = data.getGoods_title();
            String gamename = data.getGamename();
            String goods_price = data.getGoods_price();
            String gameid = data.getGameid();
            String game_type = data.getGame_type();
            TransactionRecordFragment.this.startForResult(TransactionBuyFragment.newInstance(gid, goods_pic,
                    goods_title, gamename, goods_price, gameid, game_type, 1), action_buy_good);
        }

        /**
         * The buyer's delete button on an in-transaction row calls the cancel endpoint rather than
         * the delete endpoint.
         */
        private void onCancelClick(TradeGoodInfoBean data, View view) {
            cancelTradeGood(data.getGid());
        }

        private void onTakeDownClick(TradeGoodInfoBean data, View view) {
            stopSelling(data.getGid());
        }

        private void onHowToUseClick(View view) {
            howToUseGoods();
        }

        private void onDeleteOrderClick(TradeGoodInfoBean data, View view) {
            deleteTradeGood(data.getGid());
        }

        private void onDeleteTradeGoodClick(TradeGoodInfoBean data, View view) {
            deleteTradeGood(data.getGid());
        }

        private void onEditClick(TradeGoodInfoBean data, View view) {
            modifyGoodItem(data.getGid());
        }

        private void onEditItemClick(TradeGoodInfoBean data, View view) {
            modifyGoodItem(data.getGid());
        }

        private void onDeleteRecordClick(TradeGoodInfoBean data, View view) {
            deleteTradeGood(data.getGid());
        }


        /**
         * Looks up the same time view from the item root and wraps the formatted countdown in the
         * surrounding text.
         */
        @SuppressLint("DefaultLocale")
        private void updateCountdownText(View itemView, long millisUntilFinished) {
            TextView timeText = (TextView) itemView.findViewById(R.id.tv_transaction_time);
            timeText.setText("（还剩" + formatCountdown(millisUntilFinished) + "）");
        }

        /**
         * Splits the milliseconds into days of 48 hours, hours, minutes and seconds, and prints
         * only minutes and seconds: 3,725,000 ms gives day 0, hour 1, minute 2, second 5, so the
         * result is "02:05".
         */
        @SuppressLint("DefaultLocale")
        private String formatCountdown(Long time) {
            Integer ss = 1000;
            Integer mi = ss * 60;
            Integer hh = mi * 60;
            Integer dd = hh * 24 * 2;

            Long day = time / dd;
            Long hour = (time - day * dd) / hh;
            Long minute = (time - day * dd - hour * hh) / mi;
            Long second = (time - day * dd - hour * hh - minute * mi) / ss;

            StringBuffer sb = new StringBuffer();
            // Zero-pads each field to two digits, so minute 2 and second 5 become "02" and "05";
            // after hours are removed, minutes stay below 60.
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(minute)).append(":");
            if (second < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(second));
            return sb.toString();
        }
    }


    /**
     * Only RESULT_OK results act: a withdrawal refetches the balance, modify and buy reload page 1
     * and mark a change, the detail screen only marks a change, and other codes are ignored.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case action_withdrawal:
                    //提现成功
                    getUserPtbBalance();
                    break;
                case action_modify_good:
                case action_buy_good:
                    //成功修改出售商品,重新拉取数据
                    initData();
                    isAnyDataChange = true;
                    break;
                case action_good_detail:
                    isAnyDataChange = true;
                    break;
            }
        }
    }

    /**
     * Builds the price dialog, its watcher and its dismiss listener once, then on each call
     * prefills the current price and rebinds confirm to this gid.
     */
    private void showChangePriceDialog(String gid, String goods_price) {
        if (null == changePriceDialog) {
            View dialogView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_dialog_change_price, null);
            // The dialog spans the full width with content height and is anchored to the bottom
            // gravity.
            changePriceDialog = new CenterDialog(_mActivity, dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            mEtChangePrice = (EditText) changePriceDialog.findViewById(R.id.et_change_price);
            mTvGetPrice = (TextView) changePriceDialog.findViewById(R.id.tv_get_price);
            mBtnDialogCancel = (Button) changePriceDialog.findViewById(R.id.btn_dialog_cancel);
            mBtnDialogConfirm = (Button) changePriceDialog.findViewById(R.id.btn_dialog_confirm);
            mBtnDialogCancel.setOnClickListener(v -> onChangePriceCancel(v));

            GradientDrawable cancelBtnDrawable = new GradientDrawable();
            cancelBtnDrawable.setCornerRadius(16 * 2 * density);
            cancelBtnDrawable.setColor(ContextCompat.getColor(_mActivity, R.color.color_c1c1c1));
            mBtnDialogCancel.setBackground(cancelBtnDrawable);

            // Confirm starts disabled and grey until the field holds non-blank text.
            setBtnConfirmEnable(false);
            mEtChangePrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @SuppressLint("SetTextI18n")
                @Override
                public void afterTextChanged(Editable s) {
                    // The price is read as a whole number; the fee is 5% with a 5 minimum and the
                    // payout is clamped at 0, so 200 gives 190, 60 gives 55 (fee raised from 3 to
                    // 5) and 3 gives 0.
                    String priceStr = mEtChangePrice.getText().toString().trim();
                    // Blank or whitespace-only input disables confirm and resets the payout text.
                    if (priceStr.length() == 0) {
                        setBtnConfirmEnable(false);
                    } else {
                        setBtnConfirmEnable(true);
                    }
                    if (TextUtils.isEmpty(priceStr)) {
                        mTvGetPrice.setText("0.00");
                    } else {
                        int price = Integer.parseInt(priceStr);
                        float poundage = price * 0.05f;
                        if (poundage < 5f) {
                            poundage = 5f;
                        }
                        float price2 = price - poundage;
                        if (price2 < 0) {
                            price2 = 0f;
                        }
                        mTvGetPrice.setText(String.valueOf(DensityUtil.round(price2, 2, 1)));
                    }
                }
            });
            // Clearing the field on dismiss fires the watcher, so the next open starts disabled
            // with the zero payout unless a price is prefilled.
            changePriceDialog.setOnDismissListener(dialog -> mEtChangePrice.getText().clear());
        }
        // Setting the text fires the watcher, which enables confirm and shows the payout;
        // selectAll lets the first keystroke replace the old price. A null price leaves the field
        // as the last dismiss cleared it.
        if (null != goods_price) {
            mEtChangePrice.setText(goods_price);
            mEtChangePrice.setSelection(goods_price.length());
            mEtChangePrice.selectAll();
        }
        // Rebound on every show because the dialog is reused across rows; otherwise confirm would
        // act on the first row's gid.
        mBtnDialogConfirm.setOnClickListener(v -> onChangePriceConfirm(gid, v));
        changePriceDialog.show();
        // Opens the keyboard on the price field as the dialog appears.
        showSoftInput(mEtChangePrice);
    }

    /**
     * Dismisses only if the dialog exists and is showing; the dismiss listener then clears the
     * field.
     */
    private void onChangePriceCancel(View v) {
        if (null != changePriceDialog && changePriceDialog.isShowing()) {
            changePriceDialog.dismiss();
        }
    }

    /**
     * Confirm is enabled only for non-blank text; prices below 6 show a toast and keep the dialog
     * open, and 6 or more go to the server.
     */
    private void onChangePriceConfirm(String gid, View v) {
        String getPriceStr = mEtChangePrice.getText().toString().trim();
        int price = Integer.parseInt(getPriceStr);

        if (price < 6) {
            ToastUtil.show("出售价不低于6元");
        } else {
            actionChangeGoodPrice(gid, price);
        }
    }

    /**
     * On OK it shows a toast, reloads page 1 silently, marks a change and closes the dialog; on
     * failure the dialog stays open and the server message is shown.
     */
    private void actionChangeGoodPrice(String gid, int price) {
        ApiClient.getInstance().changeTradeGoodPrice(this, gid, price, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        ToastUtil.show("修改成功");
                        initData(false);
                        isAnyDataChange = true;
                        if (null != changePriceDialog && changePriceDialog.isShowing()) {
                            changePriceDialog.dismiss();
                        }
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }


    /**
     * Builds a fresh background each call, primary when enabled and grey when disabled, and keeps
     * the enabled state in step with the colour.
     */
    private void setBtnConfirmEnable(boolean isEnable) {
        GradientDrawable mBtnConfirmDrawable = new GradientDrawable();
        mBtnConfirmDrawable.setCornerRadius(16 * 2 * density);
        if (isEnable) {
            mBtnConfirmDrawable.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        } else {
            mBtnConfirmDrawable.setColor(ContextCompat.getColor(_mActivity, R.color.color_c1c1c1));
        }
        mBtnDialogConfirm.setBackground(mBtnConfirmDrawable);

        mBtnDialogConfirm.setEnabled(isEnable);
    }
}
