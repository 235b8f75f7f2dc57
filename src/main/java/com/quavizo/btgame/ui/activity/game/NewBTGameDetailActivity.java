/*
 * Shows the detail page for games opened with game type "1", adding two collapsible HTML text
 * sections and a row of tabs that jump to the page's sections. The base class calls onInitFinished
 * to bind views and set up the tab grid and scroll listener, and later onGameInfoLoaded, which
 * fills both text sections and then rebuilds the tabs from the same game data. The tabs list is
 * shared by clicks, scrolling and the grid adapter: each SectionTab carries a section number from
 * 1 to 6 and a highlight state of 1 or 0. The update methods do nothing for views that are still
 * null, so views must be bound before the game info arrives.
 */
package com.quavizo.btgame.ui.activity.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.ApplyNewRewardFragment;
import com.quavizo.btgame.ui.holder.TopIndexHolder;
import com.quavizo.btgame.ui.model.SectionTab;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.widget.MoreTextView;

import java.util.ArrayList;
import java.util.List;

public class NewBTGameDetailActivity extends NewAbstractGameActivity {

    private LinearLayout welfareLayout;
    private MoreTextView welfareText;
    private LinearLayout welfareMoreLayout;
    private TextView welfareMoreText;
    private ImageView welfareMoreArrow;

    private LinearLayout rechargeRebateLayout;
    private TextView applyRebateText;
    private MoreTextView rechargeRebateText;
    private LinearLayout rechargeRebateMoreLayout;
    private TextView rechargeRebateMoreText;
    private ImageView rechargeRebateMoreArrow;

    /**
     * Filled by updateTabs and also handed to the adapter. highlightTab and onTopTabClick change
     * the states in this list and then refresh the adapter. It stays null until the first game
     * info load, and both of those methods skip their work while it is null.
     */
    List<SectionTab> tabs;
    private RecyclerView topIndexRecycler;
    private HolderAdapter topIndexAdapter;
    private GridLayoutManager topIndexLayoutManager;

    /**
     * Pixel window below a section's top in which the scroll listener counts that section as
     * reached; see isWithinOffset.
     */
    private final int scrollThreshold = 50;


    /**
     * Opens the page with the SDK flag set to false and an empty SDK package name.
     */
    public static void open(Activity activity, String gameid) {
        openFromSdk(activity, gameid, false, "");
    }

