/*
 * Runs a game search screen. When the query is empty it shows two recommendation grids, and when a
 * query is entered it shows a paged result list. bindView builds the views, wires the three
 * adapters, then loads the recommendations and applies the menu visibility flags. Typing is
 * debounced through mHandler and searchRunnable, while the search button and the keyboard action
 * search at once. All three paths go through gameSearch, doSearchGame and getGameList, which share
 * the params map and the page counter. getGameList also serves pull-to-refresh and load-more, and
 * it filters each page by the BT/normal flags from GameMenuManager.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.quavizo.btgame.utils.view.KeyboardUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.GameMenuBean;
import com.quavizo.btgame.model.bean.SearchGameBean;
import com.quavizo.btgame.model.bean.innerbean.SearchAllGame;
import com.quavizo.btgame.ui.holder.RecommendHolder;
import com.quavizo.btgame.ui.holder.SearchGameHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchFragment extends BaseFragment {

    private EditText etSearch;

    private XRecyclerView mLRecyclerView;
    private LinearLayout llRecommended;

    private RecyclerView RecyclerView;
    private RecyclerView RecyclerViewDiscount;
    private HolderAdapter mRecommendAdapter;
    private HolderAdapter mDiscountRecommendAdapter;

    private HolderAdapter mAdapter;
    private LinearLayout llRecommendedBt;
    private LinearLayout llRecommendedDiscount;

    /**
     * Game type filter sent with both API calls; it falls back to "1_2_3_4" when no argument is
     * given.
     */
    String game_type;

    /**
     * Main-thread handler that holds at most one pending searchRunnable, delayed by delayMillis,
     * for the typing debounce.
     */
    private Handler mHandler = new Handler();
    long delayMillis = 500L;
    /**
     * Current 1-based result page. It is set to -1 once the server reports no more data, which
     * blocks onLoadMore until a refresh or new search sets it back to 1.
     */
    private int page = 1;
    private int pageCount = 12;

    /**
     * When true, the next text change skips the debounce and only resets this flag to false.
     */
    private boolean isSearchClick = false;

    /**
     * Stores game_type in the arguments bundle so bindView can read it back after the fragment is
     * recreated.
     */
    public static SearchFragment newInstance(String game_type) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("game_type", game_type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "搜索界面";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle view) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("");
        if (getArguments() != null) {
            game_type = getArguments().getString("game_type","1_2_3_4");
        } else {
            game_type = "1_2_3_4";
        }
        // initViews must run first because initL and the loaders use the views it finds.
        // setHideInfo runs last, so it sets the group visibility until the recommendation response
        // arrives.
        initViews();
        initL();
        getSearchList();
        setHideInfo();
    }

    /**
     * Shows or hides the BT and discount recommendation groups from the menu flags. If the bean is
     * null or both flags are 0, no branch matches and the layout visibility is left as it is.
     */
    private void setHideInfo() {
        GameMenuBean gameMenuBean = GameMenuManager.getInstance().getGameMenuBean();

        if (gameMenuBean != null) {
            if (gameMenuBean.getShow_bt() == 1 && gameMenuBean.getShow_normal() == 1) {
                llRecommendedBt.setVisibility(View.VISIBLE);
                llRecommendedDiscount.setVisibility(View.VISIBLE);
            }
            if (gameMenuBean.getShow_bt() == 1 && gameMenuBean.getShow_normal() == 0) {
                llRecommendedBt.setVisibility(View.VISIBLE);
                llRecommendedDiscount.setVisibility(View.GONE);
            }
            if (gameMenuBean.getShow_normal() == 1 && gameMenuBean.getShow_bt() == 0) {
                llRecommendedBt.setVisibility(View.GONE);
                llRecommendedDiscount.setVisibility(View.VISIBLE);
            }
        }
    }

    //0  全显
