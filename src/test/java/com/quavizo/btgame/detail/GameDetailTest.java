/*
 * Robolectric tests that start the app, reach a game's detail page in each way the app offers, and
 * check what the page shows. Those ways are a home list row, a row under the discount tab, each
 * detail activity's static start method, and a home ad. Most tests go through openFromHome, which
 * clicks a row, takes the activity that click started, and waits for the game name. Assertions
 * then read the hosted fragment's name from shownFragments and match the texts dump as "view id:
 * text" pairs. The favourite test signs in and reopens the page to see the state return. The
 * comment test stays signed out, so its click leads to login.
 */
package com.quavizo.btgame.detail;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.activity.CpsGameDetailActivity;
import com.quavizo.btgame.ui.activity.game.BTGameDetailActivity;
import com.quavizo.btgame.ui.activity.game.DiscountGameDetailActivity;
import com.quavizo.btgame.ui.activity.game.H5GameDetailActivity;
import com.quavizo.btgame.ui.activity.game.NewBTGameDetailActivity;
import com.quavizo.btgame.ui.activity.game.NewGameDetailActivity;
import com.quavizo.btgame.ui.activity.game.SingleGameDetailActivity;
import com.quavizo.btgame.ui.fragment.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A game's detail page, opened the ways the app opens it, and favouriting the game there. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {

    /**
     * No tab is clicked first, so the row is looked up in the home list as the app shows it on
     * start; the page must host NewBTGameDetailFragment and carry gift, server, comment and
     * download texts.
     */
    @Test
    public void homeRowOpensTheGamePage() throws Exception {
        Activity main = AppRunner.startApp();
        FragmentActivity detail = openFromHome(main, "龙城霸业");

        assertEquals("NewBTGameDetailFragment", AppRunner.shownFragments(detail));
        // The dump doubles as the assertion message, so any failed contains check prints the whole
        // screen.
        String screen = AppRunner.texts(detail.getWindow().getDecorView());
        assertTrue(screen, screen.contains("tv_game_name: 龙城霸业"));
        assertTrue(screen, screen.contains("tv_gift_name: 新手礼包"));
        assertTrue(screen, screen.contains("tv_server_name: 双线1服"));
        assertTrue(screen, screen.contains("tv_comment_content: 开服活动很给力，推荐大家来玩。"));
        assertTrue(screen, screen.contains("tv_download: 立即下载"));
    }

    @Test
    public void discountRowOpensTheCommonGamePage() throws Exception {
        Activity main = AppRunner.startApp();
        // The discount tab is clicked before the row is looked up, and the page this row opens
        // must host NewGameDetailFragment rather than the BT one.
        AppRunner.click(main, R.id.fl_tab_discount);
        FragmentActivity detail = openFromHome(main, "剑舞江湖");

        assertEquals("NewGameDetailFragment", AppRunner.shownFragments(detail));
        String screen = AppRunner.texts(detail.getWindow().getDecorView());
        assertTrue(screen, screen.contains("tv_game_name: 剑舞江湖"));
        assertTrue(screen, screen.contains("tv_gift_name: 江湖礼包"));
        // the game has coupons: the top menu offers them
        assertTrue(screen, screen.contains("tv_txt_tag: 代金券"));
    }

    @Test
    public void startMethodsOpenTheirGamePages() throws Exception {
        Activity main = AppRunner.startApp();
        // Each entry pairs a start call with the game name its page must show; ids and the extra
        // "2" passed to NewGameDetailActivity.open are given as they stand.
        Object[][] pages = {
                {(Runnable) () -> BTGameDetailActivity.start(main, "101"), "龙城霸业"},
                {(Runnable) () -> DiscountGameDetailActivity.start(main, "201"), "剑舞江湖"},
                {(Runnable) () -> H5GameDetailActivity.start(main, "301"), "消消乐大师"},
                {(Runnable) () -> SingleGameDetailActivity.start4(main, "401"), "像素冒险"},
                {(Runnable) () -> NewBTGameDetailActivity.open(main, "102"), "仙剑奇缘"},
                {(Runnable) () -> NewGameDetailActivity.open(main, "202", "2"), "萌宠大作战"},
                {(Runnable) () -> CpsGameDetailActivity.launch(main, "1"), "热血传奇(合作版)"},
        };
        for (Object[] page : pages) {
            ((Runnable) page[0]).run();
            // startNext takes the activity the start call just launched, and settle(500) runs
            // before the dump is read so the loaded name can appear.
            Activity detail = AppRunner.startNext();
            AppRunner.settle(500);
            String screen = AppRunner.texts(detail.getWindow().getDecorView());
            // The message names the activity class, so a failure shows which start method's page
            // lacked its name.
            assertTrue(detail.getClass().getSimpleName() + "\n" + screen,
                    screen.contains("tv_game_name: " + page[1]));
        }
    }

    @Test
    public void homeAdGameLeadsToARelatedGameWithoutServers() throws Exception {
        AppRunner.startApp();
        Activity ad = AppRunner.openHomeAd();
        // The click on 神魔传说 is only tried once find returns a view for it on the ad page.
        AppRunner.runUntil(() -> AppRunner.find(ad.getWindow().getDecorView(), "神魔传说") != null);

        AppRunner.clickText(ad.getWindow().getDecorView(), "神魔传说");
        Activity related = AppRunner.startNext();
        AppRunner.assertShowsGame("神魔传说", related);
    }

    @Test
    public void screenshotOpensThePictureViewer() throws Exception {
        Activity main = AppRunner.startApp();
        BTGameDetailActivity.start(main, "101");
        Activity detail = AppRunner.startNext();
        // Waiting for the game name first means the screenshot views clicked next belong to a
        // loaded page.
        AppRunner.runUntil(() -> "龙城霸业".equals(AppRunner.text(detail, R.id.tv_game_name)));
        // After clicking iv_des_2, the viewer's pager must hold 3 items and sit at index 1.
        AppRunner.click(detail, R.id.iv_des_2);

        FragmentActivity viewer = (FragmentActivity) AppRunner.startNext();
        assertEquals("PictureFragment", AppRunner.shownFragments(viewer));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void favouriteIsKeptAndCanBeTakenBack() throws Exception {
        Activity main = AppRunner.startApp();
        // Signing in comes before opening, so the favourite label starts as 收藏 for this account.
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity detail = openFromHome(main, "仙剑奇缘");
        assertEquals("收藏", AppRunner.text(detail, R.id.tv_game_detail_share));

        AppRunner.click(detail, R.id.tv_game_detail_share);
        // The wait is on the label, not the toast, so the check only runs once the reply has been
        // applied to the page.
        AppRunner.runUntil(() -> "已收藏".equals(AppRunner.text(detail, R.id.tv_game_detail_share)));
        assertEquals("已收藏", AppRunner.text(detail, R.id.tv_game_detail_share));
        assertEquals("已收藏该游戏", AppRunner.toast());

        // the server keeps it: the page opened again shows it
        FragmentActivity again = openFromHome(main, "仙剑奇缘");
        // The reopened page is a fresh activity from openFromHome, so 已收藏 here comes from the
        // server's state, not from the first page's views.
        assertEquals("已收藏", AppRunner.text(again, R.id.tv_game_detail_share));

        // Clicking again on the reopened page undoes the favourite, so the label and toast switch
        // back to 收藏 and 已取消收藏.
        AppRunner.click(again, R.id.tv_game_detail_share);
        AppRunner.runUntil(() -> "收藏".equals(AppRunner.text(again, R.id.tv_game_detail_share)));
        assertEquals("收藏", AppRunner.text(again, R.id.tv_game_detail_share));
        assertEquals("已取消收藏", AppRunner.toast());
    }

    @Test
    public void writingACommentNeedsSignIn() throws Exception {
        // No sign-in here, so the write-comment click must start an activity showing
        // LoginFragment.
        Activity main = AppRunner.startApp();
        FragmentActivity detail = openFromHome(main, "龙城霸业");
        AppRunner.click(detail, R.id.tv_game_detail_write_comment);

        FragmentActivity login = (FragmentActivity) AppRunner.startNext();
        assertEquals(LoginFragment.class.getSimpleName(), AppRunner.shownFragments(login));
    }

    /** Clicks the home list row showing {@code name} and returns the detail page it opens. */
    private static FragmentActivity openFromHome(Activity main, String name) {
        // A row that cannot be found fails with its name instead of an exception further down.
        View label = AppRunner.findInClickable(main.getWindow().getDecorView(), name);
        if (label == null) {
            throw new AssertionError("no row " + name);
        }
        // The click goes to clickableOf(label), the view handling the row's click, not to the
        // label itself.
        AppRunner.clickableOf(label).performClick();
        FragmentActivity detail = (FragmentActivity) AppRunner.startNext();
        // Returns only once the detail window's dump holds "tv_game_name: " plus the name, so
        // callers can assert at once.
        AppRunner.runUntil(() -> AppRunner.texts(detail.getWindow().getDecorView()).contains("tv_game_name: " + name));
        return detail;
    }
}
