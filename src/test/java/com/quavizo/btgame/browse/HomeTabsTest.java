/*
 * Robolectric tests for the home page of the default and market editions. They check which games
 * each of the five home tabs lists, and what tapping a game, banner slide, strip entry or menu
 * shortcut opens. They also check how the discount strip and the market tabs reorder their lists.
 * Other tests cover state tied to the user or to earlier loads: the played-games list, a claimed
 * first recharge and the new-games dot. Pages are found among MainFragment's child fragments by
 * simple class name (page, mainFragment) and read through AppRunner.texts and names. bannerTitles
 * reads LoopViewPagerLayout's private slide list by reflection, and currentPage picks the child
 * aligned with the pager's scroll offset.
 */
package com.quavizo.btgame.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.github.why168.LoopViewPagerLayout;
import com.github.why168.model.BannerInfo;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.fragment.homepage.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static com.quavizo.btgame.AppRunner.clickText;
import static com.quavizo.btgame.AppRunner.names;
import static com.quavizo.btgame.AppRunner.openedGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page: its five game tabs (BT, discount, boutique, H5, single), their banners and
 * lists, the switch strip of the discount tab, and tapping a game to open its detail page; and
 * the market edition's own discount home with its first-recharge strip.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Each row holds a tab id, a page class, a game that page must list and one it must not. The
     * ids are boxed into the Object array and cast back to int for the click.
     */
    @Test
    public void eachTabListsItsOwnGames() throws Exception {
        Activity main = AppRunner.startApp();

        // tab, page, a game it lists, a game of another kind it must not list
        Object[][] tabs = {
                {R.id.fl_tab_bt, "GameNewBTHomeFragment", "三国战魂", "剑舞江湖"},
                {R.id.fl_tab_discount, "GameNewDiscountHomeFragment", "萌宠大作战", "三国战魂"},
                {R.id.fl_tab_boutique, "GameNewBoutiqueFragment", "消消乐大师", "三国战魂"},
                {R.id.fl_tab_h5, "GameNewH5HomeFragment", "塔防之王", "像素冒险"},
                {R.id.fl_tab_single, "GameNewSingleHomeFragment", "方块解谜", "塔防之王"}};
        for (Object[] tab : tabs) {
            AppRunner.click(main, (int) tab[0]);
            AppRunner.settle(1000);
            // shownFragments joins nested fragments with " > ", so the tab page must be
            // MainFragment's shown child.
            assertEquals("MainFragment > " + tab[1], AppRunner.shownFragments((FragmentActivity) main));
            String page = AppRunner.texts(page(main, (String) tab[1]));
            assertTrue(page, page.contains("tv_game_name: " + tab[2]));
            // The negative check matches ": name" after any view id, not only game names, so the
            // other game must be absent from every text on the page.
            assertFalse(page, page.contains(": " + tab[3]));
        }
    }

    @Test
    public void tappingGamesAndBannerOpensTheirDetailPages() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.settle(1000);
        View bt = page(main, "GameNewBTHomeFragment");

        // Tapping a BT game opens NewBTGameDetailFragment with its id, 103 here.
        clickText(bt, "三国战魂");
        assertEquals("NewBTGameDetailFragment 103", openedGame());

        // the banner shows the BT tab's slides and opens the game it advertises
        LoopViewPagerLayout banner = (LoopViewPagerLayout) bt.findViewById(R.id.mLoopViewPagerLayout);
        ViewPager pager = banner.getLoopViewPager();
        assertEquals(Arrays.asList("龙城霸业 火爆开服", "仙剑奇缘 仙缘再续"), bannerTitles(pager));
        currentPage(pager).performClick();
        String opened = openedGame();
        // Either slide may be the current one, so the ids of both banner games are accepted.
        assertTrue(opened, opened.equals("NewBTGameDetailFragment 101") || opened.equals("NewBTGameDetailFragment 102"));

        // the discount tab's first-recharge strip opens a discount game
        AppRunner.click(main, R.id.fl_tab_discount);
        AppRunner.settle(1000);
        View discount = page(main, "GameNewDiscountHomeFragment");
        View strip = discount.findViewById(R.id.ll_free_recharge_list);
        clickText(strip, "剑舞江湖");
        // The strip entry opens the general detail screen, with the game type 2 after the id.
        assertEquals("NewGameDetailFragment 201 type 2", openedGame());
    }

    @Test
    public void centreMenuSwitchesTheHomeTab() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.settle(500);

        AppRunner.click(main, R.id.iv_center_button);
        // The centre button opens a menu Dialog; choosing H5 closes it and switches the home tab.
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), "H5");
        AppRunner.settle(1000);

        assertFalse(menu.isShowing());
        assertEquals("MainFragment > GameNewH5HomeFragment", AppRunner.shownFragments((FragmentActivity) main));
        // The H5 choice sets the main tab type to 3.
        assertEquals(3, mainFragment(main).getMainTabType());
    }

    @Test
    public void quickMenuShortcutsOpenTheirScreens() throws Exception {
        Activity main = AppRunner.signedIn();
        String[][] shortcuts = {{"省钱攻略", "StrategyFragment"}, {"金币充值", "RechargeFragment"},
                {"客服中心", "NewKefuFragment"}, {"邀请好友", "InviteFriendsFragment"},
                {"游戏大厅", "GameNewListFragment"}, {"开服表", "ServerFragment"},
                {"奖励申请", "RewardSwitchFragment"}, {"停运转游", "TransferHomePageFragment"},
                {"我的问答", "UserQuestionFragment"}, {"活动中心", "ActivitiesCenterFragment"}};
        for (String[] shortcut : shortcuts) {
            // Each shortcut is opened from the same signed-in main activity. startsWith lets
            // nested fragments follow the expected one in the " > " list.
            String shown = AppRunner.shownFragments(AppRunner.openShortcut(main, shortcut[0]));
            assertTrue(shortcut[0] + ": " + shown, shown.startsWith(shortcut[1]));
        }
    }

    @Test
    public void discountStripSwitchesBetweenHotNewAndRanked() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.click(main, R.id.fl_tab_discount);
        AppRunner.settle(1000);
        View page = page(main, "GameNewDiscountHomeFragment");
        // top is read after each click, so the same container shows the reordered names.
        ViewGroup top = (ViewGroup) page.findViewById(R.id.ll_top_game_list);

        // most played first
        assertEquals(Arrays.asList("剑舞江湖", "萌宠大作战", "神魔传说"), names(top));
        // The strip switches without a settle, and the new order is read right after the click.
        AppRunner.click(page, R.id.rb_tab_discount_2);
        // newest first
        assertEquals(Arrays.asList("萌宠大作战", "剑舞江湖", "神魔传说"), names(top));
        AppRunner.click(page, R.id.rb_tab_discount_3);
        // best rated first
        assertEquals(Arrays.asList("剑舞江湖", "萌宠大作战", "神魔传说"), names(top));
    }

    @Test
    public void marketEditionStartsOnItsDiscountHome() throws Exception {
        Activity main = AppRunner.startApp("market");
        AppRunner.settle(1000);
        // The market edition has MarketMainFragment in place of MainFragment and opens on its
        // discount home.
        assertEquals("MarketMainFragment > GameDiscountHomeFragment", AppRunner.shownFragments((FragmentActivity) main));
        // its bar has the home and mine tabs only
        assertTrue(main.findViewById(R.id.tab_mine_page).isShown());
        assertFalse(main.findViewById(R.id.tab_message_page).isShown());
        assertFalse(main.findViewById(R.id.tab_server_page).isShown());

        // its own discount lists: newest, most played, best rated, and the first-recharge strip
        ViewGroup top = (ViewGroup) main.findViewById(R.id.ll_top_game_list);
        assertEquals(Arrays.asList("萌宠大作战", "剑舞江湖", "神魔传说"), names(top));
        tapTab(main, "热门");
        assertEquals(Arrays.asList("剑舞江湖", "萌宠大作战", "神魔传说"), names(top));
        tapTab(main, "排行榜");
        assertEquals(Arrays.asList("剑舞江湖", "萌宠大作战", "神魔传说"), names(top));
        // The first-recharge strip ends with a 福利中心 entry after its two games.
        assertEquals(Arrays.asList("剑舞江湖", "萌宠大作战", "福利中心"), names(main.findViewById(R.id.ll_free_recharge_list)));

        // its rules shortcut opens the discount rules
        Activity rules = AppRunner.openBy(main, R.id.ll_tab_1);
        assertEquals("折扣规则", AppRunner.text(rules, R.id.ic_actionbar_title));
        AppRunner.click(rules, R.id.btn_finish);
        assertTrue(rules.isFinishing());
    }

    /** Taps the home tab shown with that label: tabs only answer through their group. */
    private static void tapTab(Activity main, String label) {
        AppRunner.find(main.getWindow().getDecorView(), label).performClick();
        AppRunner.settle(300);
    }

    @Test
    public void newDiscountGamesDotShowsOnceUntilSeen() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.click(main, R.id.fl_tab_discount);
        AppRunner.settle(1000);
        View page = page(main, "GameNewDiscountHomeFragment");
        View dot = page.findViewById(R.id.view_red_dot);
        // The dot shows after the first load.
        assertEquals(View.VISIBLE, dot.getVisibility());

        // the same newest discount game on the next load: no dot
        ((XRecyclerView) page.findViewById(R.id.xrecyclerView)).refresh();
        // runUntil returns whether the condition came true, so the dot must be hidden once the
        // refresh brings the same newest game.
        assertTrue(AppRunner.runUntil(() -> dot.getVisibility() == View.GONE));
    }

    @Test
    public void h5TabOffersTheGamesPlayedOnceSignedIn() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.click(main, R.id.fl_tab_h5);
        AppRunner.settle(1000);
        View page = page(main, "GameNewH5HomeFragment");
        View played = page.findViewById(R.id.ll_game_reference_list);
        // signed out: only the boutique games
        assertTrue(page.findViewById(R.id.tv_boutique_reference).isShown());
        assertFalse(page.findViewById(R.id.ll_switch_type).isShown());

        // After signing in, returning to the home tab shows the switch and the one game this user
        // has played.
        AppRunner.signIn(main, "demo", "123456");
        AppRunner.click(main, R.id.tab_home_page);
        AppRunner.settle(1000);
        assertTrue(page.findViewById(R.id.ll_switch_type).isShown());
        assertEquals(Arrays.asList("消消乐大师"), names(played));

        // its play button opens the game in the browser
        clickText(played, "开始玩");
        // The play button starts BrowserActivity, with the game id 301 passed as a string extra.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.quavizo.btgame.ui.activity.BrowserActivity", next.getComponent().getClassName());
        assertEquals("301", next.getStringExtra("gameid"));
    }

    @Test
    public void claimedFirstRechargeShowsAsClaimedOnTheMarketHome() throws Exception {
        Activity main = AppRunner.marketMine("demo", "123456");
        AppRunner.click(main, R.id.tab_home_page);
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.ll_free_recharge_list);
        // marketMine signs in on the market edition, and the test waits with runUntil for the
        // strip's first row.
        AppRunner.runUntil(() -> strip.getChildCount() > 0);
        View offer = strip.getChildAt(0);
        assertEquals("剑舞江湖", AppRunner.text(offer, R.id.tv_game_name));
        assertEquals("领首充", AppRunner.text(offer, R.id.tv_action_name));

        AppRunner.click(offer, R.id.tv_action_name);
        AppRunner.expectToast("领取成功！");
        // runUntil's result is not checked here, so the following assertEquals is what fails if
        // the label never changes.
        AppRunner.runUntil(() -> "已领取".equals(AppRunner.text(strip.getChildAt(0), R.id.tv_action_name)));
        assertEquals("已领取", AppRunner.text(strip.getChildAt(0), R.id.tv_action_name));
        AppRunner.click(strip.getChildAt(0), R.id.tv_action_name);
        // A second claim on the same game is refused with a toast.
        assertEquals("您已领取过该首充", AppRunner.toast());
    }

    /** On a phone-sized screen the BT list is longer than the screen, so it pages. */
    @Test
    @Config(qualifiers = "w411dp-h640dp")
    public void hotGamesPagingStopsAtTheEndUntilRefreshed() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.settle(1000);
        View page = page(main, "GameNewBTHomeFragment");
        XRecyclerView list = (XRecyclerView) page.findViewById(R.id.xrecyclerView);
        // rows is the adapter's item count after the first page has loaded.
        int rows = list.getAdapter().getItemCount();

        // scrolled to its end, the list asks for the next page of hot BT games: there is none
        scrollToEnd(list);
        // At the end the count grows by exactly one, and 没有更多了 shows on the page instead of a new
        // page of games.
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        String screen = AppRunner.texts(page);
        assertTrue(screen, screen.contains("没有更多了"));

        // no more pages are asked for
        scrollToEnd(list);
        // A second scroll to the end leaves the count at rows + 1.
        assertEquals(rows + 1, list.getAdapter().getItemCount());

        // a refresh (pulled at the top of the list) starts again from the first page
        list.scrollToPosition(0);
        AppRunner.settle(300);
        list.refresh();
        // After the refresh the count returns to rows, the first page only; the message shows both
        // counts if it does not.
        assertTrue("rows " + rows + " now " + list.getAdapter().getItemCount(), AppRunner.runUntil(() -> list.getAdapter().getItemCount() == rows));
        scrollToEnd(list);
        // Paging from the refreshed list ends the same way, with one item more.
        assertEquals(rows + 1, list.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Swipes the list up to its last row and lets the app react. */
    private static void scrollToEnd(XRecyclerView list) {
        // Five scrolls of 5000 px each, 25000 px in all, with a settle after each so the list can
        // react.
        for (int i = 0; i < 5; i++) {
            list.scrollBy(0, 5000);
            AppRunner.settle(300);
        }
        AppRunner.settle(700);
    }

    private static MainFragment mainFragment(Activity main) {
        // Returns the first MainFragment among the activity's fragments; if there is none, the
        // test fails.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return (MainFragment) f;
            }
        }
        throw new AssertionError("no MainFragment");
    }

    /** The view of the home tab page of that class. */
    private static View page(Activity main, String pageClass) {
        for (Fragment f : mainFragment(main).getChildFragmentManager().getFragments()) {
            // Matched by simple class name, with null entries skipped.
            if (f != null && f.getClass().getSimpleName().equals(pageClass)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + pageClass);
    }

    private static List<String> bannerTitles(ViewPager pager) {
        List<String> titles = new java.util.ArrayList<>();
        // The pager's parent is the LoopViewPagerLayout that holds the slide list.
        LoopViewPagerLayout layout = (LoopViewPagerLayout) pager.getParent();
        try {
            // mBannerInfos is a private field of the library class, read by reflection. A missing
            // field surfaces as an AssertionError.
            Field field = LoopViewPagerLayout.class.getDeclaredField("mBannerInfos");
            field.setAccessible(true);
            for (Object info : (List<?>) field.get(layout)) {
                titles.add(((BannerInfo) info).getTitle());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return titles;
    }

    /** The banner page in view. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A ViewPager scrolls its whole content, so the page in view is the child whose left
            // edge equals scrollX. With 1080 px pages and scrollX 2160, that is the child at left
            // 2160.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no banner page in view");
    }
}