//1 只显BT
//2 只显折扣
    private int getGameMenuType() {
        // Maps the flags to 0 (both), 1 (BT only) or 2 (normal only). When the bean is null or
        // both flags are 0, the result is 0, the same as show-all, so nothing gets filtered out.
        int actionType = 0;
        GameMenuBean gameMenuBean = GameMenuManager.getInstance().getGameMenuBean();
        if (gameMenuBean != null) {
            if (gameMenuBean.getShow_bt() == 1 && gameMenuBean.getShow_normal() == 1) {
                //全显
                actionType = 0;
            } else if (gameMenuBean.getShow_bt() == 1) {
                //只显示bt
                actionType = 1;
            } else if (gameMenuBean.getShow_normal() == 1) {
                //只显示散发
                actionType = 2;
            }
        }
        return actionType;
    }

    /**
     * Builds two 2-column recommendation grids and the vertical result list, each starting from an
     * empty list that the network callbacks fill later.
     */
    private void initL() {
        GridLayoutManager manager = new GridLayoutManager(_mActivity, 2);
        RecyclerView.setLayoutManager(manager);

        List<SearchGameBean> list = new ArrayList<>();
        mRecommendAdapter = new HolderAdapter(list, R.layout.item_recommend, RecommendHolder.class);

        RecyclerView.setAdapter(mRecommendAdapter);
        mRecommendAdapter.setOnItemClickListener(this::onRecommendItemClick);

        GridLayoutManager discountManager = new GridLayoutManager(_mActivity, 2);
        RecyclerViewDiscount.setLayoutManager(discountManager);

        List<SearchGameBean> list2 = new ArrayList<>();
        mDiscountRecommendAdapter = new HolderAdapter(list2, R.layout.item_recommend_discount, RecommendHolder.class);

        RecyclerViewDiscount.setAdapter(mDiscountRecommendAdapter);
        mDiscountRecommendAdapter.setOnItemClickListener(this::onDiscountItemClick);


        LinearLayoutManager lm = new LinearLayoutManager(_mActivity);
        mLRecyclerView.setLayoutManager(lm);
        List<GameInfoBean> gameBeanList = new ArrayList<>();
        mAdapter = new HolderAdapter(gameBeanList, R.layout.item_new_search_game, SearchGameHolder.class)
                .setTagListener(R.id.tag_first, this);
        mLRecyclerView.setAdapter(mAdapter);

        mLRecyclerView.setRefreshProgressStyle(3);
        mLRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);

        mAdapter.setOnItemClickListener(this::onSearchItemClick);
        // A pull-to-refresh restarts at page 1 with the current params. A load-more asks for the
        // next page unless page is -1.
        mLRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getGameList();
            }

            @Override
            public void onLoadMore() {
                if (page >= 0) {
                    page++;
                    getGameList();
                }
            }
        });
    }

    /**
     * Each of these three click handlers opens the detail page only when the tapped item's extra
     * is of the bean type that its adapter holds.
     */
    final void onRecommendItemClick(View view, int position, Object extra) {
        if (extra != null && extra instanceof SearchGameBean) {
            SearchGameBean gameInfo = (SearchGameBean) extra;
            goGameDetail(gameInfo.getGameid(), gameInfo.getGame_type());
        }
    }

    final void onDiscountItemClick(View view, int position, Object extra) {
        if (extra != null && extra instanceof SearchGameBean) {
            SearchGameBean gameInfo = (SearchGameBean) extra;
            goGameDetail(gameInfo.getGameid(), gameInfo.getGame_type());
        }
    }

    final void onSearchItemClick(View view, int position, Object extra) {
        if (extra != null && extra instanceof GameInfoBean) {
            GameInfoBean gameInfo = (GameInfoBean) extra;
            goGameDetail(gameInfo.getGameid(), gameInfo.getGame_type());
        }
    }

    private void initViews() {
        etSearch = (EditText) findViewById(R.id.et_search);

        mLRecyclerView = (XRecyclerView) findViewById(R.id.lRecyclerView);
        llRecommended = (LinearLayout) findViewById(R.id.ll_recommended);
        llRecommendedBt = (LinearLayout) findViewById(R.id.ll_recommended_bt);
        llRecommendedDiscount = (LinearLayout) findViewById(R.id.ll_recommended_discount);
        RecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        RecyclerViewDiscount = (RecyclerView) findViewById(R.id.RecyclerView_discount);

        // Debounces typing. Each edit cancels any pending search and, if the text is non-blank,
        // schedules a new one 500 ms later. For example, typing "a" then "b" 200 ms apart runs
        // only one search, 500 ms after "b".
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isSearchClick) {
                    mHandler.removeCallbacks(searchRunnable);
                    // A blank query hides the result list and shows the recommendations, but only
                    // if the BT recommendation adapter already holds items.
                    if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
                        //隐藏搜索结果列表，显示搜索推荐
                        if (mRecommendAdapter != null && mRecommendAdapter.getItemCount() > 0) {
                            llRecommended.setVisibility(View.VISIBLE);
                        } else {
                            llRecommended.setVisibility(View.GONE);
                        }
                        mLRecyclerView.setVisibility(View.GONE);
                    } else {
                        mHandler.postDelayed(searchRunnable, delayMillis);
                    }
                } else {
                    isSearchClick = false;
                }
            }
        });

        etSearch.setOnEditorActionListener(this::onEditorAction);

        showSoftInput(etSearch);

        llRecommended.setVisibility(View.GONE);

    }

    /**
     * Searches at once on the send action or on Enter. Returning false lets the editor still
     * handle the event by default.
     */
    final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardUtil.hideSoftInput(_mActivity, etSearch);
            gameSearch();
        }
        return false;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_search;
    }

    final void runSearch() {
        gameSearch();
    }

    @OnClick(R.id.tv_search)
    public void tvSearch() {
        gameSearch();
    }

    /**
     * This is the runnable that mHandler posts and removes. The same instance must be used in both
     * places, or removeCallbacks would not cancel the pending search.
     */
    Runnable searchRunnable = this::runSearch;

    /**
     * Clears the list's no-more state so load-more works again. A blank key only shows a toast and
     * sends no request.
     */
    private void gameSearch() {
        mLRecyclerView.setNoMore(false);
        String key = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastUtil.show("搜索不能为空...");
        } else {
            doSearchGame(key);
        }
    }

    /**
     * A new search drops any earlier params and restarts at page 1. The only filter kept is the
     * trimmed key under "gamename".
     */
    private void doSearchGame(String key) {
        if (params == null) {
            params = new TreeMap<>();
        }
        params.clear();
        page = 1;
        params.put("gamename", key);

        getGameList();
    }

    /**
     * Request parameters kept in a TreeMap. Nothing in this class puts "order", "word" or
     * "genre_id", so those arrive as null in getGameList.
     */
    private Map<String, String> params;

    /**
     * Adds the current page and page size to params and requests that page. On success it appends
     * the filtered results to mAdapter, after clearing it first when page is 1.
     */
    private void getGameList() {
        if (params == null) {
            params = new TreeMap<>();
        }
        params.put("page", String.valueOf(page));
        params.put("pagecount", String.valueOf(pageCount));

        if (page == 1) {
            mLRecyclerView.setNoMore(false);
        }
        // Holds the page this request asked for, because page may change before the callbacks run.
        final int requestPage = page;

        ApiClient.getInstance().getGameList(null, game_type, params.get("order"), params.get("gamename")
                , params.get("word"), params.get("genre_id"), params.get("page"), params.get("pagecount"), new DataCallback() {
                    @Override
                    public void onData(String data) {
                        Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                        }.getType();
                        BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(data, type);

                        // For a successful page, the list is kept whole when the type is 0.
                        // Otherwise only games whose game_type is "1" (type 1) or "2" (type 2) are
                        // kept, so a page can show fewer than pageCount items.
                        if (baseBean.isStateOK() && baseBean.getData() != null) {
                            if (page == 1) {
                                mAdapter.clearData();
                            }
                            List<GameInfoBean> gameInfoBean_List = new ArrayList<>();
                            if (getGameMenuType() == 0) {
                                gameInfoBean_List.addAll(baseBean.getData());
                            } else {
                                for (GameInfoBean g : baseBean.getData()) {
                                    boolean temp = true;
                                    switch (getGameMenuType()) {
                                        case 1:
                                            //只显示bt游戏
                                            temp = "1".equals(g.getGame_type());
                                            break;
                                        case 2:
                                            //只显示散发游戏
                                            temp = "2".equals(g.getGame_type());
                                            break;
                                    }
                                    if (temp) {
                                        gameInfoBean_List.add(g);
                                    }
                                }
                            }
                            // Appends and then refreshes the whole list, then swaps the
                            // recommendations for the results.
                            mAdapter.addData(gameInfoBean_List);
                            mAdapter.notifyDataSetChanged();
                            //隐藏搜索推荐，显示搜索结果列表
                            llRecommended.setVisibility(View.GONE);
                            mLRecyclerView.setVisibility(View.VISIBLE);
                        } else if (baseBean.isStateOK() && baseBean.getData() == null) {
                            if (page == 1) {
                                mAdapter.clearData();
                                mAdapter.notifyDataSetChanged();
                                ToastUtil.show("没有搜索到您想要的游戏");
                            } else {
                                ToastUtil.show("没有更多记录了");
                                page = -1;
                                mLRecyclerView.setNoMore(true);
                            }
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // If a load-more fails and no other request has changed page since, page
                        // goes back one step so the next load-more asks for the same page again.
                        // For example, a failed page 3 sets page to 2, and the next load-more
                        // requests 3.
                        if (requestPage > 1 && page == requestPage) {
                            page = requestPage - 1;
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // The callback uses the page this request asked for. Page 1 ends the
                        // refresh; any other page ends a load-more.
                        if (requestPage == 1) {
                            mLRecyclerView.refreshComplete();
                        } else {
                            mLRecyclerView.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * Loads the two recommendation lists once, for game_type. Each group is filled only when its
     * list is non-null, and it is shown only when the menu type allows that kind.
     */
    private void getSearchList() {
        ApiClient.getInstance().getSearchAll(this, game_type, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<SearchAllGame>>() {
                }.getType();
                BaseBean<SearchAllGame> baseBean = new Gson().fromJson(data, type);

                // The recommendation area is made visible on any reply, even one that fails the
                // state check.
                llRecommended.setVisibility(View.VISIBLE);

                SearchAllGame searchAllGame = baseBean.getData();
                if (baseBean.isStateOK() && searchAllGame != null) {
                    if (searchAllGame.getGame_type1() != null) {
                        mRecommendAdapter.clearData();
                        mRecommendAdapter.addData(searchAllGame.getGame_type1());
                        mRecommendAdapter.notifyDataSetChanged();
                        // Type 0 or 1 allows the BT group and type 0 or 2 allows the discount
                        // group. A disallowed group is not shown here, so setHideInfo's earlier
                        // state stands.
                        if (getGameMenuType() == 0 || getGameMenuType() == 1) {
                            llRecommendedBt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llRecommendedBt.setVisibility(View.GONE);
                    }

                    if (searchAllGame.getGame_type2() != null) {
                        mDiscountRecommendAdapter.clearData();
                        mDiscountRecommendAdapter.addData(searchAllGame.getGame_type2());
                        mDiscountRecommendAdapter.notifyDataSetChanged();
                        if (getGameMenuType() == 0 || getGameMenuType() == 2) {
                            llRecommendedDiscount.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llRecommendedDiscount.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
