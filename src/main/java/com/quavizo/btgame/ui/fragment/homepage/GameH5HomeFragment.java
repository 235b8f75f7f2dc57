/*
 * Builds the H5 game home screen: a scrolling list whose header holds a looping banner, a strip of
 * played games, a search box and three radio tabs of games, followed by an advert row and pages of
 * game rows. On bind, views are found, the header is inflated and attached, and the list is wired
 * and filled first from cached index JSON. A network request then fetches fresh index JSON, caches
 * it and applies it through the same parser. The parsed payload is kept in h5IndexGamesBean so tab
 * switches redraw without a new request. Load-more appends further pages to the shared
 * IndexAdapter with page as the shared cursor, and user changes reported by UserManager trigger a
 * reload from page 1.
 */
package com.quavizo.btgame.ui.fragment.homepage;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.why168.LoopViewPagerLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.BannerAdapter;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.IndexAdBean;
import com.quavizo.btgame.model.bean.SliderInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.activity.game.H5GameDetailActivity;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.ui.fragment.gamelistpage.H5GameCenterFragment;
import com.quavizo.btgame.widget.tag.TagCloudLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import yyydjk.com.library.CouponView;

/**
 * Implements GameDetailNavigator so list rows and the played strip open game details through
 * goGameDetail, and Observer so it can follow UserManager changes; getPresenter returns null, so
 * no presenter is attached.
 */
public class GameH5HomeFragment extends BaseFragment implements GameDetailNavigator, Observer {

    /**
     * Banner pager, sized and styled once in initHeaderView; its data and click handler are
     * replaced on every initBanner call.
     */
    private LoopViewPagerLayout mLoopViewPagerLayout;

    private HorizontalScrollView mPlayedH5GameList;

    /**
     * Holds one child view per played game; its width is set explicitly by setPlayedH5ListParams
     * so the horizontal scroller can reach every item.
     */
    private LinearLayout mLlPlayedH5GameList;

    /**
     * Wrapper of the whole played-games section, hidden when the payload has no played games.
     */
    private LinearLayout mLlLayoutPlayedH5Game;

    /**
     * Changing the checked button rebuilds mLlTopGameList from the matching tab list of
     * h5IndexGamesBean.
     */
    private RadioGroup mRgTabDiscount;

    private RadioButton mRbTabDiscount1;

    private RadioButton mRbTabDiscount2;

    private RadioButton mRbTabDiscount3;

    /**
     * Only cast to TextView and handled by its own click listener; setTabIndex never matches its
     * id, so it draws no tab list.
     */
    private TextView mRbTabDiscount4;

    /**
     * Filled by fillGameList with freshly inflated rows; these views are not recycled.
     */
    private LinearLayout mLlTopGameList;

    /**
     * Hosts the header plus IndexAdapter rows; its pull-to-refresh calls initData and its
     * load-more calls getMoreH5GameList.
     */
    private XRecyclerView mXrecyclerViewH5;

    private View mHeaderView;

    private BannerAdapter bannerAdapter;

    /**
     * Owns the row list shared by the cached load, refresh and load-more; it is created in
     * initList, so setH5IndexData must not run before that.
     */
    private IndexAdapter indexAdapter;

    private FrameLayout mFlSearchView;

    private ImageView mIvActionTop;
    private ImageView mIvActionSearch;

    /**
     * Page cursor: 1 after a refresh, incremented before each load-more, rolled back by one when a
     * load is not handled, and set to -1 once the server sends an OK reply with no data, which
     * stops onLoadMore until initData resets it.
     */
    private int page = 1;
    /**
     * Page size sent as pagecount with each load-more request.
     */
    private int pageCount = 10;

    /**
     * Keeps startLoop to one call per fragment, even though initBanner runs for the cached payload
     * and again for each fresh response.
     */
    private boolean isLoopedViewPager = false;

    @Override
    protected String getBaseFragmentTag() {
        return "H5首页";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Registers with UserManager before any view exists; onDestroy removes the registration, and
     * the two must stay paired or the Observable keeps a reference to a destroyed fragment and
     * goes on calling update.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager.getInstance().addObserver(this);
    }

