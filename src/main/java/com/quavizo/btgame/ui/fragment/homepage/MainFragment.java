/*
 * Hosts the home screen's top tab strip and a ViewPager of game-list pages, and shows a
 * promotional dialog fetched from the server. initViewPager builds the page list from the
 * game-menu flags and writes each page's index into its tab view under R.id.tag_first, with -1 for
 * tabs that have no page. onClick reads that tag to move the pager and restyle the tabs, and the
 * pager's page listener calls onClick back so swipes and taps share one highlighting path. The
 * fragment observes GameMenuManager and re-applies tab visibility when notified, and it chooses
 * between a configured header image with colours and a default look.
 */
package com.quavizo.btgame.ui.fragment.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.MainActivity;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.HomeFragmentPagerAdapter;
import com.quavizo.btgame.cache.ConfigCache;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.HomePageInfoBean;
import com.quavizo.btgame.model.bean.GameMenuBean;
import com.quavizo.btgame.model.bean.HomeAdBean;
import com.quavizo.btgame.model.bean.HomeNewADBean;
import com.quavizo.btgame.ui.activity.game.BTGameDetailActivity;
import com.quavizo.btgame.ui.fragment.test.GameNewBTHomeFragment;
import com.quavizo.btgame.ui.fragment.test.GameNewBoutiqueFragment;
import com.quavizo.btgame.ui.fragment.test.GameNewDiscountHomeFragment;
import com.quavizo.btgame.ui.fragment.test.GameNewH5HomeFragment;
import com.quavizo.btgame.ui.fragment.test.GameNewSingleHomeFragment;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.imageview.BaseImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an Observer in bindView and removed in onDestroy, so update can fire at any time
 * while the fragment exists.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener,Observer {
    /**
     * Step identifiers handed to the spotlight sequence in doBootAnimation; only the first two are
     * passed there.
     */
    private static final String INTRO_NUMBER_1 = "intro_number_1";
    private static final String INTRO_NUMBER_2 = "intro_number_2";
    private static final String INTRO_NUMBER_3 = "intro_number_3";
    private static final String INTRO_NUMBER_4 = "intro_number_4";


    private ViewPager mViewpager;
    private LinearLayout mLlTab;
    private TextView mTvTabBt;
    private View mTagTabBt;
    private TextView mTvTabDiscount;
    private View mTagTabDiscount;
    private TextView mTvTabH5;
    private View mTagTabH5;
    private TextView mTvTabSingle;
    private View mTagTabSingle;
    private FrameLayout mFlTabBt;
    private FrameLayout mFlTabDiscount;
    private FrameLayout mFlTabH5;
    private FrameLayout mFlTabSingle;

    /**
     * The tab last accepted by onClick; it stays null until a click with a valid index runs, and
     * getMainTabType reads it.
     */
    View targetView;

    /**
     * Shares its order with tabViews after initViewPager: the page at position i belongs to the
     * tab at tabViews.get(i), which is what onPageSelected relies on.
     */
    private List<Fragment> fragmentList;
    private HomeFragmentPagerAdapter pagerAdapter;

    private FrameLayout mFlTabBoutique;
    private TextView mTvTabBoutique;
    private View mTagTabBoutique;

    /**
     * Filled by setCustomStyleOrNot from the cached config; setCustomStyle reads its header
     * colours, so it must be set first.
     */
    private HomePageInfoBean pageInfoBean;

    private ImageView mIvTopBg;
    private View mIvCenterButton;
    private View mViewTopLine;

    CenterDialog homeAdDialog;

    /**
     * Chooses which HomeAdBean of the response getHomeAD shows; with false it uses getZhengshi.
     */
    private boolean isDebugHomeAD = false;

    /**
     * Updated only by onPageSelected, then reused to restart banner looping when the fragment is
     * shown again and to pick the page for backToRecyclerTop.
     */
    private int lastCurrentPosition = 0;

    /**
     * Sizes in sp: restoreTabs gives every tab 16 and onClick then enlarges the chosen one to 18.
     */
    private int mTabTextSize=16;
    private int mTabSelectedTextSize=18;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The ad request starts here, before any view exists; the dialog is built later in the
        // network callback from _mActivity, not from this fragment's views.
        super.onCreate(savedInstanceState);

        getHomeAD();
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Colours must be set before the first onClick styles a tab; setCustomStyleOrNot below may
        // overwrite them with configured values.
        TopDefaultColor = ContextCompat.getColor(_mActivity, R.color.color_666666);
        TopSelectedColor = ContextCompat.getColor(_mActivity, R.color.colorPrimary);

        setImmersiveStatusBar(true);

        // Observing begins before the views are looked up, so an update that arrives during this
        // method would reach switchGameTab before the tab views are assigned.
        GameMenuManager.getInstance().addObserver(this);
        // 1.initViews
        initViews();

        // 2.initViewPager
        initViewPager();

        // Runs before switchGameTab so the first tab highlight already uses the colours chosen by
        // the custom or default style.
        setCustomStyleOrNot();

        // 3.show game tab -> bt or normal .
        switchGameTab();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the activity's centre button for the spotlight sequence; this cast requires the
        // host to be MainActivity.
        mIvCenterButton = ((MainActivity) _mActivity).getCenterButton();
    }

    /**
     * Builds pages in a fixed order: BT and discount only when their menu flags equal 1, then
     * boutique, H5 and single always. Each added page's index goes into its tab's R.id.tag_first.
     * Example: show_bt 0 and show_normal 1 give discount 0, boutique 1, H5 2, single 3, and the BT
     * tab keeps -1, so clicks on it are ignored.
     */
    private void initViewPager() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        } else {
            fragmentList.clear();
        }

        GameMenuBean gameMenuBean = GameMenuManager.getInstance().getGameMenuBean();

        // Every tab starts at -1 so a tab whose page is skipped below cannot point at a stale
        // index from an earlier build.
        mFlTabBt.setTag(R.id.tag_first, -1);
        mFlTabDiscount.setTag(R.id.tag_first, -1);
        mFlTabH5.setTag(R.id.tag_first, -1);
        mFlTabSingle.setTag(R.id.tag_first, -1);
        mFlTabBoutique.setTag(R.id.tag_first, -1);

        // Cleared and refilled in page order, replacing the fixed order set in initViews, so
        // tabViews.get(position) matches the page at that position.
        tabViews.clear();

        // With no menu bean neither the BT nor the discount page is created, leaving three pages.
        if (gameMenuBean != null) {
            if (gameMenuBean.getShow_bt() == 1) {
                fragmentList.add(new GameNewBTHomeFragment());
                mFlTabBt.setTag(R.id.tag_first, fragmentList.size() - 1);
                tabViews.add(mFlTabBt);
            }
            if (gameMenuBean.getShow_normal() == 1) {
                fragmentList.add(new GameNewDiscountHomeFragment());

                mFlTabDiscount.setTag(R.id.tag_first, fragmentList.size() - 1);
                tabViews.add(mFlTabDiscount);
            }
        }

        fragmentList.add(new GameNewBoutiqueFragment());
        mFlTabBoutique.setTag(R.id.tag_first, fragmentList.size() - 1);
        tabViews.add(mFlTabBoutique);

        fragmentList.add(new GameNewH5HomeFragment());
        mFlTabH5.setTag(R.id.tag_first, fragmentList.size() - 1);
        tabViews.add(mFlTabH5);

        fragmentList.add(new GameNewSingleHomeFragment());
        mFlTabSingle.setTag(R.id.tag_first, fragmentList.size() - 1);
        tabViews.add(mFlTabSingle);

        pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        // A limit equal to the page count keeps every page fragment alive once created, so
        // switching tabs does not rebuild them.
        mViewpager.setOffscreenPageLimit(fragmentList.size());
        mViewpager.setAdapter(pagerAdapter);
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recorded before onClick so the remembered position is the page the pager is on.
                lastCurrentPosition = position;
                View view = tabViews.get(position);
                // Reuses the tap handler to restyle the tab strip; the index it reads is the page
                // already selected, so the pager is asked to stay where it is.
                onClick(view);

                // Leaves only the visible page's banner running.
                selectHomePageBannerLoop(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passing -1 matches no page index, so every banner loop stops while the fragment is
        // hidden; on show the loop restarts on the last selected page.
        if (hidden){
            selectHomePageBannerLoop(-1);
        }else {
            selectHomePageBannerLoop(lastCurrentPosition);
        }
    }

    /**
     * Walks all pages and starts the loop only on the one at position, stopping the rest; every
     * page must be an AbstractGameHomeFragment or the cast throws.
     */
    private void selectHomePageBannerLoop(int position) {
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            if (position == i){
                ((AbstractGameHomeFragment)fragment).startBannerLoop();
            }else {
                ((AbstractGameHomeFragment)fragment).stopBannerLoop();
            }
        }
    }

    /**
     * Rebuilds the page list from the menu flags, in the order BT, discount, H5, single. Unlike
     * initViewPager it does not touch the boutique tab's tag or add a boutique page, then asks the
     * existing adapter to refresh and returns to lastCurrentPosition.
     */
    private void showGameTab() {
        GameMenuBean gameMenuBean = GameMenuManager.getInstance().getGameMenuBean();

        mFlTabBt.setTag(R.id.tag_first, -1);
        mFlTabDiscount.setTag(R.id.tag_first, -1);
        mFlTabH5.setTag(R.id.tag_first, -1);
        mFlTabSingle.setTag(R.id.tag_first, -1);


        tabViews.clear();
        // The same list object handed to the adapter in initViewPager is emptied and refilled, so
        // pagerAdapter.notifyDataSetChanged reflects the new content.
        fragmentList.clear();
        if (gameMenuBean != null) {
            if (gameMenuBean.getShow_bt() == 1) {
                fragmentList.add(new GameNewBTHomeFragment());
                mFlTabBt.setTag(R.id.tag_first, fragmentList.size() - 1);
                tabViews.add(mFlTabBt);
            }
            if (gameMenuBean.getShow_normal() == 1) {
                fragmentList.add(new GameNewDiscountHomeFragment());
                mFlTabDiscount.setTag(R.id.tag_first, fragmentList.size() - 1);
                tabViews.add(mFlTabDiscount);
            }
        }
        fragmentList.add(new GameNewH5HomeFragment());
        mFlTabH5.setTag(R.id.tag_first, fragmentList.size() - 1);
        tabViews.add(mFlTabH5);

        fragmentList.add(new GameNewSingleHomeFragment());
        mFlTabSingle.setTag(R.id.tag_first, fragmentList.size() - 1);
        tabViews.add(mFlTabSingle);

        pagerAdapter.notifyDataSetChanged();
        mViewpager.setOffscreenPageLimit(fragmentList.size());
        mViewpager.setCurrentItem(lastCurrentPosition, true);//切换到上次选中的位置上


        // Logs each page's string form and hash code so rebuilt page instances can be told apart
        // in the log.
        for (Fragment fragment:fragmentList) {
            AppLogger.log("MainFragmentPagerAdapter=====String:",fragment.toString());
            AppLogger.log("MainFragmentPagerAdapter=====hashCode:",String.valueOf(fragment.hashCode()));
        }
        AppLogger.log("MainFragmentPagerAdapter","---------------------------------------------------------------------------------");
    }

    private List<View> tabViews;

    /**
     * Looks up the tab views and registers this fragment as their click listener; the order given
     * to tabViews here is replaced in initViewPager.
     */
    private void initViews() {
        mLlTab = (LinearLayout) findViewById(R.id.ll_tab);
        mViewpager = (ViewPager) findViewById(R.id.viewpager);

        mLlTab = (LinearLayout) findViewById(R.id.ll_tab);

        mTvTabBt = (TextView) findViewById(R.id.tv_tab_bt);
        mTagTabBt = findViewById(R.id.tag_tab_bt);

        mTvTabDiscount = (TextView) findViewById(R.id.tv_tab_discount);
        mTagTabDiscount = findViewById(R.id.tag_tab_discount);

        mTvTabH5 = (TextView) findViewById(R.id.tv_tab_h5);
        mTagTabH5 = findViewById(R.id.tag_tab_h5);

        mTvTabSingle = (TextView) findViewById(R.id.tv_tab_single);
        mTagTabSingle = findViewById(R.id.tag_tab_single);

        mFlTabBt = (FrameLayout) findViewById(R.id.fl_tab_bt);
        mFlTabDiscount = (FrameLayout) findViewById(R.id.fl_tab_discount);
        mFlTabH5 = (FrameLayout) findViewById(R.id.fl_tab_h5);
        mFlTabSingle = (FrameLayout) findViewById(R.id.fl_tab_single);

        mIvTopBg = (ImageView) findViewById(R.id.iv_top_bg);
        mViewTopLine = findViewById(R.id.view_top_line);

        mFlTabBoutique = (FrameLayout) findViewById(R.id.fl_tab_boutique);
        mTvTabBoutique = (TextView) findViewById(R.id.tv_tab_boutique);
        mTagTabBoutique = findViewById(R.id.tag_tab_boutique);

        tabViews = new ArrayList<>();

        tabViews.add(mFlTabBt);
        tabViews.add(mFlTabDiscount);
        tabViews.add(mFlTabBoutique);
        tabViews.add(mFlTabH5);
        tabViews.add(mFlTabSingle);

        mFlTabBt.setOnClickListener(this);
        mFlTabDiscount.setOnClickListener(this);
        mFlTabBoutique.setOnClickListener(this);
        mFlTabH5.setOnClickListener(this);
        mFlTabSingle.setOnClickListener(this);
    }

    /**
     * 切换游戏类型
     *
     * @param viewId 主菜单游戏类型的ViewId
     */
    public void switchGameTab(int viewId) {
        // Maps a main-menu id to a tab: the BT case goes to page 0, the others go to the index
        // stored in the tab's tag. An unknown id changes nothing.
        switch (viewId) {
            case R.id.main_tab_bt_game:
                onClick(mFlTabBt);
                mViewpager.setCurrentItem(0, true);
                break;
            case R.id.main_tab_mobile_game:
                onClick(mFlTabDiscount);
                // If the discount tab has no page its tag is -1, onClick above returns early, and
                // -1 is passed to setCurrentItem.
                mViewpager.setCurrentItem((int) mFlTabDiscount.getTag(R.id.tag_first), true);
                break;
            case R.id.main_tab_H5_game:
                onClick(mFlTabH5);
                mViewpager.setCurrentItem((int) mFlTabH5.getTag(R.id.tag_first), true);
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the BT and discount tabs from the menu flags, then, only when at least one of
     * them is shown, selects the start tab named by getIndex_page: "bt", "normal" or "H5"; any
     * other value leaves the selection as it is.
     */
    public void switchGameTab() {
        GameMenuBean gameMenuBean = GameMenuManager.getInstance().getGameMenuBean();
        if(gameMenuBean != null) {
            mFlTabBt.setVisibility(gameMenuBean.getShow_bt() == 1 ? View.VISIBLE : View.GONE);
            mFlTabDiscount.setVisibility(gameMenuBean.getShow_normal() == 1 ? View.VISIBLE : View.GONE);
            if(gameMenuBean.getShow_bt() == 1 || gameMenuBean.getShow_normal() == 1) {
                String index = gameMenuBean.getIndex_page();
                switch (index) {
                    case "bt":
                        switchGameTab(R.id.main_tab_bt_game);
                        break;
                    case "normal":
                        switchGameTab(R.id.main_tab_mobile_game);
                        break;
                    case "H5":
                        switchGameTab(R.id.main_tab_H5_game);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GameMenuManager.getInstance().deleteObserver(this);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_main;
    }

    @Override
    public void onClick(View v) {
        // The tag is the page index written in initViewPager; -1 means the tab has no page, so
        // neither the selection nor the styling changes.
        int index = (int) v.getTag(R.id.tag_first);
        if (index == -1) {
            return;
        }
        // Saved before styling so getMainTabType reports this tab.
        this.targetView = v;

        // Every tab is reset to the unselected look first, so each case below only has to style
        // the chosen tab.
        restoreTabs();
        switch (v.getId()) {
            case R.id.fl_tab_bt:
                //切换相对应的Fragment
                mViewpager.setCurrentItem(index, true);
                mTvTabBt.setTextColor(TopSelectedColor);
                mTagTabBt.setVisibility(View.VISIBLE);
                setTopMenuLineColor(mTagTabBt);
                mTvTabBt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvTabBt.setTextSize(TypedValue.COMPLEX_UNIT_SP,mTabSelectedTextSize);
                break;
            case R.id.fl_tab_discount:
                //切换相对应的Fragment
                mViewpager.setCurrentItem(index, true);
                mTvTabDiscount.setTextColor(TopSelectedColor);
                mTagTabDiscount.setVisibility(View.VISIBLE);
                setTopMenuLineColor(mTagTabDiscount);
                mTvTabDiscount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvTabDiscount.setTextSize(TypedValue.COMPLEX_UNIT_SP,mTabSelectedTextSize);
                break;
            case R.id.fl_tab_h5:
                //切换相对应的Fragment
                mViewpager.setCurrentItem(index, true);
                mTvTabH5.setTextColor(TopSelectedColor);
                mTagTabH5.setVisibility(View.VISIBLE);
                setTopMenuLineColor(mTagTabH5);
                mTvTabH5.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvTabH5.setTextSize(TypedValue.COMPLEX_UNIT_SP,mTabSelectedTextSize);
                break;
            case R.id.fl_tab_single:
                //切换相对应的Fragment
                mViewpager.setCurrentItem(index, true);
                mTvTabSingle.setTextColor(TopSelectedColor);
                mTagTabSingle.setVisibility(View.VISIBLE);
                setTopMenuLineColor(mTagTabSingle);
                mTvTabSingle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvTabSingle.setTextSize(TypedValue.COMPLEX_UNIT_SP,mTabSelectedTextSize);
                break;
            case R.id.fl_tab_boutique:
                //切换相对应的Fragment
                mViewpager.setCurrentItem(index, true);
                mTvTabBoutique.setTextColor(TopSelectedColor);
                mTagTabBoutique.setVisibility(View.VISIBLE);
                setTopMenuLineColor(mTagTabBoutique);
                mTvTabBoutique.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvTabBoutique.setTextSize(TypedValue.COMPLEX_UNIT_SP,mTabSelectedTextSize);
                break;
        }
    }

    private int TopDefaultColor;
    private int TopSelectedColor;

    /**
     * Paints the underline as a rounded rectangle in the current selected colour; a new drawable
     * per call means colour changes from setCustomStyle apply at the next selection.
     */
    private void setTopMenuLineColor(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(TopSelectedColor);
        drawable.setCornerRadius(2 * density);
        view.setBackground(drawable);
    }

    /**
     * 获取当前选中的mainTab
     */
    public int getMainTabType() {
        // Returns 1 to 4 for BT, discount, H5 and single; the boutique tab falls through and
        // yields 0, which setMainTabType maps back to boutique.
        int type = 0;
        switch (targetView.getId()) {
            case R.id.fl_tab_bt:
                type = 1;
                break;
            case R.id.fl_tab_discount:
                type = 2;
                break;
            case R.id.fl_tab_h5:
                type = 3;
                break;
            case R.id.fl_tab_single:
                type = 4;
                break;
        }
        return type;
    }

    /**
     * 设置当前选中的mainTab
     */
    public void setMainTabType(int type) {
        // Inverse of getMainTabType: 0 selects boutique, 1 to 4 select BT, discount, H5 and
        // single, and other values do nothing. Selection goes through onClick, so a tab whose tag
        // is -1 is ignored.
        switch (type) {
            case 0:
                onClick(mFlTabBoutique);
                break;
            case 1:
                onClick(mFlTabBt);
                break;
            case 2:
                onClick(mFlTabDiscount);
                break;
            case 3:
                onClick(mFlTabH5);
                break;
            case 4:
                onClick(mFlTabSingle);
                break;
            default:
                break;
        }
    }

    /**
     * Puts all five tabs back to default colour, 16 sp, normal weight and a hidden underline
     * before onClick styles the chosen one.
     */
    private void restoreTabs() {
        mTvTabBt.setTextColor(TopDefaultColor);
        mTvTabDiscount.setTextColor(TopDefaultColor);
        mTvTabH5.setTextColor(TopDefaultColor);
        mTvTabSingle.setTextColor(TopDefaultColor);
        mTvTabBoutique.setTextColor(TopDefaultColor);

        mTvTabBt.setTextSize(TypedValue.COMPLEX_UNIT_SP,mTabTextSize);
        mTvTabDiscount.setTextSize(TypedValue.COMPLEX_UNIT_SP,mTabTextSize);
        mTvTabH5.setTextSize(TypedValue.COMPLEX_UNIT_SP,mTabTextSize);
        mTvTabSingle.setTextSize(TypedValue.COMPLEX_UNIT_SP,mTabTextSize);
        mTvTabBoutique.setTextSize(TypedValue.COMPLEX_UNIT_SP,mTabTextSize);

        mTvTabBt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvTabDiscount.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvTabH5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvTabSingle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvTabBoutique.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        mTagTabBt.setVisibility(View.GONE);
        mTagTabDiscount.setVisibility(View.GONE);
        mTagTabH5.setVisibility(View.GONE);
        mTagTabSingle.setVisibility(View.GONE);
        mTagTabBoutique.setVisibility(View.GONE);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only an Integer argument is handled, and only the value in the case below rebuilds
        // anything; other notifications are ignored.
        if (arg instanceof Integer) {
            int result = (int) arg;
            switch (result) {
                // game menu tabs changed
                case 4369:
                    doShowGameTab();
                    break;
            }
        }
    }

    private void doShowGameTab() {
        switchGameTab();
    }

    @Override
    protected String getBaseFragmentTag() {
        return "";
    }

    /**
     * Asks for the home ad and, on a successful response with data, hands the chosen HomeAdBean to
     * doShowAdDialog; a failed state shows the server message as a toast.
     */
    private void getHomeAD() {
        ApiClient.getInstance().requestHomeAd(null, new DataCallback() {
            @Override
            public void onData(final String data) {
                Type type = new TypeToken<BaseBean<HomeNewADBean>>() {
                }.getType();
                BaseBean<HomeNewADBean> bean = new Gson().fromJson(data, type);
                if (bean.isStateOK()) {
                    if (bean.getData() != null) {
                        if (isDebugHomeAD) {
                            doShowAdDialog(bean.getData().getCeshi());
                        } else {
                            doShowAdDialog(bean.getData().getZhengshi());

                        }
                    }
                } else {
                    ToastUtil.show(bean.getMsg());
                }
            }
        });
    }

    /**
     * Shows the dialog only when the bean exists and its getIshow value equals 1.
     */
    public void doShowAdDialog(HomeAdBean bean) {
        if (bean != null) {
            if (1 == bean.getIshow()) {
                showHomeAdDialog(bean);
            }
        }
    }

    /**
     * The dialog is created once and its text, image and button handler are bound from the bean
     * passed on that first call; later calls reuse it and only show it again.
     */
    public void showHomeAdDialog(HomeAdBean bean) {

        if (homeAdDialog == null) {
            homeAdDialog = new CenterDialog(_mActivity,
                    LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_home_ad, null),
                    ScreenUtil.getScreenWidth(_mActivity), ScreenUtil.getScreenHeight(_mActivity), Gravity.CENTER);
            // Outside touches do not close the dialog, so the close icon or the action button must
            // be used.
            homeAdDialog.setCanceledOnTouchOutside(false);


            homeAdDialog.findViewById(R.id.iv_closed).setOnClickListener(v -> onCloseAdClick(v));
            ((TextView) homeAdDialog.findViewById(R.id.tv_title)).setText(bean.getTitle());
            ((TextView) homeAdDialog.findViewById(R.id.tv_ad_name)).setText(Html.fromHtml(bean.getDes()));
            ((TextView) homeAdDialog.findViewById(R.id.tv_button)).setText(bean.getButton());
            ((BaseImageView) homeAdDialog.findViewById(R.id.iv_game_image)).loadImage(bean.getImgurl());
            homeAdDialog.findViewById(R.id.tv_button).setOnClickListener(v -> onAdButtonClick(bean, v));
        }
        homeAdDialog.show();
    }

    /**
     * Dismisses only when the dialog exists and is showing, so repeated taps do nothing more.
     */
    final void onCloseAdClick(View v) {
        if (homeAdDialog != null && homeAdDialog.isShowing()) {
            homeAdDialog.dismiss();
        }
    }

    /**
     * Closes the dialog, then opens the game detail screen for the ad's game id.
     */
    final void onAdButtonClick(HomeAdBean bean,View v) {
        if (homeAdDialog != null && homeAdDialog.isShowing()) {
            homeAdDialog.dismiss();
        }
        BTGameDetailActivity.start(_mActivity, bean.getGameid());
    }


    /**
     * 新手引导示范
     */
    private void doBootAnimation() {
        /**
         * 重置配置标记
         */
        com.wooplr.spotlight.prefs.PreferencesManager presentation = new com.wooplr.spotlight.prefs.PreferencesManager(_mActivity);
        // Clears the spotlight library's stored preferences before the sequence is built.
        presentation.resetAll();


        /**
         * 配置信息
         */
        com.wooplr.spotlight.SpotlightConfig config = new com.wooplr.spotlight.SpotlightConfig();
        config.setMaskColor(Color.parseColor("#aa000000"));


        // The sequence is posted to the main thread 500 ms later, and it highlights the tab strip
        // and then the centre button fetched in onActivityCreated.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                com.wooplr.spotlight.utils.SpotlightSequence.getInstance(_mActivity, config)
                        .addSpotlight(mLlTab, "LlTab", "Click to swtich the animation", INTRO_NUMBER_1)
                        .addSpotlight(mIvCenterButton, "CenterButton", "Click here to reset preferences", INTRO_NUMBER_2)
                        .startSequence();
            }
        }, 500);

    }

    /**
     * 设置顶部主题样式
     */
    private void setCustomStyleOrNot() {
        // Config data lives in the app's external files directory "menu", created if absent, the
        // same folder getMenuCachePath uses for the header image.
        File menuDir = _mActivity.getExternalFilesDir("menu");
        if (!menuDir.exists()) {
            menuDir.mkdirs();
        }
        ConfigCache cache = ConfigCache.get(menuDir);
        // Despite the variable name, the cached value is parsed as JSON for a BaseBean holding
        // HomePageInfoBean.
        String menuPath = cache.getAsString("HomePageIconsConfigs_Key");

        Type type = new TypeToken<BaseBean<HomePageInfoBean>>() {
        }.getType();
        BaseBean<HomePageInfoBean> bean = new Gson().fromJson(menuPath, type);
        if (bean.isStateOK()) {
            if (bean.getData() != null) {
                pageInfoBean = bean.getData();
                // A switch value of 1 selects the custom header; any other value selects the
                // default look. When the state is not OK or data is null, neither style runs and
                // the colours set in bindView stay.
                if (pageInfoBean.getApp_header_info_switch() == 1) {
                    // 定制
                    setCustomStyle();
                } else {
                    setDefaultStyle();
                }
            }
        }
    }


    /**
     * 设置默认样式
     */
    public void setDefaultStyle() {
        // Hides and clears the header image, shows the separator line and restores the resource
        // colours, undoing what setCustomStyle changed.
        setImmersiveStatusBar(true);
        if (mIvTopBg != null) {
            mIvTopBg.setImageBitmap(null);
            mIvTopBg.setVisibility(View.GONE);
        }

        mViewTopLine.setVisibility(View.VISIBLE);

        TopDefaultColor = ContextCompat.getColor(_mActivity, R.color.color_666666);
        TopSelectedColor = ContextCompat.getColor(_mActivity, R.color.colorPrimary);
    }

    /**
     * 设置定制的头部配置信息
     */
    public void setCustomStyle() {
        try {
            setStatusBarNoLimit(0xcccccc);

            mIvTopBg.setVisibility(View.VISIBLE);

            mViewTopLine.setVisibility(View.GONE);

            // Any failure here, such as a missing or undecodable header image making decodeFile
            // return null, falls to the outer catch and the default style.
            Bitmap bitmap = BitmapFactory.decodeFile
                    (getMenuCachePath(_mActivity, "img_top_bg.png"));
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Height scales with screen width and keeps the image's aspect. Example: a 1080 by 360
            // image gives a ratio of 0.333; on a 720 px wide screen the view height is 240 px.
            float ratio = bitmapHeight * 1.0f / bitmapWidth;
            int height = (int) (ratio * ScreenUtil.getScreenWidth(_mActivity));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    height);
            mIvTopBg.setLayoutParams(params);
            mIvTopBg.setImageBitmap(bitmap);

            // Bad or missing colour strings only reset the two colours to the resource defaults;
            // the header image set above stays visible.
            try {
                TopDefaultColor = Color.parseColor(pageInfoBean.getApp_header_info().getDefault_color());
                TopSelectedColor = Color.parseColor(pageInfoBean.getApp_header_info().getSelected_color());
            } catch (Exception e) {
                e.printStackTrace();
                TopDefaultColor = ContextCompat.getColor(_mActivity, R.color.color_666666);
                TopSelectedColor = ContextCompat.getColor(_mActivity, R.color.colorPrimary);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setDefaultStyle();
        }
    }

    /**
     * Builds a path inside the external "menu" folder, creating the folder first; it does not
     * check that the file itself exists.
     */
    public String getMenuCachePath(Context context, String fileName) {
        File cache = context.getExternalFilesDir("menu");

        if (!cache.exists()) {
            cache.mkdirs();
        }
        return new File(cache, fileName).getPath();
    }

    /**
     * Maps the strings "1" to "4" to the BT, discount, H5 and single tabs; null and other values
     * are ignored, and so are tabs whose tag is -1.
     */
    public void selectGameType(String type) {
        if (type != null){
            switch (type){
                case "1":
                    onClick(mFlTabBt);
                    break;
                case "2":
                    onClick(mFlTabDiscount);
                    break;
                case "3":
                    onClick(mFlTabH5);
                    break;
                case "4":
                    onClick(mFlTabSingle);
                    break;
            }
        }

    }

    public void backToRecyclerTop() {
        //回到recyclerView顶部
        AbstractGameHomeFragment fragment = (AbstractGameHomeFragment) fragmentList.get(lastCurrentPosition);
        fragment.backTop();
    }
}
