/*
 * Shows a paged, filterable game list whose layout, item holder and detail screen depend on the
 * game_type argument. Tab clicks and three lazily built drop-down popups (sort, genre, letter)
 * rewrite the shared params map and the page counter. getGameList sends those values to ApiClient,
 * and the callback either replaces the list (page 1) or appends to it (later pages). A generation
 * counter makes responses from superseded page-1 queries be ignored. The fragment also observes
 * two singletons, using their Integer notifications to toggle the download badge and to reapply
 * the download-hiding rule.
 */
package com.quavizo.btgame.ui.fragment.gamelistpage;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.FilterAdapter;
import com.quavizo.btgame.adapter.LitterAdapter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.DownloadObservable;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.bean.GameGenreBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.activity.game.BTGameDetailActivity;
import com.quavizo.btgame.ui.activity.game.DiscountGameDetailActivity;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.ui.fragment.DownloadManagerFragment;
import com.quavizo.btgame.ui.fragment.SearchFragment;
import com.quavizo.btgame.ui.holder.GameDiscountListHolder;
import com.quavizo.btgame.ui.holder.GameListHolder;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

/**
 * Acts as the adapters' detail navigator through the tag listener set in initL, and as an Observer
 * of DownloadObservable and GameMenuManager between onCreate and onDestroy.
 */
public class GameCenterFragment extends BaseFragment implements GameDetailNavigator, Observer {


    @BindView(R.id.back_top)
    ImageView mBackTop;

    @BindView(R.id.lRecyclerView)
    XRecyclerView mLRecyclerView;

    HolderAdapter mAdapter;

    @BindView(R.id.rg_tab_layout)
    RadioGroup rgTabLayout;

    @BindView(R.id.tab_new)
    RadioButton tabNew;

    @BindView(R.id.tab_welfare)
    RadioButton tabWelfare;

    @BindView(R.id.tab_discount)
    RadioButton tabDiscount;

    @BindView(R.id.tab_type)
    RadioButton tabType;

    @BindView(R.id.tab_litter)
    RadioButton tabLitter;

    @BindView(R.id.tab_hot)
    RadioButton tabHot;

    @BindView(R.id.iv_download_manager)
    ImageView ivDownloadManager;

    @BindView(R.id.view_download_tip)
    View viewDownloadTip;

    /**
     * Initial tab from the arguments: 1 selects the "new" tab and 2 the "hot" tab in bindView. Any
     * other value selects no tab and loads no list at start.
     */
    private int tab = 1;

    /**
     * "1" and "2" choose the adapter layout, sort list, welfare tab label and detail activity.
     * Other values get none of these.
     */
    private String game_type;

    /**
     * Page to request next. It is reset to 1 by every filter change and refresh, and set to -1
     * once a later page comes back empty, which stops onLoadMore from requesting more.
     */
    private int page = 1;

    /**
     * Incremented on each page-1 request. A response whose captured generation no longer matches
     * is dropped, so a slow answer to an old filter cannot overwrite the list of a newer one.
     */
    private int listGeneration;
    private int pageCount = 12;

    /**
     * Query values sent to the server. Each filter clears it so only one filter key is active.
     * getGameList then adds page and pagecount. It stays null until bindView, and getGameList does
     * nothing while it is null.
     */
    private Map<String, String> params;

    /**
     * Genres from the server, with an "all games" entry always put at index 0. It stays null until
     * the first genre response arrives.
     */
    private List<GameGenreBean> gameGenreBeanList;


    /**
     * These values match the tab argument values that bindView maps to the new and hot tabs.
     */
    public static final int NEW_GAME = 1;
    public static final int HOT_GAME = 2;

    /**
     * 最新、福利、折扣、类型、字母、热游
     */
    @OnClick({R.id.tab_new, R.id.tab_welfare, R.id.tab_discount, R.id.tab_type, R.id.tab_litter, R.id.tab_hot})
    public void filterTabSwitch(View view) {
        // "New" and "hot" reload directly from page 1: "new" with no filter, "hot" with order=hot.
        // Both clear every popup's selection. Welfare and discount open the same sort popup, whose
        // list depends on game_type.
        switch (view.getId()) {
            case R.id.tab_new: {
                page = 1;
                params.clear();
                getGameList();
                releaseSelected();
            }
            break;
            case R.id.tab_hot: {
                page = 1;
                params.clear();
                params.put("order", "hot");
                getGameList();
                releaseSelected();
            }
            break;
            case R.id.tab_welfare: {
                showFilterSortPop();
            }
            break;
            case R.id.tab_discount: {
                showFilterSortPop();
            }
            break;
            case R.id.tab_type: {
                showFilterTypePop();
            }
            break;
            case R.id.tab_litter: {
                showFilterLitterPop();
            }
            break;
        }
    }