    /**
     * Reloads from page 1 when notified with no argument or with a UserInfoBean, so the next
     * request carries the current username and token; any other argument type is ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg == null || arg instanceof UserInfoBean) {
            initData();
        }
    }

    /**
     * Empties the adapter's row list and notifies, then removes the recycler's child views; the
     * observer is deleted first so a later UserManager notification cannot start a reload here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
        if (null != indexAdapter) {
            indexAdapter.clear();
            indexAdapter.notifyDataSetChanged();
        }
        if (null != mXrecyclerViewH5) {
            mXrecyclerViewH5.removeAllViews();
        }
    }


    /**
     * Order matters: initList needs the recycler and floating buttons from initLayoutView and the
     * header from initHeaderView, and it creates indexAdapter, which both the cached load inside
     * initList and the network load in initData write into.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        initLayoutView();
        initHeaderView();
        initList();
        initData();
    }

    private void initLayoutView() {
        mXrecyclerViewH5 = (XRecyclerView) findViewById(R.id.xrecyclerView_h5);

        mIvActionTop = (ImageView) findViewById(R.id.iv_action_top);
        mIvActionSearch = (ImageView) findViewById(R.id.iv_action_search);
    }

    private void initHeaderView() {
        // Inflated without a parent; the header is attached later by addHeaderView in initList.
        mHeaderView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_h5_home_header, null);

        mLoopViewPagerLayout = (LoopViewPagerLayout) mHeaderView.findViewById(R.id.mLoopViewPagerLayout);
        // Fixed height of 180dp with width matching the parent; the pager then cycles every 4000
        // ms with a 1000 ms transition, gallery style, indicators centred.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(_mActivity, 180));
        mLoopViewPagerLayout.setLayoutParams(layoutParams);
        mLoopViewPagerLayout.setLoop_ms(4000);
        mLoopViewPagerLayout.setLoop_duration(1000);
        mLoopViewPagerLayout.setLoop_style(com.github.why168.model.LoopStyle.Gallery);
        mLoopViewPagerLayout.setIndicatorLocation(com.github.why168.model.IndicatorLocation.Center);
        mLoopViewPagerLayout.setNormalBackground(R.drawable.indicator_normal_background);
        mLoopViewPagerLayout.setSelectedBackground(R.drawable.indicator_selected_background);
        mLoopViewPagerLayout.initializeView(_mActivity);

        mPlayedH5GameList = (HorizontalScrollView) mHeaderView.findViewById(R.id.played_h5_game_list);

        mLlPlayedH5GameList = (LinearLayout) mHeaderView.findViewById(R.id.ll_played_h5_game_list);

        mLlLayoutPlayedH5Game = (LinearLayout) mHeaderView.findViewById(R.id.ll_layout_played_h5_game);

        mRgTabDiscount = (RadioGroup) mHeaderView.findViewById(R.id.rg_tab_discount);
        mRbTabDiscount1 = (RadioButton) mHeaderView.findViewById(R.id.rb_tab_discount_1);
        mRbTabDiscount2 = (RadioButton) mHeaderView.findViewById(R.id.rb_tab_discount_2);
        mRbTabDiscount3 = (RadioButton) mHeaderView.findViewById(R.id.rb_tab_discount_3);
        mRbTabDiscount4 = (TextView) mHeaderView.findViewById(R.id.rb_tab_discount_4);

        mLlTopGameList = (LinearLayout) mHeaderView.findViewById(R.id.ll_top_game_list);

        // Opens the full H5 game centre in a holder activity instead of switching the visible tab
        // list.
        mRbTabDiscount4.setOnClickListener((v) -> {
            FragmentHolderActivity.startFragment(_mActivity, new H5GameCenterFragment());
        });

        // Redraws from the last parsed payload; nothing is fetched on a tab change.
        mRgTabDiscount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                setTabIndex(h5IndexGamesBean);
            }
        });
        // Checking the first tab fires the listener registered above; on a first bind
        // h5IndexGamesBean is still null, so setTabIndex does nothing and the tab is drawn later
        // by setH5IndexData.
        mRbTabDiscount1.setChecked(true);

        mFlSearchView = (FrameLayout) mHeaderView.findViewById(R.id.fl_search_view);
        // The header search box and the floating search button both call search.
        mFlSearchView.setOnClickListener(v -> search());
    }


    private void initList() {
        // Final because the scroll listener below reads the same layout manager.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerViewH5.setLayoutManager(layoutManager);

        // Starts empty; rows only arrive through addItems.
        List<IndexItem> items = new ArrayList<>();

        indexAdapter = new IndexAdapter(_mActivity, items);

        mXrecyclerViewH5.addHeaderView(mHeaderView);
        mXrecyclerViewH5.setAdapter(indexAdapter);
        mXrecyclerViewH5.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                // The page >= 0 guard blocks loads after the last page (page == -1). Example: page
                // 2 becomes 3 before the request; if the reply is not handled, onAfter sets it
                // back to 2.
                if (page >= 0) {
                    page++;
                    getMoreH5GameList();
                }
            }
        });


        mXrecyclerViewH5.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                selectItem(layoutManager, mIvActionTop);

                actionSearchView(layoutManager, mIvActionSearch);
            }
        });


        // Jumps to position 0 without smooth scrolling.
        mIvActionTop.setOnClickListener(view -> mXrecyclerViewH5.scrollToPosition(0));

        mIvActionSearch.setOnClickListener(v -> {
            search();
        });

        // Cached JSON from an earlier index response is drawn at once, before the network reply,
        // through the same parser; a null or empty cache value is skipped by setH5IndexData.
        String h5IndexData = CacheManager.getInstance().get("HOME_TAB_H5_INDEX_DATA");
        setH5IndexData(h5IndexData);
    }

    /**
     * Resetting page to 1 makes getIndexData clear the no-more flag and makes the parse of the
     * reply clear the adapter instead of appending.
     */
    private void initData() {
        page = 1;
        getIndexData();
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_h5_home;
    }