    /**
     * The game type extra is always "1" here, whatever the caller passes.
     */
    public static void openFromSdk(Activity activity, String gameid, boolean isFromSdk, String sdkPackageName) {
        Intent intent = new Intent(activity, NewBTGameDetailActivity.class);
        intent.putExtra("gameid", gameid);
        intent.putExtra("game_type", "1");
        intent.putExtra("isFromSDK", isFromSdk);
        intent.putExtra("SDKPackageName", sdkPackageName);
        activity.startActivity(intent);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {

    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_new_btgame_detail;
    }

    /**
     * rootView comes from the base class. The welfare and recharge views are bound before
     * initTopIndex, so the section fields are already set when the scroll listener first reads
     * them.
     */
    @Override
    protected void onInitFinished() {
        if (rootView != null) {
            bindWelfareViews();
            bindRechargeViews();
            initTopIndex();
        }
    }

    private void initTopIndex() {
        topIndexRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView_top_index);
        if (topIndexRecycler != null) {
            // Starts with six columns, one for each possible section. updateTabs later sets the
            // span count to the real number of tabs.
            topIndexLayoutManager = new GridLayoutManager(this, 6);
            topIndexLayoutManager.setSmoothScrollbarEnabled(true);

            // The grid sits inside the NestedScrollView, so nested scrolling is turned off and the
            // outer view does all the scrolling.
            topIndexRecycler.setNestedScrollingEnabled(false);
            topIndexRecycler.setLayoutManager(topIndexLayoutManager);

            // Starts empty. The real tabs are added by updateTabs after the game info loads.
            List<SectionTab> list = new ArrayList<>();
            topIndexAdapter = new HolderAdapter<>(list, R.layout.item_new_game_bt_top_index, TopIndexHolder.class);
            topIndexRecycler.setAdapter(topIndexAdapter);

            topIndexAdapter.setOnItemClickListener(this::onTopTabClick);
        }

        // Highlights the tab whose section has been scrolled to the top
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Checks run from section 1 to 6 and several may match at one offset, for example
                // when sections overlap within the window. The last match wins, because each
                // highlightTab call rewrites every tab's state.
                if (welfareLayout != null
                        && welfareLayout.getVisibility() == View.VISIBLE
                        && isWithinOffset(scrollY, welfareLayout.getTop(), scrollThreshold)) {
                    highlightTab(1);
                }

                if (rechargeRebateLayout != null
                        && rechargeRebateLayout.getVisibility() == View.VISIBLE
                        && isWithinOffset(scrollY, rechargeRebateLayout.getTop(), scrollThreshold)) {
                    highlightTab(2);
                }

                if (activityLayout != null
                        && activityLayout.getVisibility() == View.VISIBLE
                        && isWithinOffset(scrollY, activityLayout.getTop(), scrollThreshold)) {
                    highlightTab(3);
                }

                if (gameInfoLayout != null
                        && gameInfoLayout.getVisibility() == View.VISIBLE
                        && isWithinOffset(scrollY, gameInfoLayout.getTop(), scrollThreshold)) {
                    highlightTab(4);
                }

                if (serverLayout != null
                        && serverLayout.getVisibility() == View.VISIBLE
                        && isWithinOffset(scrollY, serverLayout.getTop(), scrollThreshold)) {
                    highlightTab(5);
                }

                if (giftLayout != null
                        && giftLayout.getVisibility() == View.VISIBLE
                        && isWithinOffset(scrollY, giftLayout.getTop(), scrollThreshold)) {
                    highlightTab(6);
                }
            }
        });

    }


    /**
     * True when scrollY lies in the closed range from top to top plus offset. With top 800 and
     * offset 50, any scrollY from 800 to 850 matches, while 799 and 851 do not.
     */
    private boolean isWithinOffset(int scrollY, int top, int offset) {
        return scrollY <= top + offset && scrollY>= top;
    }

    /**
     * Does nothing until updateTabs has built the list. Each tab's state is rewritten to 1 or 0 by
     * comparing its section with the argument, then the grid is redrawn.
     */
    private void highlightTab(int state) {
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                SectionTab sectionTab = tabs.get(i);
                sectionTab.setState(sectionTab.getSection() == state ? 1 : 0);
            }
            topIndexAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clicks are matched by list position, not by section number. Clicking any tab highlights that
     * tab and then scrolls to its section.
     */
    private void onTopTabClick(View view, int position, Object object) {
        // When the first tab is clicked, scrollToTop runs at once. The scroll posted by
        // scrollToSection below still runs afterwards.
        if (position == 0) {
            scrollToTop();
        }
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).setState(i == position ? 1 : 0);
            }
            topIndexAdapter.notifyDataSetChanged();
        }

        // The adapter passes the clicked item as an Object, so it is checked to be a SectionTab
        // before the cast.
        if (object != null && object instanceof SectionTab) {
            scrollToSection(((SectionTab) object));
        }
    }

    /**
     * Scrolls to the section of the clicked tab. A hidden or absent section, or a section outside
     * 1..6, leaves location at 0, which scrolls to the top.
     */
    private void scrollToSection(SectionTab tab) {
        if (scrollView != null) {
            final int state = tab.getSection();
            int location = 0;
            switch (state) {
                case 1:
                    if (welfareLayout != null && welfareLayout.getVisibility() == View.VISIBLE) {
                        location = welfareLayout.getTop();
                        AppLogger.log("变态福利 location = " + location);
                    }
                    break;
                case 2:
                    if (rechargeRebateLayout != null && rechargeRebateLayout.getVisibility() == View.VISIBLE) {
                        location = rechargeRebateLayout.getTop();
                        AppLogger.log("充值返利 location = " + location);
                    }
                    break;
                case 3:
                    if (activityLayout != null && activityLayout.getVisibility() == View.VISIBLE) {
                        location = activityLayout.getTop();
                        AppLogger.log("独家活动 location = " + location);
                    }
                    break;
                case 4:
                    if (gameInfoLayout != null && gameInfoLayout.getVisibility() == View.VISIBLE) {
                        location = gameInfoLayout.getTop();
                        AppLogger.log("游戏详情 location = " + location);
                    }
                    break;
                case 5:
                    if (serverLayout != null && serverLayout.getVisibility() == View.VISIBLE) {
                        location = serverLayout.getTop();
                        AppLogger.log("开服表 location = " + location);
                    }
                    break;
                case 6:
                    if (giftLayout != null && giftLayout.getVisibility() == View.VISIBLE) {
                        location = giftLayout.getTop();
                        AppLogger.log("游戏礼包 location = " + location);
                    }
                    break;
                default:
                    break;
            }
            final int y_location = location;
            // The scroll is posted to the view's message queue, so it runs after the current click
            // handling ends and not inside it. The value is copied into a final local so the
            // lambda can capture it.
            scrollView.post(() -> scrollToOffset(y_location));
        }
    }

    private void scrollToOffset(int offset) {
        scrollView.scrollTo(0, offset);
    }

    /**
     * Missing views stay null. The listeners are wired only when both the more row and the text
     * view exist.
     */
    private void bindWelfareViews() {
        welfareLayout = (LinearLayout) rootView.findViewById(R.id.ll_new_game_detail_bt_welfare);
        welfareText = (MoreTextView) rootView.findViewById(R.id.mtv_bt_welfare);
        welfareMoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_bt_welfare_rebate_more);
        welfareMoreText = (TextView) rootView.findViewById(R.id.tv_welfare_more_text_action);
        welfareMoreArrow = (ImageView) rootView.findViewById(R.id.iv_welfare_more_text_action);

        if (welfareMoreLayout != null && welfareText != null) {
            welfareMoreLayout.setOnClickListener(this::onWelfareMoreClick);

            // The text view itself is disabled. Expanding is driven by the more row's click, which
            // calls toggle, and the expand listener keeps the row's label and arrow in step with
            // the text.
            welfareText.setEnabled(false);
            welfareText.setArrowVisible(false);
            welfareText.setOnExpandListener(this::onWelfareExpanded);
        }
    }

    private void onWelfareMoreClick(View view) {
        welfareText.toggle();
    }

    private void onWelfareExpanded(boolean isExpanded) {
        setWelfareMoreText(isExpanded);
    }

    /**
     * Binds the recharge rebate section the same way as the welfare section. It also binds the
     * apply-rebate text, which is wired on its own even if the rest of the section is missing.
     */
    private void bindRechargeViews() {
        rechargeRebateLayout = (LinearLayout) rootView.findViewById(R.id.ll_new_game_detail_recharge_rebate);
        applyRebateText = (TextView) rootView.findViewById(R.id.tv_apply_rebate);
        rechargeRebateText = (MoreTextView) rootView.findViewById(R.id.mtv_recharge_rebate);
        rechargeRebateMoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_recharge_rebate_more);
        rechargeRebateMoreText = (TextView) rootView.findViewById(R.id.tv_recharge_rebate_more_text_action);
        rechargeRebateMoreArrow = (ImageView) rootView.findViewById(R.id.iv_recharge_rebate_more_text_action);

        if (rechargeRebateMoreLayout != null && rechargeRebateText != null) {
            rechargeRebateMoreLayout.setOnClickListener(this::onRechargeMoreClick);

            rechargeRebateText.setEnabled(false);
            rechargeRebateText.setArrowVisible(false);
            rechargeRebateText.setOnExpandListener(this::onRechargeExpanded);
        }

        if (applyRebateText != null) {
            applyRebateText.setOnClickListener(this::onApplyRebateClick);
        }
    }

    private void onRechargeMoreClick(View view) {
        rechargeRebateText.toggle();
    }

    private void onRechargeExpanded(boolean isExpanded) {
        setRechargeMoreText(isExpanded);
    }

    private void onApplyRebateClick(View view) {
        // Opens ApplyNewRewardFragment inside FragmentHolderActivity, passing the argument "1".
        FragmentHolderActivity.startFragment(this, ApplyNewRewardFragment.newInstance("1"));
    }


    @Override
    protected View createWelfareTabView() {
        // Inflated with a null parent, so the base class decides where to attach it.
        View view = LayoutInflaterUtil.from(this).inflate(R.layout.layout_new_game_detail_tab_welfare_bt, null);
        return view;
    }


    @Override
    protected void onGameInfoLoaded(GameInfoBean gameInfo) {
        super.onGameInfoLoaded(gameInfo);

        updateWelfareSection();

        updateRechargeSection();

        updateTabs();

    }

    private void updateTabs() {
        if (gameInfo != null) {
            if (topIndexLayoutManager != null && topIndexAdapter != null) {
                // The same list instance is reused and cleared on every load, so the adapter's
                // earlier reference does not go stale.
                if (tabs == null) {
                    tabs = new ArrayList<>();
                }
                tabs.clear();

                String zhuanshuyouxifuli = gameInfo.getZhuanshuyouxifuli();
                // Each text tab is added only when its section's text is non-empty, the same test
                // that makes the section visible in its update method.
                if (!TextUtils.isEmpty(zhuanshuyouxifuli)) {
                    tabs.add(new SectionTab("福利",1,0));
                }

                String zhuanshuchongzhifanli = gameInfo.getZhuanshuchongzhifanli();
                if (!TextUtils.isEmpty(zhuanshuchongzhifanli)) {
                    tabs.add(new SectionTab("返利",2,0));
                }

                if (gameInfo.getDujiahuodong() != null && gameInfo.getDujiahuodong().size() > 0) {
                    tabs.add(new SectionTab("活动",3,0));
                }

                // The two middle tabs are always added, so the list has at least two entries. This
                // makes tabs.get(0) below safe and keeps the span count at least 2.
                tabs.add(new SectionTab("简介",4,0));

                tabs.add(new SectionTab("开服",5,0));

                // The gift tab depends on giftLayout's visibility as set by the base class, not on
                // the game data directly.
                if (giftLayout.getVisibility() == View.VISIBLE) {
                    tabs.add(new SectionTab("礼包",6,0));
                }

                // The first tab starts highlighted. setSpanCount gives each tab one column, so
                // with four tabs the grid is four columns wide on one row.
                tabs.get(0).setState(1);
                topIndexLayoutManager.setSpanCount(tabs.size());
                topIndexAdapter.clearData();
                topIndexAdapter.addData(tabs);
                topIndexAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the section only when the HTML text is non-empty, and hides it otherwise.
     * Html.fromHtml turns the markup into styled text.
     */
    private void updateWelfareSection() {
        if (gameInfo != null) {
            if (welfareLayout != null && welfareText != null && welfareMoreLayout != null) {
                String zhuanshuyouxifuli = gameInfo.getZhuanshuyouxifuli();
                if (!TextUtils.isEmpty(zhuanshuyouxifuli)) {
                    welfareLayout.setVisibility(View.VISIBLE);

                    welfareText.setText(Html.fromHtml(zhuanshuyouxifuli));

                    // Each load resets the label and arrow to the collapsed state.
                    setWelfareMoreText(false);

                    // The more row appears only when the text reaches the line limit. With a limit
                    // of 5, a 3-line text hides the row, while a 5-line text shows it.
                    if (welfareText.getMoreTextLineCount() < welfareText.getMaxLine()) {
                        welfareMoreLayout.setVisibility(View.GONE);
                    } else {
                        welfareMoreLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    welfareLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Picks the label and arrow from the expanded flag. It is called on each load with false and
     * by the expand listener after each toggle.
     */
    private void setWelfareMoreText(boolean isExpanded) {
        if (welfareMoreText != null && welfareMoreArrow != null) {
            if (!isExpanded) {
                welfareMoreText.setText("查看全部福利");
                welfareMoreArrow.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);
            } else {
                welfareMoreText.setText("收起");
                welfareMoreArrow.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
            }
        }
    }

    /**
     * Works the same way as updateWelfareSection, but uses the recharge rebate text and views.
     */
    private void updateRechargeSection() {
        if (gameInfo != null) {
            if (rechargeRebateLayout != null && rechargeRebateText != null && rechargeRebateMoreLayout != null) {
                String zhuanshuchongzhifanli = gameInfo.getZhuanshuchongzhifanli();
                if (!TextUtils.isEmpty(zhuanshuchongzhifanli)) {
                    rechargeRebateLayout.setVisibility(View.VISIBLE);

                    rechargeRebateText.setText(Html.fromHtml(zhuanshuchongzhifanli));

                    setRechargeMoreText(false);

                    if (rechargeRebateText.getMoreTextLineCount() < rechargeRebateText.getMaxLine()) {
                        rechargeRebateMoreLayout.setVisibility(View.GONE);
                    } else {
                        rechargeRebateMoreLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    rechargeRebateLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Works the same way as setWelfareMoreText, but with the recharge rebate label and arrow.
     */
    private void setRechargeMoreText(boolean isExpanded) {
        if (rechargeRebateMoreText != null && rechargeRebateMoreArrow != null) {
            if (!isExpanded) {
                rechargeRebateMoreText.setText("查看全部返利");
                rechargeRebateMoreArrow.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);
            } else {
                rechargeRebateMoreText.setText("收起");
                rechargeRebateMoreArrow.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
            }
        }
    }
}
