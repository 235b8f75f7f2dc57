/*
 * Builds a discount home screen as one scrolling list: a header with a banner carousel, shortcut
 * tabs, a notice line, a radio-tabbed top game list, an ad image and a horizontal strip of
 * first-recharge offers, followed by paged game rows. bindView wires the views, renders any cached
 * index JSON from the CacheManager at once, and then initData requests the index feed and the
 * recharge strip. Pull-to-refresh repeats initData, while load-more pages through a separate
 * game-list request that shares the page counter. Updates from UserManager and GameMenuManager
 * rebind rows, reload the strip or hide sections, and the inner beans carry the Gson-parsed data
 * that the adapter turns into game or end rows.
 */
package com.quavizo.btgame.ui.fragment.homepage;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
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
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.IndexAdBean;
import com.quavizo.btgame.model.bean.SliderInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.activity.game.DiscountGameDetailActivity;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.ui.fragment.BindPhoneFragment;
import com.quavizo.btgame.ui.fragment.InviteFriendsFragment;
import com.quavizo.btgame.ui.fragment.StrategyDiscountFragment;
import com.quavizo.btgame.ui.fragment.WelfareAssociationFragment;
import com.quavizo.btgame.ui.fragment.gamelistpage.GameCenterFragment;
import com.quavizo.btgame.widget.tag.TagCloudLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import yyydjk.com.library.CouponView;

/**
 * 折扣主页Fragment
 */
public class GameDiscountHomeFragment extends BaseFragment implements GameDetailNavigator, Observer {

    /**
     * Hosts mHeaderView as its header and the adapter's rows below it, and reports refresh and
     * load-more through the listener set in initList.
     */
    private XRecyclerView mXrecyclerViewDiscount;
    /**
     * Passed to selectItem on every scroll, and scrolls the list back to position 0 when tapped.
     */
    private ImageView mIvActionTop;
    private ImageView mIvActionSearch;

    private FrameLayout mFlSearchView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Inflated in initHeadView. It must exist before initList adds it to the list and before
     * setHideInfo looks up views inside it.
     */
    private View mHeaderView;

    private LoopViewPagerLayout mLoopViewPagerLayout;
    /**
     * Keeps startLoop to a single call, even though initBanner runs once for the cached payload
     * and again for each fresh index response.
     */
    private boolean isLoopedViewPager = false;

    private LinearLayout mLlTab1;
    private LinearLayout mLlTab2;
    private LinearLayout mLlTab3;

    private LinearLayout mLlAppReport;
    private TextView mTvAppReport;

    private LinearLayout mLlWelfareCenter;

    private FrameLayout mFlFreeRechargeTips;
    private Button mTvFreeRecharge;

    private RadioGroup mRgTabDiscount;
    private RadioButton mRbTabDiscount1;
    private RadioButton mRbTabDiscount2;
    private RadioButton mRbTabDiscount3;

    private LinearLayout mLlTopGameList;
    private ImageView mIvAdDiscount;
    private FrameLayout mFlMoreGame;

    /**
     * Holds the last successfully parsed index payload. The radio-group listener reads it to
     * rebuild the top list without a network call, and it stays null until the first parse, so tab
     * changes before then do nothing.
     */
    DiscountTabGamesBean discountTabGamesBean;

    private LinearLayout mLlFreeRecharge;
    private HorizontalScrollView mHsFreeRechargeList;
    private LinearLayout mLlFreeRechargeList;
    private TextView mTvTagFreeRecharge;

    /**
     * Shares its backing list with the fragment, and rows are replaced or appended through clear
     * and addAll.
     */
    GameBTIndexAdapter mAdapter;

    /**
     * Number of games asked for per load-more request.
     */
    private int pageCount = 10;
    /**
     * Holds 1 for the first page and grows by one on each load-more. It drops back by one when a
     * request for page 2 or later fails, and it becomes -1 when the server returns no data, which
     * blocks load-more until initData resets it to 1.
     */
    private int page = 1;

    @Override
    protected String getBaseFragmentTag() {
        return "手机手游主页";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_discount_home;
    }

    /**
     * The order matters. The list views are found first, then the header is built, then initList
     * attaches the header and renders cached data that writes into header views, and only after
     * that does the network load start.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        // Registering with both singletons routes login changes and the 0x1111 signal to update.
        // onDestroy removes these registrations.
        UserManager.getInstance().addObserver(this);
        GameMenuManager.getInstance().addObserver(this);

        initViews();

        initHeadView();

        initList();

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Pull-to-refresh goes through initData, so it also resets paging to the first page.
        mSwipeRefreshLayout.setOnRefreshListener(() -> initData());

        initData();

        setHideInfo();

        getTempFreeRechargeList();

    }

    /**
     * Reloads the header feed and the recharge strip from the start.
     */
    private void initData() {
        // Must be set before the request: with page at 1, getDiscountTabIndexGames re-enables
        // load-more and caches the response, and setTabIndexGameData clears the rows instead of
        // appending to them.
        page = 1;
        getDiscountTabIndexGames();
        getTempFreeRechargeList();
    }

