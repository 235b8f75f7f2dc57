/*
 * Shows a game's server-opening schedule as three swipeable lists (today, tomorrow and history).
 * Each list is a pull-to-refresh XRecyclerView inside a ViewPager, and a RadioGroup picks between
 * them. Button taps and page swipes both go through switchTab, which sets the shared tab position,
 * query key dt and page, then refreshes the list if its tab has not loaded yet. Refresh and
 * load-more call getServerInfo, which sends the game type, dt, page and page size to ApiClient and
 * fills that list's HolderAdapter from the Gson-parsed reply. Per-list page counters in tabPages
 * drive paging, and notifications from the user and game-menu managers redraw all three adapters.
 */
package com.quavizo.btgame.ui.fragment.homepage;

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
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.ui.holder.ServerHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Passed to every list adapter as its GameDetailNavigator tag, and registered with two observable
 * managers so their notifications reach update.
 */
public class ServerInfoFragment extends LazzBaseFragment implements GameDetailNavigator, Observer {

    @BindView(R.id.tab_server_today)
    RadioButton tabServerToday;
    @BindView(R.id.tab_server_tomorrow)
    RadioButton tabServerTomorrow;
    @BindView(R.id.tab_server_history)
    RadioButton tabServerHistory;
    @BindView(R.id.rg_server)
    RadioGroup rgServer;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    /**
     * 游戏类型
     */
    private String game_type;

    /**
     * 标识当前页
     */
    private int page = 1;
    /**
     * 每页数量
     */
    private int pageCount = 12;
    /**
     * 每个列表各自的当前页
     */
    private int[] tabPages = {1, 1, 1};

    /**
     * The three inflated list pages, in tab order; this list is the ViewPager's only content.
     */
    private List<View> viewPagers;
    private List<RadioButton> radioButtonList;
    /**
     * Index in this list is the tab position (0 today, 1 tomorrow, 2 history) and also the index
     * into tabPages, because initViewPager builds both in radioButtonList order.
     */
    private List<XRecyclerView> lRecyclerViews;

    /**
     * Each flag turns true only after its tab gets a successful reply with non-null data. Until
     * then, every switchTab to that tab triggers a refresh.
     */
    private boolean isLoadToday = false;
    private boolean isLoadTomorrow = false;
    private boolean isLoadHistory = false;

    /**
     * Query key sent to the server for the tab in view. It stays empty until the first switchTab,
     * and getServerInfo sends nothing while it is empty.
     */
    private String dt = "";

    private int tabPosition = 0;

    private View mEntryToday;
    private View mEntryTomorrow;
    private View mEntryHistory;

    /**
     * 是否有今日开服列表
     */
    private boolean isTodayList = false;

