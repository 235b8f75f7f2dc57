/*
 * Shows a server-opening schedule for one game type in three tabs (today, tomorrow and history),
 * each a pull-to-refresh list that is paged through ApiClient.getServerList. A tab change comes
 * from a radio button or from swiping the ViewPager, and both go through switchTab. switchTab sets
 * the shared dt and page fields that getServerInfo sends with each request. fetchData opens the
 * today tab, and until a list has received data, visiting its tab triggers a refresh. For game
 * type "1", an empty first page of today or tomorrow moves to the next tab and hides the emptied
 * buttons, while updates from UserManager and GameMenuManager redraw every list.
 */
package com.quavizo.btgame.ui.platform;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.TabPagerAdapter;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.base.LazzBaseFragment;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the GameDetailNavigator handed to each row holder, and as an Observer registered from
 * onCreate until onDestroy.
 */
public class PlatformServerInfoFragment extends LazzBaseFragment implements GameDetailNavigator, Observer {

    @BindView(R.id.rg_server)
    RadioGroup rgServer;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    @BindView(R.id.tab_server_today)
    RadioButton tabServerToday;

    @BindView(R.id.tab_server_tomorrow)
    RadioButton tabServerTomorrow;

    @BindView(R.id.tab_server_history)
    RadioButton tabServerHistory;

    //线条框
    private View mEntryToday;
    private View mEntryTomorrow;
    private View mEntryHistory;

    /**
     * initViewPager fills viewPagers, radioButtonList and lRecyclerViews in the same order, so
     * index 0, 1 and 2 mean today, tomorrow and history in all three lists and also in tabPages
     * and tabPosition.
     */
    private List<View> viewPagers;
    private List<RadioButton> radioButtonList;
    private List<XRecyclerView> lRecyclerViews;

    /**
     * page is shared by all three tabs. switchTab restores the selected tab's page from tabPages,
     * and onRefresh resets it to 1.
     */
    private int page = 1;//默认page
    /**
     * Holds the page each tab has reached: switchTab copies an entry into page and the loading
     * listeners write page back into it. A value of -1 marks a tab that has no more pages.
     */
    private int[] tabPages = {1, 1, 1};//每个标签的page
    /**
     * Sent as the page size with every request and never changed in this class.
     */
    private int pageCount = 12;//默认pagecount

    /**
     * Each flag becomes true only when a response for that dt carries non-null data; while a flag
     * is false, switchTab refreshes that tab's list.
     */
    private boolean isLoadToday = false;
    private boolean isLoadTomorrow = false;
    private boolean isLoadHistory = false;

    private String game_type;//游戏类型
    /**
     * Request parameter for the selected tab, one of "today", "tomorrow" or "lishi"; it stays
     * empty until the first switchTab, and getServerInfo sends nothing while it is empty.
     */
    private String dt = "";
    private int tabPosition = 0;

    /**
     * Records that a today request once returned data; the empty-tomorrow fallback uses it to
     * choose between hiding the whole tab group and hiding only the tomorrow button.
     */
    private boolean isTodayList = false;