    /**
     * Hides header sections according to AppConfig flags. It only ever sets GONE, so a later call
     * with the flags cleared leaves these views hidden.
     */
    private void setHideInfo() {
        // Looked up again from the header into locals that shadow the fields, so this works from
        // update as well as from bindView.
        LinearLayout mLlTab3 = mHeaderView.findViewById(R.id.ll_tab_3);
        if (AppConfig.isInviteDisabled() && mLlTab3 != null) {
            mLlTab3.setVisibility(View.GONE);
        }

        // The search box, the discount tab block, the free-recharge tips and the recharge strip
        // are all hidden by the same AppConfig flag.
        FrameLayout mFlSearchView = mHeaderView.findViewById(R.id.fl_search_view);
        LinearLayout mLlDiscount = mHeaderView.findViewById(R.id.ll_discount_tab);
        FrameLayout mFlFreeRechargeTips = mHeaderView.findViewById(R.id.fl_free_recharge_tips);
        if (AppConfig.isReviewMode() && mFlSearchView != null) {
            mFlSearchView.setVisibility(View.GONE);
        }
        if (AppConfig.isReviewMode() && mLlDiscount != null) {
            mLlDiscount.setVisibility(View.GONE);
        }

        if (AppConfig.isReviewMode() && mFlFreeRechargeTips != null) {
            mFlFreeRechargeTips.setVisibility(View.GONE);
        }

        LinearLayout mLlFreeRecharge = mHeaderView.findViewById(R.id.ll_free_recharge);
        if (AppConfig.isReviewMode() && mLlFreeRecharge != null) {
            mLlFreeRecharge.setVisibility(View.GONE);
        }
    }

    /**
     * Teardown for the work started in bindView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this, the singletons would keep a reference to the destroyed fragment and keep
        // calling update on it.
        UserManager.getInstance().deleteObserver(this);
        GameMenuManager.getInstance().deleteObserver(this);

        // Empties the row list and notifies the list so no stale rows remain bound.
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        if (mXrecyclerViewDiscount != null) {
            mXrecyclerViewDiscount.removeAllViews();
        }
    }

    /**
     * Finds the views in the fragment's own layout. The header views are found separately in
     * initHeadView.
     */
    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        mXrecyclerViewDiscount = (XRecyclerView) findViewById(R.id.xrecyclerView_discount);

        mIvActionTop = (ImageView) findViewById(R.id.iv_action_top);
        mIvActionSearch = (ImageView) findViewById(R.id.iv_action_search);