    /**
     * Factory that stores the game type in the arguments, where bindView reads it back; a fragment
     * built any other way lacks the "game_type" argument that bindView reads.
     */
    public static ServerInfoFragment newInstance(String game_type) {
        ServerInfoFragment fragment = new ServerInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("game_type", game_type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "开服表";
    }

    /**
     * Resets the shared page to 1 on every switch, but the tab's own tabPages counter is left as
     * it was. For example, a tab already loaded to page 3 keeps paging from 3 when load-more next
     * fires.
     */
    @OnClick({R.id.tab_server_today, R.id.tab_server_tomorrow, R.id.tab_server_history})
    public void switchTab(View view){
        switch (view.getId()) {
            case R.id.tab_server_today:
                tabPosition = 0;
                page = 1;
                dt = "today";
                if (!isLoadToday) {
                    lRecyclerViews.get(tabPosition).refresh();
                }
                break;
            case R.id.tab_server_tomorrow:
                tabPosition = 1;
                page = 1;
                dt = "tomorrow";
                if (!isLoadTomorrow) {
                    lRecyclerViews.get(tabPosition).refresh();
                }
                break;
            case R.id.tab_server_history:
                tabPosition = 2;
                page = 1;
                dt = "lishi";
                if (!isLoadHistory) {
                    lRecyclerViews.get(tabPosition).refresh();
                }
                break;
            default:
                break;
        }

        // Moves the pager too, so a tapped button and the shown page stay in step; a swipe reaches
        // here with the pager already on that position.
        mViewPager.setCurrentItem(tabPosition);// 切换View

        loadLineStatus();
    }


    /**
     * Hides all three tab indicators first, then shows only the one for tabPosition. INVISIBLE
     * keeps each indicator's space in the layout.
     */
    private void loadLineStatus() {
        mEntryToday.setVisibility(View.INVISIBLE);
        mEntryTomorrow.setVisibility(View.INVISIBLE);
        mEntryHistory.setVisibility(View.INVISIBLE);

        switch (tabPosition) {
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

    /**
     * Opens on the today tab; doDefault checks its button and runs switchTab, which refreshes the
     * list because isLoadToday is still false.
     */
    @Override
    public void fetchData() {
        doDefault();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the fragment's whole lifetime; onDestroy removes both registrations so
        // the managers stop calling update.
        UserManager.getInstance().addObserver(this);
        GameMenuManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
        GameMenuManager.getInstance().deleteObserver(this);
    }

    /**
     * A null or UserInfoBean notification, or the integer 4369, redraws the lists with their
     * current data; no request is made.
     */
    @Override
    public void update(Observable observable, Object object) {
        if (object == null || object instanceof UserInfoBean) {
            //检测到用户数据更新或者登陆状态更新
            refreshAdapters();
        }

        if (object instanceof Integer) {
            if (((int) object) == 4369) {
                refreshAdapters();
            }
        }
    }

    /**
     * 刷新适配器
     */
    private void refreshAdapters() {
        // update can arrive after onCreate but before bindView has built the lists, so a null list
        // is skipped.
        if (lRecyclerViews != null) {
            for (XRecyclerView xRecyclerView : lRecyclerViews) {
                // Each list is handled in its own try so a failing cast or missing adapter on one
                // list still lets the others redraw.
                try {
                    ((HolderAdapter) xRecyclerView.getAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        game_type = getArguments().getString("game_type");
        // initViews must run first: switchTab, reached from the pager listener or doDefault, calls
        // loadLineStatus, which uses the indicator views set here.
        initViews();
        initViewPager();
        setListeners();
    }


    private void initViews(){
        mEntryToday = findViewById(R.id.entry_today);
        mEntryTomorrow = findViewById(R.id.entry_tomorrow);
        mEntryHistory = findViewById(R.id.entry_history);
    }

    private void setListeners(){

    }

    /**
     * 选项卡滑动
     *
     */
    private void initViewPager() {
        viewPagers = new ArrayList<>();
        lRecyclerViews = new ArrayList<>();
        radioButtonList = new ArrayList<>();

        radioButtonList.add(tabServerToday);
        radioButtonList.add(tabServerTomorrow);
        radioButtonList.add(tabServerHistory);

        // One layout_list page per radio button, each with its own XRecyclerView, back-to-top
        // button and adapter.
        for (int i = 0; i < radioButtonList.size(); i++) {
            final View inflate = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_list, null);
            XRecyclerView recyclerView = (XRecyclerView) inflate.findViewById(R.id.lRecyclerView);
            ImageView backTop = (ImageView) inflate.findViewById(R.id.back_top);
            viewPagers.add(inflate);
            lRecyclerViews.add(recyclerView);


            initRecycleView(recyclerView, backTop);
        }

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(viewPagers);
        mViewPager.setAdapter(tabPagerAdapter);
        // A limit equal to the page count keeps all three pages alive, so switching tabs does not
        // drop a list's loaded rows.
        mViewPager.setOffscreenPageLimit(radioButtonList.size());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking the button mirrors the swipe in the RadioGroup; switchTab then loads
                // the page's data and updates the indicators.
                tabPosition = position;
                rgServer.check(radioButtonList.get(position).getId());

                switchTab(radioButtonList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the today page before any data loads.
        mViewPager.setCurrentItem(0);
    }

    private void doDefault() {
        rgServer.check(R.id.tab_server_today);
        switchTab(tabServerToday);
    }

    /**
     * 游戏开服表
     */
    private void initRecycleView(XRecyclerView recyclerView, ImageView backTop) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        //adapter
        final List<GameInfoBean> list = new ArrayList<>();
        // Each list gets its own empty backing list. Row holders get this fragment under tag_first
        // and the game type under tag_second.
        HolderAdapter adapter = new HolderAdapter<>(list, R.layout.item_gameinfo_server, ServerHolder.class)
                .setTagListener(R.id.tag_first, this)
                .setTagListener(R.id.tag_second, game_type);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshProgressStyle(3);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                page = 1;
                // A pull-down resets this list's counter to 1, which also re-enables paging after
                // it was set to -1.
                tabPages[lRecyclerViews.indexOf(recyclerView)] = page;
                getServerInfo(recyclerView, adapter);
            }

            @Override
            public void onLoadMore() {
                //上拉加载
                int index = lRecyclerViews.indexOf(recyclerView);
                // Example: counter at 1, load-more makes it 2 and requests page 2. An empty later
                // page sets it to -1, so this check blocks further requests until a refresh.
                if (tabPages[index] >= 0) {
                    page = ++tabPages[index];
                    getServerInfo(recyclerView, adapter);
                }

            }
        });

        //显示隐藏返回顶部
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                selectItem(mLayoutManager, backTop);
            }
        });

        /***
         * 点击返回顶部
         */
        backTop.setOnClickListener(v -> recyclerView.scrollToPosition(0));
    }

