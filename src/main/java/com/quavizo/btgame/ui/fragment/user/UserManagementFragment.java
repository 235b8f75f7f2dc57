/*
 * Shows the signed-in user's favourited games, claimed gift codes and coupons as three swipeable
 * tab pages, each an XRecyclerView with its own UserManagementAdapter. createListView builds every
 * page once, stores it in viewMap by list type, and wires pull-to-refresh and load-more to
 * initData and loadMoreData. Those two methods act on whichever list MANAGEMENT_TYPE_CURRENT
 * names, and that field is set by tab selection. Each request parses a Gson BaseBean, rewrites or
 * appends the adapter rows, moves that list's page counter and finishes the refresh or load-more
 * animation in onAfter. The coupon page adds a header with status filters and a code-exchange box,
 * and tapping a coupon opens a dialog that is built once and refilled on each show.
 */
package com.quavizo.btgame.ui.fragment.user;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.ViewPagerAdapter;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.ItemListBean;
import com.quavizo.btgame.model.bean.innerbean.coupon.CouponListBean;
import com.quavizo.btgame.model.bean.user.UserCardInfoBean;
import com.quavizo.btgame.model.bean.user.UserGameInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.ui.adapter.BaseListAdapter;
import com.quavizo.btgame.ui.fragment.DownloadManagerFragment;
import com.quavizo.btgame.ui.holder.EmptyViewHolder;
import com.quavizo.btgame.ui.holder.NoticeViewHolder;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.tag.TagCloudLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import yyydjk.com.library.CouponView;
import com.quavizo.btgame.util.ClipboardUtil;

/**
 * 游戏/礼包/礼券 管理
 */
public class UserManagementFragment extends BaseFragment {