        // The toolbar search icon and the header search box both lead to search().
        mIvActionSearch.setOnClickListener(view -> {
            search();
        });

    }

    /**
     * Builds the list header and attaches all of its click handlers. It has to run before
     * initList, which adds this header to the list.
     */
    private void initHeadView() {

        // Inflated with no parent, so its layout params are set explicitly where they matter.
        mHeaderView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_discount_home_part_1, null);

        mLoopViewPagerLayout = mHeaderView.findViewById(R.id.mLoopViewPagerLayout);

        // Fixes the carousel height at 180 dp, converted to pixels by DensityUtils, and lets it
        // fill the width.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(_mActivity, 180));
        mLoopViewPagerLayout.setLayoutParams(layoutParams);

        // The carousel advances every 4000 ms with a 1000 ms transition, in gallery style, with
        // centered indicators. These settings are applied before initializeView.
        mLoopViewPagerLayout.setLoop_ms(4000);
        mLoopViewPagerLayout.setLoop_duration(1000);
        mLoopViewPagerLayout.setLoop_style(com.github.why168.model.LoopStyle.Gallery);
        mLoopViewPagerLayout.setIndicatorLocation(com.github.why168.model.IndicatorLocation.Center);
        mLoopViewPagerLayout.setNormalBackground(R.drawable.indicator_normal_background);
        mLoopViewPagerLayout.setSelectedBackground(R.drawable.indicator_selected_background);
        mLoopViewPagerLayout.initializeView(_mActivity);

        mLlTab1 = mHeaderView.findViewById(R.id.ll_tab_1);
        mLlTab2 = mHeaderView.findViewById(R.id.ll_tab_2);
        mLlTab3 = mHeaderView.findViewById(R.id.ll_tab_3);

        mLlAppReport = mHeaderView.findViewById(R.id.ll_app_report);
        mTvAppReport = mHeaderView.findViewById(R.id.tv_app_report);

        mFlFreeRechargeTips = mHeaderView.findViewById(R.id.fl_free_recharge_tips);

        mLlWelfareCenter = mHeaderView.findViewById(R.id.ll_welfare_center);

        mTvFreeRecharge = mHeaderView.findViewById(R.id.tv_free_recharge);

        // This button is display only, so taps on it do nothing.
        mTvFreeRecharge.setClickable(false);

        mRgTabDiscount = mHeaderView.findViewById(R.id.rg_tab_discount);
        mRbTabDiscount1 = mHeaderView.findViewById(R.id.rb_tab_discount_1);
        mRbTabDiscount2 = mHeaderView.findViewById(R.id.rb_tab_discount_2);
        mRbTabDiscount3 = mHeaderView.findViewById(R.id.rb_tab_discount_3);
        mLlTopGameList = mHeaderView.findViewById(R.id.ll_top_game_list);

        mIvAdDiscount = mHeaderView.findViewById(R.id.iv_ad_discount);
        mFlMoreGame = mHeaderView.findViewById(R.id.fl_more_game);

        mLlFreeRecharge = mHeaderView.findViewById(R.id.ll_free_recharge);
        mHsFreeRechargeList = mHeaderView.findViewById(R.id.hs_free_recharge_list);
        mLlFreeRechargeList = mHeaderView.findViewById(R.id.ll_free_recharge_list);
        mTvTagFreeRecharge = mHeaderView.findViewById(R.id.tv_tag_free_recharge);

        mHeaderView.findViewById(R.id.ll_tab_1).setOnClickListener(view -> {
            FragmentHolderActivity.startFragment(_mActivity, new StrategyDiscountFragment());
        });
        mHeaderView.findViewById(R.id.ll_tab_2).setOnClickListener(v -> {
            FragmentHolderActivity.startFragment(_mActivity, GameCenterFragment.newInstance("2"));
        });
        // The third tab either shows only the share dialog or, when checkLogin() returns true,
        // opens the invite screen.
        mHeaderView.findViewById(R.id.ll_tab_3).setOnClickListener(v -> {
            if (AppConfig.isShareDialogOnly()) {
                justShowShareDialog();
            } else {
                if (checkLogin()) {
                    FragmentHolderActivity.startFragment(_mActivity, new InviteFriendsFragment());
                }
            }
        });
        mLlWelfareCenter.setOnClickListener(v -> {
            FragmentHolderActivity.startFragment(_mActivity, new WelfareAssociationFragment());
        });
        // Each tab change clears and rebuilds the top game list from the stored payload. No
        // request is made.
        mRgTabDiscount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                setTabIndex(discountTabGamesBean);
            }
        });
        // Checking the first tab fires the listener at once, but discountTabGamesBean is still
        // null here, so setTabIndex leaves the list untouched. The effect is only that tab 1 is
        // preselected for the first payload.
        mRbTabDiscount1.setChecked(true);

        // Opens the game center with the arguments 2 and "2". The second tab and the end row use
        // the one-argument form.
        mFlMoreGame.setOnClickListener(v -> {
            FragmentHolderActivity.startFragment(_mActivity, GameCenterFragment.newInstance(2, "2"));
        });

        // Assigns the field here because initViews does not look up this header view.
        mFlSearchView = mHeaderView.findViewById(R.id.fl_search_view);
        mFlSearchView.setOnClickListener(v -> {
            search();
        });
    }

    /**
     * Converts the slider entries to the carousel's BannerInfo, using each entry's pic and title,
     * and loads them.
     */
    private void initBanner(List<SliderInfoBean> sliderInfoBeanList) {
        // A null or empty list returns early, so the carousel keeps whatever banners it already
        // had.
        if (sliderInfoBeanList == null || sliderInfoBeanList.size() == 0) {
            return;
        }

        ArrayList<com.github.why168.model.BannerInfo> banners = new ArrayList<>();
        for (SliderInfoBean sliderInfoBean : sliderInfoBeanList) {
            banners.add(new com.github.why168.model.BannerInfo(sliderInfoBean.getPic(), sliderInfoBean.getTitle()));
        }


        //设置子View
        mLoopViewPagerLayout.setOnLoadImageViewListener(new com.github.why168.listener.OnLoadImageViewListener() {
            @Override
            public void onLoadImageView(ImageView view, Object url) {
                // Only String image references are loaded, and any other object type leaves the
                // ImageView as it is.
                if (url != null && url instanceof String) {
                    String imageUrl = (String) url;
                    ImageLoader.getInstance().load(imageUrl, view);
                }
            }
        });

        mLoopViewPagerLayout.setOnBannerItemClickListener(new com.github.why168.listener.OnBannerItemClickListener() {
            @Override
            public void onBannerClick(int position, ArrayList<com.github.why168.model.BannerInfo> mDataList) {
                // The click position indexes the original slider list, so the banners must stay in
                // the same order they were added above. The entry's url is passed on as a game id
                // to goGameDetail.
                SliderInfoBean sliderInfoBean = sliderInfoBeanList.get(position);
                if (sliderInfoBean != null) {
                    goGameDetail(sliderInfoBean.getUrl());
                }
            }
        });

        //设置数据
        mLoopViewPagerLayout.setLoopData(banners);
        // Keeps every banner page alive off screen. With 5 banners the limit is 5.
        mLoopViewPagerLayout.getLoopViewPager().setOffscreenPageLimit(sliderInfoBeanList.size());
        //开始轮播效果
        if (!isLoopedViewPager) {
            // Starts only on the first payload. Later calls replace the data while the loop keeps
            // running.
            mLoopViewPagerLayout.startLoop();
            isLoopedViewPager = true;
        }
    }

    /**
     * Renders the free-recharge strip. Every call removes the old entry views and rebuilds them,
     * and a null or empty list hides the scroll view.
     */
    private void setTemporaryFreeRechargeList(final List<TemporaryBean> temporaryBeanList) {
        if (temporaryBeanList != null && temporaryBeanList.size() > 0) {
            mHsFreeRechargeList.setVisibility(View.VISIBLE);

            mLlFreeRechargeList.removeAllViews();

            // Reads the display density so that 27 dp can be converted to pixels.
            DisplayMetrics dm = new DisplayMetrics();
            _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density  = dm.density;//屏幕密度（像素比例：0.75/1.0/1.5/2.0）

            // The strip is the screen width minus 27 dp. For example, a 1080 px screen at density
            // 3.0 gives 1080 - 81 = 999 px.
            int fragmentWidth = (int) (ScreenUtil.getScreenWidth(_mActivity) - 27 * density);


            FrameLayout.LayoutParams paramms = new FrameLayout.LayoutParams(fragmentWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            mLlFreeRechargeList.setLayoutParams(paramms);
            for (TemporaryBean temporaryBean : temporaryBeanList) {
                // Each entry gets a third of the strip, so 999 px becomes 333 px per entry and
                // three entries fill the visible width.
                int width = (fragmentWidth) / 3;


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;


                mLlFreeRechargeList.addView(createPlayedH5View(temporaryBean), params);
            }
        }else {
            mHsFreeRechargeList.setVisibility(View.GONE);
        }
    }

    /**
     * Applies to the strip container the same width rule used in setTemporaryFreeRechargeList:
     * screen width minus 27 dp.
     */
    private void setPlayedH5ListParams(int count) {
        DisplayMetrics dm = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density  = dm.density;//屏幕密度（像素比例：0.75/1.0/1.5/2.0）

        int fragmentWidth = (int) (ScreenUtil.getScreenWidth(_mActivity) - 27 * density);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fragmentWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        mLlFreeRechargeList.setLayoutParams(params);
    }

    /**
     * Inflates one strip entry. It shows either a game offer or, for the "-1" game id, the fixed
     * welfare-centre entry, and it wires the icon and action clicks for that entry.
     */
    private View createPlayedH5View(TemporaryBean temporaryBean) {
        View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_palyed_h5_game, null);

        LinearLayout mLlItem = view.findViewById(R.id.ll_item);
        ImageView iv_icon = view.findViewById(R.id.gameIconIV);
        TextView mTvGameName = view.findViewById(R.id.tv_game_name);
        TextView mTvActionName = view.findViewById(R.id.tv_action_name);
        TextView mTvGameDiscount = view.findViewById(R.id.tv_game_discount);


        // This density scales the 60 dp name width and the 6 dp badge corner below.
        float density = DensityUtil.getDensity(_mActivity);
        if (temporaryBean != null) {
            mTvGameName.setMaxWidth((int) (60 * density));
            // "-1" marks the extra entry that getTempFreeRechargeList appends to the end of the
            // strip. It gets a local logo and label, and its discount badge is hidden.
            if ("-1".equals(temporaryBean.getGameid())) {
                iv_icon.setImageResource(R.mipmap.ic_logo_free_recharge);
                mTvGameName.setText("福利中心");
                mTvGameDiscount.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().load(temporaryBean.getGameicon(), iv_icon);
                mTvGameName.setText(temporaryBean.getGamename());
                mTvGameDiscount.setVisibility(View.VISIBLE);

                float radius = 6 * density;

                GradientDrawable g = new GradientDrawable();
                // The badge background is built in code from a fixed colour instead of a drawable
                // resource.
                g.setColor(Color.parseColor("#FF5400"));
                // 若设置四个角的弧度, 此种方式控制四个角的弧度
                float[] value = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                // GradientDrawable takes x/y radius pairs for the top-left, top-right,
                // bottom-right and bottom-left corners. Here the left corners stay square and the
                // right corners round by 6 dp.
                g.setCornerRadii(value);
                mTvGameDiscount.setBackgroundDrawable(g);
                mTvGameDiscount.setText(temporaryBean.getDiscount() + "折");
            }

            // A status of 0 shows the claim action, and any other value shows the claimed label.
            // The appended "-1" entry keeps the int default of 0.
            if (temporaryBean.getStatus() == 0) {
                mTvActionName.setText("领首充");
                mTvActionName.setBackgroundResource(R.drawable.shape_red_big_radius_f04319);
            } else {
                mTvActionName.setText("已领取");
                mTvActionName.setBackgroundResource(R.drawable.shape_gray_big_radius_bebebe);
            }

            // Tapping the icon opens the welfare centre for the "-1" entry, or the detail screen
            // for a real game.
            iv_icon.setOnClickListener(v -> {
                if ("-1".equals(temporaryBean.getGameid())) {
                    FragmentHolderActivity.startFragment(_mActivity, new WelfareAssociationFragment());
                } else {
                    goGameDetail(temporaryBean.getGameid());
                }
            });
            // For a real game, a status of 1 only shows a toast. Otherwise the claim is sent once
            // checkLogin() returns true.
            mTvActionName.setOnClickListener(v -> {
                if ("-1".equals(temporaryBean.getGameid())) {
                    FragmentHolderActivity.startFragment(_mActivity, new WelfareAssociationFragment());
                } else {
                    // Only a status of exactly 1 counts as already claimed here.
                    if (temporaryBean.getStatus() == 1) {
                        ToastUtil.show("您已领取过该首充");
                    } else {
                        if (checkLogin()) {
                            getFreeRecharge(temporaryBean.getGameid());
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Sends a claim request for the given game using the stored username and token.
     */
    private void getFreeRecharge(String gameId) {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        // With no stored user info, no request is sent and nothing is shown.
        if (userInfoBean != null) {
            ApiClient.getInstance().receiveFreeRecharge(this, userInfoBean.getUsername(), userInfoBean.getToken(), gameId, new DataCallback() {
                @Override
                public void onData(String dataJson) {
                    Type type = new TypeToken<BaseBean<String>>() {
                    }.getType();
                    BaseBean baseBean = new Gson().fromJson(dataJson, type);

                    // On success, initData reloads the header feed and the strip so the entry
                    // shows as claimed. An "err" state shows the server message, "mobile_no_bound"
                    // opens phone binding, and any other state is ignored silently.
                    if (baseBean.isStateOK()) {
                        ToastUtil.show("领取成功！");
                        initData();
                    } else if ("err".equals(baseBean.getState())) {
                        ToastUtil.show(baseBean.getMsg());
                    }else if ("mobile_no_bound".equals(baseBean.getState())){
                        ToastUtil.show("请先绑定手机号");
                        FragmentHolderActivity.startFragment(_mActivity, BindPhoneFragment.newInstance(false,""));
                    }
                }
            });
        }
    }

    /**
     * Sets up the list. The header is attached before setAdapter, load-more is wired to the page
     * counter, scroll listeners drive the floating icons, and the cached payload is rendered at
     * once.
     */
    private void initList() {

        List<DiscountIndexBean> list = new ArrayList<>();
        final LinearLayoutManager topLayoutManager = new LinearLayoutManager(_mActivity);

        mXrecyclerViewDiscount.setLayoutManager(topLayoutManager);
        // Starts with an empty list that setTabIndexGameData and getDiscountIndexMoreGames fill
        // later.
        mAdapter = new GameBTIndexAdapter(_mActivity, list);
        // The header is added before the adapter is set.
        mXrecyclerViewDiscount.addHeaderView(mHeaderView);
        mXrecyclerViewDiscount.setAdapter(mAdapter);
        mXrecyclerViewDiscount.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            // The list's own pull-to-refresh also goes through initData.
            @Override
            public void onLoadMore() {
                // A page of -1, set after an empty response, turns off further requests. Otherwise
                // the next page is fetched: page 1 leads to a request for page 2.
                if (page >= 0) {
                    page++;
                    getDiscountIndexMoreGames();
                }
            }
        });
        // On every scroll, the layout manager is handed to selectItem for the back-to-top icon
        // and, unless the AppConfig flag is set, to actionSearchView for the search icon.
        mXrecyclerViewDiscount.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                selectItem(topLayoutManager, mIvActionTop, 1);

                if(!AppConfig.isReviewMode()) {
                    actionSearchView(topLayoutManager, mIvActionSearch);
                }
            }
        });

        mIvActionTop.setOnClickListener((v) -> {
            mXrecyclerViewDiscount.scrollToPosition(0);
        });

        // Shows the last cached index response before the network answers. A missing or empty
        // cache is skipped by the isEmpty check in setTabIndexGameData.
        setTabIndexGameData(CacheManager.getInstance().get("HOME_TAB_DISCOUNT_INDEX_DATA"));

    }

    /**
     * The common way into a game's detail screen for the banners, strip entries, top list and game
     * rows.
     */
    @Override
    public void goGameDetail(String gameId) {
        DiscountGameDetailActivity.start(_mActivity, gameId);
    }

    /**
     * Observer callback for UserManager and GameMenuManager. Any argument type not handled below
     * is ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        // A null argument or a user object means the account changed. Rows are rebound and the
        // strip is reloaded so claim states match the current user.
        if (arg == null || arg instanceof UserInfoBean) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            getTempFreeRechargeList();
        }
        // Only the integer 0x1111 triggers this branch, which reapplies the hidden sections and
        // rebinds the rows.
        if (arg instanceof Integer && ((Integer) arg).intValue() == 0x1111) {
            setHideInfo();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Parses an index response, from the cache or the network, and fills the whole header, then
     * replaces or extends the rows with the gengduoyouxi games as type 1 rows.
     */
    private void setTabIndexGameData(String dataString) {
        // A null or empty string does nothing, which covers a first launch with no cache.
        if (!TextUtils.isEmpty(dataString)) {

            try {
                Type type = new TypeToken<BaseBean<DiscountTabGamesBean>>() {
                }.getType();
                BaseBean<DiscountTabGamesBean> baseBean = new Gson().fromJson(dataString, type);

                // A response with a non-OK state only shows its message and leaves the header and
                // rows as they were.
                if (baseBean.isStateOK()) {


                    // Stored so that later tab switches can rebuild the top list from it.
                    discountTabGamesBean = baseBean.getData();

                    if (discountTabGamesBean != null) {


                        initBanner(discountTabGamesBean.getLunbotu());

                        // Only the first gonggaokuaibao entry is shown, and its click follows
                        // IndexAdBeanJump. With no entries, the notice row is hidden.
                        if (discountTabGamesBean.getGonggaokuaibao() != null && discountTabGamesBean.getGonggaokuaibao().size() > 0) {
                            mLlAppReport.setVisibility(View.VISIBLE);
                            IndexAdBean indexAdBean = discountTabGamesBean.getGonggaokuaibao().get(0);
                            mTvAppReport.setText(indexAdBean.getTitle());
                            mLlAppReport.setOnClickListener((v) -> {
                                IndexAdBeanJump(indexAdBean);
                            });
                        } else {
                            mLlAppReport.setVisibility(View.GONE);
                        }

                        // Rebuilds the top list for whichever radio tab is currently checked.
                        setTabIndex(discountTabGamesBean);

                        // Uses the first chapingguanggao entry as the ad image. Otherwise a local
                        // placeholder is shown and the old click handler is removed, so a stale ad
                        // cannot be opened.
                        if (discountTabGamesBean.getChapingguanggao() != null && discountTabGamesBean.getChapingguanggao().size() > 0) {
                            IndexAdBean indexAdBean = discountTabGamesBean.getChapingguanggao().get(0);
                            ImageLoader.getInstance().loadBanner(indexAdBean.getPic(), mIvAdDiscount);
                            mIvAdDiscount.setOnClickListener((v) -> {
                                IndexAdBeanJump(indexAdBean);
                            });
                        } else {
                            mIvAdDiscount.setImageResource(R.mipmap.bg_banner_3);
                            mIvAdDiscount.setOnClickListener(null);
                        }

                        // A null gengduoyouxi list adds no rows, but the clear below still runs on
                        // page 1.
                        List<DiscountIndexBean> moreDataList = new ArrayList<>();
                        if (discountTabGamesBean.getGengduoyouxi() != null) {
                            for (GameInfoBean gameInfoBean : discountTabGamesBean.getGengduoyouxi()) {
                                moreDataList.add(new DiscountIndexBean(1, gameInfoBean));
                            }
                        }

                        // Clears only when page is 1. During the startup cache render and after
                        // initData this is always the case, so fresh data replaces the old rows.
                        if (page == 1) {
                            mAdapter.clear();
                        }

                        mAdapter.addAll(moreDataList);
                        mAdapter.notifyDataSetChanged();
                    }

                } else {

                    // The message shown is whatever the server sent with its non-OK state.
                    ToastUtil.show(baseBean.getMsg());
                }
            } catch (Exception e) {
                // Malformed JSON, or an exception from any of the view updates above, is only
                // logged, and whatever was already rendered stays in place.
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the checked radio button to one list: tab 1 uses xinshangjia, tab 2 remen and tab 3
     * paihangbang.
     */
    private void setTabIndex(DiscountTabGamesBean bean) {
        if (bean != null) {
            // The top list is cleared even when the chosen list turns out to be null, in which
            // case the section stays empty. A null bean leaves the old views in place.
            mLlTopGameList.removeAllViews();
            switch (mRgTabDiscount.getCheckedRadioButtonId()) {
                case R.id.rb_tab_discount_1:
                    if (bean.getXinshangjia() != null) {
                        fillGameList(bean.getXinshangjia());
                    }
                    break;
                case R.id.rb_tab_discount_2:
                    if (bean.getRemen() != null) {
                        fillGameList(bean.getRemen());
                    }
                    break;
                case R.id.rb_tab_discount_3:
                    if (bean.getPaihangbang() != null) {
                        fillGameList(bean.getPaihangbang());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds one row per game to the header's top list. It reuses the item layout and holder of the
     * paged rows, so the binding and the tap to open details are the same.
     */
    private void fillGameList(List<GameInfoBean> gameList) {
        for (GameInfoBean gameInfoBean : gameList) {
            View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_game_discount_center, null);
            // The holder is used only to bind the view and is not kept, while the click handler
            // set in setData keeps the game.
            new GameItemHolder(view).setData(gameInfoBean);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLlTopGameList.addView(view, params);
        }
    }

    /**
     * 获取更多游戏数据
     */
    private void getDiscountIndexMoreGames() {
        // Fetches one page of the paged game list. Page 1 would re-enable load-more here, but
        // onLoadMore always asks for page 2 or later.
        if (page == 1) {
            mXrecyclerViewDiscount.setNoMore(false);
        }

        // The query parameters are held sorted by key, and the type and order values are fixed.
        Map<String, String> map = new TreeMap<>();
        map.put("game_type", "2");
        map.put("order", "hot");
        map.put("page", String.valueOf(page));
        map.put("pagecount", String.valueOf(pageCount));

        // On success, each game is appended as a type 1 row. A response that is OK but has no data
        // ends the paging and appends a single type 3 end row.
        ApiClient.getInstance().getGameList(null, map, new DataCallback() {
            @Override
            public void onData(String dataJson) {
                try {
                    Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                    }.getType();
                    BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(dataJson, type);
                    if (baseBean.isStateOK() && baseBean.getData() != null) {

                        // Only a first-page response is cached, under a key separate from the
                        // header feed, and only then are the rows replaced.
                        if (page == 1) {
                            CacheManager.getInstance().put("HOME_DISCOUNT_INDEX_DATA", dataJson);
                            mAdapter.clear();

                        }

                        List<DiscountIndexBean> moreDataList = new ArrayList<>();
                        for (GameInfoBean gameInfoBean : baseBean.getData()) {
                            moreDataList.add(new DiscountIndexBean(1, gameInfoBean));
                        }
                        mAdapter.addAll(moreDataList);
                        mAdapter.notifyDataSetChanged();
                    } else if (baseBean.isStateOK() && baseBean.getData() == null) {
                        // Setting page to -1 blocks onLoadMore. Only initData brings it back to 1.
                        page = -1;
                        List<DiscountIndexBean> moreDataList = new ArrayList<>();
                        moreDataList.add(new DiscountIndexBean(3));
                        mAdapter.addAll(moreDataList);
                        mAdapter.notifyDataSetChanged();

                        // Tells the list that no more pages exist, and getDiscountTabIndexGames
                        // turns this off again on the next refresh.
                        mXrecyclerViewDiscount.setNoMore(true);
                    } else {
                        // A failed page is undone so it is asked for again. If page 3 fails, page
                        // goes back to 2 and the next load-more retries page 3.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtil.show(baseBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Network errors roll the counter back in the same way. Page 1 is never rolled
                // back below 1.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Called on every outcome, so the load-more spinner always stops.
                mXrecyclerViewDiscount.loadMoreComplete();
            }
        });
    }

    /**
     * 获取首页数据
     */
    private void getDiscountTabIndexGames() {

        // Fetches the header feed. Because initData sets page to 1 first, a refresh always
        // re-enables load-more after an earlier empty page.
        if (page == 1) {
            mXrecyclerViewDiscount.setNoMore(false);
        }

        ApiClient.getInstance().getDiscountIndex(null, new DataCallback() {
            @Override
            public void onData(String dataJson) {
                if (page == 1) {
                    // The raw response is cached before it is parsed, and on the next launch
                    // initList renders it before the network answers.
                    CacheManager.getInstance().put("HOME_TAB_DISCOUNT_INDEX_DATA", dataJson);
                }
                setTabIndexGameData(dataJson);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Both refresh indicators are stopped whether the request succeeded or failed,
                // since either could have started it.
                mXrecyclerViewDiscount.refreshComplete();
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 获取得到首充游戏列表
     */
    private void getTempFreeRechargeList() {
        // Loads the free-recharge offers. A non-OK state changes nothing, so the strip keeps its
        // last content.
        ApiClient.getInstance().requestTempFreeRecharge(null, new DataCallback() {
            @Override
            public void onData(String dataJson) {

                Type type = new TypeToken<BaseBean<List<TemporaryBean>>>() {
                }.getType();
                BaseBean<List<TemporaryBean>> baseBean = new Gson().fromJson(dataJson, type);

                if (baseBean.isStateOK()) {
                    // A copy is made so the "-1" entry can be appended even when the server's list
                    // is null. Any OK response therefore produces at least one strip entry, and
                    // the welfare-centre entry is always last.
                    List<TemporaryBean> temporaryBeanList = new ArrayList<>();
                    if (baseBean.getData() != null) {
                        temporaryBeanList.addAll(baseBean.getData());
                    }
                    // 末尾追加福利中心入口
                    TemporaryBean temNullTem = new TemporaryBean();
                    temNullTem.setGameid("-1");
                    temporaryBeanList.add(temNullTem);
                    setTemporaryFreeRechargeList(temporaryBeanList);
                }
            }
        });
    }

    /**
     * One list row: type picks the holder in GameBTIndexAdapter, and data holds a GameInfoBean for
     * type 1 rows. Type 3 rows are built without data.
     */
    class DiscountIndexBean {
        private int type;
        private Object data;

        public DiscountIndexBean(int type) {
            this.type = type;
        }

        public DiscountIndexBean(int type, Object data) {
            this.type = type;
            this.data = data;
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

    /**
     * Target of the Gson parse for the header feed, so field names must match the JSON keys
     * exactly. setTabIndexGameData reads lunbotu, gonggaokuaibao, chapingguanggao and
     * gengduoyouxi, and setTabIndex reads the three tab lists.
     */
    class DiscountTabGamesBean {
        /**
         * 公告快报
         */
        private List<IndexAdBean> gonggaokuaibao;

        /**
         * 插屏广告
         */
        private List<IndexAdBean> chapingguanggao;

        private List<GameInfoBean> xinyoushangjia;

        private List<GameInfoBean> rementuijian;

        private List<GameInfoBean> paihangbang;

        private List<GameInfoBean> gengduoyouxi;

        private List<SliderInfoBean> lunbotu;

        private List<GameInfoBean> xinshangjia;

        private List<GameInfoBean> remen;

        public List<IndexAdBean> getGonggaokuaibao() {
            return gonggaokuaibao;
        }

        public void setGonggaokuaibao(List<IndexAdBean> gonggaokuaibao) {
            this.gonggaokuaibao = gonggaokuaibao;
        }

        public List<IndexAdBean> getChapingguanggao() {
            return chapingguanggao;
        }

        public void setChapingguanggao(List<IndexAdBean> chapingguanggao) {
            this.chapingguanggao = chapingguanggao;
        }

        public List<GameInfoBean> getXinyoushangjia() {
            return xinyoushangjia;
        }

        public void setXinyoushangjia(List<GameInfoBean> xinyoushangjia) {
            this.xinyoushangjia = xinyoushangjia;
        }

        public List<GameInfoBean> getRementuijian() {
            return rementuijian;
        }

        public void setRementuijian(List<GameInfoBean> rementuijian) {
            this.rementuijian = rementuijian;
        }

        public List<GameInfoBean> getPaihangbang() {
            return paihangbang;
        }

        public void setPaihangbang(List<GameInfoBean> paihangbang) {
            this.paihangbang = paihangbang;
        }

        public List<GameInfoBean> getGengduoyouxi() {
            return gengduoyouxi;
        }

        public void setGengduoyouxi(List<GameInfoBean> gengduoyouxi) {
            this.gengduoyouxi = gengduoyouxi;
        }

        public List<SliderInfoBean> getLunbotu() {
            return lunbotu;
        }

        public void setLunbotu(List<SliderInfoBean> lunbotu) {
            this.lunbotu = lunbotu;
        }

        public List<GameInfoBean> getXinshangjia() {
            return xinshangjia;
        }

        public void setXinshangjia(List<GameInfoBean> xinshangjia) {
            this.xinshangjia = xinshangjia;
        }

        public List<GameInfoBean> getRemen() {
            return remen;
        }

        public void setRemen(List<GameInfoBean> remen) {
            this.remen = remen;
        }
    }


    /**
     * 条目类型：1 为游戏条目，3 为列表末尾的"更多游戏"入口
     */
    class GameBTIndexAdapter extends RecyclerView.Adapter {

        /**
         * This is the same ArrayList that initList created, so clear and addAll change the rows
         * shown directly.
         */
        private List<DiscountIndexBean> btIndexBeanList;
        private Activity activity;

        public GameBTIndexAdapter(Activity activity, List<DiscountIndexBean> btIndexBeanList) {
            this.btIndexBeanList = btIndexBeanList;
            this.activity = activity;
        }

        public void clear() {
            this.btIndexBeanList.clear();
        }


        /**
         * Notifies the inserted range from its start. Adding 5 rows to 10 gives a size of 15, so
         * the insert starts at 15 - 5 = 10 with a count of 5.
         */
        public void addAll(List<DiscountIndexBean> btIndexBeanList) {
            this.btIndexBeanList.addAll(btIndexBeanList);
            notifyItemRangeInserted(this.btIndexBeanList.size() - btIndexBeanList.size(), btIndexBeanList.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // Only view types 1 and 3 create a holder.
            if (viewType == 1) {
                View itemView = LayoutInflaterUtil.from(activity).inflate(R.layout.item_game_discount_center, null, false);
                viewHolder = new GameItemHolder(itemView);
            }
            else if (viewType == 3) {
                View footView = LayoutInflaterUtil.from(activity).inflate(R.layout.layout_home_foot_2, null, false);
                viewHolder = new EndItemHolder(footView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // End rows need no binding because their click handler is set in the EndItemHolder
            // constructor.
            DiscountIndexBean bean = btIndexBeanList.get(position);
            if (getItemViewType(position) == 1) {
                GameItemHolder gameItemHolder = (GameItemHolder) holder;
                gameItemHolder.setData((GameInfoBean) bean.getData());
            } else if (getItemViewType(position) == 3) {

            }
        }

        @Override
        public int getItemCount() {
            return btIndexBeanList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is simply the row's own type value, 1 or 3.
            return btIndexBeanList.get(position).getType();
        }
    }

    /**
     * Binds one game view, both for the adapter's rows and for the header top list built in
     * fillGameList.
     */
    class GameItemHolder extends RecyclerView.ViewHolder {
        //游戏图标
        private ImageView mGameIconIV;
        private ImageView mIvSpeedTag;
        //游戏标题
        private RelativeLayout mRlTopTitle;
        private TextView mTvGameName;
        private CouponView mCouponView;
        private TextView mTvGameDiscount;

        private TextView mTvTag;

        private TagCloudLayout mTagCloudLayout;
        private LinearLayout mLlTag;

        private TextView mTvGameSize;
        private TextView mTvGameType;
        private TextView mTvGameStarting;

        private TextView mTvGameDes;

        private LinearLayout mLlRootview;
        private FrameLayout mLlDownload;

        private TextView mTvDownload;

        public GameItemHolder(View itemView) {
            super(itemView);
            mLlRootview = itemView.findViewById(R.id.ll_rootview);
            mGameIconIV = itemView.findViewById(R.id.gameIconIV);
            mIvSpeedTag = itemView.findViewById(R.id.iv_speed_tag);
            mRlTopTitle = itemView.findViewById(R.id.rl_top_title);
            mTvGameName = itemView.findViewById(R.id.tv_game_name);
            mCouponView = itemView.findViewById(R.id.couponView);
            mTvGameDiscount = itemView.findViewById(R.id.tv_game_discount);
            mTvTag = itemView.findViewById(R.id.tv_tag);
            mTagCloudLayout = itemView.findViewById(R.id.tag_cloud_layout);
            mLlTag = itemView.findViewById(R.id.ll_tag);
            mTvGameSize = itemView.findViewById(R.id.tv_game_size);
            mTvGameType = itemView.findViewById(R.id.tv_game_type);
            mTvGameStarting = itemView.findViewById(R.id.tv_game_starting);
            mTvGameDes = itemView.findViewById(R.id.tv_game_des);
            mLlDownload = itemView.findViewById(R.id.ll_download);
            mTvDownload = itemView.findViewById(R.id.tv_download);
        }

        /**
         * A null bean leaves the view exactly as it was.
         */
        public void setData(GameInfoBean bean) {
            if (bean != null) {
                ImageLoader.getInstance().load(bean.getGameicon(), mGameIconIV);
                mTvGameName.setMaxWidth((int) (160 * density));
                mTvGameName.setText(bean.getGamename());
                mTvGameDiscount.setText(bean.getDiscount());

                // The APK size is shown as given, with "M" appended.
                mTvGameSize.setText(bean.getApksize() + "M");
                mTvGameType.setText(bean.getGenre_name());

                if (AppConfig.isReviewMode()) {
                    mTvDownload.setText("查看");
                } else {
                    mTvDownload.setText("下载");
                }


                // A hide_discount_label of 1 hides the coupon, but the check at the end of this
                // method hides it anyway when the AppConfig flag is set.
                if (bean.getHide_discount_label() == 1) {
                    mCouponView.setVisibility(View.GONE);
                } else {
                    mCouponView.setVisibility(View.VISIBLE);
                }


                // An is_index of "0" never shows the launch-day label. Otherwise the label is
                // shown only when game_online_time is present and can be parsed.
                if ("0".equals(bean.getIs_index())) {
                    mTvGameStarting.setVisibility(View.GONE);

                } else {
                    if (TextUtils.isEmpty(bean.getGame_online_time())) {
                        mTvGameStarting.setVisibility(View.GONE);
                    } else {
                        mTvGameStarting.setVisibility(View.VISIBLE);

                        try {
                            // game_online_time is read as seconds and multiplied by 1000 into
                            // milliseconds, and DensityUtil.formatTime turns that into the day of
                            // the month.
                            long game_online_time = Long.parseLong(bean.getGame_online_time());
                            String data = DensityUtil.formatTime(game_online_time * 1000, "dd");
                            StringBuilder sb = new StringBuilder();
                            sb.append(data).append("日首发");
                            mTvGameStarting.setText(sb.toString());
                        } catch (Exception e) {
                            // A non-numeric time throws NumberFormatException, which ends up here
                            // and hides the label instead of showing a wrong day.
                            e.printStackTrace();
                            mTvGameStarting.setVisibility(View.GONE);
                        }

                    }
                }

                mTvGameDes.setText(bean.getGame_intro());

                mLlRootview.setOnClickListener(view -> {
                    goGameDetail(bean.getGameid());
                });

                // Comes last so the AppConfig flag wins over the hide_discount_label choice made
                // above.
                if (AppConfig.isReviewMode()) {
                    mCouponView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holder for the type 3 end row.
     */
    class EndItemHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLayoutHotGameMore;

        public EndItemHolder(View itemView) {
            super(itemView);
            // Sets full width and wrap height because the adapter inflates this layout with no
            // parent.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mLayoutHotGameMore = itemView.findViewById(R.id.layout_hot_game_more);
            mLayoutHotGameMore.setOnClickListener(v -> {
                FragmentHolderActivity.startFragment(_mActivity, GameCenterFragment.newInstance("2"));
            });
        }
    }

    /**
     * One free-recharge strip entry parsed by Gson. A status of 1 counts as claimed when tapped,
     * and a game id of "-1" marks the local welfare-centre entry.
     */
    class TemporaryBean {
        private String gameid;
        private String gamename;
        private String gameicon;
        private String game_type;
        private String discount;
        private int status;

        public String getGameid() {
            return gameid;
        }

        public void setGameid(String gameid) {
            this.gameid = gameid;
        }

        public String getGamename() {
            return gamename;
        }

        public void setGamename(String gamename) {
            this.gamename = gamename;
        }

        public String getGameicon() {
            return gameicon;
        }

        public void setGameicon(String gameicon) {
            this.gameicon = gameicon;
        }

        public String getGame_type() {
            return game_type;
        }

        public void setGame_type(String game_type) {
            this.game_type = game_type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }
    }
}
