/*
 * Shows the home screen: a header with a looping banner, shortcut entries, either an app-report
 * line or scrolling text, and a horizontal boutique strip, above a list of typed rows. The list
 * holds game rows (type 1), one ad slot (type 2) and an end-of-list footer (type 3). bindView
 * wires the views, first renders the index JSON cached under HOME_INDEX_ALL_DATA, then fetches
 * fresh index data. A page-1 index response overwrites that cache and replaces every row.
 * Load-more appends hot-game pages until a response has no data; then page becomes -1, a footer
 * row is added and load-more stops until the next refresh. The fragment observes four singletons
 * from onCreate to onDestroy, and an Integer 4369 update re-applies the hide settings.
 */
package com.quavizo.btgame.ui.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.why168.LoopViewPagerLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.BannerAdapter;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.DownloadObservable;
import com.quavizo.btgame.model.EventBusManager;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.IndexAdBean;
import com.quavizo.btgame.model.bean.RollDataBean;
import com.quavizo.btgame.model.bean.SliderInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.activity.game.BTGameDetailActivity;
import com.quavizo.btgame.ui.fragment.ActivitiesCenterFragment;
import com.quavizo.btgame.ui.fragment.ApplyNewRewardFragment;
import com.quavizo.btgame.ui.fragment.InviteFriendsFragment;
import com.quavizo.btgame.ui.fragment.gamelistpage.GameCenterFragment;
import com.quavizo.btgame.ui.fragment.gamelistpage.GameTagListFragment;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.adview.AdverView;
import com.quavizo.btgame.widget.imageview.BaseImageView;
import com.quavizo.btgame.widget.scrolltextview.ScrollTextView;
import com.quavizo.btgame.widget.tag.TagCloudLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

