/*
 * Shows a home feed of single-player games: a header with an auto-looping banner carousel,
 * followed by a RecyclerView of game rows whose adapter also supports ad rows and a bottom marker
 * row. bindView builds the views, then the list, then requests the index data. The index response
 * fills the banner and replaces the list, and each load-more request appends one page from the
 * paged game list. Refresh and load-more share the field page: refresh resets it to 1, load-more
 * increments it before the request and rolls it back when nothing is added, and -1 marks that the
 * server has no more pages. Tapping a game row goes through goGameDetail to the detail screen.
 */
package com.quavizo.btgame.ui.fragment.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.why168.LoopViewPagerLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.HomeIndexBean;
import com.quavizo.btgame.model.bean.IndexAdBean;
import com.quavizo.btgame.model.bean.SliderInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.ui.activity.game.SingleGameDetailActivity;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.tag.TagCloudLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import yyydjk.com.library.CouponView;

/**
 * Implements GameDetailNavigator so the row view holders can open a game by its id through
 * goGameDetail.
 */
public class GameSingleHomeFragment extends BaseFragment implements GameDetailNavigator {

    /**
     * Carousel inside the list header; it is configured once in initHeaderViews and given new
     * slides by each initBanner call.
     */
    private LoopViewPagerLayout mLoopViewPagerLayout;

    private FrameLayout mFlSearchView;

    private XRecyclerView mXrecyclerViewSingle;
    private ImageView mIvActionTop;
    private ImageView mIvActionSearch;
    /**
     * Owns the row list; refresh replaces its contents wholesale and load-more appends to them.
     */
    private HomeAdapter mAdapter;

    /**
     * Inflated without a parent and added to the XRecyclerView as a header before the adapter is
     * set.
     */
    private View mHeaderView;
    /**
     * Page for load-more. It is 1 after a refresh, goes up by one per load-more, is restored when
     * a load adds nothing, and becomes -1 after a successful response with no data, which stops
     * further load-more.
     */
    private int page = 1;
    /**
     * Page size, sent as the pagecount parameter.
     */
    private int pageCount = 10;

    /**
     * Lets startLoop run only once, even though each refresh calls initBanner again.
     */
    private boolean isLoopedViewPager;

    /**
     * Holds the most recently parsed index response.
     */
    SingleTabGames singleTabGamesBean;//单机游戏首页数据

    @Override
    protected String getBaseFragmentTag() {
        return "单机游戏--首页";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initViews();
        initList();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            this.mAdapter.clear();
            this.mAdapter.notifyDataSetChanged();

        }

