/*
 * Covers the signed-in "mine" tab and the screens it opens: the medal dialog, the user centre, the
 * ranking boards, the game-life lists, the share card and label editing. The helpers openMineTab,
 * waitFor and clickRow are also used by the other test classes in this package. openMineTab signs
 * in as demo before opening the tab, so every test here starts on that user's page. Assertions
 * read the screen as "id: text" lines from AppRunner.screen or texts, which is why expected values
 * carry their view id. ShareAction's answer is reset after every test.
 */
package com.quavizo.btgame.mine;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.cache.CacheManager;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.quavizo.btgame.AppRunner.find;
import static com.quavizo.btgame.AppRunner.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "mine" tab (NewMineFragment) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    @After
    public void shareStandInCancelsAgain() {
        // Puts the share answer back to false after each test, so one test's successful share does
        // not carry over into the next.
        ShareAction.setShareAnswer(false);
    }

    /** Starts the app, signs in as demo and opens the mine tab. */
    static Activity openMineTab() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        AppRunner.click(main, R.id.tab_mine_page);
        // A non-empty nickname shows the user's data has been bound, so callers can read the page
        // right away.
        AppRunner.runUntil(() -> AppRunner.text(main, R.id.tv_user_nickname).length() > 0);
        return main;
    }

    /** Waits until the activity's window shows the text; returns the visible texts. */
    static String waitFor(Activity activity, String text) {
        // Polls until the text appears anywhere in the window's dump, then takes a fresh dump to
        // use in the assertions and in their failure messages.
        AppRunner.runUntil(() -> screen(activity).contains(text));
        return screen(activity);
    }

    /** Clicks the view showing the text, or the nearest parent that takes clicks. */
    static void clickRow(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // The failure message includes every text under root, so a missing row can be told
            // apart from a page that never loaded.
            throw new AssertionError("no row with " + text + " in\n" + AppRunner.texts(root));
        }
        // Walks up from the text view to the first ancestor with a click listener; if none has
        // one, it stops at the top of the view tree and clicks that view anyway.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Gives whatever the click started time to run before the caller checks the result.
        AppRunner.settle(300);
    }

    @Test
    public void mineTabShowsTheUsersPage() throws Exception {
        Activity main = openMineTab();

        assertEquals("NewMineFragment", AppRunner.shownFragments((FragmentActivity) main));
        String page = screen(main);
        assertTrue(page, page.contains("tv_user_nickname: 演示玩家"));
        assertTrue(page, page.contains("tv_user_level: Lv.3"));
        // three games played, one approved comment and answer, ranked second on the boards
        assertTrue(page, page.contains("tv_game_life_footprint_count: 3"));
        assertTrue(page, page.contains("tv_level_list: No.2"));
        // the user's labels
        assertTrue(page, page.contains("RPG爱好者"));
        assertTrue(page, page.contains("休闲玩家"));
    }

    @Test
    public void medalShowsItsLevelAndHowToRaiseIt() throws Exception {
        Activity main = openMineTab();
        AppRunner.click(main, R.id.fl_medal_money);

        // The medal tile shows a dialog rather than a new screen, so it is read from the latest
        // dialog's window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = AppRunner.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("tv_badge_level: 壕气冲天"));
        assertTrue(shown, shown.contains("tv_badge_level_1: 2级勋章"));
        RecyclerView levels = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        // The dialog lists one row per entry of the badge_list_1 string array, so the count is
        // compared against that resource instead of a fixed number.
        assertEquals(main.getResources().getStringArray(R.array.badge_list_1).length, levels.getAdapter().getItemCount());

        // "upgrade now" closes the dialog and opens the task page
        AppRunner.click(dialog.getWindow().getDecorView(), R.id.fl_action_badge);
        // The upgrade button both dismisses the dialog and starts a new activity that shows the
        // task page.
        assertFalse(dialog.isShowing());
        assertEquals("TaskInfoFragment", AppRunner.shownFragments((FragmentActivity) AppRunner.startNext()));
    }

    @Test
    public void menuOpensTheUserCentre() throws Exception {
        Activity main = openMineTab();
        AppRunner.click(main, R.id.iv_mine_menu);
        FragmentActivity centre = (FragmentActivity) AppRunner.startNext();

        assertEquals("UserCenterFragment", AppRunner.shownFragments(centre));
        String page = screen(centre);
        assertTrue(page, page.contains("tv_username: 我的用户名：demo"));
        assertTrue(page, page.contains("tv_gold_balance: 100"));
        assertTrue(page, page.contains("tv_user_integral: 1200"));
        assertTrue(page, page.contains("tv_user_phone_info: 绑定手机：13800000000 >"));
    }

    @Test
    public void rankingOpensOnTheChosenBoardAndLeadsToAnotherUsersPage() throws Exception {
        Activity main = openMineTab();
        AppRunner.click(main, R.id.ll_tyrants_list);
        FragmentActivity ranking = (FragmentActivity) AppRunner.startNext();
        // The boards load after the ranking screen starts, so the test waits for a board value
        // before reading the pager.
        waitFor(ranking, "300元");

        // the weekly spending board is the current page
        ViewPager pager = (ViewPager) ranking.findViewById(R.id.mViewPager);
        // The ranking opens on pager index 1, the second board, rather than on the first one.
        assertEquals(1, pager.getCurrentItem());
        // The board is taken from the adapter's fragment at index 1, so only that board's texts
        // are checked and the other boards cannot satisfy the assertions.
        View board = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        String page = AppRunner.texts(board);
        assertTrue(page, page.contains("tv_ranking_value: 300元"));
        assertTrue(page, page.contains("tv_my_ranking: NO.2"));

        // Clicking another user's row opens that user's mine page inside the ranking activity,
        // which is why shownFragments ends with NewMineFragment.
        clickRow(board, "小明");
        String other = waitFor(ranking, "tv_user_nickname: 小明");
        assertTrue(AppRunner.shownFragments(ranking).endsWith("NewMineFragment"));
        assertTrue(other, other.contains("tv_user_nickname: 小明"));
        // someone else's page has no menu of upgrades and no label editing
        assertFalse(ranking.findViewById(R.id.ll_mine_page_menu).isShown());
        // The label prompt must be missing, so label editing is not offered on another user's
        // page.
        assertFalse(other, other.contains("点击添加个性标签"));
    }

    @Test
    public void gameLifeTilesOpenFootprintCommentsAndQuestions() throws Exception {
        Activity main = openMineTab();

        AppRunner.click(main, R.id.fl_game_life_footprint);
        Activity footprints = AppRunner.startNext();
        String footprint = waitFor(footprints, "消消乐大师");
        assertTrue(footprint, footprint.contains("tv_game_name: 龙城霸业"));
        assertTrue(footprint, footprint.contains("tv_game_name: 消消乐大师"));
        assertTrue(footprint, footprint.contains("tv_game_name: 剑舞江湖"));
        // a played H5 game opens its detail page
        find(footprints.getWindow().getDecorView(), "消消乐大师").performClick();
        // Each game-life tile and row opens its own new activity, taken in turn with startNext;
        // main is clicked again afterwards, so the tiles are still reachable.
        assertEquals("NewGameDetailFragment", AppRunner.shownFragments((FragmentActivity) AppRunner.startNext()));

        AppRunner.click(main, R.id.fl_game_life_comment);
        String comments = waitFor(AppRunner.startNext(), "tv_item_subtitle");
        assertTrue(comments, comments.contains("tv_item_subtitle: 开服活动很给力，推荐大家来玩。"));

        AppRunner.click(main, R.id.fl_game_life_answer);
        String questions = waitFor(AppRunner.startNext(), "tv_item_title");
        assertTrue(questions, questions.contains("tv_item_title: 新手怎么快速升级？"));
    }

    @Test
    public void sharePageShowsTheUsersCard() throws Exception {
        Activity main = openMineTab();
        AppRunner.click(main, R.id.tv_share_home_page);
        Activity share = AppRunner.startNext();

        String page = waitFor(share, "加入");
        assertTrue(page, page.contains("tv_user_nickname: 演示玩家"));
        assertTrue(page, page.contains("tv_main_page_conditions_1: 2024-01-02 加入"));
        assertTrue(page, page.contains("tv_main_page_conditions_4: 玩过3款游戏"));

        // the card is shared as a picture of the whole page
        ShareAction.setShareAnswer(true);
        // The share succeeds only because the answer was set to true just before; the dialog's
        // WeChat button then reports success with a toast.
        AppRunner.click(share, R.id.tv_share);
        AppRunner.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_share_wechat);
        assertEquals("分享成功", AppRunner.toast());
        // File.length is 0 for a file that does not exist, so this fails both when no screenshot
        // was written and when an empty file was written.
        File shot = new File(CacheManager.getInstance().getImageCacheDir(), "share_shoot.png");
        assertTrue(shot.length() > 0);
    }

    @Test
    public void labelsAreChangedAndSaved() throws Exception {
        Activity main = openMineTab();
        ViewGroup labels = (ViewGroup) main.findViewById(R.id.flexbox_layout);
        // The last child of the label flexbox is the add button, an ImageView, and clicking it
        // starts the label setting screen.
        View add = labels.getChildAt(labels.getChildCount() - 1);
        assertTrue(add instanceof ImageView);
        add.performClick();
        Activity setting = AppRunner.startNext();
        waitFor(setting, "策略控");
        // The limit counts characters: RPG爱好者 (6) plus 休闲玩家 (4) gives 10 of 12.
        assertEquals("(10/12)", AppRunner.text(setting, R.id.tv_label_limit));

        // drop 休闲玩家 from the chosen labels (the second one), pick 策略控 instead
        RecyclerView chosen = (RecyclerView) setting.findViewById(R.id.recyclerViewLabel);
        // Removing 休闲玩家 frees 4 characters, leaving 6; adding 策略控 (3) makes 9, hence (9/12).
        chosen.getChildAt(1).findViewById(R.id.iv_user_label_delete).performClick();
        AppRunner.settle(300);
        clickRow(setting.findViewById(R.id.viewpager), "策略控");
        assertEquals("(9/12)", AppRunner.text(setting, R.id.tv_label_limit));
        AppRunner.click(setting, R.id.tv_save);
        // Saving finishes later, so the test waits until the setting screen finishes before
        // checking its toast and result code.
        AppRunner.runUntil(setting::isFinishing);

        assertEquals("保存成功", AppRunner.toast());
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // the mine page gets the result and reloads
        shadowOf(main).receiveResult(setting.getIntent(), Activity.RESULT_OK, null);
        // The mine page receives the result only through receiveResult just above; after that it
        // reloads and shows the new label set.
        String page = waitFor(main, "策略控");
        assertTrue(page, page.contains("RPG爱好者"));
        assertTrue(page, page.contains("策略控"));
        assertFalse(page, page.contains("休闲玩家"));
    }

    @Test
    public void labelsBeyondTheLengthLimitAreRefused() throws Exception {
        Activity main = openMineTab();
        ViewGroup labels = (ViewGroup) main.findViewById(R.id.flexbox_layout);
        labels.getChildAt(labels.getChildCount() - 1).performClick();
        Activity setting = AppRunner.startNext();
        waitFor(setting, "策略控");

        // 10 of 12 characters are used; a 3-character label does not fit
        clickRow(setting.findViewById(R.id.viewpager), "策略控");

        // 10 used plus 3 for 策略控 makes 13, over the limit of 12, so the label is refused and both
        // the count and the two chosen labels stay unchanged.
        assertEquals("超过可添加字数，无法添加！", AppRunner.toast());
        assertEquals("(10/12)", AppRunner.text(setting, R.id.tv_label_limit));
        assertEquals(2, ((RecyclerView) setting.findViewById(R.id.recyclerViewLabel)).getAdapter().getItemCount());
    }
}