    /**
     * Clears the highlighted item in whichever popups have been built so far, so no popup still
     * looks selected after a plain tab reload.
     */
    private void releaseSelected() {
        if (sortAdapter != null) {
            sortAdapter.clearSelected();
        }
        if (typeAdapter != null) {
            typeAdapter.clearSelected();
        }
        if (litterAdapter != null) {
            litterAdapter.clearSelected();
        }
    }

    /**
     * This factory sets no "tab" key, so bindView falls back to tab 1.
     */
    public static GameCenterFragment newInstance(String game_type) {
        GameCenterFragment fragment = new GameCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("game_type", game_type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "游戏中心";
    }

    /**
     * Fixes game_type to "1" for the given tab.
     */
    public static GameCenterFragment newInstance(int tab) {
        GameCenterFragment fragment = new GameCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tab);
        bundle.putString("game_type", "1");
        fragment.setArguments(bundle);
        return fragment;
    }

    public static GameCenterFragment newInstance(int tab, String game_type) {
        GameCenterFragment fragment = new GameCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tab);
        bundle.putString("game_type", game_type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @OnClick(R.id.iv_download_manager)
    public void goToDownloadManager() {
        // The download manager opens only when checkLogin passes.
        if (checkLogin()) {
            start(new DownloadManagerFragment());
        }
    }


    @OnClick(R.id.tv_page_title_left)
    @Override
    public void search() {
        start(SearchFragment.newInstance(game_type));
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so notifications can arrive whenever the
        // fragment exists, including while its views are not bound.
        DownloadObservable.getInstance().addObserver(this);
        GameMenuManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadObservable.getInstance().deleteObserver(this);
        GameMenuManager.getInstance().deleteObserver(this);
    }

    /**
     * Both observables share this handler, and only Integer arguments matter. 1 shows the download
     * tip dot and 2 hides it. 4369 reapplies setHideInfo and redraws the list. Other values and
     * non-Integer arguments are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof Integer) {
            int type = ((Integer) arg).intValue();
            if (type == 1) {
                viewDownloadTip.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                viewDownloadTip.setVisibility(View.GONE);
            }
        }

        if (arg instanceof Integer) {
            if ((int) arg == 4369) {
                setHideInfo();
                if (null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The tab load is triggered before initL, which creates the adapter. The request is only sent
     * here, and its callback later fills the adapter that initL set.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("");
        if (getArguments() != null) {
            tab = getArguments().getInt("tab", 1);
            game_type = getArguments().getString("game_type", "1");
        }
        // TreeMap keeps the keys sorted. Values are read back by name in getGameList, so the order
        // only affects iteration.
        params = new TreeMap<>();

        if (tab == 1) {
            rgTabLayout.check(R.id.tab_new);
            filterTabSwitch(tabNew);
        } else if (tab == 2) {
            rgTabLayout.check(R.id.tab_hot);
            filterTabSwitch(tabHot);
        }

        // sortArrayRes must be set before the sort popup is first opened, because that popup reads
        // the array once, when it is built.
        if ("1".equals(game_type)) {
            sortArrayRes = R.array.sort_list;
            tabWelfare.setText("游戏福利");
        } else if ("2".equals(game_type)) {
            sortArrayRes = R.array.sort_list_discount;
            tabWelfare.setText("折扣");
        }

        initL();
        initData();
        setHideInfo();

    }

    /**
     * Hides the top download area when AppConfig says downloads are hidden. It never makes the
     * area visible again, and a missing view is skipped.
     */
    private void setHideInfo() {
        FrameLayout top_download = (FrameLayout) findViewById(R.id.fl_top_download);

        if (AppConfig.isDownloadHidden() && top_download != null) {
            top_download.setVisibility(View.GONE);
        }
    }


    private void initData() {
        getGameGenreList();
    }

    private void initL() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mLRecyclerView.setLayoutManager(layoutManager);

        List<GameInfoBean> list = new ArrayList<>();
        // The adapter's item type and holder follow game_type. The tag listener routes clicks on
        // R.id.tag_first to goGameDetail.
        if ("1".equals(game_type)) {
            mAdapter = new HolderAdapter(list, R.layout.item_game_center, GameListHolder.class).setTagListener(R.id.tag_first, this);
        } else if ("2".equals(game_type)) {
            mAdapter = new HolderAdapter(list, R.layout.item_game_discount_center, GameDiscountListHolder.class).setTagListener(R.id.tag_first, this);
        }
        mLRecyclerView.setAdapter(mAdapter);
        mLRecyclerView.setRefreshProgressStyle(3);
        mLRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        // Pull-to-refresh keeps the current filter in params and only restarts at page 1.
        // Load-more is skipped once page has been set to -1 by an empty later page.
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

        mBackTop.setOnClickListener(this::scrollToTop);
    }

