/*
 * Opens the activity-related screens through AppRunner and checks what they show and where their
 * rows lead. Menu screens are reached by a home shortcut label. Pages that take arguments are
 * opened directly from their fragment's factory or from a hand-built bundle. Rows that link out
 * are checked by reading the browser intent the app started. The lines helper reads labelled texts
 * from AppRunner's dump of a view tree, so list order can be compared as plain strings.
 */
package com.quavizo.btgame.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.activity.BrowserActivity;
import com.quavizo.btgame.ui.activity.game.BTGameDetailActivity;
import com.quavizo.btgame.ui.fragment.ActivityInfoFragment;
import com.quavizo.btgame.ui.fragment.GameActivitiesFragment;
import com.quavizo.btgame.ui.fragment.task.TaskCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quavizo.btgame.AppRunner.clickText;
import static com.quavizo.btgame.AppRunner.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activities centre (events and notices), an event's page (ActivityInfoFragment), a game's
 * event page (GameActivitiesFragment) and the guide pages (StrategyFragment,
 * UpgradeStrategyFragment; the market home opens StrategyDiscountFragment, see HomeTabsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    public void centreListsEventsAndNoticesThatOpenTheirPages() throws Exception {
        Activity main = AppRunner.startApp();
        Activity centre = openFromMenu(main, "活动中心");
        assertEquals("ActivitiesCenterFragment", AppRunner.shownFragments((FragmentActivity) centre));

        // events: their pictures with their dates, newest first
        View events = centre.findViewById(R.id.lRecyclerView);
        // Only the lines labelled with the time view are kept, so the list compares the event
        // dates in their on-screen order.
        assertEquals(Arrays.asList("2024-05-01", "2024-04-30"), lines(events, "tv_time: "));
        clickText(events, "2024-05-01");
        // Tapping an event starts the browser screen with that event's url.
        assertEquals("https://www.btgame.example/activity/1", openedUrl());

        AppRunner.click(centre, R.id.ll_activity_announcement);
        AppRunner.settle(700);
        // Switching to the notices tab hides the events list, which is why the notices are read
        // from their own list view.
        assertFalse(events.isShown());
        View notices = centre.findViewById(R.id.lRecyclerView_announcement);
        assertEquals(Arrays.asList("平台维护公告", "防沉迷系统升级说明"), lines(notices, "tv_activity_name: "));
        clickText(notices, "防沉迷系统升级说明");
        // The notice row opens its own url, not the event's url.
        assertEquals("https://www.btgame.example/notice/4", openedUrl());
    }

    @Test
    public void eventPageShowsTheEventOrAnErrorToRetry() throws Exception {
        Activity main = AppRunner.startApp();
        // as a game's detail page opens it
        Activity page = AppRunner.open(main, ActivityInfoFragment.newInstance("1"));
        AppRunner.settle(700);
        assertEquals("五一狂欢充值返利", AppRunner.text(page, R.id.tv_title));
        // The title, time and web content come from event 1 as the server returns it.
        assertEquals("2024-05-01 00:00", AppRunner.text(page, R.id.tv_time));
        WebView content = (WebView) page.findViewById(R.id.webView);
        assertEquals("活动期间单日充值满100元返利20%。", shadowOf(content).getLastLoadDataWithBaseURL().data);
        // On success the correct-page frame shows and the error frame is hidden.
        assertTrue(page.findViewById(R.id.fl_correct_page).isShown());
        assertFalse(page.findViewById(R.id.fl_error_page).isShown());

        // No event has id 99, so the page shows the server's toast and swaps to the error frame.
        Activity missing = AppRunner.open(main, ActivityInfoFragment.newInstance("99"));
        AppRunner.settle(700);
        assertEquals("活动不存在", AppRunner.toast());
        assertTrue(missing.findViewById(R.id.fl_error_page).isShown());
        assertFalse(missing.findViewById(R.id.fl_correct_page).isShown());
    }

    @Test
    public void gamePageRowsOpenTheirOwnArticles() throws Exception {
        Activity main = AppRunner.startApp();
        FragmentActivity detail = AppRunner.openFromHome(main, "龙城霸业");
        // The game's rows load asynchronously, so the test waits until the article title appears
        // in the window before tapping it.
        AppRunner.runUntil(() -> AppRunner.find(detail.getWindow().getDecorView(), "新手快速升级攻略") != null);
        clickText(detail.getWindow().getDecorView(), "新手快速升级攻略");
        // The tapped row opens an article whose title is that row's own title.
        AppRunner.expectText(detail, R.id.tv_title, "新手快速升级攻略");

        // start launches the detail screen for game 101, and startNext returns the activity it
        // started.
        BTGameDetailActivity.start(main, "101");
        Activity page = AppRunner.startNext();
        AppRunner.assertShows("VIP特权介绍", page, R.id.tv_vip_activity);
        AppRunner.click(page, R.id.ll_vip_activity);
        Activity vip = AppRunner.startNext();
        // The VIP row opens a page titled with the same text as the row.
        AppRunner.assertShows("VIP特权介绍", vip, R.id.tv_title);
    }

    @Test
    public void gameEventPageOffersRewardOrCustomerService() throws Exception {
        Activity main = AppRunner.startApp();
        // the bundle a game page builds from its game
        Bundle bundle = new Bundle();
        bundle.putString("gamename", "龙城霸业");
        bundle.putString("gametype", "角色扮演");
        bundle.putString("gamesize", "356");
        bundle.putString("gamerate", "100");
        bundle.putString("title", "开服冲级赛");
        bundle.putString("time", "5月1日-5月31日");
        bundle.putString("content", "冲级前十名送限定坐骑");
        bundle.putString("gamecategory", "bt");
        Activity page = AppRunner.open(main, GameActivitiesFragment.newInstance(bundle));
        assertEquals("龙城霸业", AppRunner.text(page, R.id.ic_actionbar_title));
        // The page adds an M to the size (356 becomes 356M) and shows the rate as 1:100.
        assertEquals("356M", AppRunner.text(page, R.id.tv_game_size));
        assertEquals("1:100", AppRunner.text(page, R.id.tv_game_rate));
        assertEquals("5月1日-5月31日", AppRunner.text(page, R.id.tv_time));
        // The bt category labels the button as applying for a reward.
        assertEquals("申请奖励", AppRunner.text(page, R.id.tv_apply_reward));
        AppRunner.click(page, R.id.tv_apply_reward);
        // Applying keeps the same fragment on screen, so no new page opens.
        assertEquals("GameActivitiesFragment", AppRunner.shownFragments((FragmentActivity) page));

        // without a date the time row goes; the "other" kind of game offers customer service
        bundle.remove("time");
        bundle.putString("gamecategory", "other");
        Activity other = AppRunner.open(main, GameActivitiesFragment.newInstance(bundle));
        // With the time key removed, the time row is hidden.
        assertFalse(other.findViewById(R.id.ll_activities_time).isShown());
        assertEquals("联系客服", AppRunner.text(other, R.id.tv_apply_reward));
        AppRunner.click(other, R.id.tv_apply_reward);
        // For the other category, the same button opens the customer-service fragment.
        assertEquals("NewKefuFragment", AppRunner.shownFragments((FragmentActivity) other));
    }

    @Test
    public void guidePagesOpenAndClose() throws Exception {
        Activity main = AppRunner.startApp();
        Activity guide = openFromMenu(main, "省钱攻略");
        assertEquals("省钱攻略", AppRunner.text(guide, R.id.ic_actionbar_title));
        AppRunner.click(guide, R.id.btn_finish);
        // The finish button closes the guide activity.
        assertTrue(guide.isFinishing());

        AppRunner.signIn(main, "demo", "123456");
        Activity tasks = AppRunner.open(main, new TaskCenterFragment());
        AppRunner.click(tasks, R.id.ll_upgrade_strategy);
        // The upgrade guide needs a signed-in user, so the test signs in before opening the task
        // centre.
        assertEquals("UpgradeStrategyFragment", AppRunner.shownFragments((FragmentActivity) tasks));
        TextView title = (TextView) top(tasks).findViewById(R.id.ic_actionbar_title);
        assertEquals("升级攻略", title.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static Activity openFromMenu(Activity main, String label) {
        // Settles before the shortcut tap so the home menu is ready, and settles again after so
        // the opened screen finishes loading.
        AppRunner.settle(500);
        Activity opened = AppRunner.openShortcut(main, label);
        AppRunner.settle(700);
        return opened;
    }

    /** The url of the browser screen the app just started. */
    private static String openedUrl() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next screen
        // the app started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Asserts that the intent targets the browser screen before reading its url extra.
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    private static List<String> lines(View root, String prefix) {
        List<String> values = new ArrayList<>();
        // AppRunner.texts renders the tree as one line per view. Each line that starts with the
        // prefix has the prefix cut off, and lines are kept in their original order. If no line
        // matches, the list is empty.
        for (String line : AppRunner.texts(root).split("\n")) {
            if (line.startsWith(prefix)) {
                values.add(line.substring(prefix.length()));
            }
        }
        return values;
    }
}