    /**
     * A null or empty list hides the whole section; otherwise the children are rebuilt from
     * scratch, so a reload never duplicates icons.
     */
    private void setPlayedH5List(List<GameInfoBean> data) {
        if (null != data && data.size() > 0) {
            mLlLayoutPlayedH5Game.setVisibility(View.VISIBLE);
            mLlPlayedH5GameList.removeAllViews();
            setPlayedH5ListParams(data.size());
            for (GameInfoBean gameInfoBean : data) {
                mLlPlayedH5GameList.addView(createPlayedH5View(gameInfoBean));
            }
        } else {
            mLlLayoutPlayedH5Game.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the inner row width to one 88dp cell per game plus a quarter cell of slack. Example:
     * density 3 and 4 games give 66 + 1056 = 1122 px.
     */
    private void setPlayedH5ListParams(int size) {
        DisplayMetrics dm = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        int itemWidth = (int) (88 * density / 4.0F);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth + (int) (size * 88 * density), FrameLayout.LayoutParams.MATCH_PARENT);
        mLlPlayedH5GameList.setLayoutParams(layoutParams);
    }

    /**
     * Inflates one icon-and-name cell; with a null bean the cell is returned unbound and not
     * clickable. The name is capped at 60dp so long titles cannot widen the cell.
     */
    private View createPlayedH5View(GameInfoBean gameInfoBean) {
        View contentView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_palyed_h5_game, null);
        LinearLayout mLlItem = (LinearLayout) contentView.findViewById(R.id.ll_item);
        ImageView mIvGameIcon = (ImageView) contentView.findViewById(R.id.gameIconIV);
        TextView mTvGameName = (TextView) contentView.findViewById(R.id.tv_game_name);

        float density = DensityUtil.getDensity(_mActivity);

        if (null != gameInfoBean) {
            ImageLoader.getInstance().load(gameInfoBean.getGameicon(), mIvGameIcon);
            mTvGameName.setMaxWidth((int) (60 * density));
            mTvGameName.setText(gameInfoBean.getGamename());
            mLlItem.setOnClickListener(v -> goGameDetail(gameInfoBean.getGameid()));
        }
        return contentView;
    }

