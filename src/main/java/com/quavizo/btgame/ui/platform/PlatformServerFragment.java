/*
 * Shows a server-list screen as a ViewPager of PlatformServerInfoFragment pages, keyed "1", "2"
 * and "3", under a row of radio-button tabs. The shared GameMenuManager bean decides whether pages
 * "1" and "2" exist; page "3" is always added last. Each tab stores its page index under
 * R.id.tag_first, or -1 when it has no page, and tabViews maps a page position back to its tab, so
 * taps and swipes stay in step. The fragment observes GameMenuManager from bindView until
 * onDestroy, and rebuilds the tabs when notified with flag 0x1111.
 */
package com.quavizo.btgame.ui.platform;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavizo.btgame.MainActivity;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.HomeFragmentPagerAdapter;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.bean.GameMenuBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PlatformServerFragment extends BaseFragment implements View.OnClickListener, Observer {
    private RadioGroup mServerPageTabGroup;
    private ViewPager mViewpager;
    private RadioButton mHomePageTabBtn1;
    private RadioButton mHomePageTabBtn2;
    private RadioButton mMainTabH5Game;

    /**
     * Shared with pagerAdapter and rebuilt in place by switchGameTab, so the adapter sees the new
     * pages after notifyDataSetChanged.
     */
    private List<Fragment> fragmentList;
    private HomeFragmentPagerAdapter pagerAdapter;
    /**
     * Position i holds the tab for page i; the page-change listener depends on this matching
     * fragmentList.
     */
    private List<View> tabViews;

    @Override
    protected String getBaseFragmentTag() {
        return "开服表";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in bindView so the manager stops calling update on a destroyed
        // fragment.
        GameMenuManager.getInstance().deleteObserver(this);
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // switchGameTab runs before the title and visibility calls below. As a result the group is
        // hidden and the title is "开服表" after binding, whatever switchGameTab set.
        setImmersiveStatusBar(true);
        GameMenuManager.getInstance().addObserver(this);
        // Passes false as the second argument when the host activity is MainActivity.
        initActionBackBarAndTitle("", !(_mActivity instanceof MainActivity));
        initViews();

        switchGameTab();

        setTitle("开服表");
        mServerPageTabGroup.setVisibility(View.GONE);
    }

    private void initViews() {
        mServerPageTabGroup = (RadioGroup) findViewById(R.id.server_page_tab_group);
        mViewpager = (ViewPager) findViewById(R.id.viewpager);
        mHomePageTabBtn1 = (RadioButton) findViewById(R.id.main_tab_bt_game);
        mHomePageTabBtn2 = (RadioButton) findViewById(R.id.main_tab_mobile_game);
        mMainTabH5Game = (RadioButton) findViewById(R.id.main_tab_H5_game);

        tabViews = new ArrayList<>();

        mHomePageTabBtn1.setOnClickListener(this);
        mHomePageTabBtn2.setOnClickListener(this);
        mMainTabH5Game.setOnClickListener(this);

        initViewPager();
    }

    /**
     * Builds the pages from the current menu bean. For example, show_bt 0 and show_normal 1 give
     * pages ["2","3"]: button 1 gets tag -1, button 2 gets 0, the H5 button gets 1, and tabViews
     * is [button 2, H5].
     */
    private void initViewPager() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        fragmentList.clear();
        GameMenuBean gameMenuBean = GameMenuManager.getInstance().getGameMenuBean();
        mHomePageTabBtn1.setTag(R.id.tag_first,-1);
        mHomePageTabBtn2.setTag(R.id.tag_first,-1);
        mMainTabH5Game.setTag(R.id.tag_first,-1);
        tabViews.clear();
        if (gameMenuBean != null) {

            if (gameMenuBean.getShow_bt() == 1) {
                fragmentList.add(PlatformServerInfoFragment.newInstance("1"));
                mHomePageTabBtn1.setTag(R.id.tag_first,fragmentList.size() - 1);
                tabViews.add(mHomePageTabBtn1);
            }
            if (gameMenuBean.getShow_normal() == 1) {
                fragmentList.add(PlatformServerInfoFragment.newInstance("2"));
                mHomePageTabBtn2.setTag(R.id.tag_first,fragmentList.size() - 1);
                tabViews.add(mHomePageTabBtn2);
            }
        }

        fragmentList.add(PlatformServerInfoFragment.newInstance("3"));
        mMainTabH5Game.setTag(R.id.tag_first,fragmentList.size() - 1);
        tabViews.add(mMainTabH5Game);

        pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        mViewpager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every page stays alive when swiping between them.
        mViewpager.setOffscreenPageLimit(fragmentList.size());
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checks the tab for the new page and reuses onClick, which sets the same current
                // item again.
                View view = tabViews.get(position);
                mServerPageTabGroup.check(view.getId());
                onClick(view);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //切换游戏tab
    public void switchGameTab() {
        // Shows the tab group and one tab per enabled flag, then repeats the page build from
        // initViewPager. The H5 tab's visibility is not changed here.
        GameMenuBean menuBean = GameMenuManager.getInstance().getGameMenuBean();

        if (menuBean != null) {
            setTitle("");
            mServerPageTabGroup.setVisibility(View.VISIBLE);
            if (menuBean.getShow_bt() == 1) {
                mHomePageTabBtn1.setVisibility(View.VISIBLE);
            } else {
                mHomePageTabBtn1.setVisibility(View.GONE);
            }

            if (menuBean.getShow_normal() == 1) {
                mHomePageTabBtn2.setVisibility(View.VISIBLE);
            } else {
                mHomePageTabBtn2.setVisibility(View.GONE);
            }
        }

        fragmentList.clear();
        mHomePageTabBtn1.setTag(R.id.tag_first,-1);
        mHomePageTabBtn2.setTag(R.id.tag_first,-1);
        mMainTabH5Game.setTag(R.id.tag_first,-1);
        tabViews.clear();
        if (menuBean != null) {

            if (menuBean.getShow_bt() == 1) {
                fragmentList.add(PlatformServerInfoFragment.newInstance("1"));
                mHomePageTabBtn1.setTag(R.id.tag_first,fragmentList.size() - 1);
                tabViews.add(mHomePageTabBtn1);
            }
            if (menuBean.getShow_normal() == 1) {
                fragmentList.add(PlatformServerInfoFragment.newInstance("2"));
                mHomePageTabBtn2.setTag(R.id.tag_first,fragmentList.size() - 1);
                tabViews.add(mHomePageTabBtn2);
            }
        }

        fragmentList.add(PlatformServerInfoFragment.newInstance("3"));
        mMainTabH5Game.setTag(R.id.tag_first,fragmentList.size() - 1);
        tabViews.add(mMainTabH5Game);

        // The list was changed in place, so the existing adapter only needs to be told to reload.
        pagerAdapter.notifyDataSetChanged();

        // The starting page is chosen only when both optional tabs exist. Their indexes are then
        // fixed at 0 for "bt" and 1 for "normal"; any other index_page value stays on the current
        // page.
        if (menuBean != null && menuBean.getShow_bt() == 1 && menuBean.getShow_normal() == 1) {
            String index_page = menuBean.getIndex_page();
            // The jump uses the tag indexes set by the rebuild above.
            switch (index_page == null ? "" : index_page) {
                case "bt":
                    //切换版本-首页选择 "BT游戏"
                    switchGameTab(R.id.main_tab_bt_game);
                    break;
                case "normal":
                    //切换版本-首页选择 "普通游戏"
                    switchGameTab(R.id.main_tab_mobile_game);
                    break;
            }
        }

    }

    /**
     * Checks the given tab and moves the pager to the index stored on it by the last rebuild.
     */
    public void switchGameTab(int resId) {
        mServerPageTabGroup.check(resId);

        View radioButton = mServerPageTabGroup.findViewById(resId);
        int index = (int)radioButton.getTag(R.id.tag_first);

        mViewpager.setCurrentItem(index,true);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_server;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof Integer) {
            int flag = (int) arg;
            // Only this flag value triggers a rebuild; other Integer values and non-Integer
            // arguments are ignored.
            if (flag == 0x1111) {
                //切换版本-返回菜单页值
                switchGameTab();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tag of -1 means the tab has no page in the current build, so the click does nothing.
        int index = (int)v.getTag(R.id.tag_first);
        if(index!=-1){
            switch (v.getId()) {
                case R.id.main_tab_bt_game:
                    mViewpager.setCurrentItem(index,true);
                    break;
                case R.id.main_tab_mobile_game:
                    mViewpager.setCurrentItem(index,true);
                    break;
                case R.id.main_tab_H5_game:
                    mViewpager.setCurrentItem(index,true);
                    break;
            }
        }
    }
}
