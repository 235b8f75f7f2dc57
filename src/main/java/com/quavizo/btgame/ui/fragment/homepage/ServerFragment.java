/*
 * A server-list screen that holds a ViewPager of ServerInfoFragment pages, one per game type, and
 * keeps a RadioGroup of three tabs in step with it. The pages for type "1" and type "2" exist only
 * when the menu bean from GameMenuManager enables them. The type "3" page always exists and comes
 * last. Each tab button stores its page index under R.id.tag_first, or -1 when it has no page, and
 * tabViews maps a page index back to its button. The fragment observes GameMenuManager from
 * bindView to onDestroy and rebuilds the pages on notification.
 */
package com.quavizo.btgame.ui.fragment.homepage;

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

public class ServerFragment extends BaseFragment implements View.OnClickListener, Observer {


    private RadioGroup mServerPageTabGroup;
    private ViewPager mViewpager;
    private RadioButton mHomePageTabBtn1;
    private RadioButton mHomePageTabBtn2;
    private RadioButton mMainTabH5Game;

    private HomeFragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragmentList;
    private List<View> tabViews;

    @Override
    public int getContentLayout() {
        return R.layout.fragment_server;
    }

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
        // Removes the observer added in bindView, so update is not called on a destroyed fragment.
        GameMenuManager.getInstance().deleteObserver(this);
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        GameMenuManager.getInstance().addObserver(this);

        initActionBackBarAndTitle("", !(_mActivity instanceof MainActivity));


        initViews();
        // Called right after initViewPager, so pages and tags are rebuilt once more from the same
        // menu bean and the adapter is notified.
        switchGameTab();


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
     * All three tags are reset to -1 first, so a button whose page is left out never points at a
     * stale index. For example, with show_bt 0 and show_normal 1, the pages are types "2" and "3",
     * the tags are -1, 0 and 1, and tabViews holds the mobile and H5 buttons.
     */
    private void initViewPager() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        fragmentList.clear();

        GameMenuBean menuBean = GameMenuManager.getInstance().getGameMenuBean();
        mHomePageTabBtn1.setTag(R.id.tag_first, -1);
        mHomePageTabBtn2.setTag(R.id.tag_first, -1);
        mMainTabH5Game.setTag(R.id.tag_first, -1);

        tabViews.clear();

        if (menuBean != null) {
            //有BT
            if (menuBean.getShow_bt() == 1) {
                fragmentList.add(ServerInfoFragment.newInstance("1"));
                mHomePageTabBtn1.setTag(R.id.tag_first, fragmentList.size() - 1);
                tabViews.add(mHomePageTabBtn1);
            }
            //有手游
            if (menuBean.getShow_normal() == 1) {
                fragmentList.add(ServerInfoFragment.newInstance("2"));
                mHomePageTabBtn2.setTag(R.id.tag_first, fragmentList.size() - 1);
                tabViews.add(mHomePageTabBtn2);
            }
        }
        fragmentList.add(ServerInfoFragment.newInstance("3"));
        mMainTabH5Game.setTag(R.id.tag_first, fragmentList.size() - 1);
        tabViews.add(mMainTabH5Game);


        pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        mViewpager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so every page stays alive while the user
        // swipes.
        mViewpager.setOffscreenPageLimit(fragmentList.size());

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // tabViews is filled in page order, so the page position is also the index of its
                // button. The onClick call then moves the pager to the page it is already on.
                View view = tabViews.get(position);
                ServerFragment.this.mServerPageTabGroup.check(view.getId());
                ServerFragment.this.onClick(view);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * The menu bean decides the visibility of the tab group and the BT and mobile buttons. When it
     * is null, those views keep their current state, and only the H5 page is built.
     */
    public void switchGameTab() {
        GameMenuBean mGameTypeBean = GameMenuManager.getInstance().getGameMenuBean();
        if (mGameTypeBean != null) {
            setTitle("");
            mServerPageTabGroup.setVisibility(View.VISIBLE);
            if (mGameTypeBean.getShow_bt() == 1) {
                mHomePageTabBtn1.setVisibility(View.VISIBLE);
            } else {
                mHomePageTabBtn1.setVisibility(View.GONE);
            }
            if (mGameTypeBean.getShow_normal() == 1) {
                mHomePageTabBtn2.setVisibility(View.VISIBLE);
            } else {
                mHomePageTabBtn2.setVisibility(View.GONE);
            }

        }

        //刷新tab
        fragmentList.clear();
        mHomePageTabBtn1.setTag(R.id.tag_first, -1);
        mHomePageTabBtn2.setTag(R.id.tag_first, -1);
        mMainTabH5Game.setTag(R.id.tag_first, -1);
        tabViews.clear();
        if (mGameTypeBean != null) {
            //有BT
            if (mGameTypeBean.getShow_bt() == 1) {
                fragmentList.add(ServerInfoFragment.newInstance("1"));
                mHomePageTabBtn1.setTag(R.id.tag_first, fragmentList.size() - 1);
                tabViews.add(mHomePageTabBtn1);
            }
            //有手游
            if (mGameTypeBean.getShow_normal() == 1) {
                fragmentList.add(ServerInfoFragment.newInstance("2"));
                mHomePageTabBtn2.setTag(R.id.tag_first, fragmentList.size() - 1);
                tabViews.add(mHomePageTabBtn2);
            }
        }
        fragmentList.add(ServerInfoFragment.newInstance("3"));
        mMainTabH5Game.setTag(R.id.tag_first, fragmentList.size() - 1);
        tabViews.add(mMainTabH5Game);

        // The lists are rebuilt in place and the adapter is told to refresh. No new adapter is
        // set.
        pagerAdapter.notifyDataSetChanged();

        // The preferred start tab is applied only when both the BT and mobile pages exist. Any
        // other index_page value leaves the current page unchanged.
        if (mGameTypeBean != null && mGameTypeBean.getShow_bt() == 1 && mGameTypeBean.getShow_normal() == 1) {
            String index_bar = mGameTypeBean.getIndex_page();
            switch (index_bar) {
                case "bt":
                    switchGameTab(R.id.main_tab_bt_game);
                    break;
                case "normal":
                    switchGameTab(R.id.main_tab_mobile_game);
                    break;
            }
        }
    }

    /**
     * Reads the page index from the button's tag. It is called from switchGameTab() only when both
     * pages exist, so the tag there is a real index.
     */
    public void switchGameTab(int checkedId) {
        mServerPageTabGroup.check(checkedId);
        View radioButton = mServerPageTabGroup.findViewById(checkedId);
        int tag = (int) radioButton.getTag(R.id.tag_first);

        mViewpager.setCurrentItem(tag, true);
    }


    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof Integer) {
            switch ((int) arg) {
                // Only this integer argument triggers a rebuild. Other arguments and non-integer
                // arguments are ignored.
                case 4369:
                    switchGameTab();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A tag of -1 means the tab has no page, so the click is ignored. Each of the three
        // buttons scrolls to its tagged page.
        int position = (int) view.getTag(R.id.tag_first);
        if (position == -1) return;
        switch (view.getId()) {
            case R.id.main_tab_bt_game:
                mViewpager.setCurrentItem(position, true);
                break;
            case R.id.main_tab_mobile_game:
                mViewpager.setCurrentItem(position, true);
                break;
            case R.id.main_tab_H5_game:
                mViewpager.setCurrentItem(position, true);
                break;
        }
    }
}