    /**
     * Packs the list type (1 game, 2 gift, 3 coupon) under the "type" key. bindView reads that key
     * back to choose which tab opens first, and falls back to the game list when the key is
     * missing.
     */
    public static UserManagementFragment newInstance(int current_management_type) {
        UserManagementFragment fragment = new UserManagementFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", current_management_type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These three values serve as list types, viewMap keys and adapter view types all at once, so
     * changing one must keep all three uses in step.
     */
    private final int MANAGEMENT_TYPE_MY_GAME = 1;
    private final int MANAGEMENT_TYPE_MY_CARD_GIFT = 2;
    private final int MANAGEMENT_TYPE_MY_COUPON = 3;

    /**
     * Shared state that picks which list initData and loadMoreData act on. The tab listener and
     * defaultTabSelect set it, and refresh callbacks from any page read it.
     */
    private int MANAGEMENT_TYPE_CURRENT = MANAGEMENT_TYPE_MY_GAME;


    /**
     * One flag per tab records that its first load has been made. The tab*Select methods use it so
     * that re-entering a tab does not fire another request.
     */
    private boolean MANAGEMENT_TAB_MY_GAME_SELECT = false;
    private boolean MANAGEMENT_TAB_MY_CARD_GIFT_SELECT = false;
    private boolean MANAGEMENT_TAB_MY_COUPON_SELECT = false;

    private TabLayout mTabLayout;
    private TabItem mTabItem1;
    private TabItem mTabItem3;
    private TabItem mTabItem4;
    private ViewPager mViewPager;
    private SuperButton mBtnDownloadGame;

    /**
     * One page counter per list. initData resets a counter to 1, and loadMoreData increments it
     * only while it is 0 or more. A request that returns no data past page 1 sets it to -1, which
     * stops further load-more requests until the next refresh.
     */
    private int PAGE_MY_GAME = 1;
    private int PAGE_MY_CARD_GIFT = 1;
    private int PAGE_MY_COUPON = 1;

    /**
     * Page size sent with the game and gift requests. The coupon request takes no paging
     * arguments.
     */
    private int pageCount = 12;

    /**
     * Coupon status filter sent to the coupon request: "unused", "used" or "expired". The header
     * buttons change it, and it also picks the coupon empty-state image in bindEmptyView.
     */
    private String couponListType = "unused";

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    public void bindView(Bundle savedInstanceState) {
        // The arguments are read before initViews because initViews ends in defaultTabSelect,
        // which uses MANAGEMENT_TYPE_CURRENT to decide the first tab and its first load.
        if (getArguments() != null) {
            MANAGEMENT_TYPE_CURRENT = getArguments().getInt("type", MANAGEMENT_TYPE_MY_GAME);
        }

        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("我的游戏");

        initViews();
    }

    /**
     * Looks up the layout's tab strip, pager and download button, then builds the pages. The
     * download button only opens DownloadManagerFragment.
     */
    private void initViews() {
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTabItem1 = (TabItem) findViewById(R.id.tab_item_1);
        mTabItem3 = (TabItem) findViewById(R.id.tab_item_3);
        mTabItem4 = (TabItem) findViewById(R.id.tab_item_4);

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        mBtnDownloadGame = (SuperButton) findViewById(R.id.btn_download_game);
        mBtnDownloadGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入游戏下载页面
                start(new DownloadManagerFragment());
            }
        });


        initViewPager();
    }

    /**
     * Builds the three pages in a fixed order: game, gift, coupon. That order must match the
     * positions 0, 1 and 2 handled by the tab listener and defaultTabSelect. Each view's tag
     * becomes its tab title through TabPagerAdapter.getPageTitle.
     */
    private void initViewPager() {
        List<View> viewList = new ArrayList<>();
        //我的游戏
        View gameView = createListView(MANAGEMENT_TYPE_MY_GAME);
        //我的礼包
        View gameGiftView = createListView(MANAGEMENT_TYPE_MY_CARD_GIFT);
        //我的券
        View gameCouponView = createListView(MANAGEMENT_TYPE_MY_COUPON);

        gameView.setTag("我的游戏");
        gameGiftView.setTag("我的礼包");
        gameCouponView.setTag("我的礼券");

        viewList.add(gameView);
        viewList.add(gameGiftView);
        viewList.add(gameCouponView);

        // setupWithViewPager creates one tab per adapter page and titles each tab from
        // getPageTitle.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(viewList);
        // 给ViewPager设置适配器
        mViewPager.setAdapter(pagerAdapter);
        // 将TabLayout和ViewPager关联起来
        mTabLayout.setupWithViewPager(mViewPager);
        // With a limit of 3, every page stays attached. Otherwise the pager would drop pages more
        // than one position away, together with their loaded lists.
        mViewPager.setOffscreenPageLimit(viewList.size());//设置缓存界面最大数

        // Everything in this block reaches into TabLayout's inner views. Any exception is printed,
        // and it also skips the rest of the block, so the listener and the default selection would
        // not run.
        try {

            // The first child of TabLayout is taken as the tab strip, each tab as a LinearLayout,
            // and that tab's second child as its title TextView. Unselected titles start at 12sp.
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                //获得每一个tab
                LinearLayout tab = (LinearLayout) ((LinearLayout) mTabLayout.getChildAt(0)).getChildAt(i);
                //给每一个tab设置字体大小
                TextView tabCustomView = (TextView) tab.getChildAt(1);
                tabCustomView.setTextSize(12);
            }

            // Selecting a tab enlarges its title to 14sp, and unselecting shrinks it back to 12sp.
            // Selection also updates MANAGEMENT_TYPE_CURRENT before the matching first-load check
            // runs, because initData reads that field.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    TextView tabCustomView = (TextView) ((LinearLayout) ((LinearLayout) mTabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
                    tabCustomView.setTextSize(14);

                    // Positions follow the page order from initViewPager. Any other position falls
                    // back to the game type without loading anything.
                    switch (tab.getPosition()) {
                        case 0://我的游戏
                            MANAGEMENT_TYPE_CURRENT = MANAGEMENT_TYPE_MY_GAME;
                            tabGameSelect();
                            break;
                        case 1://我的礼包
                            MANAGEMENT_TYPE_CURRENT = MANAGEMENT_TYPE_MY_CARD_GIFT;
                            tabCardGiftSelect();
                            break;
                        case 2://我的礼券
                            MANAGEMENT_TYPE_CURRENT = MANAGEMENT_TYPE_MY_COUPON;
                            tabCouponSelect();
                            break;
                        default:
                            MANAGEMENT_TYPE_CURRENT = MANAGEMENT_TYPE_MY_GAME;
                            break;
                    }


                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    TextView tabCustomView = (TextView) ((LinearLayout) ((LinearLayout) mTabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
                    tabCustomView.setTextSize(12);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Runs after the listener is attached, so selecting a non-zero tab here also goes
            // through onTabSelected.
            defaultTabSelect();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the list chosen by newInstance and then moves the tab strip to it. For a gift start
     * (type 2), tabCardGiftSelect loads page 1 and sets its flag. tab.select() on index 1 then
     * fires onTabSelected, which calls tabCardGiftSelect again, and the flag stops a second
     * request.
     */
    private void defaultTabSelect() {
        int defaultTabIndex = 0;

        switch (MANAGEMENT_TYPE_CURRENT) {
            // default sits above the game case and falls through into it, so an unknown type opens
            // the game tab.
            default:
            case MANAGEMENT_TYPE_MY_GAME:
                tabGameSelect();
                break;

            case MANAGEMENT_TYPE_MY_CARD_GIFT:
                defaultTabIndex = 1;
                tabCardGiftSelect();
                break;

            case MANAGEMENT_TYPE_MY_COUPON:
                defaultTabIndex = 2;
                tabCouponSelect();
                break;
        }


        // getTabAt can return null if the tab strip has fewer tabs than the index. Three pages
        // give indexes 0 to 2.
        TabLayout.Tab tab = mTabLayout.getTabAt(defaultTabIndex);
        tab.select();
    }

    /**
     * Loads the game list only on the tab's first selection. Later visits keep the rows already
     * shown until a pull-to-refresh.
     */
    private void tabGameSelect() {
        if (!MANAGEMENT_TAB_MY_GAME_SELECT) {
            initData();
            MANAGEMENT_TAB_MY_GAME_SELECT = true;
        }
    }

    private void tabCardGiftSelect() {
        if (!MANAGEMENT_TAB_MY_CARD_GIFT_SELECT) {
            initData();
            MANAGEMENT_TAB_MY_CARD_GIFT_SELECT = true;
        }
    }

    private void tabCouponSelect() {
        if (!MANAGEMENT_TAB_MY_COUPON_SELECT) {
            initData();
            MANAGEMENT_TAB_MY_COUPON_SELECT = true;
        }
    }


    /**
     * Titles each pager page from its view's tag, so the strings set in initViewPager are what the
     * tabs display.
     */
    class TabPagerAdapter extends ViewPagerAdapter {

        public TabPagerAdapter(List<View> views) {
            super(views);
        }

        /**
         * A view without a String tag makes the cast or lookup fail. The exception is printed and
         * the base adapter's title is used instead.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            try {
                title = (String) viewList.get(position).getTag();
            } catch (Exception e) {
                e.printStackTrace();
                return super.getPageTitle(position);
            }
            return title;
        }
    }


    @Override
    public int getContentLayout() {
        return R.layout.fragment_user_management;
    }

    /**
     * 初始化当前选中的
     */
    private void initData() {
        // Reloads the current list from page 1, and the page-1 branch in each response handler
        // then clears the old rows. The coupon case uses couponListType as its status filter.
        switch (MANAGEMENT_TYPE_CURRENT) {
            case MANAGEMENT_TYPE_MY_GAME:
                PAGE_MY_GAME = 1;
                getMyGameList(MANAGEMENT_TYPE_MY_GAME);//我的游戏
                break;

            case MANAGEMENT_TYPE_MY_CARD_GIFT:
                PAGE_MY_CARD_GIFT = 1;
                getMyCardGiftList(MANAGEMENT_TYPE_MY_CARD_GIFT);//我的礼包
                break;

            case MANAGEMENT_TYPE_MY_COUPON:
                PAGE_MY_COUPON = 1;
                getMyCouponList(MANAGEMENT_TYPE_MY_COUPON, couponListType);//我的礼券
                break;

            default:
                break;
        }
    }


    /**
     * 加载更多 当前选中的
     */
    private void loadMoreData() {
        switch (MANAGEMENT_TYPE_CURRENT) {
            case MANAGEMENT_TYPE_MY_GAME:
                // A counter of -1 means an earlier page came back empty, so nothing is requested.
                // For example, a game list at page 2 moves to 3 and requests it, and if page 3
                // returns no data the counter becomes -1 and later scrolls do nothing.
                if (PAGE_MY_GAME >= 0) {
                    PAGE_MY_GAME++;
                    getMyGameList(MANAGEMENT_TYPE_MY_GAME);//我的游戏
                }
                break;

            case MANAGEMENT_TYPE_MY_CARD_GIFT:
                if (PAGE_MY_CARD_GIFT >= 0) {
                    PAGE_MY_CARD_GIFT++;
                    getMyCardGiftList(MANAGEMENT_TYPE_MY_CARD_GIFT);//我的礼包
                }
                break;

            case MANAGEMENT_TYPE_MY_COUPON:
                if (PAGE_MY_COUPON >= 0) {
                    PAGE_MY_COUPON++;
                    getMyCouponList(MANAGEMENT_TYPE_MY_COUPON, couponListType);//我的礼券
                }
                break;

            default:
                break;
        }
    }

    /**
     * Requests one page of favourited games at PAGE_MY_GAME. Rows are wrapped as ItemListBean with
     * the game list type. Page 1 replaces the adapter's rows, and later pages append to them.
     */
    private void getMyGameList(int tabType) {
        ApiClient.getInstance().getUserGameList(this, PAGE_MY_GAME, pageCount, new DataCallback() {
            @Override
            public void onData(String data) {
                // The TypeToken keeps the generic list type so Gson builds UserGameInfoBean
                // objects rather than maps.
                Type type = new TypeToken<BaseBean<List<UserGameInfoBean>>>() {
                }.getType();
                BaseBean<List<UserGameInfoBean>> bean = new Gson().fromJson(data, type);
                if (bean != null) {
                    if (bean.isStateOK()) {

                        UserManagementAdapter tabAdapter = getTabAdapter(tabType);
                        if (tabAdapter != null) {
                            if (bean.getData() != null) {
                                // Only the first page clears rows. A load-more page is appended
                                // below the existing ones.
                                if (PAGE_MY_GAME == 1) {
                                    tabAdapter.clearItems();
                                }
                                List<ItemListBean> data1 = new ArrayList<>();
                                for (UserGameInfoBean item : bean.getData()) {
                                    data1.add(new ItemListBean(tabType, item));
                                }
                                tabAdapter.addItems(data1);
                                tabAdapter.notifyDataSetChanged();

                            } else {
                                // No data on page 1 shows a single empty-state row of view type 0.
                                // No data on a later page instead sets the counter to -1 so
                                // loadMoreData stops.
                                if (PAGE_MY_GAME == 1) {
                                    //暂无收藏游戏
                                    tabAdapter.clearItems();
                                    tabAdapter.addItem(new ItemListBean(0));
                                    tabAdapter.notifyDataSetChanged();
                                } else {
                                    PAGE_MY_GAME = -1;
                                }

                                // Either empty case tells the list there is nothing more to load.
                                XRecyclerView recyclerView = getTabRecyclerView(tabType);
                                if (recyclerView != null) {
                                    recyclerView.setNoMore(true);
                                }

                            }

                        }

                    } else {
                        // A non-OK state leaves the rows and page counter as they are and only
                        // shows the server message.
                        ToastUtil.show(bean.getMsg());
                    }

                }
            }

            // Stops the list's refresh or load-more indicator once the request is done. It passes
            // the counter as it stands then, so a page-1 reply ends the refresh and any other
            // value, -1 included, ends a load-more.
            @Override
            public void onAfter() {
                super.onAfter();
                xRecyclerViewLoadComplete(tabType, PAGE_MY_GAME);
            }
        });

    }

    /**
     * Requests claimed gift codes at PAGE_MY_CARD_GIFT. It works like the game request, except
     * that each successful reply also appends a footer row of view type -1000 that carries the
     * records notice.
     */
    private void getMyCardGiftList(int tabType) {
        ApiClient.getInstance().getUserCardList(this, PAGE_MY_CARD_GIFT, pageCount, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<UserCardInfoBean>>>() {
                }.getType();
                BaseBean<List<UserCardInfoBean>> bean = new Gson().fromJson(data, type);
                if (bean != null) {
                    if (bean.isStateOK()) {

                        UserManagementAdapter tabAdapter = getTabAdapter(tabType);
                        if (tabAdapter != null) {
                            if (bean.getData() != null) {
                                if (PAGE_MY_CARD_GIFT == 1) {
                                    tabAdapter.clearItems();
                                }
                                List<ItemListBean> data1 = new ArrayList<>();
                                for (UserCardInfoBean item : bean.getData()) {
                                    data1.add(new ItemListBean(tabType, item));
                                }
                                // The footer row is added after the items so the notice renders
                                // last. On a page-1 reply, clearItems above has already removed
                                // any earlier footer.
                                tabAdapter.addItems(data1);
                                //列表底部提示
                                tabAdapter.addItem(new ItemListBean(-1000));
                                tabAdapter.notifyDataSetChanged();
                            } else {
                                if (PAGE_MY_CARD_GIFT == 1) {
                                    //暂无 礼包
                                    tabAdapter.clearItems();
                                    tabAdapter.addItem(new ItemListBean(0));
                                    tabAdapter.notifyDataSetChanged();
                                } else {
                                    // A later page with no data stops paging and still appends the
                                    // notice row.
                                    PAGE_MY_CARD_GIFT = -1;
                                    tabAdapter.addItem(new ItemListBean(-1000));
                                    tabAdapter.notifyDataSetChanged();
                                }

                                XRecyclerView recyclerView = getTabRecyclerView(tabType);
                                if (recyclerView != null) {
                                    recyclerView.setNoMore(true);
                                }
                            }
                        }

                    } else {
                        ToastUtil.show(bean.getMsg());
                    }

                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                xRecyclerViewLoadComplete(tabType, PAGE_MY_CARD_GIFT);
            }
        });

    }

    /**
     * Requests the coupons that match couponType, with no page arguments. The coupon page has
     * load-more turned off in createListView, so in practice only refresh and filter changes reach
     * it.
     */
    private void getMyCouponList(int tabType, String couponType) {

        ApiClient.getInstance().getUserCouponList(this, couponType, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<CouponListBean>>>() {
                }.getType();
                BaseBean<List<CouponListBean>> bean = new Gson().fromJson(data, type);
                if (bean != null) {
                    if (bean.isStateOK()) {

                        UserManagementAdapter tabAdapter = getTabAdapter(tabType);
                        if (tabAdapter != null) {
                            if (bean.getData() != null) {
                                if (PAGE_MY_COUPON == 1) {
                                    tabAdapter.clearItems();
                                }
                                List<ItemListBean> data1 = new ArrayList<>();
                                for (CouponListBean item : bean.getData()) {
                                    // The server reply carries no usable status here, so each
                                    // coupon is stamped from the filter used: 0 for unused, 1 for
                                    // used, 2 for expired. CouponViewHolder.bind picks its colours
                                    // and stamp image from that value.
                                    switch (couponType) {
                                        case "unused":
                                            //未使用
                                            item.setStatus(0);
                                            break;
                                        case "used":
                                            //已使用
                                            item.setStatus(1);
                                            break;
                                        case "expired":
                                            //过期
                                            item.setStatus(2);
                                            break;
                                        default:
                                            break;
                                    }
                                    data1.add(new ItemListBean(tabType, item));
                                }
                                tabAdapter.addItems(data1);
                                tabAdapter.notifyDataSetChanged();
                            } else {
                                if (PAGE_MY_COUPON == 1) {
                                    //暂无 优惠券
                                    tabAdapter.clearItems();
                                    tabAdapter.addItem(new ItemListBean(0));
                                    tabAdapter.notifyDataSetChanged();
                                } else {
                                    PAGE_MY_COUPON = -1;
                                }

                                XRecyclerView recyclerView = getTabRecyclerView(tabType);
                                if (recyclerView != null) {
                                    recyclerView.setNoMore(true);
                                }
                            }
                        }

                    } else {
                        ToastUtil.show(bean.getMsg());
                    }

                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                xRecyclerViewLoadComplete(tabType, PAGE_MY_COUPON);
            }
        });
    }

    /**
     * 控制当前加载状态
     *
     * @param tabType 当前tab
     * @param pageNum 当前请求页码
     */
    private void xRecyclerViewLoadComplete(int tabType, int pageNum) {
        // Finds the list through viewMap and ends its refresh when pageNum is 1, or its load-more
        // for any other value. A missing map or list makes this a no-op.
        if (viewMap != null) {
            XRecyclerView recyclerView = (XRecyclerView) viewMap.get(tabType);
            if (recyclerView != null) {
                if (pageNum == 1) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        }
    }

    /**
     * Keyed by list type and filled by createListView. A TreeMap keeps the keys ordered 1, 2, 3.
     */
    private Map<Integer, View> viewMap;

    /**
     * Builds one page: a full-size XRecyclerView with a vertical LinearLayoutManager and its own
     * adapter and empty row list. The adapter is told its list type so it can pick empty and
     * footer views, and the type-specific header and paging settings follow.
     */
    private View createListView(int tabType) {
        XRecyclerView recyclerView = new XRecyclerView(_mActivity);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        List<ItemListBean> itemList = new ArrayList<>();
        UserManagementAdapter gameAdapter = new UserManagementAdapter(_mActivity, itemList);
        gameAdapter.setListType(tabType);
        recyclerView.setAdapter(gameAdapter);
        // The list type is also stored on the view under tag_first. That is a separate slot from
        // the plain tag that TabPagerAdapter reads for the title.
        recyclerView.setTag(R.id.tag_first, tabType);
        // Both callbacks act on MANAGEMENT_TYPE_CURRENT rather than on this page's tabType, so
        // they rely on the visible page being the current type.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });

        // The coupon page gets the filter and exchange header, a grey background, and no
        // load-more.
        if (tabType == MANAGEMENT_TYPE_MY_COUPON) {
            recyclerView.addHeaderView(createCouponHeaderView());
            recyclerView.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.color_f6f6f6));
            recyclerView.setLoadingMoreEnabled(false);

        } else if (tabType == MANAGEMENT_TYPE_MY_GAME) {
            // The game page gets a one-line hint header, sized to the screen width in pixels, with
            // padding scaled by density. For example, at density 3 the horizontal padding is 36px
            // and the vertical padding is 18px.
            TextView tvTips = new TextView(_mActivity);
            tvTips.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
            tvTips.setBackgroundColor(Color.parseColor("#FFF3E6"));
            tvTips.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
            tvTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvTips.setGravity(Gravity.CENTER);
            tvTips.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(_mActivity), ViewGroup.LayoutParams.WRAP_CONTENT));
            tvTips.setText("长按可取消收藏");
            recyclerView.addHeaderView(tvTips);

        } else if (tabType == MANAGEMENT_TYPE_MY_CARD_GIFT) {
            // The gift page has load-more turned off, so in practice its list comes from page 1
            // only.
            recyclerView.setLoadingMoreEnabled(false);

        }

        // The map is created on the first call, and the later pages reuse it.
        if (viewMap == null) {
            viewMap = new TreeMap<>();
        }

        viewMap.put(tabType, recyclerView);

        return recyclerView;
    }

    //创建礼券列表头部
    private View createCouponHeaderView() {
        // Inflates the coupon header and wires its four buttons. The first three choose a status
        // filter and reload the list. The fourth shows the exchange box and empties the list. The
        // exchange button submits the typed code.
        View headerView = LayoutInflater.from(_mActivity).inflate(R.layout.item_management_coupon_headview, null);
        SuperButton tabBtn1 = headerView.findViewById(R.id.tab_coupon_1);
        SuperButton tabBtn2 = headerView.findViewById(R.id.tab_coupon_2);
        SuperButton tabBtn3 = headerView.findViewById(R.id.tab_coupon_3);
        SuperButton tabBtn4 = headerView.findViewById(R.id.tab_coupon_4);

        LinearLayout llExchange = headerView.findViewById(R.id.ll_exchange);
        AppCompatEditText etExchange = headerView.findViewById(R.id.et_exchange);
        SuperButton btnExchange = headerView.findViewById(R.id.btn_exchange);

        // Collects all four buttons so each click can first reset every button to the unselected
        // style before highlighting the one pressed.
        final List<SuperButton> superButtons = new ArrayList<>();
        superButtons.add(tabBtn1);
        superButtons.add(tabBtn2);
        superButtons.add(tabBtn3);
        superButtons.add(tabBtn4);


        // Each filter button follows the same order: reset styles, hide the exchange box,
        // highlight itself, reset the page, set the filter and reload. couponListType must be set
        // before initData, which passes it to the request.
        tabBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreCouponTab(superButtons);
                showOrHideView(llExchange, false);

                selectCouponTab(tabBtn1);
                // initData also sets the coupon page to 1, and it does so only when
                // MANAGEMENT_TYPE_CURRENT is the coupon type.
                PAGE_MY_COUPON = 1;
                couponListType = "unused";
                initData();
            }
        });

        tabBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreCouponTab(superButtons);
                showOrHideView(llExchange, false);
                selectCouponTab(tabBtn2);

                PAGE_MY_COUPON = 1;
                couponListType = "used";
                initData();
            }
        });

        tabBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreCouponTab(superButtons);
                showOrHideView(llExchange, false);
                selectCouponTab(tabBtn3);

                PAGE_MY_COUPON = 1;
                couponListType = "expired";
                initData();
            }
        });

        // The exchange tab sends no request. It shows the code box and clears the rows, so no
        // coupon list appears under it.
        tabBtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreCouponTab(superButtons);
                showOrHideView(llExchange, true);

                selectCouponTab(tabBtn4);


                // The adapter is looked up by the coupon type, since this header exists only on
                // the coupon page.
                UserManagementAdapter tabAdapter = getTabAdapter(MANAGEMENT_TYPE_MY_COUPON);
                if (tabAdapter != null) {
                    tabAdapter.clearItems();
                    tabAdapter.notifyDataSetChanged();
                }

            }
        });

        // The code is trimmed first, so input made only of spaces counts as empty and gets the
        // prompt toast.
        btnExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String couponCode = etExchange.getText().toString().trim();
                if (TextUtils.isEmpty(couponCode)) {
                    ToastUtil.show("请输入礼券码");
                } else {
                    // The exchange request is sent only when checkUserBindPhoneTips1() returns
                    // true.
                    if (checkUserBindPhoneTips1()) {
                        exchangeCouponByCode(etExchange, couponCode);
                    }
                }
            }
        });

        return headerView;
    }

    /**
     * Styles every button as unselected: grey text and a grey 1-width stroke on white. setUseShape
     * applies the chained shape settings.
     */
    private void restoreCouponTab(List<SuperButton> superButtons) {
        for (SuperButton superButton : superButtons) {
            superButton.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_808080));
            superButton.setShapeSolidColor(ContextCompat.getColor(_mActivity, R.color.white))
                    .setShapeStrokeColor(ContextCompat.getColor(_mActivity, R.color.color_808080))
                    .setShapeStrokeWidth(1).setUseShape();
        }
    }

    private void showOrHideView(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Highlights one button with white text on an orange fill and no stroke. restoreCouponTab must
     * run first so that only one button looks selected.
     */
    private void selectCouponTab(SuperButton tabBtn) {
        tabBtn.setTextColor(ContextCompat.getColor(_mActivity, R.color.white));
        tabBtn.setShapeSolidColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19))
                .setShapeStrokeWidth(0).setUseShape();

    }

    /**
     * The dialog and the views below are created on the first showCouponsDialog call and reused
     * afterwards. These fields stay null until a coupon has been tapped.
     */
    private CenterDialog couponsDialog;

    private TextView mTvDialogTitle;
    private TextView mTvAvailableRange;
    private TextView mTvValidityPeriod;
    private TextView mTvGetIt;
    private TextView mTvGoDownload;
    private LinearLayout mLlUnEnableGames;
    private TextView mTvUnEnableGames;
    private View mViewMidLine;
    private TextView mTvUsage;

    /**
     * Fills the reused dialog from one coupon and shows it. When gameid is "0", the go-download
     * action is hidden and the range text gains a clickable red suffix that loads the excluded
     * games. For any other gameid, go-download opens that game's detail.
     */
    private void showCouponsDialog(final CouponListBean item) {
        // Views are found and the close listener is set only when the dialog is first built.
        // Everything after this block is refreshed on each call.
        if (couponsDialog == null) {
            couponsDialog = new CenterDialog(_mActivity, LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_coupon_usage, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            mTvDialogTitle = (TextView) couponsDialog.findViewById(R.id.tv_dialog_title);
            mTvAvailableRange = (TextView) couponsDialog.findViewById(R.id.tv_available_range);
            mTvValidityPeriod = (TextView) couponsDialog.findViewById(R.id.tv_validity_period);
            mTvGetIt = (TextView) couponsDialog.findViewById(R.id.tv_get_it);
            mTvGoDownload = (TextView) couponsDialog.findViewById(R.id.tv_go_download);
            mLlUnEnableGames = (LinearLayout) couponsDialog.findViewById(R.id.ll_un_enable_games);
            mTvUnEnableGames = (TextView) couponsDialog.findViewById(R.id.tv_un_enable_games);
            mViewMidLine = couponsDialog.findViewById(R.id.view_mid_line);
            mTvUsage = (TextView) couponsDialog.findViewById(R.id.tv_usage);


            // Dismisses the dialog, and the isShowing check keeps a second tap harmless.
            mTvGetIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (couponsDialog != null && couponsDialog.isShowing()) {
                        couponsDialog.dismiss();
                    }
                }
            });
        }
        mTvDialogTitle.setText("使用方法");
        // The excluded-games box is hidden on every show, so a list fetched for an earlier coupon
        // does not carry over. getUnEnableGames shows it again.
        mLlUnEnableGames.setVisibility(View.GONE);
        mTvValidityPeriod.setText(item.getExpiry());
        mTvUsage.setText(item.getUse_cdt());

        // The listener is replaced on every show because it captures the current item. A listener
        // set only once would keep opening the first coupon's game.
        mTvGoDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponsDialog != null && couponsDialog.isShowing()) {
                    couponsDialog.dismiss();
                }

                goGameDetail(item.getGameid(), String.valueOf(item.getGame_type()));
            }
        });

        // A gameid of "0" selects the wide-range case. It drops the download action and its
        // divider and appends the excluded-games link to the range text.
        if ("0".equals(item.getGameid())) {
            mTvGoDownload.setVisibility(View.GONE);
            mViewMidLine.setVisibility(View.GONE);

            String availableRange = item.getRange();
            String usedRange = availableRange + "（限制游戏除外）";

            SpannableString spannableString = new SpannableString(usedRange);

            // The span covers only the text inside the full-width brackets. For a range of length
            // 4, usedRange has length 12, so start is 5 and end is 11. That colours and links the
            // six characters between the brackets and leaves both brackets plain.
            int start = "".length() + availableRange.length() + 1;
            int end = usedRange.length() - 1;

            // updateDrawState sets red before calling super, which also applies the link
            // underline. The click loads the excluded games into the open dialog.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(_mActivity, R.color.color_ff0000));
                    super.updateDrawState(ds);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    //查看不可用游戏
                    getUnEnableGames();
                }
            }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // The extra foreground span sets the same red over the same range.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.color_ff0000)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is required for the ClickableSpan to receive taps. It is set only
            // on this path and stays on the view for later shows.
            mTvAvailableRange.setMovementMethod(LinkMovementMethod.getInstance());
            mTvAvailableRange.setText(spannableString);
        } else {
            // Restores the download action and divider that the "0" case may have hidden on an
            // earlier show, and sets the range as plain text.
            mTvGoDownload.setVisibility(View.VISIBLE);
            mViewMidLine.setVisibility(View.VISIBLE);
            mTvAvailableRange.setText(item.getRange());
        }


        couponsDialog.show();
    }

    /**
     * Asks the server for the games no coupon can be used in and shows them in the open coupon
     * dialog's box; a failed reply shows its message and leaves the box hidden.
     */
    private void getUnEnableGames() {
        ApiClient.getInstance().getUnEnableGames(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<String>>() {
                }.getType();
                BaseBean<String> baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    mTvUnEnableGames.setText(baseBean.getData());
                    // An empty reply keeps the box hidden even though the request succeeded.
                    mLlUnEnableGames.setVisibility(TextUtils.isEmpty(baseBean.getData()) ? View.GONE : View.VISIBLE);
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    /**
     * One adapter class serves all three pages. Rows are ItemListBean entries whose view type
     * picks the holder: 1, 2 and 3 for the three lists, 0 for the empty state and -1000 for the
     * gift footer. listType tells an empty or footer row which page it belongs to.
     */
    class UserManagementAdapter extends BaseListAdapter {
        public UserManagementAdapter(Context context, List<ItemListBean> data) {
            super(context, data);
        }

        /**
         * Set once by createListView. It is 0 until then, which matches none of the cases in
         * bindEmptyView or bindNoticeView.
         */
        private int listType;

        public void setListType(int listType) {
            this.listType = listType;
        }

        /**
         * Builds holders only for the three list view types. For any other type viewHolder stays
         * null and is returned as such.
         */
        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == MANAGEMENT_TYPE_MY_GAME) {
                // Inflating with a null parent discards the layout's root layout params. The
                // coupon branch below sets match-parent width by hand for that reason.
                View itemView = LayoutInflaterUtil.from(mContext).inflate(R.layout.item_management_game, null, false);
                viewHolder = new GameViewHolder(itemView);
            } else if (viewType == MANAGEMENT_TYPE_MY_CARD_GIFT) {
                View itemView = LayoutInflaterUtil.from(mContext).inflate(R.layout.item_management_card_gift, null, false);
                viewHolder = new CardGiftViewHolder(itemView);
            } else if (viewType == MANAGEMENT_TYPE_MY_COUPON) {
                View itemView = LayoutInflaterUtil.from(mContext).inflate(R.layout.item_management_coupon, null, false);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new CouponViewHolder(itemView);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //0: 空页面
            if (getItemViewType(position) == 0) {
                // The generic image set here is replaced by the type-specific one in
                // bindEmptyView. It stays only when no case there matches, such as an unknown
                // couponListType. Padding is cleared before binding.
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                emptyViewHolder.setEmptyImage(R.mipmap.ic_no_record);
                emptyViewHolder.emptyLayout.setPadding(0, 0, 0, 0);

                bindEmptyView(emptyViewHolder);
            } else if (getItemViewType(position) == -1000) {
                //-1000: 列表底部提示
                NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;
                bindNoticeView(noticeViewHolder);
            } else if (getItemViewType(position) == MANAGEMENT_TYPE_MY_GAME) {
                GameViewHolder gameViewHolder = (GameViewHolder) holder;
                UserGameInfoBean item = (UserGameInfoBean) mDataList.get(position).getData();
                gameViewHolder.bind(item);

            } else if (getItemViewType(position) == MANAGEMENT_TYPE_MY_CARD_GIFT) {
                CardGiftViewHolder giftViewHolder = (CardGiftViewHolder) holder;
                UserCardInfoBean item = (UserCardInfoBean) mDataList.get(position).getData();
                giftViewHolder.bind(item);

            } else if (getItemViewType(position) == MANAGEMENT_TYPE_MY_COUPON) {
                CouponViewHolder couponViewHolder = (CouponViewHolder) holder;

                // Coupon rows are padded by position. The first row gets the full 12 units above
                // it, the last row gets the full 12 below, and rows between get 6 above and below,
                // so neighbouring rows sit 12 units apart. For example, at density 3 that is 36px
                // and 18px.
                int paddingLR = (int) (12 * density);
                int paddingTopBottom = (int) (6 * density);

                // When there is a single row, position 0 wins, so that row gets the top-heavy
                // padding.
                if (position == 0) {
                    couponViewHolder.llRootview.setPadding(paddingLR, paddingLR, paddingLR, paddingTopBottom);
                } else if (position == mDataList.size() - 1) {
                    couponViewHolder.llRootview.setPadding(paddingLR, paddingTopBottom, paddingLR, paddingLR);
                } else {
                    couponViewHolder.llRootview.setPadding(paddingLR, paddingTopBottom, paddingLR, paddingTopBottom);
                }

                CouponListBean item = (CouponListBean) mDataList.get(position).getData();
                couponViewHolder.bind(item);
            }
        }

        /**
         * Each row's type comes from its ItemListBean. Without a list, the base adapter's type is
         * used.
         */
        @Override
        public int getItemViewType(int position) {
            if (null == mDataList) {
                return super.getItemViewType(position);
            }
            return mDataList.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return (null == mDataList) ? 0 : mDataList.size();
        }

        //设置 空页面提示
        private void bindEmptyView(EmptyViewHolder emptyViewHolder) {
            // Picks the empty-state image by page. The coupon page also varies it by the current
            // status filter, so switching filters changes which image an empty list shows.
            switch (listType) {
                case MANAGEMENT_TYPE_MY_GAME:
                    emptyViewHolder.setEmptyImage(R.mipmap.ic_no_game_favorite);
                    break;
                case MANAGEMENT_TYPE_MY_CARD_GIFT:
                    emptyViewHolder.setEmptyImage(R.mipmap.ic_no_my_gift);
                    break;
                case MANAGEMENT_TYPE_MY_COUPON:
                    switch (couponListType) {
                        case "unused":
                            emptyViewHolder.setEmptyImage(R.mipmap.ic_no_coupon_unused);
                            break;
                        case "used":
                            emptyViewHolder.setEmptyImage(R.mipmap.ic_no_coupon_used);
                            break;
                        case "expired":
                            emptyViewHolder.setEmptyImage(R.mipmap.ic_no_coupon_past_due);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        //列表底部 提示
        private void bindNoticeView(NoticeViewHolder noticeViewHolder) {
            // Only the gift page fills its footer. It builds a fresh centred grey TextView, sized
            // to the screen width, each time the footer is bound.
            switch (listType) {
                case MANAGEMENT_TYPE_MY_CARD_GIFT: {
                    TextView tvTips = new TextView(_mActivity);
                    tvTips.setPadding((int) (12 * density), (int) (12 * density), (int) (12 * density), (int) (16 * density));
                    tvTips.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_999999));
                    tvTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvTips.setGravity(Gravity.CENTER);
                    tvTips.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(_mActivity), ViewGroup.LayoutParams.WRAP_CONTENT));
                    tvTips.setText("保留近期30日内的礼包领取记录哦~");
                    noticeViewHolder.setNoticeView(tvTips);
                }
                break;

                default:
                    break;
            }
        }

        //游戏页面ViewHolder
        class GameViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set from the bound item on each bind and read by the tag logic below.
             */
            private String gameType;

            private LinearLayout llRootview;
            private ImageView gameIconIV;
            private ImageView ivSpeedTag;
            private RelativeLayout rlTopTitle;
            private TextView tvGameName;
            private TextView tvTag;
            private TagCloudLayout tagCloudLayout;
            private TextView tvGameSize;
            private TextView tvGameType;
            private LinearLayout llGameTagContainer;
            private TextView tvGameIntro;
            private TextView tvGameComment;
            private FrameLayout flGameDetail;
            private TextView tvGameDetail;
            private LinearLayout llGameDiscount;
            private View viewMidLine;

            public GameViewHolder(View itemView) {
                super(itemView);
                llRootview = itemView.findViewById(R.id.ll_rootview);
                gameIconIV = itemView.findViewById(R.id.gameIconIV);
                ivSpeedTag = itemView.findViewById(R.id.iv_speed_tag);
                rlTopTitle = itemView.findViewById(R.id.rl_top_title);
                tvGameName = itemView.findViewById(R.id.tv_game_name);
                tvTag = itemView.findViewById(R.id.tv_tag);
                tagCloudLayout = itemView.findViewById(R.id.tag_cloud_layout);
                tvGameSize = itemView.findViewById(R.id.tv_game_size);
                tvGameType = itemView.findViewById(R.id.tv_game_type);
                llGameTagContainer = itemView.findViewById(R.id.ll_game_tag_container);
                tvGameIntro = itemView.findViewById(R.id.tv_game_intro);
                tvGameComment = itemView.findViewById(R.id.tv_game_comment);
                flGameDetail = itemView.findViewById(R.id.fl_game_detail);
                tvGameDetail = itemView.findViewById(R.id.tv_game_detail);
                llGameDiscount = itemView.findViewById(R.id.ll_game_discount);
                viewMidLine = itemView.findViewById(R.id.view_mid_line);
            }

            /**
             * Binds one favourited game: icon, name, type name, genre, one status tag, label chips
             * and play count. A tap opens the game detail, and a long press offers to remove the
             * favourite. A null item leaves the reused row as it was.
             */
            public void bind(final UserGameInfoBean item) {
                if (null != item) {
                    gameType = item.getGame_type();

                    llRootview.setVisibility(View.VISIBLE);
                    //缩略图
                    ImageLoader.getInstance().load(item.getGameicon(), gameIconIV);

                    //游戏名称
                    String gameName = item.getGamename();
                    // The name starts at 160dp wide. Branches that hide the status tag widen it to
                    // 180dp, and the null-discount case hides the tag but keeps 160dp.
                    tvGameName.setMaxWidth((int) (160 * density));
                    tvGameName.setText(gameName);
                    llGameDiscount.setVisibility(View.VISIBLE);

                    tagCloudLayout.setVisibility(View.GONE);
                    tvGameSize.setVisibility(View.VISIBLE);
                    tvGameSize.setText(item.getGame_type_name());
                    tvGameType.setText(item.getGenre_name_str());

                    // Tag priority: a positive recycle discount shows the blue "可回收" tag.
                    // Otherwise game type "1" shows no tag. Otherwise hide_discount_label 1 hides
                    // it. Otherwise a red tag shows the discount followed by "折".
                    if (item.getRecycle_discount() > 0) {
                        tvTag.setVisibility(View.VISIBLE);
                        GradientDrawable gd = new GradientDrawable();//创建drawable
                        gd.setColor(Color.parseColor("#11A8FF"));
                        gd.setCornerRadius(24 * density);
                        tvTag.setBackground(gd);

                        tvTag.setVisibility(View.VISIBLE);
                        tvTag.setPadding((int) (6 * density), (int) (1 * density), (int) (6 * density), (int) (1 * density));
                        tvTag.setTextColor(Color.parseColor("#FFFFFF"));
                        tvTag.setText("可回收");
                    } else if ("1".equals(gameType)) {
                        // This path and the hide_discount_label path skip styling the tag, since
                        // it is not shown.
                        tvTag.setVisibility(View.GONE);
                        tvGameName.setMaxWidth((int) (180 * density));

                    } else {
                        if (item.getHide_discount_label() == 1) {
                            tvTag.setVisibility(View.GONE);
                            tvGameName.setMaxWidth((int) (180 * density));
                        } else {
                            GradientDrawable gd = new GradientDrawable();//创建drawable
                            gd.setColor(Color.parseColor("#FF3600"));
                            gd.setCornerRadius(24 * density);
                            tvTag.setBackground(gd);
                            tvTag.setVisibility(View.VISIBLE);

                            tvTag.setPadding((int) (6 * density), (int) (1 * density), (int) (6 * density), (int) (1 * density));

                            tvTag.setTextColor(Color.parseColor("#FFFFFF"));

                            // With a null discount the tag is styled above but then hidden, so
                            // "null折" is never shown.
                            if (item.getDiscount() == null) {
                                tvTag.setVisibility(View.GONE);
                            } else {
                                tvTag.setText(item.getDiscount() + "折");
                            }
                        }
                    }

                    //游戏标签
                    llGameTagContainer.removeAllViews();
                    // Chips are rebuilt from scratch each bind because holders are reused. Each
                    // gets a 4dp right margin.
                    List<UserGameInfoBean.BiaoqianBean> biaoqianarr = item.getBiaoqianarr();
                    viewMidLine.setVisibility(View.VISIBLE);
                    tvGameType.setVisibility(View.VISIBLE);
                    if (biaoqianarr != null && biaoqianarr.size() > 0) {
                        // With three or more tags, the genre text and its divider are hidden to
                        // make room. Holders are reused, so both views are shown again above
                        // before this check.
                        if (biaoqianarr.size() >= 3) {
                            viewMidLine.setVisibility(View.GONE);
                            tvGameType.setVisibility(View.GONE);
                        }
                        // One chip view per label, added in list order.
                        for (UserGameInfoBean.BiaoqianBean biaoqianBean : biaoqianarr) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, (int) (4 * density), 0);
                            View tagView = createTagView(biaoqianBean);
                            llGameTagContainer.addView(tagView, params);
                        }
                    }

                    tvGameIntro.setVisibility(View.GONE);
                    tvGameComment.setVisibility(View.VISIBLE);
                    // The play count is shown as "有N人玩过该游戏" with the number coloured. For example,
                    // a count of 25 gives "有25人玩过该游戏", and the span from 1 to 3 covers "25".
                    String playNum = String.valueOf(item.getPlay_user_count());
                    SpannableString spannableString = new SpannableString("有" + playNum + "人玩过该游戏");
                    ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
                    // The span starts at 1 to skip the leading "有" and ends after the digits of
                    // playNum.
                    spannableString.setSpan(span, 1, playNum.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    tvGameComment.setMovementMethod(LinkMovementMethod.getInstance());
                    tvGameComment.setText(spannableString);
                    tvGameComment.setCompoundDrawablesWithIntrinsicBounds(_mActivity.getResources().getDrawable(R.mipmap.ic_game_play_count), null, null, null);
                    // A new oval drawable with a white fill and orange 1dp stroke is built on
                    // every bind to frame the "详情" label.
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    gradientDrawable.setCornerRadius(250 * density);
                    gradientDrawable.setColor(ContextCompat.getColor(_mActivity, R.color.white));
                    gradientDrawable.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.color_ff8f19));

                    tvGameDetail.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
                    tvGameDetail.setText("详情");
                    tvGameDetail.setBackground(gradientDrawable);

                    // Listeners are set again on every bind so that they capture this row's item
                    // rather than a recycled one.
                    llRootview.setOnClickListener(v -> onGameItemClick(item, v));

                    // A long press asks for confirmation before the favourite is removed.
                    llRootview.setOnLongClickListener(v -> onGameItemLongClick(item, v));

                }
            }

            /**
             * Opens the game detail with the item's id and its game type string.
             */
            final void onGameItemClick(UserGameInfoBean item, View v) {
                String game_type = item.getGame_type();
                goGameDetail(item.getGameid(), game_type);
            }

            /**
             * Builds a yes/no dialog. Only "是" calls setGameUnFavorite, and both buttons dismiss
             * it first.
             */
            final boolean onGameItemLongClick(UserGameInfoBean item, View v) {
                new AlertDialog.Builder(_mActivity).setTitle("提示").setMessage("是否取消收藏该游戏？")
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        setGameUnFavorite(item);
                                    }
                                })
                        .setNegativeButton("否",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                // Returning true consumes the long press, so the release does not also run the
                // click listener set above.
                return true;
            }

            /**
             * Inflates one label chip with a white fill and 2dp corners. bgcolor is used for both
             * the stroke and the text colour, and orange is the fallback for each.
             */
            private View createTagView(UserGameInfoBean.BiaoqianBean biaoqianBean) {
                View view_tag = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_tagview, null);
                TextView tag_name = view_tag.findViewById(R.id.tag_btn);
                tag_name.setText(biaoqianBean.getBiaoqian());
                GradientDrawable gd = new GradientDrawable();//创建drawable
                int strokeWidth = (int) (1 * density);
                // An empty or null bgcolor goes straight to orange. A value that Color.parseColor
                // rejects is caught and also falls back to orange.
                if (TextUtils.isEmpty(biaoqianBean.getBgcolor())) {
                    gd.setStroke(strokeWidth, ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
                } else {
                    try {
                        gd.setStroke(strokeWidth, Color.parseColor(biaoqianBean.getBgcolor()));
                    } catch (Exception e) {
                        e.printStackTrace();

                        gd.setStroke(strokeWidth, ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
                    }
                }

                gd.setColor(Color.parseColor("#FFFFFF"));// 背景色
                gd.setCornerRadius(2 * density);

                tag_name.setBackgroundDrawable(gd);
                // The text colour is parsed separately. Color.parseColor throws on null, empty or
                // malformed input, and catching Exception covers all three with the orange
                // fallback.
                try {
                    tag_name.setTextColor(Color.parseColor(biaoqianBean.getBgcolor()));
                } catch (Exception e) {
                    tag_name.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
                }
                return view_tag;
            }
        }

        //礼包页面ViewHolder
        class CardGiftViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivGameImage;
            private TextView tvGameName;
            private TextView tvTime;
            private TextView tvGiftCode;
            private TextView tvCopy;

            public CardGiftViewHolder(View itemView) {
                super(itemView);
                ivGameImage = itemView.findViewById(R.id.iv_game_image);
                tvGameName = itemView.findViewById(R.id.tv_game_name);
                tvTime = itemView.findViewById(R.id.tv_time);
                tvGiftCode = itemView.findViewById(R.id.tv_gift_code);
                tvCopy = itemView.findViewById(R.id.tv_copy);
            }

            /**
             * Binds one claimed gift: icon, game and gift name, claim date and code. Tapping the
             * name opens the game detail, and the copy button copies the code. A null item leaves
             * the row unchanged.
             */
            private void bind(final UserCardInfoBean item) {
                if (item != null) {
                    ImageLoader.getInstance().load(item.getGameicon(), ivGameImage);
                    // The two names are joined with nothing between them.
                    tvGameName.setText(item.getGamename() + item.getCardname());
                    tvGameName.setOnClickListener(v -> onGameDetailClick(item, v));
                    //领取时间
                    String gettime = item.getGettime();
                    try {
                        // gettime is read as seconds and multiplied by 1000 to get milliseconds,
                        // so "86400" becomes 86400000. A non-numeric or null value throws, the
                        // exception is printed, and the time text is left as it was.
                        long l_gettime = Long.parseLong(gettime) * 1000;
                        String format = DensityUtil.formatTime(l_gettime, "yyyy-MM-dd");
                        tvTime.setText(format);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //礼包码
                    tvGiftCode.setText(item.getCard());
                    //复制礼包码

                    tvCopy.setOnClickListener(v -> copyGiftCode(v));
                }
            }

            final void onGameDetailClick(UserCardInfoBean item, View v) {
                goGameDetail(item.getGameid(), item.getGame_type());
            }

            /**
             * Copies the text shown in tvGiftCode rather than the item's field. The toast appears
             * only when ClipboardUtil reports success.
             */
            private void copyGiftCode(View v) {
                if (ClipboardUtil.copyToClipboard(mContext, tvGiftCode.getText().toString())) {
                    ToastUtil.show("礼包码已复制");
                }
            }
        }

        //优惠券ViewHolder
        class CouponViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout llRootview;
            private CouponView couponViewLeft;
            private LinearLayout llPrice;
            private TextView tvPrice;
            private TextView tvPriceDes;
            private CouponView couponViewRight;
            private TextView tvCouponTitle;
            private View viewDot1;
            private TextView tvValidityPeriod;
            private TextView tvValidityPeriodDate;
            private View viewDot2;
            private TextView tvCouponDes;
            private TextView tvCouponUsage;
            private ImageView ivFunnyCoupon;
            private ImageView ivFunnyCouponStatus;

            public CouponViewHolder(View itemView) {
                super(itemView);
                llRootview = itemView.findViewById(R.id.ll_rootview);
                couponViewLeft = itemView.findViewById(R.id.couponViewLeft);
                llPrice = itemView.findViewById(R.id.ll_price);
                tvPrice = itemView.findViewById(R.id.tv_price);
                tvPriceDes = itemView.findViewById(R.id.tv_price_des);
                couponViewRight = itemView.findViewById(R.id.couponViewRight);
                tvCouponTitle = itemView.findViewById(R.id.tv_coupon_title);
                viewDot1 = itemView.findViewById(R.id.view_dot_1);
                tvValidityPeriod = itemView.findViewById(R.id.tv_validity_period);
                tvValidityPeriodDate = itemView.findViewById(R.id.tv_validity_period_date);
                viewDot2 = itemView.findViewById(R.id.view_dot_2);
                tvCouponDes = itemView.findViewById(R.id.tv_coupon_des);
                tvCouponUsage = itemView.findViewById(R.id.tv_coupon_usage);
                ivFunnyCoupon = itemView.findViewById(R.id.iv_funny_coupon);
                ivFunnyCouponStatus = itemView.findViewById(R.id.iv_funny_coupon_status);
            }

            /**
             * Styles one coupon from the status set in getMyCouponList. Status 0 uses the normal
             * and blue colours with the yellow art. Any other status uses grey and shows a stamp:
             * used for 1, expired for 2, and no stamp otherwise.
             */
            public void bind(final CouponListBean item) {
                if (item.getStatus() == 0) {//未使用
                    tvCouponTitle.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_normal));
                    tvValidityPeriod.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                    tvValidityPeriodDate.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                    tvCouponDes.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                    tvCouponUsage.setTextColor(ContextCompat.getColor(mContext, R.color.color_28b9fe));
                    viewDot1.setBackgroundResource(R.drawable.dot_gray_999999);
                    viewDot2.setBackgroundResource(R.drawable.dot_gray_999999);
                    ivFunnyCoupon.setImageResource(R.mipmap.ic_funny_coupon_yellow);
                    couponViewLeft.setBackgroundResource(R.drawable.shape_coupons_yellow_radius_right);
                    ivFunnyCouponStatus.setVisibility(View.GONE);

                } else {
                    // All colours and images are set in both branches, so a reused row never keeps
                    // the look of another status.
                    couponViewLeft.setBackgroundResource(R.drawable.shape_coupons_gary_radius_right);

                    tvCouponTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_dcdcdc));
                    tvValidityPeriod.setTextColor(ContextCompat.getColor(mContext, R.color.color_dcdcdc));
                    tvValidityPeriodDate.setTextColor(ContextCompat.getColor(mContext, R.color.color_dcdcdc));
                    tvCouponDes.setTextColor(ContextCompat.getColor(mContext, R.color.color_dcdcdc));
                    tvCouponUsage.setTextColor(ContextCompat.getColor(mContext, R.color.color_dcdcdc));
                    viewDot1.setBackgroundResource(R.drawable.dot_gray_dcdcdc);
                    viewDot2.setBackgroundResource(R.drawable.dot_gray_dcdcdc);
                    ivFunnyCoupon.setImageResource(R.mipmap.ic_funny_coupon_gray_2);

                    ivFunnyCouponStatus.setVisibility(View.VISIBLE);
                    // For a status other than 1 or 2, the grey style remains but the stamp is
                    // hidden again.
                    if (item.getStatus() == 1) {
                        ivFunnyCouponStatus.setImageResource(R.mipmap.ic_funny_coupon_used);
                    } else if (item.getStatus() == 2) {//过期
                        ivFunnyCouponStatus.setImageResource(R.mipmap.ic_funny_coupon_past_due);
                    } else {
                        ivFunnyCouponStatus.setVisibility(View.GONE);
                    }
                }
                // Text fields are filled on every path after the styling. The price description
                // shows the usage condition, and the description shows the range.
                tvCouponTitle.setText(item.getCoupon_name());
                tvPrice.setText(item.getAmount());
                tvValidityPeriodDate.setText(item.getExpiry());
                tvPriceDes.setText(item.getUse_cdt());
                tvCouponDes.setText(item.getRange());

                // A tap opens the shared coupon dialog for this item.
                itemView.setOnClickListener(v -> onCouponClick(item, v));
            }

            final void onCouponClick(CouponListBean item, View v) {
                showCouponsDialog(item);
            }
        }

    }

    /**
     * Sends a favourite request for the item's game id with 2 as the extra argument. It reports
     * success or the server message by toast and does not touch any list.
     */
    private void setGameFavorite(final UserGameInfoBean item) {
        ApiClient.getInstance().setGameFavorite(this, item.getGameid(), 2, new DataCallback() {
            @Override
            public void onData(String data) {

                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean bean = new Gson().fromJson(data, type);
                if (bean != null) {
                    if (bean.isStateOK()) {
                        ToastUtil.show(R.string.string_game_favorite_success);
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }

            }
        });
    }

    /**
     * Sends a cancel-favourite request for the item's game id, and on success reloads the current
     * list.
     */
    private void setGameUnFavorite(final UserGameInfoBean item) {
        ApiClient.getInstance().cancelGameFavorite(this, item.getGameid(), new DataCallback() {
            @Override
            public void onData(String data) {

                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean bean = new Gson().fromJson(data, type);
                if (bean != null) {
                    if (bean.isStateOK()) {
                        ToastUtil.show(R.string.string_game_cancel_favorite_success);
                        // initData reloads whichever list MANAGEMENT_TYPE_CURRENT names, from page
                        // 1, so the removed game drops out when the game tab is current.
                        initData();
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Sends the typed code for exchange and toasts the outcome. It does not reload the coupon
     * list.
     */
    private void exchangeCouponByCode(final EditText editText, String couponCode) {
        ApiClient.getInstance().exchangeCouponByCode(this, couponCode, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean bean = new Gson().fromJson(data, type);
                if (bean != null) {
                    if (bean.isStateOK()) {
                        ToastUtil.show(R.string.string_exchange_coupon_by_code);
                        // The box is cleared only on success, so a rejected code stays in the box
                        // for correction.
                        editText.getText().clear();
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }

            }
        });
    }

    /**
     * Logs one line per row of the given list, built from each row's data toString. It requires
     * every row to carry non-null data.
     */
    private void logDataList(int listType) {
        UserManagementAdapter adapter = getTabAdapter(listType);
        if (adapter != null) {
            List<ItemListBean> items = adapter.getItems();
            StringBuilder stringBuilder = new StringBuilder();
            for (ItemListBean item : items) {
                stringBuilder.append(item.getData().toString()).append("\n");
            }
            AppLogger.log("logDataList", stringBuilder.toString());
        }
    }

    /**
     * Returns the page stored for the list type, or null when the map is not built yet or the
     * entry is not an XRecyclerView.
     */
    private XRecyclerView getTabRecyclerView(int listType) {
        if (viewMap == null) {
            return null;
        }

        View view = viewMap.get(listType);
        if (view instanceof XRecyclerView) {
            return (XRecyclerView) view;
        }
        return null;
    }

    /**
     * Gets a list's adapter through its recycler view. A missing view gives null, as does an
     * adapter of another class, whose failed cast is printed.
     */
    private UserManagementAdapter getTabAdapter(int listType) {
        XRecyclerView recyclerView = getTabRecyclerView(listType);
        if (recyclerView != null) {
            try {
                // Every page is given a UserManagementAdapter in createListView, and this cast
                // relies on that.
                return (UserManagementAdapter) recyclerView.getAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Redraws the given list's rows without a new request. Nothing happens when no adapter is
     * found.
     */
    private void refreshRecyclerView(int listType) {
        UserManagementAdapter adapter = getTabAdapter(listType);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
