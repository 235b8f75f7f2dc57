/*
 * Builds a game home page as a scrolling list whose header carries an auto-looping banner, an
 * optional cached news banner and a three-tab strip of featured games, with subclasses supplying
 * the game type, the header view and a cached index string. bindView registers the fragment with
 * UserManager and GameMenuManager, finds the views, wires the header and creates the list adapter;
 * onDestroy undoes the registration and empties the adapter. Paging state (page, firstPage,
 * moreLoaded) is shared by initData, the pull-to-refresh and load-more listener, getMoreIndexGames
 * and setMoreGameData. The page number is raised before each load-more request, and in the
 * request's onAfter callback it is lowered again if no usable response arrived. The tab strip
 * redraws its featured list from homeGameIndexBean whenever a tab is clicked.
 */
package com.quavizo.btgame.ui.fragment.homepage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.why168.LoopViewPagerLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.BannerAdapter;
import com.quavizo.btgame.cache.ConfigCache;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.base.LazzBaseFragment;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.HomePageInfoBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.IndexAdBean;
import com.quavizo.btgame.model.bean.SliderInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.HomeGameIndexBean;
import com.quavizo.btgame.ui.adapter.CollectionItemHolder;
import com.quavizo.btgame.ui.adapter.CommonGameItemHolder;
import com.quavizo.btgame.ui.adapter.GameListAdapter;
import com.quavizo.btgame.ui.adapter.GameListItem;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.gamelistpage.GameNewListFragment;
import com.quavizo.btgame.ui.fragment.task.TaskCenterFragment;
import com.quavizo.btgame.widget.loop.LoopViewPager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

/**
 * Implements Observer so that the two manager singletons can push changes into update while the
 * fragment is alive.
 */
public abstract class AbstractGameHomeFragment extends LazzBaseFragment implements Observer {

    protected XRecyclerView mXrecyclerView;

    protected ImageView mIvActionSearch;
    protected ImageView mIvActionTop;
    protected View mHeaderView;

    private FrameLayout mFlSearchView;

    private View mViewLine;
    private ImageView mIvNewsBanner;

    private LinearLayout mLlNewsBanner;

    private LoopViewPager mLoopViewPager;
    private LoopViewPagerLayout mLoopViewPagerLayout;

    protected LinearLayout mLlTopGameList;
    protected RadioButton mRbTabDiscount1;
    protected RadioButton mRbTabDiscount2;
    protected RadioButton mRbTabDiscount3;
    protected TextView mRbTabDiscount4;
    protected RadioGroup mRgTabDiscount;
    protected ImageView mIvAd;
    protected FrameLayout mFlMoreGame;
    protected View mViewRedDot;

    /**
     * Page number of the next or current request; setMoreGameData sets it to -1 when the server
     * reports no more data, and onLoadMore then stops requesting until initData resets it.
     */
    protected int page = 1;
    /**
     * Sent to the server as the "pagecount" parameter on every load-more request.
     */
    protected final int pageCount = 10;
    /**
     * Page number that a refresh starts from and that onAfter compares against; subclasses can
     * change it by overriding setFirstPage.
     */
    protected int firstPage = 1;

    /**
     * Cleared before each load-more request and set only when the response parses with an OK
     * state, so onAfter can tell whether to roll the page number back.
     */
    private boolean moreLoaded;

    /**
     * Copied once from getGame_type in bindView; the code compares it with "1", "2" and "3" to
     * choose reload, redraw and request behaviour.
     */
    protected String game_type;
    /**
     * Holds the three featured lists behind the tabs; while it is null, setSwitchTab leaves the
     * featured area untouched.
     */
    protected HomeGameIndexBean homeGameIndexBean;

    protected GameListAdapter mAdapter;

    /**
     * True when the subclass already had a non-empty cached index string at bind time; it is
     * computed once and not refreshed later.
     */
    protected boolean hasCacheData;

    protected abstract String getGame_type();

    /**
     * Stores the raw index response string for this game type; the reading side,
     * getIndexGameCacheData, decides hasCacheData.
     */
    protected abstract void setIndexGameCacheData(String cacheString);