    @Override
    public void goGameDetail(String gameId) {
        goGameDetail(gameId, game_type);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_server_info;
    }

    /**
     * 请求开服信息
     */
    public void getServerInfo(final XRecyclerView recyclerView, final HolderAdapter adapter) {
        // The key and page are copied now because switchTab may change the shared fields before
        // the reply arrives; the callback must flag and clear the list that was actually
        // requested.
        final String reqDt = dt;
        final int reqPage = page;
        // With no key set yet, no request is made.
        if (!TextUtils.isEmpty(dt))
            ApiClient.getInstance().getServerList(ServerInfoFragment.this, game_type, dt, page, pageCount, new DataCallback() {
                @Override
                public void onData(String data) {

                    Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                    }.getType();
                    // The reply is parsed as a BaseBean wrapping a list of GameInfoBean.
                    BaseBean<List<GameInfoBean>> bean = new Gson().fromJson(data, type);
                    if (bean.isStateOK()) {
                        if (bean.getData() != null) {
                            switch (reqDt) {
                                case "today"://今日开服
                                    isLoadToday = true;
                                    break;
                                case "tomorrow"://明日开服
                                    isLoadTomorrow = true;
                                    break;
                                case "lishi"://历史开服
                                    isLoadHistory = true;
                                    break;
                                default:
                                    break;
                            }
                            // Page 1 replaces the list's rows; any later page appends to them.
                            if (reqPage == 1) {
                                adapter.clearData();
                            }
                            adapter.addData(bean.getData());
                            adapter.notifyDataSetChanged();
                            // Records that today has servers; the empty-tomorrow case below reads
                            // this to decide which tabs remain.
                            if ("today".equals(reqDt)) {
                                isTodayList = true;
                            }
                        } else {
                            // A successful reply with no data on page 1 empties the list. Only
                            // game type "1" then skips ahead to the next tab.
                            if (reqPage == 1) {
                                adapter.clearData();

                                // Today empty: the today button is hidden, the tomorrow button
                                // takes the left-edge background, and the fragment moves on to
                                // tomorrow.
                                if ("1".equals(game_type)) {
                                    switch (reqDt) {
                                        case "today":
                                            tabServerToday.setVisibility(View.GONE);
                                            tabServerTomorrow.setBackgroundResource(R.drawable.tab_button_left_bg_selector);
                                            rgServer.check(R.id.tab_server_tomorrow);
                                            switchTab(tabServerTomorrow);
                                            break;
                                        case "tomorrow":
                                            rgServer.check(R.id.tab_server_history);
                                            switchTab(tabServerHistory);
                                            // Tomorrow empty and jumps to history. If today was
                                            // also empty, the whole RadioGroup is hidden since
                                            // only history is left; otherwise only the tomorrow
                                            // button goes.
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
                                // Setting the list's page to -1 is what stops paging: onLoadMore
                                // only advances while it is 0 or more, and a pull-to-refresh sets
                                // it back to 1.
                                tabPages[lRecyclerViews.indexOf(recyclerView)] = -1;
                                recyclerView.setNoMore(true);
                            }
                        }
                    } else {
                        // A failed status shows the server's message, and the list is left
                        // unchanged.
                        ToastUtil.show(bean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are left to DataCallback's default handling; onAfter still closes the
                    // indicator.
                    super.onError(e);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // The page sent with this request decides which indicator to close. A
                    // load-more request always sent a page above 1, so loadMoreComplete is called.
                    if (reqPage == 1) {
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                }
            });
    }

}