    final void scrollToTop(View view) {
        mLRecyclerView.scrollToPosition(0);
    }

    /**
     * Opens the detail activity that matches game_type. For any other type the click does nothing.
     */
    @Override
    public void goGameDetail(String custom_id) {

        if ("1".equals(game_type)) {
            BTGameDetailActivity.start(_mActivity, custom_id);
        } else if ("2".equals(game_type)) {
            DiscountGameDetailActivity.start(_mActivity, custom_id);
        }

    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_center;
    }

    /**
     * Letter filter state. The popup and its list are built on the first open and reused on later
     * opens.
     */
    private LitterAdapter litterAdapter;
    private PopupWindow litterPop;
    private RecyclerView litterRecyclerView = null;

    /**
     * 字母类别筛选window
     */
    private void showFilterLitterPop() {

        // The popup is created once. Later calls only show it again, keeping the adapter and its
        // selection.
        if (litterPop == null) {
            View root = LayoutInflaterUtil.from(getActivity()).inflate(R.layout.layout_pop, null);

            if (litterRecyclerView == null) {
                litterRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
                // Letters are laid out five per row. Each string in R.array.litter_list is read as
                // "label@id".
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
                litterRecyclerView.setLayoutManager(gridLayoutManager);
                String[] sortList = getActivity().getResources().getStringArray(R.array.litter_list);
                litterAdapter = new LitterAdapter(getActivity(), Arrays.asList(sortList));
                litterRecyclerView.setAdapter(litterAdapter);
                litterAdapter.setOnItemClickListener(this::onLitterItemClick);
            }
            // Tapping the blank area below the list closes the popup. Outside touches are turned
            // off, so this view covers that role.
            root.findViewById(R.id.id_blank).setOnClickListener(this::dismissLitterPop);

            // The popup is focusable (last argument true) and screen-wide. On API 24 and above its
            // height is set to fill the space below the anchor. For example, with 1920 px display
            // height and the anchor's visible bottom at 400, the height becomes 1520. Below API 24
            // the MATCH_PARENT height is kept.
            litterPop = new PopupWindow(root, ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT, true) {
                @Override
                public void showAsDropDown(View anchor) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Rect rect = new Rect();
                        anchor.getGlobalVisibleRect(rect);
                        int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                        setHeight(h);
                    }
                    super.showAsDropDown(anchor);
                }
            };
            litterPop.setOutsideTouchable(false);