    protected abstract String getIndexGameCacheData();

    /**
     * May return null, in which case every header-dependent step (search box, banners, news
     * banner, tabs) is skipped and the list has no header.
     */
    protected abstract View createHeaderView();

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Registration here must stay paired with deleteObserver in onDestroy, or the singletons
        // would keep calling update on a destroyed fragment.
        UserManager.getInstance().addObserver(this);
        GameMenuManager.getInstance().addObserver(this);

        game_type = getGame_type();
        // Runs before initList and before any initData call, because both the refresh logic and
        // onAfter read firstPage.
        setFirstPage();
        hasCacheData = !TextUtils.isEmpty(getIndexGameCacheData());

        // Must precede initList, which uses mXrecyclerView, mHeaderView and mIvActionTop assigned
        // in initViews.
        initViews();
        initList();
    }

    protected void setFirstPage() {
        firstPage = 1;
    }

    @Override
    public void fetchData() {
        AppLogger.info("lazzFragment", "game_type = " + game_type + " fetchData");
        // Data loading is deferred to this lazy-fetch hook instead of bindView, so the list stays
        // empty until the base class triggers fetchData.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
        GameMenuManager.getInstance().deleteObserver(this);

        // Empties the adapter and notifies it so the list releases its game items before the views
        // are torn down.
        if (mAdapter != null) {
            mAdapter.clearItems();
            mAdapter.notifyDataSetChanged();
        }
        if (mXrecyclerView != null) {
            mXrecyclerView.removeAllViews();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof Integer) {
            // An Integer argument of 4369 only redraws the existing rows, and only on the game
            // type "3" page; no data is requested for it.
            if ((int) arg == 4369) {
                if ("3".equals(game_type)) {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // A null argument or a UserInfoBean reloads through initData, but only on game types "2"
        // and "3"; an Integer argument never matches this branch.
        if (arg == null || arg instanceof UserInfoBean) {
            if ("2".equals(game_type) || "3".equals(game_type)) {
                initData();
            }
        }

    }

    private void initViews() {
        mXrecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerView);
        mIvActionSearch = (ImageView) findViewById(R.id.iv_action_search);
        mIvActionTop = (ImageView) findViewById(R.id.iv_action_top);

        // Created before initSearchView and initHeaderView, which both look up child views inside
        // this header.
        mHeaderView = createHeaderView();

        initSearchView();
        initHeaderView();

        mIvActionSearch.setOnClickListener(v -> search());
        // The list stays hidden from here until afterLoadData makes it visible again.
        beforeLoadData();
    }

    protected void beforeLoadData() {
        mXrecyclerView.setVisibility(View.GONE);
    }

    protected void afterLoadData() {
        mXrecyclerView.setVisibility(View.VISIBLE);
    }

    private void initSearchView() {
        if (mHeaderView != null) {
            mFlSearchView = (FrameLayout) mHeaderView.findViewById(R.id.fl_search_view);
            if (mFlSearchView != null) {
                // The header search box and the toolbar search icon both lead to the same search
                // method.
                mFlSearchView.setOnClickListener(v -> search());
            }
        }
    }

    @Override
    protected void search() {
        // Opens the full game list for this page's game type in a holder activity.
        FragmentHolderActivity.startFragment(_mActivity, GameNewListFragment.newInstance(game_type));
    }

    protected void initHeaderView() {
        initBannerView();
        initNewsBanner();
    }

    private void initNewsBanner() {
        if (mHeaderView != null) {
            mLlNewsBanner = (LinearLayout) mHeaderView.findViewById(R.id.ll_news_banner);
            // The divider under the news banner is always hidden here, whether or not the banner
            // is shown.
            mViewLine = mHeaderView.findViewById(R.id.view_line);

            mIvNewsBanner = (ImageView) mHeaderView.findViewById(R.id.iv_news_banner);
            if (mViewLine != null) {
                mViewLine.setVisibility(View.GONE);
            }
            newsBannerAction();
        }
    }

    private void newsBannerAction() {
        if (mLlNewsBanner != null) {
            // Reads the home page icon configuration from a cache rooted in the app's external
            // "menu" directory, creating that directory first if it is missing.
            File cacheFileDir = _mActivity.getExternalFilesDir("menu");
            if (!cacheFileDir.exists()) {
                cacheFileDir.mkdirs();
            }
            ConfigCache cache = ConfigCache.get(cacheFileDir);

            String cacheString = cache.getAsString("HomePageIconsConfigs_Key");
            Type type = new TypeToken<BaseBean<HomePageInfoBean>>() {
            }.getType();
            // With nothing cached, cacheString is null and Gson returns null, so the method exits
            // and the banner keeps its layout visibility.
            BaseBean<HomePageInfoBean> baseBean = new Gson().fromJson(cacheString, type);
            if (baseBean == null) {
                return;
            }
            // Visibility changes only when the cached response is OK and has data; in any other
            // case the banner keeps whatever visibility the layout gave it.
            if (baseBean.isStateOK()) {
                if (baseBean.getData() != null) {
                    final HomePageInfoBean homePageInfoBean = baseBean.getData();
                    if (homePageInfoBean.getInterstitial() != null) {
                        mLlNewsBanner.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().load(homePageInfoBean.getInterstitial().getPic(), mIvNewsBanner);
                        // A click hands the cached interstitial entry to the base class's
                        // AppJumpAction, so the target comes from the cache as well.
                        mIvNewsBanner.setOnClickListener(v -> AppJumpAction(homePageInfoBean.getInterstitial()));
                    } else {
                        mLlNewsBanner.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void initList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerView.setLayoutManager(layoutManager);
        ArrayList<GameListItem> list = new ArrayList<>();
        mAdapter = new GameListAdapter(_mActivity, this, game_type, list);
        // The header is given full width and wrap-content height and is added before the adapter
        // is attached, so it sits above the first game row.
        if (mHeaderView != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mHeaderView.setLayoutParams(params);
            mXrecyclerView.addHeaderView(mHeaderView);
        }
        mXrecyclerView.setAdapter(mAdapter);

        mXrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through initData, which resets the page number to firstPage
                // and re-enables load-more.
                initData();
            }

            @Override
            public void onLoadMore() {
                // A negative page is the end-of-data marker set by setMoreGameData, so further
                // load-more gestures do nothing until a refresh.
                if (page >= 0) {
                    // The page number is raised before the request; onAfter lowers it again if the
                    // response was not usable.
                    page++;
                    getMoreIndexGames();
                }
            }
        });

        mXrecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On every scroll step, passes the layout manager and the search icon to the base
                // class's actionSearchView.
                actionSearchView(layoutManager, mIvActionSearch);
            }
        });

        mIvActionTop.setOnClickListener(v -> {
            // The top action button opens the task center, and only when checkLogin passes.
            if (checkLogin()) {
                FragmentHolderActivity.startFragment(_mActivity, new TaskCenterFragment());
            }
        });

    }

    protected void initData() {
        if (mXrecyclerView != null) {
            // Clears any "no more" state left by an earlier end-of-data response so that load-more
            // works again.
            mXrecyclerView.setNoMore(false);
        }
        // For example, with firstPage 1, after load-more reached page 4 or set the -1 marker, the
        // next request starts again at page 1.
        page = firstPage;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_home;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mLoopViewPagerLayout != null){
            // Pauses banner auto-scrolling while the fragment is hidden and resumes it when the
            // fragment is shown again.
            if (hidden) {
                mLoopViewPagerLayout.stopLoop();
            } else {
                mLoopViewPagerLayout.startLoop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Public hooks for a host to start or stop the banner loop; both do nothing if initBannerView
     * found no header.
     */
    public void startBannerLoop() {
        if (mLoopViewPagerLayout != null){
            mLoopViewPagerLayout.startLoop();
        }
    }

    public void stopBannerLoop() {
        if (mLoopViewPagerLayout != null){
            mLoopViewPagerLayout.stopLoop();
        }
    }

    private boolean initBannerView2() {
        boolean isSuccess = false;
        AppLogger.debug("TAG", getGame_type() + "------initBannerView");
        // Returns true only when a header exists and mLoopViewPager is already assigned; the width
        // and height it computes are not applied to any view.
        if (mHeaderView != null) {
            int width = ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 0f);
            int height = DensityUtils.dp2px(_mActivity, 180f);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            if (mLoopViewPager != null) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 设置背景
     */
    private void initBannerView() {
        if (mHeaderView != null) {
            // The loop timing, style, indicator position and indicator drawables are all set
            // before initializeView is called with the activity.
            mLoopViewPagerLayout = (LoopViewPagerLayout) mHeaderView.findViewById(R.id.mLoopViewPagerLayout);
            mLoopViewPagerLayout.setLoop_ms(4000);
            mLoopViewPagerLayout.setLoop_duration(1000);
            mLoopViewPagerLayout.setLoop_style(com.github.why168.model.LoopStyle.Empty);
            mLoopViewPagerLayout.setIndicatorLocation(com.github.why168.model.IndicatorLocation.Center);
            mLoopViewPagerLayout.setNormalBackground(R.drawable.home_page_indicator_normal_background);
            mLoopViewPagerLayout.setSelectedBackground(R.drawable.home_page_indicator_select_background);
            mLoopViewPagerLayout.initializeView(_mActivity);
            // The banner height is the screen width divided by the fixed divisor and truncated;
            // for example, a 1080 px wide screen gives 1080 / 2.3006… ≈ 469.4, so the height is
            // 469 px.
            int height = (int) (ScreenUtil.getScreenWidth(_mActivity) / 2.3006134969325154f);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            mLoopViewPagerLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shared by initBanner2, which reuses it across calls, and initBanner, which replaces it on
     * each call.
     */
    BannerAdapter mBannerAdapter;

    protected void initBanner2(List<SliderInfoBean> banners) {
        AppLogger.debug("TAG", getGame_type() + "------initBanner");
        // A null or empty list leaves the current banner state untouched.
        if (banners == null || banners.size() == 0)
            return;

        // Keeps every banner page alive offscreen, so paging back and forth does not recreate
        // pages.
        mLoopViewPager.setOffscreenPageLimit(banners.size());
        // The first call creates the adapter, page transformer, looping and click handling; later
        // calls only swap the adapter's data.
        if (mBannerAdapter == null) {
            mBannerAdapter = new BannerAdapter(_mActivity, banners);
            mLoopViewPager.setAdapter(mBannerAdapter);
            mLoopViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
                float minScale = 0.90f;

                @Override
                public void transformPage(View page, float position) {
                    // The page's vertical scale is set from its position: 1.0 at position 0,
                    // falling linearly to 0.90 at position 1 or -1 (for example, 0.95 at -0.5),
                    // and 0.90 for pages farther away.
                    if (position >= 0 && position <= 1) {
                        page.setScaleY(minScale + (1 - minScale) * (1 - position));
                    } else if (position > -1 && position < 0) {
                        page.setScaleY(1 + (1 - minScale) * position);
                    } else {
                        page.setScaleY(minScale);
                    }
                }
            });

            mLoopViewPager.setLoopEnabled(true);

            mBannerAdapter.setBannerItemClickListener(new BannerAdapter.BannerItemClickListener() {

                @Override
                public void onItemClick(View v, int position, Object data) {
                    if (data != null) {
                        if (data instanceof SliderInfoBean) {
                            SliderInfoBean infoBean = (SliderInfoBean) data;
                            if (infoBean != null) {
                                onBannerItemClick(infoBean, game_type);
                            }
                        }
                    }
                }
            });
        } else {
            // Data replacement keeps the existing adapter and its listeners and only changes the
            // items.
            mBannerAdapter.clear();
            mBannerAdapter.addData(banners);
        }
        mBannerAdapter.notifyDataSetChanged();
    }


    /**
     * 设置内容
     *
     * @param banners
     */
    protected void initBanner(List<SliderInfoBean> banners) {
        // A null list is ignored; each slider is turned into a BannerInfo of its picture and
        // title, in the same order as the input list.
        if (banners != null) {
            ArrayList<com.github.why168.model.BannerInfo> urls = new ArrayList<>();
            for (SliderInfoBean bean : banners) {
                urls.add(new com.github.why168.model.BannerInfo(bean.getPic(), bean.getTitle()));
            }
            mLoopViewPagerLayout.setOnLoadImageViewListener(new com.github.why168.listener.OnLoadImageViewListener() {
                @Override
                public void onLoadImageView(ImageView view, Object url) {
                    if (url != null) {
                        if (url instanceof String) {
                            String string = (String) url;
                            ImageLoader.getInstance().loadBanner(string, view);
                        }
                    }
                }
            });

            mLoopViewPagerLayout.setOnBannerItemClickListener(new com.github.why168.listener.OnBannerItemClickListener() {
                @Override
                public void onBannerClick(int position, ArrayList<com.github.why168.model.BannerInfo> apps) {
                    // The click position indexes the original banners list directly, which holds
                    // because urls was built from it one to one and in order.
                    SliderInfoBean infoBean = banners.get(position);
                    if (infoBean != null) {
                        onBannerItemClick(infoBean, game_type);
                    }
                }
            });

            // A new BannerAdapter is created on every call and installed as the inner pager
            // adapter, replacing any previous one.
            mBannerAdapter = new BannerAdapter(_mActivity, banners);

            mBannerAdapter.setBannerItemClickListener(new BannerAdapter.BannerItemClickListener() {
                @Override
                public void onItemClick(View v, int position, Object data) {
                    if (data != null) {
                        if (data instanceof SliderInfoBean) {
                            SliderInfoBean infoBean = (SliderInfoBean) data;
                            if (infoBean != null) {
                                onBannerItemClick(infoBean, game_type);
                            }
                        }
                    }
                }
            });
            mLoopViewPagerLayout.setmInnerPagerAdapter(mBannerAdapter);
            mLoopViewPagerLayout.setLoopData(urls);

            // The offscreen page limit equals the banner count, so every page stays alive.
            mLoopViewPagerLayout.getLoopViewPager().setOffscreenPageLimit(banners.size());

            if (!isLoopedViewPager) {
                isLoopedViewPager = true;
            }
        }
    }

    private boolean isLoopedViewPager = false;

    /**
     * Looks up the tab strip, the featured list container, the ad image and the red dot in the
     * header, wires their clicks and then selects tab 1.
     */
    protected void initSwitchTabView() {
        if (mHeaderView != null) {
            mRgTabDiscount = (RadioGroup) mHeaderView.findViewById(R.id.rg_tab_discount);
            mRbTabDiscount1 = (RadioButton) mHeaderView.findViewById(R.id.rb_tab_discount_1);
            mRbTabDiscount2 = (RadioButton) mHeaderView.findViewById(R.id.rb_tab_discount_2);
            mRbTabDiscount3 = (RadioButton) mHeaderView.findViewById(R.id.rb_tab_discount_3);
            mRbTabDiscount4 = (TextView) mHeaderView.findViewById(R.id.rb_tab_discount_4);
            mLlTopGameList = (LinearLayout) mHeaderView.findViewById(R.id.ll_top_game_list);
            mIvAd = (ImageView) mHeaderView.findViewById(R.id.iv_ad);
            mFlMoreGame = (FrameLayout) mHeaderView.findViewById(R.id.fl_more_game);
            mViewRedDot = mHeaderView.findViewById(R.id.view_red_dot);

            // The fourth entry and the "more games" area both open the game list for this type;
            // the fourth passes an extra argument of 1.
            mRbTabDiscount4.setOnClickListener(v -> FragmentHolderActivity.startFragment(_mActivity, GameNewListFragment.newInstance(game_type, 1)));
            mFlMoreGame.setOnClickListener(v -> FragmentHolderActivity.startFragment(_mActivity, GameNewListFragment.newInstance(game_type)));

            mRbTabDiscount1.setOnClickListener(rbTabOnClickListener);
            mRbTabDiscount2.setOnClickListener(rbTabOnClickListener);
            mRbTabDiscount3.setOnClickListener(rbTabOnClickListener);

            // Simulates a click on tab 1 so the listener runs, sets tabPosition to 1 and fills the
            // featured list if data is already present.
            mRbTabDiscount1.performClick();
        }
    }

    /**
     * Selected tab, from 1 to 3, that setSwitchTab maps onto the three featured lists.
     */
    int tabPosition = 1;

    View.OnClickListener rbTabOnClickListener = v -> {
        // Every tab click first clears all check states, so only the clicked tab ends up checked.
        clearStatus();
        switch (v.getId()) {
            case R.id.rb_tab_discount_1:
                tabPosition = 1;
                mRgTabDiscount.check(R.id.rb_tab_discount_1);
                break;
            case R.id.rb_tab_discount_2:
                tabPosition = 2;
                // Tab 2 also hides the red dot, and it is checked with setChecked directly instead
                // of through the group's check call.
                mViewRedDot.setVisibility(View.GONE);
                mRbTabDiscount2.setChecked(true);
                break;
            case R.id.rb_tab_discount_3:
                tabPosition = 3;
                mRgTabDiscount.check(R.id.rb_tab_discount_3);
                break;
        }
        setSwitchTab();
    };

    private void clearStatus() {
        // Tab 2 is unchecked on its own, in addition to the group-wide clearCheck.
        mRgTabDiscount.clearCheck();
        mRbTabDiscount2.setChecked(false);
    }

    private boolean checkSwitchTabView() {
        // True only when every tab-strip view was found in the header; mViewRedDot is not part of
        // this check.
        return mRgTabDiscount != null
                && mRbTabDiscount1 != null
                && mRbTabDiscount2 != null
                && mRbTabDiscount3 != null
                && mRbTabDiscount4 != null
                && mLlTopGameList != null
                && mIvAd != null
                && mFlMoreGame != null;
    }

    protected void setSwitchTab() {
        if (checkSwitchTabView()) {
            if (homeGameIndexBean != null) {
                // The featured area is emptied first, so a tab whose list is null ends up showing
                // no games.
                mLlTopGameList.removeAllViews();
                switch (tabPosition) {
                    case 1:
                        // Tab 1 shows getRemen, tab 2 shows getXinshangjia and tab 3 shows
                        // getPaihangbang; any other tabPosition leaves the area empty.
                        if (homeGameIndexBean.getRemen() != null) {
                            fillGameList(homeGameIndexBean.getRemen());
                        }
                        break;
                    case 2:
                        if (homeGameIndexBean.getXinshangjia() != null) {
                            fillGameList(homeGameIndexBean.getXinshangjia());
                        }
                        break;
                    case 3:
                        if (homeGameIndexBean.getPaihangbang() != null) {
                            fillGameList(homeGameIndexBean.getPaihangbang());
                        }
                        break;
                }
            }
        }
    }

    protected void setPlaqueAd(HomeGameIndexBean indexBean) {
        if (checkSwitchTabView()) {
            // Only the first entry of getChapingguanggao is used, cast to IndexAdBean, for both
            // the image and the click target.
            if (indexBean.getChapingguanggao() != null && indexBean.getChapingguanggao().size() > 0) {
                IndexAdBean adBean = (IndexAdBean) indexBean.getChapingguanggao().get(0);
                ImageLoader.getInstance().loadBanner(adBean.getPic(), mIvAd);
                mIvAd.setOnClickListener(v -> IndexAdBeanJump(adBean));
            } else {
                // Without an ad, a fallback image is shown and the click listener is removed, so
                // the previous ad's target cannot be opened.
                mIvAd.setImageResource(R.mipmap.bg_banner_3);
                mIvAd.setOnClickListener(null);
            }
        }
    }

    private void fillGameList(List<GameInfoBean> gameInfoBeanList) {
        for (GameInfoBean itemBean : gameInfoBeanList) {
            // Games with getIndex_tutui equal to 2 are shown as collection items; all other games
            // use the common game row.
            if (itemBean.getIndex_tutui() == 2) {
                // Views are inflated with a null parent, so explicit match-parent and wrap-content
                // parameters are supplied when each view is added.
                View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_new_game_type_collection, null);
                CollectionItemHolder collectionItemHolder = new CollectionItemHolder(view);
                collectionItemHolder.setHost(_mActivity, this);
                collectionItemHolder.bindGameInfo(itemBean);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                mLlTopGameList.addView(view, layoutParams);
            } else {
                View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_new_game_type_list_common_game, null);
                CommonGameItemHolder commonGameItemHolder = new CommonGameItemHolder(view);
                commonGameItemHolder.setHost(_mActivity, this);
                commonGameItemHolder.bindGameInfo(itemBean);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                mLlTopGameList.addView(view, layoutParams);
            }
        }
    }

    protected void getMoreIndexGames() {
        if (!TextUtils.isEmpty(game_type)) {
            // The parameters go into a TreeMap, so they are ordered by key: game_type, order,
            // page, pagecount, and index_tutui when present.
            Map<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("page", String.valueOf(page));
            paramsMap.put("pagecount", String.valueOf(pageCount));
            paramsMap.put("game_type", game_type);
            paramsMap.put("order", "hot");
            // Only game type "1" asks the server for index_tutui 1 items, on top of the shared hot
            // ordering.
            if ("1".equals(game_type)) {
                paramsMap.put("index_tutui", "1");
            }
            // Reset just before the request so that an old success cannot hide a failure of this
            // request in onAfter.
            moreLoaded = false;
            ApiClient.getInstance().getGameList(null, paramsMap, new DataCallback() {
                @Override
                public void onData(String data) {
                    setMoreGameData(data);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // A request for firstPage ends the refresh spinner; any other page ends the
                    // load-more footer.
                    if (page == firstPage) {
                        mXrecyclerView.refreshComplete();
                    } else {
                        mXrecyclerView.loadMoreComplete();
                    }
                    // Rolls the page back after a failed load-more; for example, if load-more
                    // raised page from 1 to 2 and the response was unusable, page returns to 1 so
                    // the next attempt asks for page 2 again. The -1 end marker is not greater
                    // than firstPage, so it is kept.
                    if (!moreLoaded && page > firstPage) {
                        page--;
                    }
                }
            });
        }
    }

    private void setMoreGameData(String data) {
        // Empty responses are ignored; parse errors, including a null result from Gson, are caught
        // and only printed.
        if (!TextUtils.isEmpty(data)) {
            try {
                Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                }.getType();
                BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    moreLoaded = true;
                    List<GameListItem> listItems = new ArrayList<>();
                    for (GameInfoBean subjectBean : baseBean.getData()) {
                        // Adapter row types come from getIndex_tutui: 1 becomes row type 2, 2
                        // becomes row type 5, and every other value becomes row type 1.
                        if (subjectBean.getIndex_tutui() == 1) {
                            listItems.add(new GameListItem(2, subjectBean));
                        } else if (subjectBean.getIndex_tutui() == 2) {
                            listItems.add(new GameListItem(5, subjectBean));
                        } else {
                            listItems.add(new GameListItem(1, subjectBean));
                        }
                    }
                    // New rows are appended to the existing ones, so pages build up until a
                    // refresh replaces the list.
                    mAdapter.addItems(listItems);
                    mAdapter.notifyDataSetChanged();
                } else if (baseBean.isStateOK() && baseBean.getData() == null) {
                    // An OK response with no data marks the end: page becomes -1 so onLoadMore
                    // stops, a row of type 3 is appended, and the list is told there is no more
                    // data.
                    page = -1;
                    moreLoaded = true;
                    List<GameListItem> listItems = new ArrayList<>();
                    listItems.add(new GameListItem(3));
                    mAdapter.addItems(listItems);
                    mAdapter.notifyDataSetChanged();
                    //没有更多数据
                    mXrecyclerView.setNoMore(true);
                } else {
                    // A response that is not OK shows the server's message, and moreLoaded stays
                    // false so onAfter rolls the page back.
                    ToastUtil.show(baseBean.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void backTop() {
        // Smooth-scrolls to position 0, which is the header row when a header was added.
        mXrecyclerView.smoothScrollToPosition(0);
    }
}
