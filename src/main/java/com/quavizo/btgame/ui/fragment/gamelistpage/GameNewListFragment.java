/*
 * Shows a game list that is filtered by a top category row (game_type "0" to "4") and a second row
 * of TabLayout tabs, and pages through the results in an XRecyclerView. The second-row tabs come
 * from the server genre list, to which local entries with negative ids are added; selecting a tab
 * sets one request filter (order, genre_id, kw or has_hd) and refreshes the list, which calls
 * getGameList. Fields such as game_type, selectTabId, last_game_type, page and the two genre lists
 * are shared by the tab code, the request code and the right-side filter dialog. That dialog
 * writes back into the same state through refreshDataFromRightDialog. A separate top dialog
 * searches games by keyword with a debounce, supports paging, and keeps a search history in
 * SearchHistoryDao.
 */
package com.quavizo.btgame.ui.fragment.gamelistpage;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.jcodecraeer.xrecyclerview.adapter.OnItemClickListener;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.db.SearchHistory;
import com.quavizo.btgame.db.SearchHistoryDao;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.view.KeyboardUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.bean.GameGenreBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.GameMenuBean;
import com.quavizo.btgame.ui.adapter.GameListAdapter;
import com.quavizo.btgame.ui.adapter.GameListItem;
import com.quavizo.btgame.ui.holder.SearchGameHolder;
import com.quavizo.btgame.ui.holder.SearchHistoryHolder;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameNewListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Category sent as the game_type request parameter: "1" to "4" for the four category buttons
     * and "0" for the boutique button. defaultTab, refreshFirstTabs and the synthetic tab rules
     * all switch on these exact strings.
     */
    private String game_type = "";

    /**
     * At most one of order, genre_id, kw and has_hd is non-empty once a tab has been selected,
     * because onTabSelected clears all four before it sets one. getGameList leaves empty values
     * out of the request. The initial "hot" is only used until the first tab selection clears it.
     */
    private String order = "hot";
    private String genre_id = "";
    private String kw = "";

    private String has_hd = "";
    /**
     * One-based page index for the main list; initData resets it to 1. setMoreGameData sets it to
     * -1 when a later page comes back empty, and onLoadMore ignores the gesture while it is
     * negative.
     */
    private int page = 1;
    /**
     * Items requested per page; it is sent as "pagecount" on the normal request and passed
     * directly to the boutique request.
     */
    private int pageCount = 12;

    private View mOtherView;
    private LinearLayout mFlSearchView;
    private TabLayout mTabChannel;
    private ImageView mIvGameCenterClassification;
    private XRecyclerView mXrecyclerViewGameCenter;
    private ViewPager mVpContent;

    private FrameLayout mFlGameCenterBt;
    private TextView mTvGameCenterBt;
    private View mLineGameCenterBt;

    private FrameLayout mFlGameCenterDiscount;
    private TextView mTvGameCenterDiscount;
    private View mLineGameCenterDiscount;

    private FrameLayout mFlGameCenterH5;
    private TextView mTvGameCenterH5;
    private View mLineGameCenterH5;

    private FrameLayout mFlGameCenterSingle;
    private TextView mTvGameCenterSingle;
    private View mLineGameCenterSingle;


    private FrameLayout mFlGameCenterBoutique;
    private TextView mTvGameCenterBoutique;
    private View mLineGameCenterBoutique;

    private CenterDialog gameCenterDialog;
    private RadioGroup mRgTab;
    private RadioButton mRbTabBt;
    private RadioButton mRbTabDiscount;
    private RadioButton mRbTabH5;
    private RadioButton mRbTabSingle;
    private RecyclerView mRecyclerViewGenre;

    private RadioGroup mRgSecondTab;
    private RadioButton mRbSecondTabHot;
    private RadioButton mRbSecondTabNew;
    private RadioButton mRbSecondTabDiscount;
    private RadioButton mRbSecondTabVip;
    private RadioButton mRbSecondTabActivity;

    private LinearLayout mLlGameCenterFirstTab;
    private LinearLayout mLlGameCenterSecondTab;
    private LinearLayout mLlGameCenterClassification;

    private CenterDialog searchGameDialog;
    private EditText mEtSearch;
    private TextView mTvSearch;
    private XRecyclerView mLRecyclerView;
    private RecyclerView mRecyclerViewHistory;

    private HolderAdapter mSearchAdapter;

    private FlexboxLayout mFlexboxLayout1;
    private FlexboxLayout mFlexboxLayout2;

    /**
     * Tabs currently shown in mTabChannel, with their local entries added; tab index i maps to
     * element i. originalGameGenreBeanList holds only the server genres, and filtrationTabDiscount
     * rebuilds from it, so the two must stay separate list instances.
     */
    private List<GameGenreBean> gameGenreBeanList;
    private List<GameGenreBean> originalGameGenreBeanList;

    GameListAdapter mHomeIndexAdapter;

    GenreAdapter mGenreAdapter;
    private HolderAdapter mSearchHistoryAdapter;
    private ImageView mIcActionbarBack;
    private LinearLayout mLlSearchHistory;
    private FrameLayout mFlSearchContent;
    private TextView mTvClearSearchHistory;
    /**
     * True only while the boutique category is active; getGameList uses it to choose the boutique
     * endpoint, and filtrationTabDiscount uses it to build the single "all" tab.
     */
    private boolean isShowBoutique = false;
    /**
     * Index of the last selected tab, read by onTabSelected to find the matching element of
     * gameGenreBeanList.
     */
    private int pagePosition = 0;
    /**
     * Id of the tab that should be selected: "-1" hot, "-2" new, "-3" discount, "-4" 满V, "-5"
     * activity, "-6" all, or a server genre id. initTabChannel, filtrationTabDiscount and the
     * dialog chips all match against it.
     */
    private String selectTabId = "";
    /**
     * When 1, the filter dialog opens as soon as the genre list has loaded.
     */
    private int showClassificationDialog;

    public static GameNewListFragment newInstance(String game_type) {
        // The one-argument form passes 0, so the filter dialog is not opened automatically.
        return newInstance(game_type, 0);
    }

    public static GameNewListFragment newInstance(String game_type, int showClassificationDialog) {
        GameNewListFragment gameNewListFragment = new GameNewListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("game_type", game_type);
        bundle.putInt("showClassificationDialog", showClassificationDialog);
        gameNewListFragment.setArguments(bundle);
        return gameNewListFragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "新版游戏中心页面";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // The list starts in category "1" if no game_type argument was given; any value outside
        // "0" to "4" leaves every category button unhighlighted, because defaultTab does nothing
        // for it.
        game_type = getArguments().getString("game_type", "1");
        showClassificationDialog = getArguments().getInt("showClassificationDialog");
        initActionBackBarAndTitle("游戏大厅");
        // Order matters: initViews must run before initList and getGameGenreList, which use the
        // views it binds. initList must attach the loading listener before refresh(), because
        // refresh() reaches initData and getGameList only through that listener.
        initViews();
        initList();
        getGameGenreList();
        mXrecyclerViewGameCenter.refresh();
        setImmersiveStatusBar(true);
    }

    /**
     * A pull-to-refresh or a programmatic refresh() arrives here and always restarts from page 1;
     * setMoreGameData then clears the adapter, because page equals 1.
     */
    private void initData() {
        page = 1;
        getGameList();
    }

    private void initViews() {

        mFlSearchView = findViewById(R.id.fl_search_view);
        mTabChannel = findViewById(R.id.tab_channel);
        mIvGameCenterClassification = findViewById(R.id.iv_game_center_classification);
        mXrecyclerViewGameCenter = findViewById(R.id.xrecyclerView_game_center);
        mVpContent = findViewById(R.id.VpContent);

        mFlGameCenterBt = findViewById(R.id.fl_game_center_bt);
        mTvGameCenterBt = findViewById(R.id.tv_game_center_bt);
        mLineGameCenterBt = findViewById(R.id.line_game_center_bt);

        mFlGameCenterDiscount = findViewById(R.id.fl_game_center_discount);
        mTvGameCenterDiscount = findViewById(R.id.tv_game_center_discount);
        mLineGameCenterDiscount = findViewById(R.id.line_game_center_discount);

        mFlGameCenterH5 = findViewById(R.id.fl_game_center_h5);
        mTvGameCenterH5 = findViewById(R.id.tv_game_center_h5);
        mLineGameCenterH5 = findViewById(R.id.line_game_center_h5);

        mFlGameCenterSingle = findViewById(R.id.fl_game_center_single);
        mTvGameCenterSingle = findViewById(R.id.tv_game_center_single);
        mLineGameCenterSingle = findViewById(R.id.line_game_center_single);

        mFlGameCenterBoutique = findViewById(R.id.fl_game_center_boutique);
        mTvGameCenterBoutique = findViewById(R.id.tv_game_center_boutique);
        mLineGameCenterBoutique = findViewById(R.id.line_game_center_boutique);

        mLlGameCenterFirstTab = findViewById(R.id.ll_game_center_first_tab);
        mLlGameCenterSecondTab = findViewById(R.id.ll_game_center_second_tab);
        mLlGameCenterClassification = findViewById(R.id.ll_game_center_classification);

        GradientDrawable gdPlatform = new GradientDrawable();
        // Scaled by density, a 0.8 dp stroke at a density of 3 becomes (int) 2.4 = 2 pixels.
        gdPlatform.setCornerRadius(1 * density);
        gdPlatform.setStroke((int) (0.8 * density), ContextCompat.getColor(_mActivity, R.color.color_ededed));
        mLlGameCenterClassification.setBackground(gdPlatform);
        mLlGameCenterClassification.setOnClickListener(view -> showGameCenterDialog());
        mFlSearchView.setOnClickListener(view -> showSearchGameDialog());

        mFlGameCenterBt.setOnClickListener(this);
        mFlGameCenterDiscount.setOnClickListener(this);
        mFlGameCenterH5.setOnClickListener(this);
        mFlGameCenterSingle.setOnClickListener(this);
        mFlGameCenterBoutique.setOnClickListener(this);

        // Runs while gameGenreBeanList is still null, so filtrationTabDiscount only records
        // game_type and styles the button; the tabs are built later, when getGameGenreList
        // returns.
        defaultTab();
    }

    @Override
    public void onClick(View v) {
        // A category click always starts from the "hot" tab ("-1"), or from "all" ("-6") for
        // boutique. The select methods then rebuild or reselect the tabs through
        // filtrationTabDiscount. isShowBoutique is cleared first, so only selectBoutiqueTab can
        // turn it back on.
        isShowBoutique = false;
        switch (v.getId()) {
            case R.id.fl_game_center_bt:
                selectTabId = "-1";
                selectBTTab();
                break;
            case R.id.fl_game_center_discount:
                selectTabId = "-1";
                selectDiscountTab();
                break;
            case R.id.fl_game_center_boutique:
                selectTabId = "-6";
                selectBoutiqueTab();
                break;
            case R.id.fl_game_center_h5:
                selectTabId = "-1";
                selectH5Tab();
                break;
            case R.id.fl_game_center_single:
                selectTabId = "-1";
                selectSingleTab();
                break;
            default:
                break;
        }
    }

    /**
     * Resets every category button to the unselected colour and hides its underline; each select
     * method calls it before it highlights its own button.
     */
    private void restoreTabs() {
        mTvGameCenterBt.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_333333));
        mTvGameCenterDiscount.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_333333));
        mTvGameCenterH5.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_333333));
        mTvGameCenterSingle.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_333333));
        mTvGameCenterBoutique.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_333333));

        mLineGameCenterBt.setVisibility(View.GONE);
        mLineGameCenterDiscount.setVisibility(View.GONE);
        mLineGameCenterH5.setVisibility(View.GONE);
        mLineGameCenterSingle.setVisibility(View.GONE);
        mLineGameCenterBoutique.setVisibility(View.GONE);
    }

    private void selectBTTab() {
        // Sets game_type before filtrationTabDiscount runs, so that isSwitchFirstTab compares the
        // new category with the one last requested. selectDiscountTab, selectH5Tab and
        // selectSingleTab follow the same order.
        game_type = "1";
        restoreTabs();
        mTvGameCenterBt.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        mLineGameCenterBt.setVisibility(View.VISIBLE);
        filtrationTabDiscount();
    }

    private void selectDiscountTab() {
        game_type = "2";
        restoreTabs();
        mTvGameCenterDiscount.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        mLineGameCenterDiscount.setVisibility(View.VISIBLE);
        filtrationTabDiscount();
    }

    private void selectH5Tab() {
        game_type = "3";
        restoreTabs();
        mTvGameCenterH5.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        mLineGameCenterH5.setVisibility(View.VISIBLE);
        filtrationTabDiscount();
    }

    private void selectSingleTab() {
        game_type = "4";
        restoreTabs();
        mTvGameCenterSingle.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        mLineGameCenterSingle.setVisibility(View.VISIBLE);
        filtrationTabDiscount();
    }

    private void selectBoutiqueTab() {
        // Set before filtrationTabDiscount so that it takes the boutique branch and builds only
        // the "all" tab.
        isShowBoutique = true;
        game_type = "0";
        restoreTabs();
        mTvGameCenterBoutique.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
        mLineGameCenterBoutique.setVisibility(View.VISIBLE);
        filtrationTabDiscount();
    }

    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerViewGameCenter.setLayoutManager(linearLayoutManager);
        List<GameListItem> gameListItems = new ArrayList<>();
        mHomeIndexAdapter = new GameListAdapter(_mActivity, this, gameListItems);
        mXrecyclerViewGameCenter.setAdapter(mHomeIndexAdapter);
        // Pull-to-refresh always reloads from page 1. Load-more advances page and fetches the next
        // slice with the current filters.
        mXrecyclerViewGameCenter.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                // page is -1 after the last page has been reached, so further load-more gestures
                // send no request until a refresh resets it to 1.
                if (page >= 0) {
                    page++;
                    getGameList();
                }
            }
        });
    }

    /**
     * Maps the initial game_type to its category button; "0" goes through selectBoutiqueTab, which
     * also sets isShowBoutique.
     */
    private void defaultTab() {
        switch (game_type) {
            case "1":
                selectBTTab();
                break;
            case "2":
                selectDiscountTab();
                break;
            case "3":
                selectH5Tab();
                break;
            case "4":
                selectSingleTab();
                break;
            case "0":
                selectBoutiqueTab();
                break;
            default:
                break;
        }
    }


    /**
     * The tabs created by the last initTabChannel, kept so that onNetBefore and onNetAfter can
     * disable and enable their custom views; it is null before the first build.
     */
    private List<TabLayout.Tab> tabViews;

    private void initTabChannel() {
        // An empty list leaves the existing tabs as they are, so a category with no tabs keeps the
        // old ones.
        if (gameGenreBeanList == null || gameGenreBeanList.size() == 0) {
            return;
        }
        if (tabViews == null) {
            tabViews = new ArrayList<>();
        }
        tabViews.clear();
        // The pager adapter only supplies the count and the titles, from which setupWithViewPager
        // creates one tab per genre; the custom views set below then replace the default tab
        // views.
        TabPagerAdapter adapter = new TabPagerAdapter(gameGenreBeanList);
        mVpContent.setAdapter(adapter);
        // A zero-height indicator hides the default underline; selection is shown through the
        // selected state of tab_text instead.
        mTabChannel.setSelectedTabIndicatorHeight(0);
        mTabChannel.setupWithViewPager(mVpContent);
        int select = -1;

        // Each tab gets the item_h5_classification_tab view with the genre name. select records
        // the index whose id equals selectTabId, so a tab chosen in the dialog is found again
        // after a rebuild.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = mTabChannel.getTabAt(i);
            tab.setCustomView(R.layout.item_h5_classification_tab);
            if (gameGenreBeanList.get(i).getId().equals(selectTabId)) {
                select = i;
            }
            View view = tab.getCustomView();
            view.setSelected(false);
            TextView tabText = view.findViewById(R.id.tab_text);
            tabText.setText(gameGenreBeanList.get(i).getName());
            tabViews.add(tab);
        }
        // If selectTabId is not in the new list (for example "-4" after switching to a category
        // without a 满V tab), the first tab is used, and last_game_type is cleared so that the
        // block below calls the listener directly.
        if (select == -1) {
            select = 0;
            last_game_type = "";
        }
        // The listener is attached only after the tabs and custom views exist, so building the
        // tabs does not trigger selection callbacks.
        mTabChannel.setOnTabSelectedListener(mTabSelectedListener);
        mTabChannel.getTabAt(select).select();
        // After setupWithViewPager, tab 0 is already selected, so select() on it reaches only
        // onTabReselected, which is empty. The listener is therefore called directly so that the
        // filters are applied and the list is refreshed.
        if (TextUtils.isEmpty(last_game_type) || select == 0) {
            mTabSelectedListener.onTabSelected(mTabChannel.getTabAt(select));
        }
    }

    /**
     * game_type of the last getGameList request; it is null until the first request, and
     * isSwitchFirstTab compares against it to decide whether the tabs must be rebuilt.
     */
    private String last_game_type;


    /**
     * Clears every filter, so the request carries only the one that the selected tab then sets,
     * plus game_type and paging.
     */
    private void clearParamValue() {
        order = "";
        genre_id = "";
        kw = "";
        has_hd = "";
    }

    /**
     * Does nothing until the genre list has loaded. The three branches are: boutique rebuilds the
     * tabs with only "all"; a category different from last_game_type rebuilds the server genres
     * plus the local tabs; the same category just selects the tab whose id equals selectTabId.
     */
    private void filtrationTabDiscount() {
        if (gameGenreBeanList != null) {
            if (isShowBoutique) {
                gameGenreBeanList.clear();
                GameGenreBean hotGenreBean = new GameGenreBean(4);
                hotGenreBean.setId("-6");
                hotGenreBean.setName("全部");
                hotGenreBean.setOrder("all");
                gameGenreBeanList.add(0, hotGenreBean);
                setTabLayoutChannel();
            } else if (isSwitchFirstTab()) {
                gameGenreBeanList.clear();
                if (originalGameGenreBeanList != null) {
                    gameGenreBeanList.addAll(originalGameGenreBeanList);
                }
                GameGenreBean hotGenreBean = new GameGenreBean(1);
                hotGenreBean.setId("-1");
                hotGenreBean.setName("热门");
                hotGenreBean.setOrder("hot");
                GameGenreBean newGamesGenreBean = new GameGenreBean(1);
                newGamesGenreBean.setId("-2");
                newGamesGenreBean.setName("新游");
                newGamesGenreBean.setOrder("newest");
                // Each entry is inserted at index 0, so the last one added ends up first. For "2"
                // the order becomes activity, then discount, then new, then hot, giving hot, 新游,
                // 折扣(低), 有活动, then the server genres. For "1" it is hot, 新游, 满V, genres; for "4"
                // it is hot, 新游, 折扣(低), genres. Type 1 entries filter by order, type 2 by kw and
                // type 3 by has_hd.
                if ("2".equals(game_type) || "3".equals(game_type)) {
                    GameGenreBean activityGenreBean = new GameGenreBean(3);
                    activityGenreBean.setId("-5");
                    activityGenreBean.setName("有活动");
                    activityGenreBean.setOrder("activity");
                    gameGenreBeanList.add(0, activityGenreBean);
                }
                if ("1".equals(game_type)) {
                    GameGenreBean vipGenreBean = new GameGenreBean(2);
                    vipGenreBean.setId("-4");
                    vipGenreBean.setName("满V");
                    vipGenreBean.setOrder("满V");
                    gameGenreBeanList.add(0, vipGenreBean);
                }
                if (!"1".equals(game_type)) {
                    GameGenreBean cashbackGenreBean = new GameGenreBean(1);
                    cashbackGenreBean.setId("-3");
                    cashbackGenreBean.setName("折扣(低)");
                    cashbackGenreBean.setOrder("discount");
                    gameGenreBeanList.add(0, cashbackGenreBean);
                }
                gameGenreBeanList.add(0, newGamesGenreBean);
                gameGenreBeanList.add(0, hotGenreBean);
                setTabLayoutChannel();
            } else {
                // If no id matches, select stays 0. Selecting the tab that is already selected
                // only reaches the empty onTabReselected, so the list is not reloaded in that
                // case.
                int select = 0;
                for (int i = 0; i < gameGenreBeanList.size(); i++) {
                    if (gameGenreBeanList.get(i).getId().equals(selectTabId)) {
                        select = i;
                    }
                }
                mTabChannel.getTabAt(select).select();
            }
        }
    }

    /**
     * The listener is detached before the old tabs are removed, so the removal does not run
     * mTabSelectedListener against the list that was just rebuilt; initTabChannel attaches it
     * again.
     */
    private void setTabLayoutChannel() {
        mTabChannel.setOnTabSelectedListener(null);
        mTabChannel.removeAllTabs();
        initTabChannel();
    }

    /**
     * True when the category differs from the one last requested, for example "0" followed by "1".
     */
    private boolean isSwitchFirstTab() {
        return !last_game_type.equals(game_type);
    }

    /**
     * Turns a tab selection into exactly one request filter, based on the type of the matching
     * GameGenreBean, then refreshes the list, which reloads page 1 through initData.
     */
    TabLayout.OnTabSelectedListener mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // If tab is null, pagePosition keeps its previous value and that element is used.
            if (tab != null) {
                pagePosition = tab.getPosition();
                View view = tab.getCustomView();
                if (view != null) {
                    view.findViewById(R.id.tab_text).setSelected(true);
                }
            }
            if (gameGenreBeanList != null) {
                GameGenreBean itemGenre = gameGenreBeanList.get(pagePosition);
                if (itemGenre != null) {
                    selectTabId = itemGenre.getId();
                    // Type 0 filters by genre_id (server genres), type 1 by order, type 2 by kw
                    // taken from the order field, type 3 by has_hd "1", and type 4 clears all
                    // filters (boutique "all").
                    if (itemGenre.getType() == 0) {
                        clearParamValue();
                        genre_id = itemGenre.getId();
                    } else if (itemGenre.getType() == 1) {
                        clearParamValue();
                        order = itemGenre.getOrder();
                    } else if (itemGenre.getType() == 2) {
                        clearParamValue();
                        kw = itemGenre.getOrder();
                    } else if (itemGenre.getType() == 3) {
                        clearParamValue();
                        has_hd = "1";
                    } else if (itemGenre.getType() == 4) {
                        clearParamValue();
                    }
                }
                // refresh() calls onRefresh, so the new filters are applied from page 1.
                mXrecyclerViewGameCenter.refresh();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Only the tab text's selected state is cleared, which undoes what onTabSelected set.
            tab.getCustomView().findViewById(R.id.tab_text).setSelected(false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_new_list;
    }

    /**
     * Used by every control in the filter dialog. It stores the chosen tab id, then re-runs the
     * select method for the category checked in the dialog. Through filtrationTabDiscount, that
     * either rebuilds the tabs and selects selectTabId, or just selects it within the current
     * category.
     */
    private void refreshDataFromRightDialog(String id) {
        if (gameCenterDialog != null && gameCenterDialog.isShowing()) {
            gameCenterDialog.dismiss();
        }
        this.selectTabId = id;
        isShowBoutique = false;
        // The category comes from the dialog's radio group, not from game_type. Boutique is
        // therefore left here, because refreshFirstTabs maps "0" to the first radio button.
        switch (mRgTab.getCheckedRadioButtonId()) {
            case R.id.rb_tab_bt:
                selectBTTab();
                break;
            case R.id.rb_tab_discount:
                selectDiscountTab();
                break;
            case R.id.rb_tab_h5:
                selectH5Tab();
                break;
            case R.id.rb_tab_single:
                selectSingleTab();
                break;
            default:
                break;
        }
    }

    /**
     * Disables the category buttons and tab views while a request is running; the onAfter
     * callbacks call onNetAfter to re-enable them.
     */
    private void onNetBefore() {
        mLlGameCenterFirstTab.setEnabled(false);
        mLlGameCenterSecondTab.setEnabled(false);
        mFlGameCenterBt.setEnabled(false);
        mFlGameCenterDiscount.setEnabled(false);
        mFlGameCenterBoutique.setEnabled(false);
        mFlGameCenterH5.setEnabled(false);
        mFlGameCenterSingle.setEnabled(false);
        mIvGameCenterClassification.setEnabled(false);
        // Tab views exist only after initTabChannel has run; before that, tabViews is null and
        // only the fixed buttons are affected.
        if (tabViews != null) {
            for (TabLayout.Tab tab : tabViews) {
                tab.getCustomView().setEnabled(false);
            }
        }
    }

    private void onNetAfter() {
        mLlGameCenterFirstTab.setEnabled(true);
        mLlGameCenterSecondTab.setEnabled(true);
        mFlGameCenterBt.setEnabled(true);
        mFlGameCenterDiscount.setEnabled(true);
        mFlGameCenterBoutique.setEnabled(true);
        mFlGameCenterH5.setEnabled(true);
        mFlGameCenterSingle.setEnabled(true);
        mIvGameCenterClassification.setEnabled(true);
        if (tabViews != null) {
            for (TabLayout.Tab tab : tabViews) {
                tab.getCustomView().setEnabled(true);
            }
        }
    }

    /**
     * Loads the server genres once and builds the first tab set from them. This also triggers the
     * first filtered load through initTabChannel.
     */
    private void getGameGenreList() {
        onNetBefore();
        ApiClient.getInstance().getGameGenreList(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<GameGenreBean>>>() {
                }.getType();
                BaseBean<List<GameGenreBean>> listBaseBean = new Gson().fromJson(data, type);
                // A new list each time, so the displayed tabs never share an instance with
                // originalGameGenreBeanList.
                gameGenreBeanList = new ArrayList<>();
                // If the response is not OK, originalGameGenreBeanList keeps its previous value,
                // or becomes empty on the first load, and only the local tabs are shown.
                if (listBaseBean.isStateOK() && listBaseBean.getData() != null) {
                    originalGameGenreBeanList = listBaseBean.getData();
                }
                if (originalGameGenreBeanList == null) {
                    originalGameGenreBeanList = new ArrayList<>();
                }
                // Same construction as in filtrationTabDiscount: boutique gets only "all", and
                // other categories get the local entries in front of the server genres.
                if (isShowBoutique) {
                    GameGenreBean hotGenreBean = new GameGenreBean(4);
                    hotGenreBean.setId("-6");
                    hotGenreBean.setName("全部");
                    hotGenreBean.setOrder("all");
                    gameGenreBeanList.add(0, hotGenreBean);
                } else {
                    gameGenreBeanList.addAll(originalGameGenreBeanList);

                    GameGenreBean hotGenreBean = new GameGenreBean(1);
                    hotGenreBean.setId("-1");
                    hotGenreBean.setName("热门");
                    hotGenreBean.setOrder("hot");
                    GameGenreBean newGamesGenreBean = new GameGenreBean(1);
                    newGamesGenreBean.setId("-2");
                    newGamesGenreBean.setName("新游");
                    newGamesGenreBean.setOrder("newest");

                    if ("2".equals(game_type) || "3".equals(game_type)) {
                        GameGenreBean activityGenreBean = new GameGenreBean(3);
                        activityGenreBean.setId("-5");
                        activityGenreBean.setName("有活动");
                        activityGenreBean.setOrder("activity");
                        gameGenreBeanList.add(0, activityGenreBean);
                    }
                    if ("1".equals(game_type)) {
                        GameGenreBean vipGenreBean = new GameGenreBean(2);
                        vipGenreBean.setId("-4");
                        vipGenreBean.setName("满V");
                        vipGenreBean.setOrder("满V");
                        gameGenreBeanList.add(0, vipGenreBean);
                    }
                    if (!"1".equals(game_type)) {
                        GameGenreBean cashbackGenreBean = new GameGenreBean(1);
                        cashbackGenreBean.setId("-3");
                        cashbackGenreBean.setName("折扣(低)");
                        cashbackGenreBean.setOrder("discount");
                        gameGenreBeanList.add(0, cashbackGenreBean);
                    }
                    gameGenreBeanList.add(0, newGamesGenreBean);
                    gameGenreBeanList.add(0, hotGenreBean);
                }
                initTabChannel();
                // Opened only after the genres exist, because the dialog builds its chips from
                // originalGameGenreBeanList when it is first created.
                if (showClassificationDialog == 1) {
                    showGameCenterDialog();
                }
            }

            @Override
            public void onAfter() {
                // Runs after either outcome of the request, so the controls disabled by
                // onNetBefore are enabled again.
                super.onAfter();
                onNetAfter();
            }
        });

    }

    /**
     * Reused across requests and cleared each time. Being a TreeMap, it keeps its keys sorted, so
     * both the request and the log list them in alphabetical order.
     */
    Map<String, String> treeParams;

    /**
     * Sends the current filters for the current page. Keys are added only when their value is
     * non-empty. For category "1" on the hot tab, the logged text is game_type=1, order=hot,
     * page=1, pagecount=12, one per line.
     */
    private void getGameList() {
        StringBuilder paramSb = new StringBuilder();
        if (treeParams == null) {
            treeParams = new TreeMap<>();
        }
        treeParams.clear();
        treeParams.put("game_type", game_type);
        if (!TextUtils.isEmpty(order)) {
            treeParams.put("order", order);
        }
        if (!TextUtils.isEmpty(genre_id)) {
            treeParams.put("genre_id", genre_id);
        }
        if (!TextUtils.isEmpty(kw)) {
            treeParams.put("kw", kw);
        }
        if (!TextUtils.isEmpty(has_hd)) {
            treeParams.put("has_hd", has_hd);
        }
        treeParams.put("page", String.valueOf(page));
        treeParams.put("pagecount", String.valueOf(pageCount));
        // Recorded before the request is sent, so isSwitchFirstTab sees this category as current
        // even if the request fails.
        last_game_type = game_type;
        for (String key : treeParams.keySet()) {
            paramSb.append(key).append("=").append(treeParams.get(key)).append("\n");
        }
        AppLogger.log(paramSb.toString());
        // A new first page re-enables load-more after a previous "no more" state.
        if (page == 1) {
            mXrecyclerViewGameCenter.setNoMore(false);
        }
        onNetBefore();
        // The boutique endpoint receives only page and pageCount; the filters in treeParams are
        // not sent for it.
        if (isShowBoutique) {
            ApiClient.getInstance().getBoutiqueGameList(null, page, pageCount, new DataCallback() {
                @Override
                public void onData(String data) {
                    setMoreGameData(data);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    onLoadAfter();
                    onNetAfter();
                }
            });
        } else {
            ApiClient.getInstance().getGameList(null, treeParams, new DataCallback() {
                @Override
                public void onData(String data) {
                    setMoreGameData(data);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    onLoadAfter();
                    onNetAfter();
                }
            });
        }

    }

    /**
     * Ends whichever gesture started the request; page 1 always counts as a refresh. After the
     * last page, page is -1, so that case goes to loadMoreComplete.
     */
    private void onLoadAfter() {
        if (page == 1) {
            mXrecyclerViewGameCenter.refreshComplete();
        } else {
            mXrecyclerViewGameCenter.loadMoreComplete();
        }
    }

    /**
     * Parses a page of games and appends it, or replaces the list on page 1. An empty data string
     * does nothing, and parse errors are caught and printed so that the list keeps its current
     * items.
     */
    private void setMoreGameData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                }.getType();
                BaseBean<List<GameInfoBean>> listBaseBean = new Gson().fromJson(data, type);
                if (listBaseBean.isStateOK() && listBaseBean.getData() != null) {
                    List<GameListItem> gameInfoList = new ArrayList<>();
                    for (GameInfoBean gameInfoBean : listBaseBean.getData()) {
                        // index_tutui 1 maps to item type 2, 2 maps to type 5, and any other value
                        // maps to type 1; GameListAdapter decides what each type shows.
                        if (gameInfoBean.getIndex_tutui() == 1) {
                            gameInfoList.add(new GameListItem(2, gameInfoBean));
                        } else if (gameInfoBean.getIndex_tutui() == 2) {
                            gameInfoList.add(new GameListItem(5, gameInfoBean));
                        } else {
                            gameInfoList.add(new GameListItem(1, gameInfoBean));
                        }
                    }
                    // Only page 1 replaces the current items; later pages append.
                    if (page == 1) {
                        mHomeIndexAdapter.clearItems();
                    }
                    mHomeIndexAdapter.addItems(gameInfoList);
                    mHomeIndexAdapter.notifyDataSetChanged();
                } else if (listBaseBean.isStateOK() && listBaseBean.getData() == null) {
                    if (page == 1) {
                        mHomeIndexAdapter.clearItems();
                        mHomeIndexAdapter.notifyDataSetChanged();
                    } else {
                        page = -1;
                        List<GameListItem> gameInfoList = new ArrayList<>();
                        gameInfoList.add(new GameListItem(3));
                        mHomeIndexAdapter.addItems(gameInfoList);
                        mHomeIndexAdapter.notifyDataSetChanged();
                        mXrecyclerViewGameCenter.setNoMore(true);
                    }
                } else {
                    // A failed response leaves the current items unchanged and shows the server
                    // message.
                    ToastUtil.show(listBaseBean.getMsg());
                }
                // After a new first page, the list scrolls back to the top, so the user does not
                // stay at a scroll position from the old results.
                if (page == 1) {
                    mXrecyclerViewGameCenter.smoothScrollToPosition(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The right-side dialog is created once and reused, so its views and listeners are bound only
     * on the first call. refreshAllTabs runs before every show so that the dialog reflects the
     * current game_type and selectTabId.
     */
    private void showGameCenterDialog() {
        if (gameCenterDialog == null) {
            View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_game_center, null);
            gameCenterDialog = new CenterDialog(_mActivity, view,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT, R.style.common_dialog_right_to_left);
            mRgTab = gameCenterDialog.findViewById(R.id.rg_tab);
            mRbTabBt = gameCenterDialog.findViewById(R.id.rb_tab_bt);
            mRbTabDiscount = gameCenterDialog.findViewById(R.id.rb_tab_discount);
            mRbTabH5 = gameCenterDialog.findViewById(R.id.rb_tab_h5);
            mRbTabSingle = gameCenterDialog.findViewById(R.id.rb_tab_single);
            mRecyclerViewGenre = gameCenterDialog.findViewById(R.id.recyclerView_genre);

            mRgSecondTab = gameCenterDialog.findViewById(R.id.rg_second_tab);
            mRbSecondTabHot = gameCenterDialog.findViewById(R.id.rb_second_tab_hot);
            mRbSecondTabNew = gameCenterDialog.findViewById(R.id.rb_second_tab_new);
            mRbSecondTabDiscount = gameCenterDialog.findViewById(R.id.rb_second_tab_discount);
            mRbSecondTabVip = gameCenterDialog.findViewById(R.id.rb_second_tab_vip);
            mRbSecondTabActivity = gameCenterDialog.findViewById(R.id.rb_second_tab_activity);

            mFlexboxLayout1 = gameCenterDialog.findViewById(R.id.flexbox_layout_1);
            mFlexboxLayout2 = gameCenterDialog.findViewById(R.id.flexbox_layout_2);

            // Genre chips are built only here, when the dialog is first created, from
            // originalGameGenreBeanList as it is at that moment.
            initFlexLayout();
            // Changing the category in the dialog clears the second-row choice and the highlighted
            // chip, then shows only the sort buttons that the new category has as tabs.
            mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    mRgSecondTab.clearCheck();
                    if (targetGenreTabView != null) {
                        setGenreTabUnSelected(targetGenreTabView);
                    }
                    // The activity button is hidden first, so only the cases that show it below
                    // make it visible.
                    mRbSecondTabActivity.setVisibility(View.GONE);
                    switch (checkedId) {
                        case R.id.rb_tab_bt:
                            mRbSecondTabDiscount.setVisibility(View.GONE);
                            mRbSecondTabVip.setVisibility(View.VISIBLE);
                            break;
                        // There is no break here, by design of the switch: h5 and discount show
                        // the activity button and then fall through to the single case, which
                        // hides 满V and shows discount. This matches the rules used when the tabs
                        // are built.
                        case R.id.rb_tab_h5:
                        case R.id.rb_tab_discount:
                            mRbSecondTabActivity.setVisibility(View.VISIBLE);
                        case R.id.rb_tab_single:
                            mRbSecondTabVip.setVisibility(View.GONE);
                            mRbSecondTabDiscount.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            });
            // Each sort button passes the id of the matching local tab, so that tab is selected
            // after refreshDataFromRightDialog rebuilds or reselects.
            mRbSecondTabHot.setOnClickListener(view1 -> {
                refreshDataFromRightDialog("-1");
            });
            mRbSecondTabNew.setOnClickListener(view1 -> {
                refreshDataFromRightDialog("-2");
            });
            mRbSecondTabDiscount.setOnClickListener(view1 -> {
                refreshDataFromRightDialog("-3");
            });
            mRbSecondTabVip.setOnClickListener(view1 -> {
                refreshDataFromRightDialog("-4");
            });
            mRbSecondTabActivity.setOnClickListener(view1 -> {
                refreshDataFromRightDialog("-5");
            });
        }
        // Runs on every show, including the first, so the radio buttons and chips match the
        // current state.
        refreshAllTabs();
        gameCenterDialog.show();

    }

    /**
     * Only server genres (type 0) become chips; genre_type 1 goes to the first flexbox, genre_type
     * 2 to the second, and any other genre_type is not shown.
     */
    private void initFlexLayout() {

        if (originalGameGenreBeanList != null) {
            for (GameGenreBean genreBean : originalGameGenreBeanList) {
                if (genreBean.getType() == 0) {
                    if (genreBean.getGenre_type() == 1) {
                        mFlexboxLayout1.addView(createGenreTabView(genreBean));
                    } else if (genreBean.getGenre_type() == 2) {
                        mFlexboxLayout2.addView(createGenreTabView(genreBean));
                    }
                }
            }
        }
    }

    /**
     * The chip last found selected by refreshGenreTabs; the dialog's category listener
     * un-highlights it.
     */
    private TextView targetGenreTabView;

    /**
     * Builds one chip, highlighted when its id equals selectTabId. It stores the genre id as the
     * view tag for refreshGenreTabs and registers the chip in genreTxtViews.
     */
    private View createGenreTabView(GameGenreBean genreBean) {
        View view = LayoutInflaterUtil.from(mContext).inflate(R.layout.layout_item_genre, null);
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are scaled by density: 2 dp horizontally and 1 dp vertically.
        layoutParams.setMargins((int) (2 * density), (int) (1 * density), (int) (2 * density), (int) (1 * density));
        view.setLayoutParams(layoutParams);
        TextView tv_txt = view.findViewById(R.id.tv_txt);
        tv_txt.setText(genreBean.getName());
        tv_txt.setTag(genreBean.getId());
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The corner radius 6 and stroke width 2 are raw pixels and are not scaled by density.
        gradientDrawable.setCornerRadius(6);
        if (selectTabId.equals(genreBean.getId())) {
            tv_txt.setTextColor(Color.parseColor("#FF8F19"));
            gradientDrawable.setStroke(2, Color.parseColor("#FF8F19"));
            gradientDrawable.setColor(Color.parseColor("#FFF9F3"));
        } else {
            tv_txt.setTextColor(Color.parseColor("#666666"));
            gradientDrawable.setStroke(0, Color.parseColor("#FF8F19"));
            gradientDrawable.setColor(Color.parseColor("#EEEEEE"));
        }
        tv_txt.setBackground(gradientDrawable);
        genreTxtViews.add(tv_txt);
        // Choosing a chip filters by that genre id within the category checked in the dialog.
        tv_txt.setOnClickListener(v -> refreshDataFromRightDialog(genreBean.getId()));
        return view;
    }

    /**
     * Every chip created by createGenreTabView; refreshGenreTabs restyles all of them from
     * selectTabId.
     */
    private List<TextView> genreTxtViews = new ArrayList<>();


    /**
     * Fills mRecyclerViewGenre with the server genres (type 0) in a four-column grid, using
     * GenreAdapter.
     */
    private void initDialogList() {
        GridLayoutManager layoutManager = new GridLayoutManager(_mActivity, 4);
        mRecyclerViewGenre.setLayoutManager(layoutManager);
        List<GameGenreBean> gameGenreBeanList = new ArrayList<>();
        if (originalGameGenreBeanList != null) {
            for (GameGenreBean genreBean : originalGameGenreBeanList) {
                if (genreBean.getType() == 0) {
                    gameGenreBeanList.add(genreBean);
                }
            }
        }
        mGenreAdapter = new GenreAdapter(_mActivity, gameGenreBeanList);
        mRecyclerViewGenre.setAdapter(mGenreAdapter);

    }

    /**
     * First tabs must be refreshed before second tabs. Checking a different category runs the
     * mRgTab listener, which clears the second group; refreshSecondTabs then checks it again.
     */
    private void refreshAllTabs() {
        refreshFirstTabs();
        refreshSecondTabs();
    }

    /**
     * Boutique ("0") has no radio button of its own, so the dialog shows it as the first category.
     */
    private void refreshFirstTabs() {
        if (mRgTab != null) {
            switch (game_type) {
                case "1":
                case "0":
                    mRgTab.check(R.id.rb_tab_bt);
                    break;
                case "2":
                    mRgTab.check(R.id.rb_tab_discount);
                    break;
                case "3":
                    mRgTab.check(R.id.rb_tab_h5);
                    break;
                case "4":
                    mRgTab.check(R.id.rb_tab_single);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requires the dialog to have been created, because mRgSecondTab is bound only in
     * showGameCenterDialog.
     */
    private void refreshSecondTabs() {
        mRgSecondTab.clearCheck();
        if (gameGenreBeanList != null) {
            switch (selectTabId) {
                case "-1":
                // The boutique "all" tab is shown as the hot button in the dialog.
                case "-6":
                    mRgSecondTab.check(R.id.rb_second_tab_hot);

                    break;
                case "-2":
                    mRgSecondTab.check(R.id.rb_second_tab_new);
                    break;
                case "-3":
                    mRgSecondTab.check(R.id.rb_second_tab_discount);
                    break;
                case "-4":
                    mRgSecondTab.check(R.id.rb_second_tab_vip);
                    break;
                case "-5":
                    mRgSecondTab.check(R.id.rb_second_tab_activity);
                    break;
                // A server genre id checks no sort button; that choice is shown only by the
                // highlighted chip below.
                default:
                    break;
            }
            if (mGenreAdapter != null) {
                mGenreAdapter.notifyDataSetChanged();
            }
            refreshGenreTabs();
        }
    }

    /**
     * Highlights the chip whose tag equals selectTabId and un-highlights the rest; if several
     * matched, targetGenreTabView would end up as the last one.
     */
    private void refreshGenreTabs() {
        if (genreTxtViews != null) {
            for (TextView tv : genreTxtViews) {
                String id = (String) tv.getTag();
                if (selectTabId.equals(id)) {
                    targetGenreTabView = tv;
                    setGenreTabSelected(tv);
                } else {
                    setGenreTabUnSelected(tv);
                }
            }
        }
    }

    /**
     * Same look as a selected chip in createGenreTabView and bindGenre; keep the three in step
     * when changing it.
     */
    private void setGenreTabSelected(TextView textView) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(6);
        textView.setTextColor(Color.parseColor("#FF8F19"));
        gradientDrawable.setStroke(2, Color.parseColor("#FF8F19"));
        gradientDrawable.setColor(Color.parseColor("#FFF9F3"));
        textView.setBackground(gradientDrawable);
    }

    private void setGenreTabUnSelected(TextView textView) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(6);
        textView.setTextColor(Color.parseColor("#666666"));
        gradientDrawable.setStroke(0, Color.parseColor("#FF8F19"));
        gradientDrawable.setColor(Color.parseColor("#EEEEEE"));
        textView.setBackground(gradientDrawable);
    }

    /**
     * The search dialog is created once and kept. Its listeners are bound on first use, and each
     * show reloads the history after a short delay.
     */
    private void showSearchGameDialog() {
        if (searchGameDialog == null) {
            View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_search_dialog, null);
            searchGameDialog = new CenterDialog(_mActivity, view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP, R.style.common_dialog_right_to_left);
            // These views are found in the inflated view rather than through the dialog; both
            // belong to the same layout.
            mIcActionbarBack = view.findViewById(R.id.ic_actionbar_back);
            mEtSearch = view.findViewById(R.id.et_search);
            mTvSearch = view.findViewById(R.id.tv_search);
            mLRecyclerView = view.findViewById(R.id.lRecyclerView);

            mLlSearchHistory = view.findViewById(R.id.ll_search_history);
            mRecyclerViewHistory = view.findViewById(R.id.recyclerView_history);
            mTvClearSearchHistory = view.findViewById(R.id.tv_clear_search_history);
            mFlSearchContent = view.findViewById(R.id.fl_search_content);
            mOtherView = view.findViewById(R.id.other_view);

            mTvClearSearchHistory.setOnClickListener(view1 -> {
                deleteAllSearchHistory();
            });
            // The adapters are set up before the listeners below, which use them.
            initSearchList();
            /*设置edittext内容改变的监听*/
            mEtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Debounces typing: each change cancels the pending search and either shows
                    // the history (empty box) or schedules searchRunnable after delayMillis.
                    // Typing "a", "ab", "abc" within 500 ms therefore sends a single search, for
                    // "abc".
                    if (!isSearchClick) {
                        mHandler.removeCallbacks(searchRunnable);
                        if (TextUtils.isEmpty(mEtSearch.getText().toString().trim())) {
                            mLRecyclerView.setVisibility(View.GONE);
                            initSearchHistory();
                        } else {
                            // When isSearchClick is set, a single text change is ignored and the
                            // flag is reset.
                            mHandler.postDelayed(searchRunnable, delayMillis);
                        }
                    } else {
                        isSearchClick = false;
                    }
                }
            });

            // Touching the result list hides the keyboard; returning false lets the list still
            // scroll and handle clicks.
            mLRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    KeyboardUtil.hideSoftInput(_mActivity, mEtSearch);
                    return false;
                }
            });
            mEtSearch.setOnEditorActionListener((textView, i, keyEvent) -> {
                // IME_ACTION_SEND from the soft keyboard and the Enter key both start a search at
                // once, without the debounce.
                if ((i == EditorInfo.IME_ACTION_SEND || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    KeyboardUtil.hideSoftInput(_mActivity, mEtSearch);
                    searchValue();
                    mLRecyclerView.refresh();
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            });
            mTvSearch.setOnClickListener(view1 -> {
                searchValue();
                mLRecyclerView.refresh();
            });
            mIcActionbarBack.setOnClickListener(v -> {
                actionDialogDismiss();
            });
            mOtherView.setOnClickListener(v -> {
                actionDialogDismiss();
            });
            // Clearing the text here also runs the TextWatcher, which hides the results and
            // reloads the history for the next show.
            searchGameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    KeyboardUtil.hideSoftInput(_mActivity, mEtSearch);
                    mEtSearch.getText().clear();
                }
            });

        }
        searchGameDialog.show();
        // The 200 ms delay lets the dialog appear before the content is shown and the keyboard is
        // requested.
        mEtSearch.postDelayed(() -> {
            mFlSearchContent.setVisibility(View.VISIBLE);
            initSearchHistory();
            showSoftInput(mEtSearch);
        }, 200L);
    }


    private void searchValue() {
        if (!TextUtils.isEmpty(mEtSearch.getText().toString().trim())) {
        }
    }

    /**
     * The panels and keyboard are hidden first, and the dialog is dismissed 20 ms later.
     */
    private void actionDialogDismiss() {
        mLlSearchHistory.setVisibility(View.GONE);
        mFlSearchContent.setVisibility(View.GONE);
        KeyboardUtil.hideSoftInput(_mActivity, mEtSearch);

        mFlSearchContent.postDelayed(() -> {
            if (searchGameDialog != null && searchGameDialog.isShowing()) {
                searchGameDialog.dismiss();
            }
        }, 20L);
    }

    /**
     * Sets up both lists of the search dialog: the history list and the paged result list, each
     * with its item click handling.
     */
    private void initSearchList() {
        LinearLayoutManager historyLinearLayoutManager = new LinearLayoutManager(_mActivity);
        historyLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerViewHistory.setNestedScrollingEnabled(false);
        mRecyclerViewHistory.setLayoutManager(historyLinearLayoutManager);
        List<SearchHistory> searchHistories = new ArrayList<>();
        // The fragment is passed through setTagListener for the history rows under R.id.tag_first.
        mSearchHistoryAdapter = new HolderAdapter<SearchHistory>(searchHistories, R.layout.item_search_history, SearchHistoryHolder.class)
                .setTagListener(R.id.tag_first, this);
        mRecyclerViewHistory.setAdapter(mSearchHistoryAdapter);
        mSearchHistoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object data) {
                // Picking a history entry puts its title in the box, moves the cursor to the end
                // and searches. Setting the text also passes through the TextWatcher above.
                if (data != null && data instanceof SearchHistory) {
                    SearchHistory searchHistory = (SearchHistory) data;
                    mEtSearch.setText(searchHistory.getTitle());
                    mEtSearch.setSelection(mEtSearch.getText().toString().length());
                    mLRecyclerView.refresh();
                }
            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mLRecyclerView.setLayoutManager(linearLayoutManager);
        List<GameInfoBean> gameInfoList = new ArrayList<>();
        mSearchAdapter = new HolderAdapter<GameInfoBean>(gameInfoList, R.layout.item_new_search_game, SearchGameHolder.class);
        mLRecyclerView.setAdapter(mSearchAdapter);
        mLRecyclerView.setRefreshProgressStyle(3);
        mLRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        // Choosing a result records it in the history, opens its detail page and hides the
        // keyboard. The dialog is dismissed even when the data is not a GameInfoBean.
        mSearchAdapter.setOnItemClickListener((itemView, position, data) -> {
            if (data != null && data instanceof GameInfoBean) {
                GameInfoBean gameInfoBean = (GameInfoBean) data;
                addSearchHistory(gameInfoBean.getGamename(), gameInfoBean.getGameid());
                goGameDetail(gameInfoBean.getGameid(), gameInfoBean.getGame_type());
                KeyboardUtil.hideSoftInput(_mActivity, mEtSearch);
            }
            if (searchGameDialog != null && searchGameDialog.isShowing()) {
                searchGameDialog.dismiss();
            }
        });
        // Refresh starts a new search from page 1; load-more asks for the next page with the same
        // keyword.
        mLRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                gameSearch();
            }

            @Override
            public void onLoadMore() {
                // searchPage is -1 after an empty later page, so load-more stops until the next
                // refresh.
                if (searchPage >= 0) {
                    searchPage++;
                    getSearchGameList();
                }
            }
        });

    }

    /**
     * Public entry point that forwards to deleteOneSearchHistory with the entry's title and
     * adapter position.
     */
    public void deleteSearchHistory(String keyword, int position) {
        deleteOneSearchHistory(keyword, position);
    }

    /**
     * Called from the result list's refresh; it does nothing before the dialog views exist.
     */
    private void gameSearch() {
        if (mEtSearch == null) {
            return;
        }
        if (mLRecyclerView == null) {
            return;
        }
        mLRecyclerView.setNoMore(false);
        doSearchGame();
    }

    /**
     * Debounce delay, in milliseconds, used by the TextWatcher.
     */
    long delayMillis = 500;
    private Handler mHandler = new Handler();
    private boolean isSearchClick = false;
    private int searchPage = 1;
    /**
     * Goes through mLRecyclerView.refresh(), so a debounced search follows the same path as a
     * pull-to-refresh.
     */
    Runnable searchRunnable = () -> mLRecyclerView.refresh();

    /**
     * Search request parameters; created in doSearchGame and reused. getSearchGameList clears it
     * before using it, so doSearchGame must have run first.
     */
    private Map<String, String> params;

    /**
     * A new search always starts at page 1, which makes getSearchGameList replace rather than
     * append results.
     */
    private void doSearchGame() {
        if (params == null) {
            params = new TreeMap<>();
        }
        searchPage = 1;
        getSearchGameList();
    }

    private String search_game_type = "1_2_3_4";
    /**
     * Results per search page, sent as "pagecount".
     */
    private int searchPageCount = 12;

    /**
     * Searches by keyword only, through the same list endpoint as the main list but without
     * game_type. An empty box shows its hint as a toast and sends no request. Results are filtered
     * by getGameMenuType before they are added.
     */
    private void getSearchGameList() {
        String title = mEtSearch.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(mEtSearch.getHint());
            return;
        } else {
            // Only kw, page and pagecount are sent; none of the main list's filters are included.
            params.clear();
            if (params == null) {
                params = new TreeMap<>();
            }
            params.put("kw", title);

            params.put("page", String.valueOf(searchPage));
            params.put("pagecount", String.valueOf(searchPageCount));
            if (searchPage == 1) {
                mLRecyclerView.setNoMore(false);
            }
            ApiClient.getInstance().getGameList(null, params, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                    }.getType();
                    BaseBean<List<GameInfoBean>> listBaseBean = new Gson().fromJson(data, type);
                    // The list is made visible before the response status is checked; the page-1
                    // "nothing found" branch hides it again.
                    mLRecyclerView.setVisibility(View.VISIBLE);
                    if (listBaseBean.isStateOK() && listBaseBean.getData() != null) {
                        if (searchPage == 1) {
                            mSearchAdapter.clearData();
                        }
                        List<GameInfoBean> gameInfoBeanList = new ArrayList<>();
                        // Type 0 keeps every result. Type 1 keeps only results whose game_type is
                        // "1", and type 2 only those whose game_type is "2". A page can therefore
                        // add fewer than searchPageCount items, or none.
                        if (getGameMenuType() == 0) {
                            gameInfoBeanList.addAll(listBaseBean.getData());
                        } else {
                            for (GameInfoBean gameInfoBean : listBaseBean.getData()) {
                                switch (getGameMenuType()) {
                                    case 1:
                                        if ("1".equals(gameInfoBean.getGame_type())) {
                                            gameInfoBeanList.add(gameInfoBean);
                                        }
                                        break;
                                    case 2:
                                        if ("2".equals(gameInfoBean.getGame_type())) {
                                            gameInfoBeanList.add(gameInfoBean);
                                        }
                                        break;
                                    default:
                                        gameInfoBeanList.add(gameInfoBean);
                                        break;
                                }
                            }
                        }
                        mSearchAdapter.addData(gameInfoBeanList);
                        mSearchAdapter.notifyDataSetChanged();
                    } else if (listBaseBean.isStateOK() && listBaseBean.getData() == null) {
                        // An empty first page clears and hides the results and shows a "not found"
                        // toast. An empty later page sets searchPage to -1 and switches load-more
                        // off.
                        if (searchPage == 1) {
                            mSearchAdapter.clearData();
                            mSearchAdapter.notifyDataSetChanged();
                            mLRecyclerView.setVisibility(View.GONE);
                            ToastUtil.show("没有搜索到您想要的游戏");
                        } else {
                            searchPage = -1;
                            mLRecyclerView.setNoMore(true);
                        }
                    } else {
                        ToastUtil.show(listBaseBean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // Page 1 ends a refresh and scrolls to the top; any other value, including -1
                    // after the last page, ends a load-more.
                    if (searchPage == 1) {
                        mLRecyclerView.refreshComplete();
                        mLRecyclerView.scrollToPosition(0);
                    } else {
                        mLRecyclerView.loadMoreComplete();
                    }
                    // The history panel is hidden after any search response, so it does not
                    // overlap the results.
                    mLlSearchHistory.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 0: show all games, 1: only BT games, 2: only normal games.
     */
    private int getGameMenuType() {
        // Derived from the menu flags. If there is no menu bean, or both show_bt and show_normal
        // are 1, the result is 0. Otherwise it is 1 when show_bt is 1, 2 when show_normal is 1,
        // and 0 when neither flag is 1. For example, show_bt=1 with show_normal=0 gives 1.
        int showType = 0;
        GameMenuBean gameMenuBean = GameMenuManager.getInstance().getGameMenuBean();
        if (gameMenuBean != null && (gameMenuBean.getShow_bt() != 1 || gameMenuBean.getShow_normal() != 1)) {
            if (gameMenuBean.getShow_bt() == 1) {
                showType = 1;
            } else if (gameMenuBean.getShow_normal() == 1) {
                showType = 2;
            }
        }
        return showType;
    }


    /**
     * Reloads every stored entry into the adapter. The history panel becomes visible only when
     * there are entries and the search box is empty; it is hidden when there are none.
     */
    private void initSearchHistory() {
        List<SearchHistory> searchHistories = SearchHistoryDao.queryAll();
        mSearchHistoryAdapter.clearData();
        if (searchHistories != null) {
            mSearchHistoryAdapter.addData(searchHistories);
        }
        mSearchHistoryAdapter.notifyDataSetChanged();
        if (mSearchHistoryAdapter.getItemCount() == 0) {
            mLlSearchHistory.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(mEtSearch.getText().toString().trim())) {
                mLlSearchHistory.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The current time is stored with each entry. The history is reloaded afterwards so that the
     * adapter matches the database.
     */
    private void addSearchHistory(String title, String soft_id) {
        SearchHistoryDao.insert(new SearchHistory(title, System.currentTimeMillis(), soft_id));
        initSearchHistory();
    }

    /**
     * Deletes by title from the database but by position from the adapter, so the position must
     * belong to the entry with that title.
     */
    private void deleteOneSearchHistory(String title, int position) {
        SearchHistoryDao.delete(title);
        mSearchHistoryAdapter.removeItem(position);
        mSearchHistoryAdapter.notifyDataSetChanged();
        if (mSearchHistoryAdapter.getItemCount() == 0) {
            mLlSearchHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Empties both the database and the adapter, then hides the panel.
     */
    private void deleteAllSearchHistory() {
        SearchHistoryDao.deleteAll();
        mSearchHistoryAdapter.clearData();
        mSearchHistoryAdapter.notifyDataSetChanged();
        mLlSearchHistory.setVisibility(View.GONE);
    }


    /**
     * Grid adapter for genres; every item uses the same chip layout and the highlighting rule used
     * by createGenreTabView.
     */
    class GenreAdapter extends RecyclerView.Adapter {

        private List<GameGenreBean> genres = new ArrayList<>();
        private Context context;


        public GenreAdapter(Context context, List<GameGenreBean> genres) {
            this.context = context;
            // Keeps the caller's list object, so clear() and addGenres() change that same list.
            this.genres = genres;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GenreViewHolder(LayoutInflaterUtil.from(context).inflate(R.layout.layout_item_genre, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GenreViewHolder) {
                ((GenreViewHolder) holder).setPosition(position);
                ((GenreViewHolder) holder).bindGenre(genres.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return genres.size();
        }

        public void clear() {
            genres.clear();
        }

        public void addGenres(List<GameGenreBean> genres) {
            this.genres.addAll(genres);
            // Inserted items are announced from the old size onward: 5 existing items plus 3 added
            // gives size 8, start 8 - 3 = 5 and count 3.
            notifyItemRangeInserted(this.genres.size() - genres.size(), genres.size());
        }

    }

    class GenreViewHolder extends RecyclerView.ViewHolder {

        private int position;
        private TextView tvText;

        public GenreViewHolder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(R.id.tv_txt);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Highlights the genre when its id equals selectTabId. Choosing it goes through
         * refreshDataFromRightDialog, like a flexbox chip.
         */
        public void bindGenre(GameGenreBean genreBean) {
            tvText.setText(genreBean.getName());
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(6);
            if (selectTabId.equals(genreBean.getId())) {
                tvText.setTextColor(Color.parseColor("#FF8F19"));
                gradientDrawable.setStroke(2, Color.parseColor("#FF8F19"));
                gradientDrawable.setColor(Color.parseColor("#FFF9F3"));
            } else {
                tvText.setTextColor(Color.parseColor("#666666"));
                gradientDrawable.setStroke(0, Color.parseColor("#FF8F19"));
                gradientDrawable.setColor(Color.parseColor("#EEEEEE"));
            }
            tvText.setBackground(gradientDrawable);
            tvText.setOnClickListener(v -> {
                refreshDataFromRightDialog(genreBean.getId());
            });
        }

    }

    /**
     * Pager adapter that only gives the ViewPager a page count and titles; setupWithViewPager
     * turns these into one tab per genre, in list order.
     */
    class TabPagerAdapter extends PagerAdapter {

        List<GameGenreBean> genres;

        public TabPagerAdapter(List<GameGenreBean> genres) {
            this.genres = genres;
        }

        @Override
        public int getCount() {
            // Reads the live list it was given, so the count follows changes made to
            // gameGenreBeanList.
            return genres.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return genres.get(position).getName();
        }

    }
}
