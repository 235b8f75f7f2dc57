/*
 * Shows a four-page ranking screen in which a row of tab layouts and a ViewPager of
 * UserItemRankingFragment pages stay in step. bindView reads the starting ranking type from the
 * arguments. initViews then binds the views, wires the tab clicks, builds the page list and picks
 * the opening page. Each tab layout carries its page index as a tag, and onClick both moves the
 * pager and restyles the tabs, giving the chosen one a bold title and a visible subtitle. The
 * pager's page-selected listener records the position and routes back through onClick, so swipes
 * and clicks end the same way, and each selection asks the current page to expand through
 * forceToExpanded.
 */
package com.quavizo.btgame.ui.fragment.user;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class UserRankingFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager mViewPager;

    /**
     * Stores the ranking type under the "type" key, which bindView reads back to choose the
     * opening tab; the values acted on are the four keys matched in initViewPager.
     */
    public static UserRankingFragment newInstance(String type) {

        Bundle args = new Bundle();
        args.putString("type", type);
        UserRankingFragment fragment = new UserRankingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pages in tab order; an entry's index equals the tag stored on its tab and its position in
     * tabViews.
     */
    private List<Fragment> fragmentList;
    private List<View> tabViews;

    /**
     * Starting ranking key; it stays "intergral" when the arguments carry no "type" entry.
     */
    private String type = "intergral";

    private LinearLayout mFlTopView;

    private LinearLayout mLlToolMenuIntergral, mLlToolMenuPayWeek, mLlToolMenuPay, mLlToolMenuSign;
    private TextView mTvToolMenuIntergralTitle, mTvToolMenuIntergralSubTitle;
    private TextView mTvToolMenuPayWeekTitle, mTvToolMenuPayWeekSubTitle;
    private TextView mTvToolMenuPayTitle, mTvToolMenuPaySubTitle;
    private TextView mTvToolMenuSignTitle, mTvToolMenuSignSubTitle;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_user_ranking;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        type = getArguments().getString("type", type);

        initActionBackBarAndTitle("");
        initViews();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mFlTopView = (LinearLayout) findViewById(R.id.fl_top_view);

        mLlToolMenuIntergral = (LinearLayout) findViewById(R.id.ll_tool_menu_intergral);
        mTvToolMenuIntergralTitle = (TextView) findViewById(R.id.tv_tool_menu_intergral_title);
        mTvToolMenuIntergralSubTitle = (TextView) findViewById(R.id.tv_tool_menu_intergral_sub_title);

        mLlToolMenuPayWeek = (LinearLayout) findViewById(R.id.ll_tool_menu_pay_week);
        mTvToolMenuPayWeekTitle = (TextView) findViewById(R.id.tv_tool_menu_pay_week_title);
        mTvToolMenuPayWeekSubTitle = (TextView) findViewById(R.id.tv_tool_menu_pay_week_sub_title);

        mLlToolMenuPay = (LinearLayout) findViewById(R.id.ll_tool_menu_pay);
        mTvToolMenuPayTitle = (TextView) findViewById(R.id.tv_tool_menu_pay_title);
        mTvToolMenuPaySubTitle = (TextView) findViewById(R.id.tv_tool_menu_pay_sub_title);

        mLlToolMenuSign = (LinearLayout) findViewById(R.id.ll_tool_menu_sign);
        mTvToolMenuSignTitle = (TextView) findViewById(R.id.tv_tool_menu_sign_title);
        mTvToolMenuSignSubTitle = (TextView) findViewById(R.id.tv_tool_menu_sign_sub_title);

        // onClick depends on the page-index tags, which initViewPager sets further down.
        setLayoutListeners();

        // Kept in the same order as the pages, so onPageSelected can look up a tab by page
        // position.
        tabViews = new ArrayList<>();
        tabViews.add(mLlToolMenuIntergral);
        tabViews.add(mLlToolMenuPayWeek);
        tabViews.add(mLlToolMenuPay);
        tabViews.add(mLlToolMenuSign);

        initViewPager();
    }

    private void setLayoutListeners() {
        mLlToolMenuIntergral.setOnClickListener(this);
        mLlToolMenuPayWeek.setOnClickListener(this);
        mLlToolMenuPay.setOnClickListener(this);
        mLlToolMenuSign.setOnClickListener(this);
    }

    private void initViewPager() {
        fragmentList = new ArrayList<>();
        fragmentList.add(UserItemRankingFragment.newInstance("intergral"));
        // The tag is the page's list index: 0 here, then 1, 2 and 3 for the following tabs.
        mLlToolMenuIntergral.setTag(R.id.tag_first, fragmentList.size() - 1);

        fragmentList.add(UserItemRankingFragment.newInstance("pay_week"));
        mLlToolMenuPayWeek.setTag(R.id.tag_first, fragmentList.size() - 1);

        fragmentList.add(UserItemRankingFragment.newInstance("pay"));
        mLlToolMenuPay.setTag(R.id.tag_first, fragmentList.size() - 1);

        fragmentList.add(UserItemRankingFragment.newInstance("sign"));
        mLlToolMenuSign.setTag(R.id.tag_first, fragmentList.size() - 1);

        mViewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), fragmentList));
        // With four pages a limit of 4 keeps every page retained, so switching tabs does not
        // recreate a ranking list.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recorded before onClick so that slidingChildBackTop expands the page just
                // selected; the nested onClick calls setCurrentItem on the page already shown,
                // which does not fire this callback again.
                lastCurrentPosition = position;
                View view = tabViews.get(position);
                onClick(view);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        int index = 0;

        // Unknown keys fall back to the first page; for example "pay" gives index 2.
        switch (type) {
            case "intergral":
                index = 0;
                break;
            case "pay_week":
                index = 1;
                break;
            case "pay":
                index = 2;
                break;
            case "sign":
                index = 3;
                break;
            default:
                index = 0;
                break;
        }

        // Page 0 is already the pager's current page, so the first tab is styled by calling
        // onClick directly; for other indices the page-selected listener calls onClick once the
        // pager moves.
        if (index == 0) {
            onClick(mLlToolMenuIntergral);
        } else {
            mViewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Page index from the tag set in initViewPager; a value of -1 returns before any tab
        // styling changes.
        int viewIndex = (int) v.getTag(R.id.tag_first);
        if (viewIndex == -1) return;

        // Every title goes back to normal weight and every subtitle is hidden before the chosen
        // tab is highlighted, so only one tab looks selected.
        restoreTabs();

        switch (v.getId()) {
            case R.id.ll_tool_menu_intergral:
                mViewPager.setCurrentItem(viewIndex, true);

                mTvToolMenuIntergralTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvToolMenuIntergralSubTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_tool_menu_pay_week:
                mViewPager.setCurrentItem(viewIndex, true);

                mTvToolMenuPayWeekTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvToolMenuPayWeekSubTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_tool_menu_pay:
                mViewPager.setCurrentItem(viewIndex, true);

                mTvToolMenuPayTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvToolMenuPaySubTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_tool_menu_sign:
                mViewPager.setCurrentItem(viewIndex, true);

                mTvToolMenuSignTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvToolMenuSignSubTitle.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Uses lastCurrentPosition rather than viewIndex; the page-selected listener updates it,
        // and it stays 0 until the first page change.
        slidingChildBackTop();
    }

    private int lastCurrentPosition = 0;

    private void slidingChildBackTop() {
        UserItemRankingFragment itemFragment = (UserItemRankingFragment) fragmentList.get(lastCurrentPosition);
        itemFragment.forceToExpanded();
    }

    private void restoreTabs() {
        mTvToolMenuIntergralTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvToolMenuPayWeekTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvToolMenuPayTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvToolMenuSignTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        mTvToolMenuIntergralSubTitle.setVisibility(View.GONE);
        mTvToolMenuPayWeekSubTitle.setVisibility(View.GONE);
        mTvToolMenuPaySubTitle.setVisibility(View.GONE);
        mTvToolMenuSignSubTitle.setVisibility(View.GONE);
    }

    /**
     * Holds the same list object as fragmentList; a null list reports zero pages.
     */
    class FragmentListAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }

    /**
     * GONE removes the top container from layout so it takes no space; showTopView brings it back.
     */
    public void hideTopView() {
        mFlTopView.setVisibility(View.GONE);
    }

    public void showTopView() {
        mFlTopView.setVisibility(View.VISIBLE);
    }
}
