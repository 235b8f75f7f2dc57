/*
 * Tests the message tab against messages written straight into the database through the push
 * receiver's parser. It checks list order, unread dots, read-all, arrival while the tab is open,
 * copy and delete from the swipe menu, the interaction tab and the detail screen. Each test signs
 * in, stores messages with push, opens the tab and reads its views through messageView.
 * messageView searches only inside MessageFragment, because the home tab reuses some of the same
 * ids. Rows are looked up by adapter position among the ListView's visible children.
 */
package com.quavizo.btgame.mine;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.db.DbHelper;
import com.quavizo.btgame.db.MessageBean;
import com.quavizo.btgame.push.GetuiPushReceiver;
import com.quavizo.btgame.ui.fragment.MessageDetailFragment;
import com.quavizo.btgame.ui.fragment.homepage.MessageFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The message tab: pushed messages stored in the database, their read state and removal. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** Stores a pushed message the way the push path does: parsed from its JSON, then inserted. */
    private static void push(String mid, String title, String msg, long addTime) throws Exception {
        // Builds the same JSON keys the push receiver parses; with page_type 1 the message lands
        // in the alert list these tests read, while MineRulesTest uses 12 for a reply that raises
        // the interaction dot instead.
        JSONObject data = new JSONObject();
        data.put("mid", mid);
        data.put("title", title);
        data.put("msg", msg);
        data.put("add_time", addTime);
        data.put("page_type", 1);
        DbHelper.insertMessage(GetuiPushReceiver.parseMessage(data));
    }

    /** Opens the message tab of the signed-in main screen. */
    private static Activity openMessages(Activity main) {
        AppRunner.click(main, R.id.ll_tab_message);
        // Lets the tab switch and the list load before callers look up the fragment's views.
        AppRunner.settle(300);
        return main;
    }

    /** The view with that id on the message tab (the home tab's views share some ids). */
    static View messageView(Activity main, int id) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragment) {
                // Takes the first MessageFragment found; its getView must already exist, so this
                // is only called once the tab has been opened.
                return fragment.getView().findViewById(id);
            }
        }
        // Fails the test with a clear message instead of handing a null view to the caller.
        throw new AssertionError("the message tab is not open");
    }

    private static View row(Activity main, int position) {
        ListView list = (ListView) messageView(main, R.id.list_item);
        // getChildAt indexes visible children only, so the adapter position is shifted by the
        // first visible position; with the list scrolled to 0, position 1 is child 1, and an
        // off-screen row gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static boolean unreadDotShown(Activity main, int position) {
        return row(main, position).findViewById(R.id.view_unread_dot).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pushedMessagesAreListedNewestFirstAndReadAllMarksThemRead() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        // m2 is stored 3600 seconds later than m1, so newest-first ordering puts its title in row
        // 0 and m1 in row 1.
        push("m1", "系统通知", "欢迎来到游戏盒", 1700000000L);
        push("m2", "开服提醒", "龙城霸业双线3服开启", 1700003600L);
        openMessages(main);

        ListView list = (ListView) messageView(main, R.id.list_item);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("开服提醒", AppRunner.find(row(main, 0), "开服提醒").getText().toString());
        assertTrue(unreadDotShown(main, 0));
        assertTrue(unreadDotShown(main, 1));
        assertEquals(2, DbHelper.getUnreadCount());

        // Read-all updates both the shown rows and the stored messages, which the checks below
        // confirm separately.
        AppRunner.click(main, R.id.bt_read_all);

        assertFalse(unreadDotShown(main, 0));
        assertFalse(unreadDotShown(main, 1));
        assertEquals(0, DbHelper.getUnreadCount());
        // Read-all keeps both messages in the database and only sets each one's read flag to 1.
        assertEquals(2, DbHelper.loadMessages().size());
        for (MessageBean stored : DbHelper.loadMessages()) {
            assertEquals(1, stored.getRead());
        }
    }

    @Test
    public void messageArrivingWhileTheTabIsOpenGoesOnTop() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        push("m1", "系统通知", "欢迎来到游戏盒", 1700000000L);
        openMessages(main);
        // With one stored message the empty-state layout must not be visible before the second
        // push.
        assertTrue(messageView(main, R.id.layout_no_data).getVisibility() != View.VISIBLE);

        // Inserted while the tab is open and with no click; after settling the list shows it on
        // its own, on top because its add_time is newer.
        push("m2", "开服提醒", "龙城霸业双线3服开启", 1700003600L);
        AppRunner.settle(300);

        assertEquals(2, ((ListView) messageView(main, R.id.list_item)).getAdapter().getCount());
        assertTrue(AppRunner.texts(row(main, 0)).contains("tv_message_title: 开服提醒"));
    }

    @Test
    public void swipeMenuCopiesAndDeletesAMessage() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        push("m1", "系统通知", "欢迎来到游戏盒", 1700000000L);
        openMessages(main);

        // The swipe menu's copy and delete buttons are found by their text inside row 0 and
        // clicked directly, without a swipe gesture.
        AppRunner.find(row(main, 0), "复制").performClick();
        assertEquals("内容已复制", AppRunner.toast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("欢迎来到游戏盒", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppRunner.find(row(main, 0), "删除").performClick();
        AppRunner.settle(300);

        assertEquals(0, ((ListView) messageView(main, R.id.list_item)).getAdapter().getCount());
        assertTrue(DbHelper.loadMessages().isEmpty());
        // Deleting the only message empties both the adapter and the database and brings back the
        // empty-state layout.
        assertEquals(View.VISIBLE, messageView(main, R.id.layout_no_data).getVisibility());
    }

    @Test
    public void interactionTabListsRepliesToTheUsersComments() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        openMessages(main);

        // Switching to the interaction tab shows its frame and hides the alert frame; its reply
        // list then loads and is waited for by text.
        AppRunner.click(main, R.id.fl_comment_interaction);

        assertEquals(View.VISIBLE, messageView(main, R.id.fl_message_interaction).getVisibility());
        assertEquals(View.GONE, messageView(main, R.id.fl_message_alert).getVisibility());
        String page = MinePageTest.waitFor(main, "一起玩啊");
        assertTrue(page, page.contains("tv_user_nickname: 小明"));
        assertTrue(page, page.contains("tv_content: 一起玩啊，我在双线3服"));
    }

    @Test
    public void messageDetailShowsTitleAndText() throws Exception {
        Activity main = AppRunner.startApp();
        // Opens the detail fragment directly with a title and text, without going through a list
        // row.
        Activity detail = AppRunner.open(main, MessageDetailFragment.newInstance("系统通知", "欢迎来到游戏盒"));

        assertEquals("系统通知", AppRunner.text(detail, R.id.ic_actionbar_title));
        assertEquals("欢迎来到游戏盒", AppRunner.text(detail, R.id.tv_txt));
    }
}