    /**
     * game_type travels in the arguments Bundle and bindView reads it back, so the value survives
     * the fragment being recreated.
     */
    public static PlatformServerInfoFragment newInstance(String game_type) {

        Bundle args = new Bundle();

        PlatformServerInfoFragment fragment = new PlatformServerInfoFragment();
        args.putString("game_type",game_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "开服表";
    }

    @OnClick(value = {R.id.tab_server_today, R.id.tab_server_tomorrow, R.id.tab_server_history})
    public void switchTab(View v) {
        switch (v.getId()) {
            case R.id.tab_server_today:
                tabPosition = 0;
                // Example: after two pages of today have loaded, tabPages is {2,1,1}; switching to
                // tomorrow sets page to 1, and switching back sets it to 2 again.
                page = tabPages[tabPosition];
                dt = "today";
                // refresh() is called only for a tab whose flag is still false; once a tab has loaded,
                // switching back to it does not call it again.
                if (!isLoadToday) {
                    lRecyclerViews.get(tabPosition).refresh();
                }
                break;
            case R.id.tab_server_tomorrow:
                tabPosition = 1;
                page = tabPages[tabPosition];
                dt = "tomorrow";
                if (!isLoadTomorrow) {
                    lRecyclerViews.get(tabPosition).refresh();
                }
                break;
            case R.id.tab_server_history:
                tabPosition = 2;
                page = tabPages[tabPosition];
                dt = "lishi";
                if (!isLoadHistory) {
                    lRecyclerViews.get(tabPosition).refresh();
                }
                break;
            default:
                break;
        }
        // After a button tap this brings the pager to the same tab; after a swipe the pager is
        // already showing this position.
        mViewPager.setCurrentItem(tabPosition);
        loadLineStatus();
    }

    private void loadLineStatus(){
        // All three indicator lines are hidden first, so only the line matching tabPosition stays
        // visible; a position outside 0..2 leaves none shown.
        mEntryToday.setVisibility(View.INVISIBLE);
        mEntryTomorrow.setVisibility(View.INVISIBLE);
        mEntryHistory.setVisibility(View.INVISIBLE);
        switch (tabPosition){
            case 0:
                mEntryToday.setVisibility(View.VISIBLE);
                break;
            case 1:
                mEntryTomorrow.setVisibility(View.VISIBLE);
                break;
            case 2:
                mEntryHistory.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers are registered here and removed in onDestroy, so update can arrive before
        // bindView has built the lists, a case that refreshAdapters guards against.
        UserManager.getInstance().addObserver(this);
        GameMenuManager.getInstance().addObserver(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void fetchData() {
        // Loads by selecting the today tab, which refreshes the today list unless it has already
        // received data.
        doDefault();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
        GameMenuManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // A null argument, a UserInfoBean or the Integer 4369 below redraws every list with the
        // data it already holds; no request is sent.
        if (arg == null || arg instanceof UserInfoBean) {
            refreshAdapters();
        }

        if (arg instanceof Integer && (int) arg == 4369) {
            refreshAdapters();
        }
    }

    private void refreshAdapters() {
        // lRecyclerViews stays null until bindView. The catch covers a list whose adapter is
        // missing or is not a HolderAdapter, so one such list does not stop the others from
        // redrawing.
        if (lRecyclerViews != null) {
            for (XRecyclerView lRecyclerView : lRecyclerViews) {
                try {
                    ((HolderAdapter) lRecyclerView.getAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // game_type must be read before initViewPager, because initRecycleView hands it to each
        // adapter as a tag value.
        game_type = getArguments().getString("game_type");
        initViews();
        initViewPager();
        setListeners();
    }

    private void initViews() {
        mEntryToday = findViewById(R.id.entry_today);
        mEntryTomorrow = findViewById(R.id.entry_tomorrow);
        mEntryHistory = findViewById(R.id.entry_history);
    }

    private void setListeners() {
    }

    private void initViewPager() {
        viewPagers = new ArrayList<>();
        lRecyclerViews = new ArrayList<>();

        radioButtonList = new ArrayList<>();
        radioButtonList.add(tabServerToday);
        radioButtonList.add(tabServerTomorrow);
        radioButtonList.add(tabServerHistory);

        // Builds one page per radio button. Each list is added to lRecyclerViews before
        // initRecycleView looks up its index there; if the order were reversed, indexOf would
        // return -1 and tabPages[-1] would throw on the first load.
        for (int i = 0; i < radioButtonList.size(); i++) {
            View pageView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_list, null);

            XRecyclerView recyclerView = (XRecyclerView) pageView.findViewById(R.id.lRecyclerView);
            final ImageView backTop = (ImageView) pageView.findViewById(R.id.back_top);

            viewPagers.add(pageView);
            lRecyclerViews.add(recyclerView);

            initRecycleView(recyclerView, backTop);
        }

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(viewPagers);
        mViewPager.setAdapter(tabPagerAdapter);
        // A limit of 3 keeps all three pages built, so each list and its loaded rows stay alive
        // while another tab is shown.
        mViewPager.setOffscreenPageLimit(radioButtonList.size());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe checks the matching radio button and runs switchTab, so swiping and
                // tapping share one path for loading and for the indicator line.
                tabPosition = position;
                rgServer.check(radioButtonList.get(position).getId());
                switchTab(radioButtonList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setCurrentItem(0);
    }

    private void doDefault() {
        // RadioGroup.check does not fire the @OnClick binding, so switchTab is called directly to
        // start the load.
        rgServer.check(R.id.tab_server_today);
        switchTab(tabServerToday);
    }

    private void initRecycleView(final XRecyclerView recyclerView, final ImageView backTop) {
        final LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(manager);

        List<GameInfoBean> list = new ArrayList<>();
        // Each list starts empty; this fragment is passed under tag_first and game_type under
        // tag_second to the ServerInfoViewHolder rows.
        final HolderAdapter adapter = new HolderAdapter<>(list, R.layout.item_gameinfo_server, ServerInfoViewHolder.class)
                .setTagListener(R.id.tag_first, this)
                .setTagListener(R.id.tag_second,game_type);
        recyclerView.setAdapter(adapter);

        recyclerView.setRefreshProgressStyle(3);//设置下拉刷新样式
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);

        // index is 0, 1 or 2 because this list was already added to lRecyclerViews, and both
        // listeners write the shared page back into tabPages[index].
        final int index = lRecyclerViews.indexOf(recyclerView);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts at page 1, which getServerInfo treats as a fresh list
                // to clear and onAfter finishes with refreshComplete.
                page = 1;
                tabPages[index] = page;
                getServerInfo(recyclerView, adapter);
            }

            @Override
            public void onLoadMore() {
                // Example: page 3 becomes 4 and page 4 is requested. Once an empty page has set
                // page to -1, nothing is sent.
                if (page >= 0) {
                    page++;
                    tabPages[index] = page;
                    getServerInfo(recyclerView, adapter);
                }
            }

        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                selectItem(manager, backTop);
            }
        });
        // The back-to-top button jumps straight to the first row.
        backTop.setOnClickListener(v -> recyclerView.scrollToPosition(0));
    }

    @Override
    public void goGameDetail(String gid) {
        // Opening a detail page needs game_type; when it is empty, a toast is shown instead.
        if (TextUtils.isEmpty(game_type)) {
            ToastUtil.show("未知游戏类型");
        } else {
            PlatformGameDetailFragment fragment = PlatformGameDetailFragment.newInstance(gid, game_type);
            FragmentHolderActivity.startFragment(_mActivity, fragment);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_server_info;
    }

    public void getServerInfo(final XRecyclerView recyclerView, final HolderAdapter adapter) {
        // dt is empty only before the first switchTab, so this skips requests made before any tab
        // is chosen.
        if (!TextUtils.isEmpty(dt)) {
            // dt and the list's tab index are captured now, because a tab switch can change the
            // fields before the response arrives. page is not captured, so the callback reads the
            // shared field at response time.
            final String requestDt = dt;
            final int requestTab = lRecyclerViews.indexOf(recyclerView);
            ApiClient.getInstance().getServerList(this, game_type, dt, page, pageCount, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                    }.getType();
                    BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK()) {
                        if (baseBean.getData() != null) {
                            // The flag set here, and the fallback chosen below, follow the dt that
                            // the request was sent with.
                            switch (requestDt) {
                                case "today":
                                    isLoadToday = true;
                                    break;
                                case "tomorrow":
                                    isLoadTomorrow = true;
                                    break;
                                case "lishi":
                                    isLoadHistory = true;
                                    break;
                                default:
                                    break;
                            }
                            // Page 1 replaces the list's rows; later pages are appended.
                            if (page == 1) {
                                adapter.clearData();
                            }
                            adapter.addData(baseBean.getData());
                            adapter.notifyDataSetChanged();
                            if ("today".equals(requestDt)) {
                                isTodayList = true;
                            }
                        } else {
                            // An empty first page clears the list; for game type "1" it also moves
                            // on to the next tab.
                            if (page == 1) {
                                adapter.clearData();
                                if ("1".equals(game_type)) {
                                    switch (requestDt) {
                                        // Example: when today is empty for type "1", the today
                                        // button is hidden, tomorrow takes the left-edge
                                        // background and is selected, and switchTab refreshes it
                                        // if it has not loaded.
                                        case "today":
                                            tabServerToday.setVisibility(View.GONE);
                                            tabServerTomorrow.setBackgroundResource(R.drawable.tab_button_left_bg_selector);
                                            rgServer.check(R.id.tab_server_tomorrow);
                                            switchTab(tabServerTomorrow);
                                            break;
                                        case "tomorrow":
                                            rgServer.check(R.id.tab_server_history);
                                            switchTab(tabServerHistory);
                                            // If no today response has carried data, the whole
                                            // group is hidden, leaving only the history list on
                                            // screen; otherwise only the tomorrow button is
                                            // hidden, and today and history remain.
                                            if (!isTodayList) {
                                                rgServer.setVisibility(View.GONE);
                                            } else {
                                                tabServerTomorrow.setVisibility(View.GONE);
                                            }
                                            break;
                                    }
                                }
                            } else {
                                ToastUtil.show("没有更多记录了");
                                // A page value of -1 blocks onLoadMore until a refresh sets page
                                // back to 1 or a tab switch restores another tab's page.
                                page = -1;
                                tabPages[requestTab] = page;
                                recyclerView.setNoMore(true);
                            }
                        }
                    } else {
                        // A non-OK state leaves the list, page and flags unchanged and only shows
                        // the server's message.
                        ToastUtil.show(baseBean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // page is read when this runs, so it reflects any tab switch made since the
                    // request. Page 1 ends the pull-to-refresh, and any other value, -1 included,
                    // ends the load-more.
                    if (page == 1) {
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                }
            });
        }

    }
}