public class GameBTHomeFragment extends BaseFragment
        implements View.OnClickListener, GameDetailNavigator, Observer {

    /**
     * Started in onResume and stopped in onPause when one is held, so the frame animation runs
     * only while the fragment is resumed.
     */
    private AnimationDrawable animationDrawable;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private XRecyclerView mXrecyclerViewBt;
    /**
     * Created in initList around an empty list that it keeps and mutates; rows are replaced by
     * setBtIndexGameData and appended by setHotGameData.
     */
    HomeAdapter mAdapter;

    /**
     * Inflated in initHeadViews and attached as the list header in initList, so every header field
     * below is looked up from this view, not from the fragment layout.
     */
    private View mHeaderView;

    private LoopViewPagerLayout mLoopViewPagerLayout;
    BannerAdapter bannerAdapter;
    private ImageView mIvZhuamgyou;

    private LinearLayout mLlGameCenter;
    private LinearLayout mLlActivitiesCenter;
    private LinearLayout mLlInviteFriends;
    private LinearLayout mLlPlayStrategy;

    private ImageView mIvPlayStrategy;

    private LinearLayout mLlBtgame;

    private AdverView mAdview;
    private ScrollTextView mScrollTextView;

    private ImageView mIvActionSearch;

    private ImageView mIvActionTop;

    private LinearLayout mLlBtGame;

    private LinearLayout mLlAppReport;
    private TextView mTvAppReport;
    private TextView mTvCollectionPlay;
    private HorizontalScrollView mGameBoutiqueList;
    private LinearLayout mLlBoutiqueGamesList;
    private FrameLayout mFlNewGame;
    private FrameLayout mFlSearchView;

    private final String BTSearchName = "BTSearchName";

    /**
     * Set after the first startLoop so later index refreshes only swap banner data and don't start
     * the loop again.
     */
    private boolean isLoopedViewPager = false;


    @Override
    protected String getBaseFragmentTag() {
        return "首页";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadObservable.getInstance().addObserver(this);
        UserManager.getInstance().addObserver(this);
        EventBusManager.getInstance().addObserver(this);
        GameMenuManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadObservable.getInstance().deleteObserver(this);
        UserManager.getInstance().deleteObserver(this);
        EventBusManager.getInstance().deleteObserver(this);
        GameMenuManager.getInstance().deleteObserver(this);
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        if (mXrecyclerViewBt != null) {
            mXrecyclerViewBt.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof Integer) {
            int code = (int) arg;
            // 4369：重新应用隐藏设置
            if (code == 4369) {
                setHideInfo();
            }
        }
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initLayoutViews();

        initHeadViews();

        initList();

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh and the list's own onRefresh both go to initData, so each resets page to
        // 1 and reloads the whole index.
        mSwipeRefreshLayout.setOnRefreshListener(this::initData);

        initData();

        setHideInfo();
    }

    private void initLayoutViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mXrecyclerViewBt = (XRecyclerView) findViewById(R.id.xrecyclerView_bt);

        mIvActionTop = (ImageView) findViewById(R.id.iv_action_top);
        mIvActionSearch = (ImageView) findViewById(R.id.iv_action_search);
        mIvActionSearch.setOnClickListener(v -> {
            search();
        });
    }

    /**
     * Called both from bindView and from update, so each view is looked up and null-checked on
     * every call. It only hides: a view hidden once stays hidden even if the AppConfig flag later
     * reads false.
     */
    private void setHideInfo() {
        FrameLayout mFlDownload = (FrameLayout) findViewById(R.id.fl_download);
        // INVISIBLE, not GONE, keeps the download button's space in the layout while
        // setEnabled(false) blocks clicks.
        if (AppConfig.isDownloadHidden() && mFlDownload != null) {
            mFlDownload.setEnabled(false);
            mFlDownload.setVisibility(View.INVISIBLE);
        }

        if (mHeaderView != null) {
            LinearLayout llInviteFriends = (LinearLayout) mHeaderView.findViewById(R.id.ll_invite_friends);
            if (AppConfig.isInviteDisabled() && llInviteFriends != null) {
                llInviteFriends.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resetting page to 1 also makes getBtIndexData re-enable load-more and cache the response.
     * The first load-more afterwards raises page to 2, so hot-game requests start at page 2.
     */
    private void initData() {
        page = 1;
        getBtIndexData();
    }

    private void initHeadViews() {
        // Inflated with no parent because XRecyclerView.addHeaderView attaches it later; the
        // banner height is then set explicitly below.
        mHeaderView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_main_part_1, null);
        mLoopViewPagerLayout = (LoopViewPagerLayout) mHeaderView.findViewById(R.id.mLoopViewPagerLayout);

        // Full width and a fixed 180dp height, converted to pixels for the current screen density.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(_mActivity, 180));
        mLoopViewPagerLayout.setLayoutParams(layoutParams);
        //设置播放间隔
        mLoopViewPagerLayout.setLoop_ms(4000);
        //设置速率
        mLoopViewPagerLayout.setLoop_duration(1000);
        //设置风格
        mLoopViewPagerLayout.setLoop_style(com.github.why168.model.LoopStyle.Gallery);
        //设置指示器位置
        mLoopViewPagerLayout.setIndicatorLocation(com.github.why168.model.IndicatorLocation.Center);
        //设置指示器背景
        mLoopViewPagerLayout.setNormalBackground(R.drawable.indicator_normal_background);
        mLoopViewPagerLayout.setSelectedBackground(R.drawable.indicator_selected_background);
        // Called after every style setter above.
        mLoopViewPagerLayout.initializeView(_mActivity);


        mIvZhuamgyou = (ImageView) mHeaderView.findViewById(R.id.iv_zhuamgyou);
        mLlGameCenter = (LinearLayout) mHeaderView.findViewById(R.id.ll_game_center);
        mLlActivitiesCenter = (LinearLayout) mHeaderView.findViewById(R.id.ll_activities_center);
        mLlInviteFriends = (LinearLayout) mHeaderView.findViewById(R.id.ll_invite_friends);
        mLlPlayStrategy = (LinearLayout) mHeaderView.findViewById(R.id.ll_play_strategy);

        mIvPlayStrategy = (ImageView) mHeaderView.findViewById(R.id.iv_play_strategy);
        mLlBtgame = (LinearLayout) mHeaderView.findViewById(R.id.ll_btgame);

        mAdview = (AdverView) mHeaderView.findViewById(R.id.adview);
        mScrollTextView = (ScrollTextView) mHeaderView.findViewById(R.id.ScrollTextView);

        mLlBtGame = (LinearLayout) mHeaderView.findViewById(R.id.ll_bt_game);

        mLlAppReport = (LinearLayout) mHeaderView.findViewById(R.id.ll_app_report);
        mTvAppReport = (TextView) mHeaderView.findViewById(R.id.tv_app_report);
        mTvCollectionPlay = (TextView) mHeaderView.findViewById(R.id.tv_collection_play);
        mGameBoutiqueList = (HorizontalScrollView) mHeaderView.findViewById(R.id.game_boutique_list);
        mLlBoutiqueGamesList = (LinearLayout) mHeaderView.findViewById(R.id.ll_boutique_games_list);

        mFlNewGame = (FrameLayout) mHeaderView.findViewById(R.id.fl_new_game);
        mFlSearchView = (FrameLayout) mHeaderView.findViewById(R.id.fl_search_view);


        // Only these five header views and the two lambdas below are wired here; onClick also has
        // cases for ll_search, fl_hot_game and layout_hot_game_more, ids that other code wires to
        // this listener.
        mLlGameCenter.setOnClickListener(this);
        mLlInviteFriends.setOnClickListener(this);
        mLlActivitiesCenter.setOnClickListener(this);
        mLlPlayStrategy.setOnClickListener(this);
        mFlNewGame.setOnClickListener(this);

        mTvCollectionPlay.setOnClickListener(v -> {
            // "-1" is the sentinel goGameDetail turns into the tag-list page instead of a game
            // detail page.
            goGameDetail("-1");
        });

        mFlSearchView.setOnClickListener(v -> {
            search();
        });

    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerViewBt.setLayoutManager(layoutManager);

        // This list instance is kept by the adapter; clear and addItems change it in place.
        List<ListItem> items = new ArrayList<>();
        mAdapter = new HomeAdapter(_mActivity, items);

        mXrecyclerViewBt.addHeaderView(mHeaderView);

        mXrecyclerViewBt.setAdapter(mAdapter);

        mXrecyclerViewBt.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                // page is -1 once setHotGameData has seen an empty page, so load-more does nothing
                // until initData sets it back to 1.
                if (page >= 0) {
                    page += 1;
                    getHotIndexGames();
                }
            }
        });


        mXrecyclerViewBt.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step, handing the layout manager and the back-to-top and
                // search icons to selectItem and actionSearchView.
                selectItem(layoutManager, mIvActionTop);
                actionSearchView(layoutManager, mIvActionSearch);
            }
        });

        // Renders the last cached page-1 index response right away, before the network call in
        // bindView returns; a null or empty cache value is skipped by the isEmpty check in
        // setBtIndexGameData.
        setBtIndexGameData(CacheManager.getInstance().get("HOME_INDEX_ALL_DATA"));

        mIvActionTop.setOnClickListener(v -> {
            mXrecyclerViewBt.scrollToPosition(0);
        });
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_home;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // The two invite branches differ: with isShareDialogOnly the share dialog opens with no
        // login check, otherwise InviteFriendsFragment opens only when checkLogin returns true.
        switch (view.getId()) {
            case R.id.ll_search:
                search();
                break;

            case R.id.fl_new_game:
            case R.id.fl_hot_game:
            case R.id.layout_hot_game_more:
                gameCenter(view);
                break;

            case R.id.ll_game_center:
                gameCenter();
                break;
            case R.id.ll_activities_center:
                FragmentHolderActivity.startFragment(_mActivity, new ActivitiesCenterFragment());
                break;
            case R.id.ll_invite_friends:
                if (AppConfig.isShareDialogOnly()) {
                    justShowShareDialog();
                } else {
                    if (checkLogin()) {
                        FragmentHolderActivity.startFragment(_mActivity, new InviteFriendsFragment());
                    }
                }
                break;
            case R.id.ll_play_strategy:
                if (checkLogin()) {
                    FragmentHolderActivity.startFragment(_mActivity, ApplyNewRewardFragment.newInstance("1"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the game center with the String argument "1", a different overload from the int values
     * gameCenter(View) passes.
     */
    public void gameCenter() {
        FragmentHolderActivity.startFragment(_mActivity, GameCenterFragment.newInstance("1"));
    }

    public void gameCenter(View view) {
        // Hot-game container and "more" button open the int-2 game center, the new-game entry
        // opens int-1; any other id does nothing.
        switch (view.getId()) {
            case R.id.fl_hot_game:
            case R.id.layout_hot_game_more:
                FragmentHolderActivity.startFragment(_mActivity, GameCenterFragment.newInstance(2));
                break;
            case R.id.fl_new_game:
                FragmentHolderActivity.startFragment(_mActivity, GameCenterFragment.newInstance(1));
                break;
        }
    }


    //精品游戏
    private void setBoutiqueGameList(List<GameInfoBean> boutiqueGames) {
        // Clears earlier cards first, since this runs again on every index refresh and would
        // otherwise add duplicates.
        mLlBoutiqueGamesList.removeAllViews();

        setBoutiqueGameListParams(boutiqueGames.size());

        for (GameInfoBean gameInfoBean : boutiqueGames) {
            View gameView = createBoutiqueGame(gameInfoBean);
            mLlBoutiqueGamesList.addView(gameView);
        }
    }

    /**
     * 设置精品游戏列表的宽度
     */
    private void setBoutiqueGameListParams(int num) {
        // Width is one 84dp slot per game plus a quarter slot of padding. Example: density 2 and 5
        // games gives padding (int)(84*2/4) = 42 and width (int)(5*84*2) + 42 = 882 px.
        DisplayMetrics dm = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int padding = (int) ((84 * density / 4));
        int paddingWidth = (int) (num * 84 * density) + padding;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(paddingWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        mLlBoutiqueGamesList.setLayoutParams(params);
    }

    private View createBoutiqueGame(GameInfoBean gameInfoBean) {
        View gameView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_bt_game_boutique, null);

        LinearLayout llGameInfo = (LinearLayout) gameView.findViewById(R.id.ll_game_info);
        ImageView gameIconIV = (ImageView) gameView.findViewById(R.id.gameIconIV);
        TextView tvGameName = (TextView) gameView.findViewById(R.id.tv_game_name);
        TextView tvBoutiqueDes = (TextView) gameView.findViewById(R.id.tv_boutique_des);

        // A null entry still yields an inflated card, with no icon, text or click handler.
        if (gameInfoBean != null) {
            ImageLoader.getInstance().load(gameInfoBean.getGameicon(), gameIconIV);
            tvGameName.setText(gameInfoBean.getGamename());
            tvBoutiqueDes.setText(gameInfoBean.getBiaoqian_suiji());

            llGameInfo.setOnClickListener(v -> {
                goGameDetail(gameInfoBean.getGameid());
            });
        }

        return gameView;
    }

    private void initBanner(List<SliderInfoBean> sliders) {
        // With null or empty sliders the banner keeps whatever data it showed before.
        if (sliders == null || sliders.size() == 0) {
            return;
        }
        ArrayList<com.github.why168.model.BannerInfo> data = new ArrayList<>();
        for (SliderInfoBean slider : sliders) {
            data.add(new com.github.why168.model.BannerInfo(slider.getPic(), slider.getTitle()));
        }

        mLoopViewPagerLayout.setOnLoadImageViewListener(new com.github.why168.listener.OnLoadImageViewListener() {
            @Override
            public void onLoadImageView(ImageView view, Object url) {
                if (url != null && url instanceof String) {
                    ImageLoader.getInstance().loadBanner((String) url, view);
                }
            }
        });


        mLoopViewPagerLayout.setOnBannerItemClickListener(new com.github.why168.listener.OnBannerItemClickListener() {
            @Override
            public void onBannerClick(int position, ArrayList<com.github.why168.model.BannerInfo> banners) {
                // The click position indexes the original sliders list, which matches because data
                // was built from sliders in the same order, one entry each.
                SliderInfoBean slider = sliders.get(position);
                if (slider != null) {
                    onBannerItemClick(slider, "1");
                }
            }
        });

        mLoopViewPagerLayout.setLoopData(data);

        if (!isLoopedViewPager) {
            //开始播放
            mLoopViewPagerLayout.startLoop();
            isLoopedViewPager = true;
        }
    }

    private void getBtIndexData() {
        // A refresh clears the no-more state that setHotGameData sets once the hot-game pages run
        // out.
        if (page == 1) {
            mXrecyclerViewBt.setNoMore(false);
        }

        ApiClient.getInstance().getHomeIndex(null, new DataCallback() {
            @Override
            public void onData(String data) {
                // Only page-1 responses are cached, which is the response initList renders first
                // on the next launch.
                if (page == 1) {
                    CacheManager.getInstance().put("HOME_INDEX_ALL_DATA", data);
                }
                setBtIndexGameData(data);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Stops both refresh indicators after the call ends, whichever of the two started
                // the refresh.
                mXrecyclerViewBt.refreshComplete();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setBtIndexGameData(String data) {
        // A response with a non-OK state shows its message in a toast. Parse errors are caught and
        // only printed, so the header and rows keep their previous state.
        if (!TextUtils.isEmpty(data)) {
            try {
                Gson gson = new Gson();
                // The TypeToken subclass keeps the generic IndexData argument, which a plain
                // BaseBean.class would lose to erasure.
                Type type = new TypeToken<BaseBean<IndexData>>() {
                }.getType();
                BaseBean<IndexData> baseBean = gson.fromJson(data, type);
                if (baseBean.isStateOK()) {
                    IndexData indexData = baseBean.getData();
                    if (indexData != null) {
                        initBanner(indexData.getSliders());
                        // Only the first app-report ad is shown. When any exist, the app-report
                        // line replaces the whole mLlBtgame block.
                        if (indexData.getAppReportAds() != null && indexData.getAppReportAds().size() > 0) {
                            mLlAppReport.setVisibility(View.VISIBLE);
                            mLlBtgame.setVisibility(View.GONE);
                            IndexAdBean appReportAd = indexData.getAppReportAds().get(0);
                            mTvAppReport.setText(appReportAd.getTitle());
                            mLlAppReport.setOnClickListener(v -> {
                                IndexAdBeanJump(appReportAd);
                            });
                        } else {
                            mLlAppReport.setVisibility(View.GONE);
                            mLlBtgame.setVisibility(View.VISIBLE);

                            // With rollData present the scrolling text replaces mLlBtGame; with
                            // null rollData both views keep their previous visibility.
                            if (indexData.getRollData() != null) {
                                mLlBtGame.setVisibility(View.GONE);
                                mScrollTextView.setVisibility(View.VISIBLE);
                                mScrollTextView.setData(indexData.getRollData());
                                mScrollTextView.setOnItemClickListener((mPosition, itemView) -> {
                                    // Looks up the item in the same indexData's rollData each
                                    // time, so the clicked position maps into the list given to
                                    // setData.
                                    goGameDetail(indexData.getRollData().get(mPosition).getGameid());
                                });
                            }
                        }

                        //精品游戏
                        if (indexData.getBoutiqueGames() != null && indexData.getBoutiqueGames().size() > 0) {
                            List<GameInfoBean> boutiqueGames = indexData.getBoutiqueGames();
                            mGameBoutiqueList.setVisibility(View.VISIBLE);
                            setBoutiqueGameList(boutiqueGames);
                        } else {
                            mGameBoutiqueList.setVisibility(View.GONE);
                        }

                        //推荐位
                        List<ListItem> items = new ArrayList<>();
                        if (indexData.getGameListTop() != null) {
                            for (GameInfoBean gameListItemBean : indexData.getGameListTop()) {
                                items.add(new ListItem(1, gameListItemBean));
                            }
                        }

                        //广告
                        if (indexData.getAdList() != null && indexData.getAdList().size() > 0) {
                            IndexAdBean indexAd = indexData.getAdList().get(0);
                            items.add(new ListItem(2, indexAd));
                        } else {
                            // Placeholder ad with id "-1"; AdViewHolder.bind shows a local banner
                            // image with no click handler for it.
                            IndexAdBean indexAd = new IndexAdBean();
                            indexAd.setId("-1");
                            items.add(new ListItem(2, indexAd));
                        }

                        //推荐位
                        if (indexData.getGameListBottom() != null) {
                            for (GameInfoBean gameListItemBean : indexData.getGameListBottom()) {
                                items.add(new ListItem(1, gameListItemBean));
                            }
                        }

                        // Replaces all rows, which also drops appended hot-game pages and any
                        // footer row from an earlier load-more run.
                        mAdapter.clear();
                        mAdapter.addItems(items);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filled by Gson from the data part of the index response; field names match the JSON keys,
     * and any list is null when its key is absent.
     */
    class IndexData {

        private List<RollDataBean> rollData;
        private List<GameInfoBean> boutiqueGames;
        private List<SliderInfoBean> sliders;

        private List<GameInfoBean> gameListTop;
        private List<GameInfoBean> gameListBottom;

        private List<IndexAdBean> adList;
        private List<IndexAdBean> appReportAds;

        public List<IndexAdBean> getAppReportAds() {
            return appReportAds;
        }

        public void setAppReportAds(List<IndexAdBean> appReportAds) {
            this.appReportAds = appReportAds;
        }

        public List<IndexAdBean> getAdList() {
            return adList;
        }

        public void setAdList(List<IndexAdBean> adList) {
            this.adList = adList;
        }

        public List<RollDataBean> getRollData() {
            return rollData;
        }

        public void setRollData(List<RollDataBean> rollData) {
            this.rollData = rollData;
        }

        public List<GameInfoBean> getBoutiqueGames() {
            return boutiqueGames;
        }

        public void setBoutiqueGames(List<GameInfoBean> boutiqueGames) {
            this.boutiqueGames = boutiqueGames;
        }

        public List<GameInfoBean> getGameListTop() {
            return gameListTop;
        }

        public void setGameListTop(List<GameInfoBean> gameListTop) {
            this.gameListTop = gameListTop;
        }

        public List<GameInfoBean> getGameListBottom() {
            return gameListBottom;
        }

        public void setGameListBottom(List<GameInfoBean> gameListBottom) {
            this.gameListBottom = gameListBottom;
        }

        public List<SliderInfoBean> getSliders() {
            return sliders;
        }

        public void setSliders(List<SliderInfoBean> sliders) {
            this.sliders = sliders;
        }
    }

    /**
     * Index page state: 1 after initData, increased by one per load-more, and -1 once a hot-game
     * response has no data.
     */
    private int page = 1;
    /**
     * Page size sent as pagecount on every hot-game request.
     */
    private int pageCount = 10;

    /*首页热门游戏*/
    public void getHotIndexGames() {
        // Sends order=hot, the current page, the page size and index_tutui=1.
        Map<String, String> params = new TreeMap<>();
        params.put("order", "hot");
        params.put("page", String.valueOf(page));
        params.put("pagecount", String.valueOf(pageCount));
        params.put("index_tutui", "1");
        ApiClient.getInstance().getGameList(null, params, new DataCallback() {
            @Override
            public void onData(String data) {
                setHotGameData(data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // page is already increased before this call, so the refresh branch runs only when
                // page is exactly 1.
                if (page == 1) {
                    mXrecyclerViewBt.refreshComplete();
                } else {
                    mXrecyclerViewBt.loadMoreComplete();
                }
            }
        });
    }

    /*首页热门游戏*/
    private void setHotGameData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                }.getType();
                BaseBean<List<GameInfoBean>> baseBean = gson.fromJson(data, type);
                // Three cases: games are appended as type-1 rows; an OK state with null data ends
                // paging; any other state shows the message in a toast.
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    List<ListItem> items = new ArrayList<>();
                    for (GameInfoBean gameListItemBean : baseBean.getData()) {
                        items.add(new ListItem(1, gameListItemBean));
                    }
                    mAdapter.addItems(items);
                    mAdapter.notifyDataSetChanged();
                } else if (baseBean.isStateOK() && baseBean.getData() == null) {
                    // Setting -1 makes onLoadMore ignore further requests, and the single type-3
                    // row appended here is the end-of-list footer.
                    page = -1;
                    List<ListItem> items = new ArrayList<>();
                    items.add(new ListItem(3));
                    mAdapter.addItems(items);
                    mAdapter.notifyDataSetChanged();
                    mXrecyclerViewBt.setNoMore(true);
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void goGameDetail(String gameId) {
        // "-1" : 跳转游戏标签列表
        if ("-1".equals(gameId)) {
            FragmentHolderActivity.startFragment(_mActivity, new GameTagListFragment());
        } else {
            BTGameDetailActivity.start(_mActivity, gameId);
        }
    }

    /**
     * Maps ListItem types to holders: 1 game row, 2 ad slot, 3 footer. This fragment only ever
     * creates items of these three types.
     */
    class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListItem> items;
        private Activity activity;

        public HomeAdapter(Activity activity, List<ListItem> items) {
            this.items = items;
            this.activity = activity;
        }

        public void clear() {
            // Removes rows without notifying; callers here follow it with addItems and
            // notifyDataSetChanged.
            items.clear();
        }

        public void addItems(List<ListItem> newItems) {
            items.addAll(newItems);

            // The inserted range starts at the old size. Example: 9 rows plus 3 new gives start 12
            // - 3 = 9 and count 3. Callers still follow with notifyDataSetChanged.
            notifyItemRangeInserted(items.size() - newItems.size(), newItems.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            if (viewType == 1) {
                view = LayoutInflaterUtil.from(activity).inflate(R.layout.item_game_center, null, false);
                viewHolder = new GameViewHolder(view);
            } else if (viewType == 2) {
                view = LayoutInflaterUtil.from(activity).inflate(R.layout.layout_main_part_2, null, false);
                viewHolder = new AdViewHolder(view);
            } else if (viewType == 3) {
                view = LayoutInflaterUtil.from(activity).inflate(R.layout.layout_home_foot, null, false);
                viewHolder = new FootViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListItem item = items.get(position);
            // Footer rows (type 3) need no binding, since their only view and listener are set in
            // FootViewHolder's constructor.
            if (getItemViewType(position) == 1) {
                GameViewHolder gameViewHolder = (GameViewHolder) holder;
                gameViewHolder.bindGame((GameInfoBean) item.getData(), position);
            } else if (getItemViewType(position) == 2) {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.bind((IndexAdBean) item.getData());
            } else if (getItemViewType(position) == 3) {
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {

        private ImageView adImage;
        private FrameLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            // Explicit full-width params are needed because the row was inflated with a null
            // parent, which drops the layout params from its XML.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            adImage = (ImageView) itemView.findViewById(R.id.iv_ad);
            adContainer = (FrameLayout) itemView.findViewById(R.id.fl_hot_game);
            // The whole container opens the type-2 game center, while the ad image gets its own
            // listener in bind.
            adContainer.setOnClickListener(this::onHotMoreClick);
        }

        private void onHotMoreClick(View v) {
            FragmentHolderActivity.startFragment(_mActivity, GameCenterFragment.newInstance(2));
        }

        public void bind(IndexAdBean adBean) {
            // The "-1" placeholder gets a local banner and its image click is cleared, so a
            // recycled holder doesn't keep a listener from a real ad.
            if ("-1".equals(adBean.getId())) {
                adImage.setImageResource(R.mipmap.bg_banner_2);
                adImage.setOnClickListener(null);
            } else {
                ImageLoader.getInstance().loadBanner(adBean.getPic(), adImage);
                adImage.setOnClickListener(v -> onAdClick(adBean, v));
            }
        }

        final void onAdClick(IndexAdBean adBean, View v) {
            IndexAdBeanJump(adBean);
        }
    }

    class GameViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rootLayout;
        private ImageView gameIcon;
        private ImageView speedTag;
        private RelativeLayout titleLayout;
        private TextView gameName;
        private TextView tagText;
        private TagCloudLayout tagCloud;
        private LinearLayout tagLayout;
        private FrameLayout applyRewardLayout;
        private TextView applyRewardText;
        private LinearLayout figurePushLayout;
        private BaseImageView figurePushImage;
        private TextView idTag;
        private TextView gameTitle;
        /**
         * Tag fallback palette from the color_list string array, loaded once per holder.
         */
        private List<String> colorList;
        private float density;

        public GameViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_rootview);
            gameIcon = (ImageView) itemView.findViewById(R.id.gameIconIV);
            speedTag = (ImageView) itemView.findViewById(R.id.iv_speed_tag);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_top_title);
            gameName = (TextView) itemView.findViewById(R.id.tv_game_name);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
            tagCloud = (TagCloudLayout) itemView.findViewById(R.id.tag_cloud_layout);
            tagLayout = (LinearLayout) itemView.findViewById(R.id.ll_tag);
            applyRewardLayout = (FrameLayout) itemView.findViewById(R.id.ll_apply_reward);
            applyRewardText = (TextView) itemView.findViewById(R.id.tv_apply_reward);
            figurePushLayout = (LinearLayout) itemView.findViewById(R.id.ll_game_figure_push);
            figurePushImage = (BaseImageView) itemView.findViewById(R.id.iv_figure_push);
            idTag = (TextView) itemView.findViewById(R.id.tv_id_tag);
            gameTitle = (TextView) itemView.findViewById(R.id.tv_game_title);
            colorList = Arrays.asList(_mActivity.getResources().getStringArray(R.array.color_list));
            density = DensityUtil.getDensity(getActivity());
        }

        public void bindGame(GameInfoBean gameInfoBean, int position) {
            if (gameInfoBean != null) {

                // index_tutui 1 shows the large picture layout and hides the normal row. Holders
                // are recycled, so each branch sets the visibility of both layouts.
                if (gameInfoBean.getIndex_tutui() == 1) {
                    figurePushLayout.setVisibility(View.VISIBLE);
                    rootLayout.setVisibility(View.GONE);

                    figurePushImage.loadImage(gameInfoBean.getImgurl(), R.mipmap.ic_placeholder_horizontal);

                    idTag.setText(gameInfoBean.getTitle2());
                    gameTitle.setText(gameInfoBean.getTitle());
                } else {
                    figurePushLayout.setVisibility(View.GONE);
                    rootLayout.setVisibility(View.VISIBLE);
                    rootLayout.setOnClickListener(v -> {
                        onGameClick(gameInfoBean, v);
                    });
                    // isTypeCollection 0 is a normal game row; 1 is the collection entry with the
                    // launcher icon and fixed texts. Other values change only visibility and the
                    // click handler.
                    if (gameInfoBean.getIsTypeCollection() == 0) {
                        // The speed tag shows only when the game has a non-empty getApkjiasudir
                        // value.
                        speedTag.setVisibility(TextUtils.isEmpty(gameInfoBean.getApkjiasudir()) ? View.GONE : View.VISIBLE);
                        tagLayout.setVisibility(View.GONE);
                        tagCloud.setVisibility(View.VISIBLE);

                        // Background and color are reset here because the collection branch
                        // changes them and holders are recycled.
                        tagText.setBackgroundResource(R.drawable.shape_red_tag_stroke);
                        tagText.setTextColor(mContext.getResources().getColor(R.color.color_red));
                        if (!TextUtils.isEmpty(gameInfoBean.getShoufabiaoqian())) {
                            tagText.setText(gameInfoBean.getShoufabiaoqian());
                            tagText.setVisibility(View.VISIBLE);
                        } else {
                            tagText.setVisibility(View.GONE);
                        }
                        ImageLoader.getInstance().load(gameInfoBean.getGameicon(), gameIcon);
                        String gameNameStr = gameInfoBean.getGamename();

                        //最大宽度
                        int maxWidth = 200;
                        // With the label shown the name width drops by 6 + 8 + 40 = 54dp. Example:
                        // at density 3 the limit is (200 - 54) * 3 = 438 px, or 600 px without the
                        // label.
                        int offset = 6 + 8 + 40;
                        maxWidth -= tagText.getVisibility() == View.VISIBLE ? offset : 0;
                        gameName.setMaxWidth((int) (maxWidth * density));
                        gameName.setText(gameNameStr);


                        List<View> views = new ArrayList<>();
                        if (gameInfoBean.getBiaoqianarr() != null && gameInfoBean.getBiaoqianarr().size() > 0) {
                            for (GameInfoBean.BiaoqianBean biaoqianBean : gameInfoBean.getBiaoqianarr()) {
                                // Each tag gets the row's adapter position, so all tags of one row
                                // share the same fallback color.
                                views.add(createTagView(biaoqianBean, position));
                            }
                        }
                        tagCloud.setTagViews(views);

                        try {
                            // A value above zero picks the rebate label, otherwise the welfare
                            // label. A non-numeric or null value throws, is caught, and leaves the
                            // text from the previous binding.
                            if (Integer.parseInt(gameInfoBean.getFl_zuigaobili()) > 0) {
                                applyRewardText.setText("申请\n返利");
                            } else {
                                applyRewardText.setText("福利\n详情");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (gameInfoBean.getIsTypeCollection() == 1) {
                        tagLayout.setVisibility(View.VISIBLE);
                        tagCloud.setVisibility(View.GONE);
                        Glide.with(mContext)
                                .load(Integer.valueOf(R.mipmap.ic_launcher))
                                .into(gameIcon);

                        gameName.setText("必玩游戏推荐合集");

                        applyRewardText.setText("查看");

                        tagText.setVisibility(View.VISIBLE);
                        tagText.setText("推荐");
                        tagText.setBackgroundResource(R.drawable.shape_red_radius_2);
                        tagText.setTextColor(mContext.getResources().getColor(R.color.white));
                    }

                    // Set on every normal and collection binding so the button text draws in fake
                    // bold.
                    applyRewardText.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                }
            }
        }

        private void onGameClick(GameInfoBean gameInfoBean, View v) {
            goGameDetail(gameInfoBean.getGameid());
        }

        private View createTagView(GameInfoBean.BiaoqianBean biaoqianBean, int position) {
            // Tag colors come from the server's bgcolor when it parses; an empty value or one
            // Color.parseColor rejects falls back to the palette color for the row position.
            View tagView = LayoutInflaterUtil.from(mContext).inflate(R.layout.layout_tagview, null);

            TextView mTvTag = (TextView) tagView.findViewById(R.id.tag_btn);

            mTvTag.setText(biaoqianBean.getBiaoqian());


            GradientDrawable gd = new GradientDrawable();
            if (TextUtils.isEmpty(biaoqianBean.getBgcolor())) {
                gd.setColor(Color.parseColor(getTagColor(position)));
            } else {
                try {
                    gd.setColor(Color.parseColor(biaoqianBean.getBgcolor()));
                } catch (Exception e) {
                    e.printStackTrace();
                    gd.setColor(Color.parseColor(getTagColor(position)));
                }
            }
            // GradientDrawable takes the radius in pixels, so this is 4 px on every screen
            // density.
            gd.setCornerRadius(4);
            mTvTag.setBackgroundDrawable(gd);

            return tagView;
        }

        public String getTagColor(int i) {
            if (i < colorList.size()) {
                return colorList.get(i);
            }
            // Wraps the position around the palette. Example: 5 colors and position 7 give index 7
            // % 5 = 2.
            return colorList.get(i % colorList.size());
        }

    }

    class FootViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout moreButton;

        public FootViewHolder(View itemView) {
            super(itemView);
            // Same reason as AdViewHolder: a null-parent inflation has no layout params, so full
            // width is set here.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            moreButton = (LinearLayout) itemView.findViewById(R.id.layout_hot_game_more);
            moreButton.setOnClickListener(this::onMoreClick);
        }

        final void onMoreClick(View v) {
            // The footer's "more" button opens the same String-"1" game center as gameCenter().
            FragmentHolderActivity.startFragment(_mActivity, GameCenterFragment.newInstance("1"));
        }
    }

    /**
     * One row of HomeAdapter: type 1 holds a GameInfoBean, type 2 an IndexAdBean, and type 3 uses
     * the single-argument constructor, so its data stays null.
     */
    class ListItem {
        private int type;
        private Object data;

        public ListItem(int type) {
            this.type = type;
        }

        public ListItem(int type, Object object) {
            this.type = type;
            this.data = object;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }
}