        if (mXrecyclerViewSingle != null) {
            mXrecyclerViewSingle.removeAllViews();
        }

    }

    /**
     * Looks up the recycler and the two floating action icons, wires search to the search icon,
     * then builds the header.
     */
    private void initViews() {
        mXrecyclerViewSingle = (XRecyclerView) findViewById(R.id.xrecyclerView_single);
        mIvActionTop = (ImageView) findViewById(R.id.iv_action_top);
        mIvActionSearch = (ImageView) findViewById(R.id.iv_action_search);

        mIvActionSearch.setOnClickListener(view -> {
            search();
        });

        initHeaderViews();
    }

    private void initHeaderViews() {
        // The view is inflated with a null parent, so the layout params set next decide the
        // carousel's size.
        mHeaderView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_single_home_header, null);
        mLoopViewPagerLayout = (LoopViewPagerLayout) mHeaderView.findViewById(R.id.mLoopViewPagerLayout);
        // Banner spans the full width and is a fixed 180dp tall, converted through DensityUtils.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(_mActivity, 180.0F));
        mLoopViewPagerLayout.setLayoutParams(layoutParams);

        // Sets the loop timing, gallery style and indicator look; all of these calls come before
        // initializeView.
        mLoopViewPagerLayout.setLoop_ms(2000);
        mLoopViewPagerLayout.setLoop_duration(1000);
        mLoopViewPagerLayout.setLoop_style(com.github.why168.model.LoopStyle.Gallery);
        mLoopViewPagerLayout.setIndicatorLocation(com.github.why168.model.IndicatorLocation.Center);
        mLoopViewPagerLayout.setNormalBackground(R.drawable.indicator_normal_background);
        mLoopViewPagerLayout.setSelectedBackground(R.drawable.indicator_selected_background);
        //设置View
        mLoopViewPagerLayout.initializeView(_mActivity);


        if (mFlSearchView != null) {
            mFlSearchView.setOnClickListener(view -> {
                search();
            });
        }
    }

    private void initList() {
        // The scroll listener below also captures this layout manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerViewSingle.setLayoutManager(layoutManager);

        // Starts empty; rows arrive from setSingleIndexData.
        List<HomeItem> data = new ArrayList<>();
        mAdapter = new HomeAdapter(_mActivity, data);

        mXrecyclerViewSingle.addHeaderView(mHeaderView);
        mXrecyclerViewSingle.setAdapter(mAdapter);
        mXrecyclerViewSingle.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                // Load-more runs only while page is non-negative. Once the end has been signalled,
                // page is -1 and reaching the bottom does nothing until a refresh resets it. For
                // example, page 1 becomes 2 and page 2 is requested.
                if (page >= 0) {
                    page++;
                    getMoreH5GameList();
                }
            }
        });

        //滑动监听
        mXrecyclerViewSingle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On every scroll step, passes the layout manager and each icon to selectItem and
                // actionSearchView.
                selectItem(layoutManager, mIvActionTop);
                actionSearchView(layoutManager, mIvActionSearch);
            }
        });

        mIvActionTop.setOnClickListener(view -> {
            // Jumps straight to the first position without a smooth scroll.
            mXrecyclerViewSingle.scrollToPosition(0);
        });
    }

    /**
     * Refresh entry point. It resets paging before the index request, so the next load-more asks
     * for page 2.
     */
    private void initData() {
        page = 1;
        getIndexData();
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_single;
    }

    @Override
    public void goGameDetail(String gameId) {
        // Opens SingleGameDetailActivity through start4 for the tapped game id.
        SingleGameDetailActivity.start4(_mActivity, gameId);
    }

    private void getIndexData() {
        if (page == 1) {
            // Clears an earlier no-more state so load-more works again after a refresh.
            mXrecyclerViewSingle.setNoMore(false);
        }
        ApiClient.getInstance().getSingleIndex(null, new DataCallback() {
            @Override
            public void onData(String data) {
                // The raw JSON is cached under a fixed key before parsing, so it is stored even if
                // it later fails to parse or reports an error state.
                CacheManager.getInstance().put("HOME_TAB_SIGNLE_INDEX_DATA", data);
                setSingleIndexData(data);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Ends the pull-to-refresh indicator here in onAfter, not in onData.
                mXrecyclerViewSingle.refreshComplete();
            }
        });
    }

    /**
     * Parses the response as BaseBean<SingleTabGames>. On success it refreshes the banner and
     * replaces every row with type-1 game rows; on an error state it shows the message as a toast.
     * Empty input returns without touching the UI, and a parse exception is printed while the list
     * stays as it was.
     */
    private void setSingleIndexData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            Type type = new TypeToken<BaseBean<SingleTabGames>>() {
            }.getType();
            BaseBean<SingleTabGames> baseBean = new Gson().fromJson(data, type);
            if (baseBean.isStateOK()) {
                singleTabGamesBean = baseBean.getData();
                if (singleTabGamesBean != null) {
                    // A null or empty slider list leaves the current banner unchanged.
                    initBanner(singleTabGamesBean.getSliderInfos());

                    List<HomeItem> homeItems = new ArrayList<>();

                    // If the game list is null, the adapter is still cleared below and the list
                    // ends up empty.
                    if (singleTabGamesBean.getGameInfos() != null) {
                        for (GameInfoBean bean : singleTabGamesBean.getGameInfos()) {
                            HomeItem item = new HomeItem(1, bean);
                            homeItems.add(item);
                        }
                    }

                    // Clearing and then adding replaces the whole list, and the full notify
                    // afterwards rebinds every row.
                    this.mAdapter.clear();
                    this.mAdapter.addItems(homeItems);
                    this.mAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtil.show(baseBean.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds one BannerInfo per slider in the same order, so a click index maps straight back into
     * sliderInfoBeans.
     */
    private void initBanner(List<SliderInfoBean> sliderInfoBeans) {
        if (sliderInfoBeans == null || sliderInfoBeans.size() == 0) {
            return;
        }
        ArrayList<com.github.why168.model.BannerInfo> items = new ArrayList<com.github.why168.model.BannerInfo>();
        for (SliderInfoBean indexAdBean : sliderInfoBeans) {
            items.add(new com.github.why168.model.BannerInfo(indexAdBean.getPic(), indexAdBean.getTitle()));
        }
        //加载网络图片
        mLoopViewPagerLayout.setOnLoadImageViewListener(new com.github.why168.listener.OnLoadImageViewListener() {
            @Override
            public void onLoadImageView(ImageView view, Object url) {
                // Loads only String URLs; any other payload leaves the image view untouched.
                if (url != null && url instanceof String) {
                    String imgUrl = (String) url;
                    ImageLoader.getInstance().loadBanner(
                            imgUrl, view);
                }
            }
        });

        mLoopViewPagerLayout.setOnBannerItemClickListener(new com.github.why168.listener.OnBannerItemClickListener() {

            @Override
            public void onBannerClick(int index, ArrayList<com.github.why168.model.BannerInfo> banners) {
                // The index addresses the original slider list, which works because items was
                // built from it one to one.
                SliderInfoBean bean = sliderInfoBeans.get(index);
                if (bean != null) {
                    // Forwards the tapped slider to onBannerItemClick with the fixed argument "4".
                    onBannerItemClick(bean, "4");
                }

            }
        });
        // Replaces the slides on every call, while the loop is started only on the first call.
        mLoopViewPagerLayout.setLoopData(items);
        if (!isLoopedViewPager) {
            mLoopViewPagerLayout.startLoop();
            isLoopedViewPager = true;
        }
    }

    /**
     * Requests the current page of the game list with game_type 4 and appends its games as type-1
     * rows. A successful response with null data means there are no more pages: page becomes -1, a
     * type-3 bottom row is appended and the library footer is hidden. Error states are shown as a
     * toast.
     */
    private void getMoreH5GameList() {

        if (page == 1) {
            mXrecyclerViewSingle.setNoMore(false);
        }
        // TreeMap keeps the request parameters sorted by key.
        Map<String, String> params = new TreeMap<>();
        params.put("game_type", "4");
        params.put("page", String.valueOf(page));
        params.put("pagecount", String.valueOf(pageCount));
        ApiClient.getInstance().getGameList(null, params, new DataCallback() {
            // Set only when rows were appended; onAfter reads it to undo the page increment
            // otherwise.
            private boolean loaded;

            @Override
            public void onData(String data) {
                try {
                    Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                    }.getType();
                    BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK() && baseBean.getData() != null) {
                        // Only a page-1 response replaces the existing rows; later pages append.
                        if (page == 1) {
                            mAdapter.clear();
                        }

                        List<HomeItem> data1 = new ArrayList<>();
                        for (GameInfoBean bean : baseBean.getData()) {
                            HomeItem item = new HomeItem(1, bean);
                            data1.add(item);
                        }

                        mAdapter.addItems(data1);
                        mAdapter.notifyDataSetChanged();
                        loaded = true;
                    } else {
                        // Success with null data is the end-of-list signal.
                        if (baseBean.isStateOK() && baseBean.getData() == null) {
                            //没有更多数据
                            page = -1;
                            List<HomeItem> bottom = new ArrayList<>();
                            bottom.add(new HomeItem(3));
                            mAdapter.addItems(bottom);
                            mAdapter.notifyDataSetChanged();
                            mXrecyclerViewSingle.setNoMore(true);
                            // Hides the library's footer, since the type-3 row now marks the
                            // bottom.
                            mXrecyclerViewSingle.getFootView().setVisibility(View.GONE);
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Undoes the increment when nothing was added, so the next load-more retries the
                // same page. For example, page 3 failing goes back to 2 and the next scroll asks
                // for 3 again. Page 1 and the -1 end marker are left alone.
                if (!loaded && page > 1) {
                    page--;
                }
                // Ends the load-more indicator.
                mXrecyclerViewSingle.loadMoreComplete();
            }
        });
    }


    /**
     * Gson target for the index response's data: a slider list and a game list.
     */
    class SingleTabGames {
        private List<SliderInfoBean> sliderInfos;
        private List<GameInfoBean> gameInfos;

        public List<SliderInfoBean> getSliderInfos() {
            return sliderInfos;
        }

        public void setSliderInfos(List<SliderInfoBean> sliderInfos) {
            this.sliderInfos = sliderInfos;
        }

        public List<GameInfoBean> getGameInfos() {
            return gameInfos;
        }

        public void setGameInfos(List<GameInfoBean> gameInfos) {
            this.gameInfos = gameInfos;
        }
    }

    /**
     * List row: type 1 is a game, 2 an ad and 3 the bottom marker; data holds a GameInfoBean or an
     * IndexAdBean.
     */
    class HomeItem extends HomeIndexBean {

        public HomeItem(int type) {
            super();
            this.type = type;
        }

        public HomeItem(int type, Object data) {
            super();
            this.type = type;
            this.data = data;
        }

    }

    /**
     * Adapter over the HomeItem list; each row's view type is its type field.
     */
    class HomeAdapter extends RecyclerView.Adapter {

        private List<HomeItem> items;
        private Activity activity;

        public HomeAdapter(Activity activity, List<HomeItem> items) {
            this.items = items;
            this.activity = activity;
        }

        public void clear() {
            items.clear();
        }

        public void addItems(List<HomeItem> items) {
            this.items.addAll(items);
            // Notifies the inserted range after appending. For example, 10 existing rows plus 10
            // new ones gives start 10 and count 10.
            notifyItemRangeInserted(this.items.size() - items.size(), items.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            // Types 1, 2 and 3 inflate the game, ad and bottom layouts, each without attaching to
            // the parent.
            if (viewType == 1) {
                View itemView = LayoutInflaterUtil.from(activity).inflate(R.layout.item_game_discount_center, null, false);
                viewHolder = new GameViewHolder(itemView);
            } else if (viewType == 2) {
                View itemView = LayoutInflaterUtil.from(activity).inflate(R.layout.layout_main_part_2, null, false);
                viewHolder = new AdViewHolder(itemView);
            } else if (viewType == 3) {
                View itemView = LayoutInflaterUtil.from(activity).inflate(R.layout.layout_main_bottom, null, false);
                viewHolder = new BottomViewHolder(itemView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HomeItem item = items.get(position);
            // Binds only when the data has the expected bean class; type-3 rows have nothing to
            // bind.
            if (getItemViewType(position) == 1) {
                GameViewHolder gameViewHolder = (GameViewHolder) holder;
                if (item.getData() instanceof GameInfoBean) {
                    gameViewHolder.bindGame((GameInfoBean) item.getData());
                }
            } else if (getItemViewType(position) == 2) {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                if (item.getData() instanceof IndexAdBean) {
                    adViewHolder.bindAd((IndexAdBean) item.getData());
                }
            } else if (getItemViewType(position) == 3) {

            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            HomeItem item = items.get(position);
            return item.getType();
        }
    }

    /**
     * 游戏item
     */
    class GameViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rootLayout;

        private ImageView gameIcon;
        private ImageView speedTag;

        private RelativeLayout topTitleLayout;

        private TextView gameNameText;

        private CouponView couponView;
        private TextView discountText;
        private TextView tagText;
        private TagCloudLayout tagCloudLayout;
        private LinearLayout tagLayout;
        private TextView sizeText;
        private TextView typeText;
        private TextView startingText;

        private TextView descriptionText;
        private FrameLayout downloadLayout;
        private TextView downloadText;

        private float widthScale;

        public GameViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_rootview);
            gameIcon = (ImageView) itemView.findViewById(R.id.gameIconIV);
            speedTag = (ImageView) itemView.findViewById(R.id.iv_speed_tag);
            topTitleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_top_title);
            gameNameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            couponView = (CouponView) itemView.findViewById(R.id.couponView);
            discountText = (TextView) itemView.findViewById(R.id.tv_game_discount);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
            tagCloudLayout = (TagCloudLayout) itemView.findViewById(R.id.tag_cloud_layout);
            tagLayout = (LinearLayout) itemView.findViewById(R.id.ll_tag);
            sizeText = (TextView) itemView.findViewById(R.id.tv_game_size);
            typeText = (TextView) itemView.findViewById(R.id.tv_game_type);
            startingText = (TextView) itemView.findViewById(R.id.tv_game_starting);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_game_des);
            downloadLayout = (FrameLayout) itemView.findViewById(R.id.ll_download);
            downloadText = (TextView) itemView.findViewById(R.id.tv_download);

            // Density scale that converts the fixed name widths in bindGame to pixels.
            widthScale = DensityUtil.getDensity(GameSingleHomeFragment.this.getActivity());
        }

        /**
         * Fills a game row with icon, name, discount, size, genre, first-release day and
         * description, and points the row's click at the bound game.
         */
        public void bindGame(GameInfoBean indexGameBean) {
            if (indexGameBean != null) {
                //游戏icon
                ImageLoader.getInstance().load(indexGameBean.getGameicon(), gameIcon);
                //游戏名字
                String gameName = indexGameBean.getGamename();
                //限制宽度
                int size = 200;
                // The name's max width is 200 units when the discount label is hidden and 146 when
                // it shows, multiplied by widthScale. For example, a scale of 3 gives 600 or 438
                // pixels.
                if (indexGameBean.getHide_discount_label() != 1) {
                    size -= 54;
                }
                int maxWidth = (int) (size * widthScale);
                gameNameText.setMaxWidth(maxWidth);
                gameNameText.setText(gameName);
                //折扣
                discountText.setText(indexGameBean.getDiscount());
                //游戏大小
                sizeText.setText(indexGameBean.getApksize() + "M");
                //游戏类型
                typeText.setText(indexGameBean.getGenre_name());

                //隐藏折扣标签
                if (indexGameBean.getHide_discount_label() == 1) {
                    couponView.setVisibility(View.GONE);
                } else {
                    couponView.setVisibility(View.VISIBLE);
                }

                // Review mode switches the button to a different label.
                if (AppConfig.isReviewMode()) {
                    downloadText.setText("查看");
                } else {
                    downloadText.setText("下载");
                }

                // The first-release label shows only when is_index is not "0" and an online time
                // is present.
                if ("0".equals(indexGameBean.getIs_index())) {
                    startingText.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(indexGameBean.getGame_online_time())) {
                        startingText.setVisibility(View.GONE);
                    } else {
                        startingText.setVisibility(View.VISIBLE);
                        try {
                            // The online time is read as seconds and multiplied by 1000 to get
                            // milliseconds, then formatted as a day of month with "dd". A parse
                            // failure hides the label.
                            long date = Long.parseLong(indexGameBean.getGame_online_time()) * 1000;
                            String dateStr = DensityUtil.formatTime(date, "dd");

                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(dateStr).append("日首发");
                            startingText.setText(stringBuilder.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            startingText.setVisibility(View.GONE);
                        }
                    }
                }

                //描述
                descriptionText.setText(indexGameBean.getGame_intro());


                // The listener is set again on each bind, so a recycled holder opens the game it
                // is showing now.
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goGameDetail(indexGameBean.getGameid());
                    }
                });

            }
        }

    }

    class BottomViewHolder extends RecyclerView.ViewHolder {

        public BottomViewHolder(View itemView) {
            super(itemView);
            // Gives the bottom row full width, because it was inflated without a parent.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {

        private ImageView adImage;
        private FrameLayout hotGameLayout;

        public AdViewHolder(View itemView) {
            super(itemView);
            adImage = (ImageView) itemView.findViewById(R.id.iv_ad);
            hotGameLayout = (FrameLayout) itemView.findViewById(R.id.fl_hot_game);
            // The hot-game section is hidden in every ad row of this list.
            hotGameLayout.setVisibility(View.GONE);
        }

        public void bindAd(final IndexAdBean indexAdBean) {
            ImageLoader.getInstance().loadBanner(indexAdBean.getPic(), adImage);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ad taps are handled by IndexAdBeanJump.
                    IndexAdBeanJump(indexAdBean);
                }
            });
        }
    }
}