    /**
     * Single entry point for opening a game's detail screen, used by the played strip and by
     * GameViewHolder rows.
     */
    @Override
    public void goGameDetail(String gameId) {
        H5GameDetailActivity.start(_mActivity, gameId);
    }

    /**
     * Clears the top list, then fills it from the tab list matching the checked button; a null
     * payload leaves the old rows in place, while a null tab list or an unmatched id leaves the
     * list empty.
     */
    private void setTabIndex(H5IndexData data) {
        if (data != null) {
            mLlTopGameList.removeAllViews();
            switch (mRgTabDiscount.getCheckedRadioButtonId()) {
                case R.id.rb_tab_discount_1:
                    if (data.getTab1Games() != null) {
                        fillGameList(data.getTab1Games());
                    }
                    break;
                case R.id.rb_tab_discount_2:
                    if (data.getTab2Games() != null) {
                        fillGameList(data.getTab2Games());
                    }
                    break;
                case R.id.rb_tab_discount_3:
                    if (data.getTab3Games() != null) {
                        fillGameList(data.getTab3Games());
                    }
                    break;
            }
        }
    }

    /**
     * Each game gets a freshly inflated row bound through GameViewHolder, used here only as a
     * binder outside any RecyclerView; rows span the full width and wrap their height.
     */
    private void fillGameList(List<GameInfoBean> gameInfos) {
        for (GameInfoBean gameBean : gameInfos) {
            View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_game_h5_center, null);
            GameViewHolder holder = new GameViewHolder(view);
            holder.bind(gameBean);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLlTopGameList.addView(view, layoutParams);
        }
    }

    /**
     * Logged-out users send empty username and token strings.
     */
    private void getIndexData() {
        String username = "";
        String token = "";
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            username = userInfoBean.getUsername();
            token = userInfoBean.getToken();
        }

        // Clearing the no-more flag on page 1 lets load-more work again after an earlier request
        // reached the last page.
        if (page == 1) {
            if (null != mXrecyclerViewH5) {
                mXrecyclerViewH5.setNoMore(false);
            }
        }

        // The raw response is cached before parsing, so the cache holds whatever the server
        // returned, including replies whose state is not OK.
        ApiClient.getInstance().getH5Index(null, username, token, new DataCallback() {
            @Override
            public void onData(String data) {
                CacheManager.getInstance().put("HOME_TAB_H5_INDEX_DATA", data);
                setH5IndexData(data);
            }

            @Override
            public void onAfter() {
                // refreshComplete sits in onAfter, so stopping the refresh indicator does not
                // depend on onData parsing anything.
                super.onAfter();
                mXrecyclerViewH5.refreshComplete();
            }
        });
    }


    /**
     * Shared parser for cached and fresh index JSON; empty text is skipped, and any parse or
     * binding exception is printed and swallowed, leaving the screen as it was.
     */
    private void setH5IndexData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                Type type = new TypeToken<BaseBean<H5IndexData>>() {
                }.getType();
                // Gson fills H5IndexData by matching JSON keys to its field names.
                BaseBean<H5IndexData> baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    // Stored before drawing so a later tab change can redraw from this payload.
                    h5IndexGamesBean = baseBean.getData();
                    if (null != h5IndexGamesBean) {
                        initBanner(h5IndexGamesBean.getBanners());
                        setPlayedH5List(h5IndexGamesBean.getPlayedGames());
                        setTabIndex(h5IndexGamesBean);

                        // page is 1 after initData and during the cached load in initList, so the
                        // adapter is cleared and refilled rather than appended.
                        if (page == 1) {
                            indexAdapter.clear();
                        }
                        List<IndexItem> items = new ArrayList<>();

                        // Only the first advert becomes a row (view type 2), and it always
                        // precedes the index games (type 1). Example: 3 adverts and 8 games give 9
                        // rows, one advert then eight games.
                        if (h5IndexGamesBean.getAdverts() != null && h5IndexGamesBean.getAdverts().size() > 0) {
                            items.add(new IndexItem(2, h5IndexGamesBean.getAdverts().get(0)));
                        }
                        if (h5IndexGamesBean.getIndexGames() != null) {
                            for (GameInfoBean gameInfo : h5IndexGamesBean.getIndexGames()) {
                                items.add(new IndexItem(1, gameInfo));
                            }
                        }
                        indexAdapter.addItems(items);
                        indexAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A reply whose state is not OK shows the server message and leaves the
                    // current content unchanged.
                    ToastUtil.show(baseBean.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Requests the next page of the game list and appends it; onLoadMore has already incremented
     * page.
     */
    private void getMoreH5GameList() {
        if (page == 1) {
            mXrecyclerViewH5.setNoMore(false);
        }
        // TreeMap keeps the parameters in key order; game_type is fixed, while page and pagecount
        // come from the fields.
        Map<String, String> map = new TreeMap<>();
        map.put("game_type", "3");
        map.put("page", String.valueOf(page));
        map.put("pagecount", String.valueOf(pageCount));

        // requestedPage records the page this request asked for, and handled is a one-element
        // array because the anonymous callback can only capture effectively final locals but must
        // set a flag that onAfter reads.
        final int requestedPage = page;
        final boolean[] handled = {false};
        ApiClient.getInstance().getGameList(null, map, new DataCallback() {
            @Override
            public void onData(String data) {
                try {
                    Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                    }.getType();
                    BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(data, type);

                    // OK with data appends games. OK with null data is treated as the last page.
                    // Any other state shows the server message, and page goes back to the last
                    // loaded value.
                    if (baseBean.isStateOK() && baseBean.getData() != null) {
                        handled[0] = true;
                        if (page == 1) {
                            indexAdapter.clear();
                        }
                        List<IndexItem> items = new ArrayList<>();
                        for (GameInfoBean gameInfo : baseBean.getData()) {
                            items.add(new IndexItem(1, gameInfo));
                        }
                        indexAdapter.addItems(items);
                        indexAdapter.notifyDataSetChanged();
                    } else if (baseBean.isStateOK() && baseBean.getData() == null) {
                        handled[0] = true;
                        // -1 makes the onLoadMore guard reject further calls until initData sets
                        // page back to 1.
                        page = -1;
                        List<IndexItem> items = new ArrayList<>();
                        // Appends a single bottom row (type 3, no data) that marks the end of the
                        // list.
                        items.add(new IndexItem(3));
                        indexAdapter.addItems(items);
                        indexAdapter.notifyDataSetChanged();

                        // The library footer is hidden after setNoMore(true), leaving the bottom
                        // row as the only end marker.
                        mXrecyclerViewH5.setNoMore(true);
                        mXrecyclerViewH5.getFootView().setVisibility(View.GONE);
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                mXrecyclerViewH5.loadMoreComplete();
                // Rolls back only when onData handled nothing (state not OK, a parse exception, or
                // no onData call at all) and no refresh changed page meanwhile. Example: a request
                // for page 3 fails, page returns to 2 and the next load-more asks for 3 again; if
                // initData had set page to 1, it stays 1.
                if (!handled[0] && page == requestedPage) {
                    page = requestedPage - 1;
                }
            }
        });
    }


    /**
     * A null or empty list returns early, leaving any banners already shown.
     */
    private void initBanner(final List<SliderInfoBean> sliders) {
        if (null == sliders || sliders.size() == 0) {
            return;
        }

        ArrayList<com.github.why168.model.BannerInfo> bannerBeans = new ArrayList<>();
        // BannerInfo items are built in the same order as sliders, so a click position indexes
        // sliders directly.
        for (SliderInfoBean sliderInfoBean : sliders) {
            bannerBeans.add(new com.github.why168.model.BannerInfo(sliderInfoBean.getPic(), sliderInfoBean.getTitle()));
        }
        mLoopViewPagerLayout.setOnLoadImageViewListener(new com.github.why168.listener.OnLoadImageViewListener() {
            @Override
            public void onLoadImageView(ImageView view, Object object) {
                // Only String payloads are loaded; any other object leaves the view untouched.
                if (object instanceof String) {
                    String path = (String) object;
                    ImageLoader.getInstance().loadBanner(path, view);
                }
            }
        });

        mLoopViewPagerLayout.setOnBannerItemClickListener(new com.github.why168.listener.OnBannerItemClickListener() {
            @Override
            public void onBannerClick(int position, ArrayList<com.github.why168.model.BannerInfo> bannerBeans) {
                // sliders is the list captured by this call; each call replaces the listener, so
                // clicks always index the newest list.
                SliderInfoBean bean = sliders.get(position);
                if (bean != null) {
                    onBannerItemClick(bean, "3");
                }
            }
        });
        mLoopViewPagerLayout.setLoopData(bannerBeans);


        // Later calls only swap the loop data set above and leave the running loop alone.
        if (!isLoopedViewPager) {
            mLoopViewPagerLayout.startLoop();
            isLoopedViewPager = true;
        }
    }


    /**
     * Adapter over a flat IndexItem list in which each item's viewType picks the layout: 1 for a
     * game row, 2 for an advert row, 3 for the bottom row.
     */
    class IndexAdapter extends RecyclerView.Adapter {
        private List<IndexItem> items;
        private Activity activity;

        public IndexAdapter(Activity activity, List<IndexItem> items) {
            this.items = items;
            this.activity = activity;
        }

        /**
         * Does not notify; every caller in this class follows with notifyDataSetChanged after
         * adding rows.
         */
        public void clear() {
            items.clear();
        }

        /**
         * The inserted range starts at the old size. Example: 10 rows plus 5 new ones notify an
         * insert at position 10 with count 5.
         */
        public void addItems(List<IndexItem> list) {
            items.addAll(list);
            notifyItemRangeInserted(items.size() - list.size(), list.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Layouts are inflated without a parent; the advert and bottom holders set match-width
            // params on their own views.
            if (viewType == 1) {
                View view = LayoutInflaterUtil.from(activity).inflate(R.layout.item_game_h5_center, null, false);
                holder = new GameViewHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflaterUtil.from(activity).inflate(R.layout.layout_main_part_2, null, false);
                holder = new AdViewHolder(view);
            } else if (viewType == 3) {
                View view = LayoutInflaterUtil.from(activity).inflate(R.layout.layout_main_bottom, null, false);
                holder = new BottomViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 3 rows carry no data, so nothing is bound for them.
            final IndexItem indexItem = items.get(position);
            if (getItemViewType(position) == 1) {
                GameViewHolder gameViewHolder = (GameViewHolder) holder;
                final GameInfoBean data = (GameInfoBean) indexItem.getData();
                gameViewHolder.bind(data);
            } else if (getItemViewType(position) == 2) {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                final IndexAdBean data = (IndexAdBean) indexItem.getData();
                adViewHolder.bind(data);
            } else if (getItemViewType(position) == 3) {

            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }
    }


    /**
     * Advert row: shows the advert picture and always hides the hot-game frame of the shared
     * layout.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        private ImageView adImage;
        private FrameLayout hotGameLayout;

        public AdViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adImage = (ImageView) itemView.findViewById(R.id.iv_ad);
            hotGameLayout = (FrameLayout) itemView.findViewById(R.id.fl_hot_game);
            hotGameLayout.setVisibility(View.GONE);
        }

        public void bind(final IndexAdBean data) {
            ImageLoader.getInstance().loadBanner(data.getPic(), adImage);
            // A click hands the advert to IndexAdBeanJump without further checks.
            adImage.setOnClickListener(v -> onAdClick(data, v));
        }

        final void onAdClick(IndexAdBean data, View v) {
            IndexAdBeanJump(data);
        }
    }

    /**
     * Bottom row with a fixed layout and no binding; it is only added after the server reports no
     * more pages.
     */
    class BottomViewHolder extends RecyclerView.ViewHolder {

        public BottomViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Binds one game row; used both by IndexAdapter and directly by fillGameList for the tab list.
     */
    class GameViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private ImageView gameIcon;
        private ImageView speedTag;

        private RelativeLayout topTitleLayout;
        private TextView tvGameName;

        private CouponView couponView;
        private TextView tvGameDiscount;

        private TextView tvGameType;

        private TagCloudLayout tagCloudLayout;
        private LinearLayout tagLayout;
        private TextView tvGameTag;

        private FrameLayout applyRewardLayout;
        private TextView tvH5Play;

        /**
         * Colour palette from R.array.color_list, used by getTagColor when a tag has no usable
         * colour of its own.
         */
        private List<String> colorList;
        private float density;

        public GameViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_rootview);
            gameIcon = (ImageView) view.findViewById(R.id.gameIconIV);
            speedTag = (ImageView) view.findViewById(R.id.iv_speed_tag);

            topTitleLayout = (RelativeLayout) view.findViewById(R.id.rl_top_title);
            tvGameName = (TextView) view.findViewById(R.id.tv_game_name);

            couponView = (CouponView) view.findViewById(R.id.couponView);
            tvGameDiscount = (TextView) view.findViewById(R.id.tv_game_discount);

            tagCloudLayout = (TagCloudLayout) view.findViewById(R.id.tag_cloud_layout);
            tagLayout = (LinearLayout) view.findViewById(R.id.ll_tag);
            tvGameTag = (TextView) view.findViewById(R.id.tv_game_tag);

            applyRewardLayout = (FrameLayout) view.findViewById(R.id.ll_apply_reward);
            tvH5Play = (TextView) view.findViewById(R.id.tv_h5_play);


            tvGameType = (TextView) view.findViewById(R.id.tv_game_type);

            // Palette and density are read once per holder rather than on each bind.
            colorList = Arrays.asList(_mActivity.getResources().getStringArray(R.array.color_list));
            density = DensityUtil.getDensity(getActivity());
        }

        /**
         * A null bean leaves the row showing whatever a recycled holder showed before.
         */
        public void bind(GameInfoBean data) {
            if (null != data) {
                tvGameName.setText(data.getGamename());

                ImageLoader.getInstance().load(data.getGameicon(), gameIcon);

                String gameTitle = data.getGamename();
                // Leaves 54dp beside the name for the discount label unless it is hidden. Example:
                // density 2 gives 292 px with the label and 400 px without.
                int rightMargin = data.getHide_discount_label() == 1 ? 0 : 54;
                int gameTitleWidth = (int) ((200 - rightMargin) * density);
                tvGameName.setMaxWidth(gameTitleWidth);
                tvGameName.setText(gameTitle);

                tvGameType.setText(data.getGenre_name());

                tvGameDiscount.setText(data.getDiscount());

                // A Hide_discount_label of 1 hides the coupon; any other value shows it.
                if (data.getHide_discount_label() == 1) {
                    couponView.setVisibility(View.GONE);
                } else {
                    couponView.setVisibility(View.VISIBLE);
                }

                // An empty or missing tag list still calls setTagViews with no views, clearing tags
                // left by a recycled row.
                List<View> views = new ArrayList<>();
                if (data.getBiaoqianarr() != null && data.getBiaoqianarr().size() > 0) {
                    for (int i = 0; i < data.getBiaoqianarr().size(); i++) {
                        View tagView = createTagView(data.getBiaoqianarr().get(i), i);
                        views.add(tagView);
                    }
                }

                tagCloudLayout.setTagViews(views);

                tvGameTag.setText(data.getGame_intro());

                // The button label is the same for every row.
                tvH5Play.setText("开始");

                rootLayout.setOnClickListener((v) -> onItemClick(data, v));
            }
        }

        /**
         * Rows without a game id ignore clicks.
         */
        private void onItemClick(GameInfoBean data, View v) {
            if (!TextUtils.isEmpty(data.getGameid())) {
                goGameDetail(data.getGameid());
            }
        }


        /**
         * Border and text share one colour, the tag's own bgcolor when it parses and otherwise the
         * palette colour for its position; the fill is white with a 2 px stroke and a 4 px corner
         * radius.
         */
        private View createTagView(GameInfoBean.BiaoqianBean biaoqian, int position) {
            View inflate = LayoutInflaterUtil.from(mContext).inflate(R.layout.layout_tagview, null);
            TextView mTvTagBtn = (TextView) inflate.findViewById(R.id.tag_btn);
            mTvTagBtn.setText(biaoqian.getBiaoqian());
            GradientDrawable drawable = new GradientDrawable();

            if (TextUtils.isEmpty(biaoqian.getBgcolor())) {
                drawable.setStroke(2, Color.parseColor(getTagColor(position)));
                mTvTagBtn.setTextColor(Color.parseColor(getTagColor(position)));
            } else {
                // Color.parseColor throws IllegalArgumentException on text it cannot read; the
                // catch falls back to the palette colour.
                try {
                    drawable.setStroke(2, Color.parseColor(biaoqian.getBgcolor()));
                    mTvTagBtn.setTextColor(Color.parseColor(biaoqian.getBgcolor()));
                } catch (Exception e) {
                    e.printStackTrace();

                    drawable.setStroke(2, Color.parseColor(getTagColor(position)));
                    mTvTagBtn.setTextColor(Color.parseColor(getTagColor(position)));
                }
            }
            drawable.setColor(Color.parseColor("#FFFFFF"));
            drawable.setCornerRadius(4);
            mTvTagBtn.setBackgroundDrawable(drawable);
            return inflate;
        }


        /**
         * Wraps around the palette by position. Example: with 5 colours, tag 7 gets colour 7 % 5 =
         * 2.
         */
        public String getTagColor(int position) {
            if (position < colorList.size()) {
                return colorList.get(position);
            } else {
                return colorList.get(position % colorList.size());
            }
        }
    }

    /**
     * One adapter row: viewType picks the holder, and data is a GameInfoBean for type 1, an
     * IndexAdBean for type 2 and null for type 3; onBindViewHolder casts data by type, so the two
     * must match.
     */
    class IndexItem {
        private int viewType;
        private Object data;

        public IndexItem(int viewType) {
            this.viewType = viewType;
        }

        public IndexItem(int viewType, Object data) {
            this.viewType = viewType;
            this.data = data;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }

    /**
     * Last successfully parsed index payload, null until then; the tab listener reads it so
     * switching tabs redraws without a request.
     */
    GameH5HomeFragment.H5IndexData h5IndexGamesBean;

    /**
     * Gson target for the index response's data object; any list missing from the JSON stays null,
     * and each reader in this class checks for null before using it.
     */
    class H5IndexData {
        private List<GameInfoBean> playedGames;

        private List<IndexAdBean> adverts;

        private List<SliderInfoBean> banners;

        private List<GameInfoBean> tab1Games;
        private List<GameInfoBean> tab2Games;
        private List<GameInfoBean> tab3Games;

        private List<GameInfoBean> indexGames;

        public List<GameInfoBean> getPlayedGames() {
            return playedGames;
        }

        public void setPlayedGames(List<GameInfoBean> playedGames) {
            this.playedGames = playedGames;
        }

        public List<IndexAdBean> getAdverts() {
            return adverts;
        }

        public void setAdverts(List<IndexAdBean> adverts) {
            this.adverts = adverts;
        }

        public List<SliderInfoBean> getBanners() {
            return banners;
        }

        public void setBanners(List<SliderInfoBean> banners) {
            this.banners = banners;
        }

        public List<GameInfoBean> getTab2Games() {
            return tab2Games;
        }

        public void setTab2Games(List<GameInfoBean> tab2Games) {
            this.tab2Games = tab2Games;
        }

        public List<GameInfoBean> getTab1Games() {
            return tab1Games;
        }

        public void setTab1Games(List<GameInfoBean> tab1Games) {
            this.tab1Games = tab1Games;
        }

        public List<GameInfoBean> getTab3Games() {
            return tab3Games;
        }

        public void setTab3Games(List<GameInfoBean> tab3Games) {
            this.tab3Games = tab3Games;
        }

        public List<GameInfoBean> getIndexGames() {
            return indexGames;
        }

        public void setIndexGames(List<GameInfoBean> indexGames) {
            this.indexGames = indexGames;
        }
    }
}