            // 设置背景
            ColorDrawable dw = new ColorDrawable(0x76000000);
            litterPop.setBackgroundDrawable(dw);
        }

        // Anchored to the tab bar, so the popup opens just below the tabs.
        litterPop.showAsDropDown(rgTabLayout);
    }

    /**
     * Turns "label@id" into a word filter. For "A@a", params becomes word=a. An id of "-1", or a
     * string without "@", leaves params empty, so every game is listed. The list restarts at page
     * 1, and the other two popups lose their selection.
     */
    final void onLitterItemClick(View itemView, int pos) {
        String[] litter = litterAdapter.getItem(pos).split("@");
        params.clear();
        if (litter.length > 1) {
            String litter_id = litter[1];
            if (!"-1".equals(litter_id)) {
                params.put("word", litter_id);
            }
        }
        page = 1;
        getGameList();
        litterPop.dismiss();
        if (typeAdapter != null) {
            typeAdapter.clearSelected();
        }
        if (sortAdapter != null) {
            sortAdapter.clearSelected();
        }
    }

    final void dismissLitterPop(View view) {
        litterPop.dismiss();
    }


    /**
     * Genre filter state. The popup is built on the first open, and refillTypeList replaces its
     * adapter when genres arrive later.
     */
    private FilterAdapter typeAdapter;
    private PopupWindow typePop;
    private RecyclerView typeRecyclerView = null;

    /**
     * 游戏类别筛选window
     */
    private void showFilterTypePop() {
        if (typePop == null) {
            View root = LayoutInflaterUtil.from(getActivity()).inflate(R.layout.layout_pop, null);

            // The list is built once, on the first open, from the genres loaded so far. Genres
            // that arrive after that replace it through refillTypeList.
            if (typeRecyclerView == null) {
                typeRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
                // Genres are laid out two per row.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                typeRecyclerView.setLayoutManager(gridLayoutManager);
                List<String> typeList = new ArrayList<>();
                // If genres have not arrived yet, the list starts empty until getGameGenreList
                // refills it.
                if (gameGenreBeanList != null) {
                    for (int i = 0; i < gameGenreBeanList.size(); i++) {
                        typeList.add(gameGenreBeanList.get(i).getName() + "@" + gameGenreBeanList.get(i).getId());
                    }
                }

                typeAdapter = new FilterAdapter(getActivity(), typeList);
                typeRecyclerView.setAdapter(typeAdapter);
                typeAdapter.setOnItemClickListener(this::onTypeItemClick);
            }
            root.findViewById(R.id.id_blank).setOnClickListener(this::dismissTypePop);

            typePop = new PopupWindow(root, ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT, true) {
                @Override
                public void showAsDropDown(View anchor) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Rect rect = new Rect();
                        anchor.getGlobalVisibleRect(rect);
                        int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                        setHeight(h);
                    }
                    super.showAsDropDown(anchor);
                }
            };
            typePop.setOutsideTouchable(false);

            // 设置背景
            ColorDrawable dw = new ColorDrawable(0x76000000);
            typePop.setBackgroundDrawable(dw);
        }

        typePop.showAsDropDown(rgTabLayout);

    }

    /**
     * Same flow as the letter handler, but with the genre_id key. For "Action@7", params becomes
     * genre_id=7. The "-1" id of the prepended entry sends no genre.
     */
    final void onTypeItemClick(View itemView, int pos) {
        String[] type = typeAdapter.getItem(pos).split("@");
        params.clear();
        if (type.length > 1) {
            // This local shadows the game_type field, which the request still sends unchanged.
            String game_type = type[1];
            if (!"-1".equals(game_type)) {
                params.put("genre_id", game_type);
            }
        }
        page = 1;
        getGameList();
        typePop.dismiss();
        if (litterAdapter != null) {
            litterAdapter.clearSelected();
        }
        if (sortAdapter != null) {
            sortAdapter.clearSelected();
        }
    }

    final void dismissTypePop(View view) {
        typePop.dismiss();
    }

    /**
     * Called only from the genre callback after gameGenreBeanList is assigned, and only once the
     * popup list exists. A fresh adapter replaces the old one, so any earlier selection is lost.
     */
    private void refillTypeList() {
        List<String> typeList = new ArrayList<>();
        for (GameGenreBean bean : gameGenreBeanList) {
            typeList.add(bean.getName() + "@" + bean.getId());
        }
        typeAdapter = new FilterAdapter(getActivity(), typeList);
        typeRecyclerView.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(this::onTypeItemClick);
    }

    /**
     * Sort filter state. sortArrayRes picks between the welfare and discount sort lists, based on
     * game_type.
     */
    private FilterAdapter sortAdapter;
    private PopupWindow sortPop;
    private RecyclerView sortRecyclerView = null;
    private int sortArrayRes;

    /**
     * 排序方式筛选window
     */
    private void showFilterSortPop() {
        if (sortPop == null) {
            View root = LayoutInflaterUtil.from(getActivity()).inflate(R.layout.layout_pop, null);

            if (sortRecyclerView == null) {
                sortRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                sortRecyclerView.setLayoutManager(linearLayoutManager);
                // The array is read once, at first open. A later change to sortArrayRes would not
                // affect an already built list.
                String[] sortList = getActivity().getResources().getStringArray(sortArrayRes);
                sortAdapter = new FilterAdapter(getActivity(), Arrays.asList(sortList));
                sortRecyclerView.setAdapter(sortAdapter);
                sortAdapter.setOnItemClickListener(this::onSortItemClick);
            }
            root.findViewById(R.id.id_blank).setOnClickListener(this::dismissSortPop);

            sortPop = new PopupWindow(root, ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT, true) {
                @Override
                public void showAsDropDown(View anchor) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Rect rect = new Rect();
                        anchor.getGlobalVisibleRect(rect);
                        int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                        setHeight(h);
                    }
                    super.showAsDropDown(anchor);
                }
            };
            sortPop.setOutsideTouchable(false);

            // 设置背景
            ColorDrawable dw = new ColorDrawable(0x76000000);
            sortPop.setBackgroundDrawable(dw);
        }

        sortPop.showAsDropDown(rgTabLayout);
    }

    /**
     * Same flow as the other handlers, with the order key. An "-1" id clears ordering. The "hot"
     * tab sets this same key directly.
     */
    final void onSortItemClick(View itemView, int pos) {
        String[] sort = sortAdapter.getItem(pos).split("@");
        params.clear();
        if (sort.length > 1) {
            String order = sort[1];
            if (!"-1".equals(order)) {
                params.put("order", order);
            }
        }
        page = 1;
        getGameList();
        sortPop.dismiss();

        if (typeAdapter != null) {
            typeAdapter.clearSelected();
        }
        if (litterAdapter != null) {
            litterAdapter.clearSelected();
        }
    }


    final void dismissSortPop(View view) {
        sortPop.dismiss();
    }


    /**
     * 获取游戏类别数据
     */
    private void getGameGenreList() {
        // Loads genres once per bind. When the state is not OK or there is no data, the list holds
        // only the prepended "all games" entry.
        ApiClient.getInstance().getGameGenreList(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<GameGenreBean>>>() {
                }.getType();
                BaseBean<List<GameGenreBean>> baseBean = new Gson().fromJson(data, type);

                gameGenreBeanList = new ArrayList<>();
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    gameGenreBeanList.addAll(baseBean.getData());
                }
                // The entry is prepended at index 0, so it is the first item in the genre popup.
                gameGenreBeanList.add(0, new GameGenreBean("-1", "全部游戏"));
                // Refilled only if the popup list already exists. Otherwise showFilterTypePop
                // builds the list from gameGenreBeanList on its first open.
                if (typeRecyclerView != null) {
                    refillTypeList();
                }
            }
        });
    }

    /**
     * Sends the current params and page. Keys absent from params are passed as null. Nothing in
     * this class puts "gamename", so that argument is always null here.
     */
    private void getGameList() {
        if (params != null) {
            params.put("page", String.valueOf(page));
            params.put("pagecount", String.valueOf(pageCount));
            // A page-1 request starts a new generation and re-enables load-more, undoing a
            // setNoMore(true) from an earlier list.
            if (page == 1) {
                listGeneration++;
                mLRecyclerView.setNoMore(false);
            }
            // Captured so the callback works from the values at send time, even if the fields
            // change before the response arrives.
            final int requestPage = page;
            final int requestGeneration = listGeneration;

            ApiClient.getInstance().getGameList(
                    this,
                    game_type,
                    params.get("order"),
                    params.get("gamename"),
                    params.get("word"),
                    params.get("genre_id"),
                    params.get("page"),
                    params.get("pagecount"),
                    new DataCallback() {
                        @Override
                        public void onData(String data) {
                            // For example, if "hot" is sent as generation 2 and a letter filter is
                            // then sent as generation 3, the late "hot" reply is discarded. Note
                            // that onAfter still runs for it.
                            if (requestGeneration != listGeneration) {
                                return;
                            }

                            Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                            }.getType();
                            BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(data, type);

                            // Page 1 replaces the list and later pages append to it, so rows build
                            // up as load-more continues.
                            if (baseBean.isStateOK() && baseBean.getData() != null) {
                                if (requestPage == 1) {
                                    mAdapter.clearData();
                                }
                                mAdapter.addData(baseBean.getData());
                                mAdapter.notifyDataSetChanged();
                            } else if (baseBean.isStateOK() && baseBean.getData() == null) {
                                if (requestPage == 1) {
                                    mAdapter.clearData();
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.show("没有更多记录了");
                                    page = -1;
                                    mLRecyclerView.setNoMore(true);
                                }
                            } else {
                                // When the state is not OK, only the server's message is shown,
                                // and the list keeps its current rows.
                                ToastUtil.show(baseBean.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        // Picks the completion call from the current page field, not from
                        // requestPage. Once page is -1, loadMoreComplete is called.
                        @Override
                        public void onAfter() {
                            super.onAfter();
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
