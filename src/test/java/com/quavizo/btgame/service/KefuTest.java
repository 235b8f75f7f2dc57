/*
 * Robolectric tests of the help center and the customer-service center. openHelpCenter and
 * openKefuCenter navigate there from a freshly started app. agentRow scans the rating grid's
 * laid-out rows for an agent's name, so a row can be found again after a rating refreshes the
 * list. The tests cover the bundled question categories, the server contacts with copy to the
 * clipboard, the satisfied and not-satisfied rating dialogs, the bound-phone requirement and what
 * a signed-out user sees. A rating applies to one agent: it disables that row only.
 */
package com.quavizo.btgame.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.quavizo.btgame.AppRunner.latestDialog;
import static com.quavizo.btgame.AppRunner.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The help center and the customer-service center, reached from the main menu's "客服中心": the
 * bundled help questions, the service contacts from the server and rating the service staff.
 */
@RunWith(RobolectricTestRunner.class)
public class KefuTest {

    /** Opens the help center the way the app does: centre button, then the menu's shortcut. */
    private static FragmentActivity openHelpCenter(Activity main) {
        // The shortcut lands on the help center; openKefuCenter goes one step further to the
        // customer-service center.
        return AppRunner.openShortcut(main, "客服中心");
    }

    /** Opens the help center and goes on to the customer-service center. */
    private static FragmentActivity openKefuCenter(Activity main) {
        FragmentActivity kefu = openHelpCenter(main);
        // The tap swaps the shown content, and the wait lets the server contacts load before the
        // caller reads them.
        AppRunner.click(kefu, R.id.ll_kefu_center);
        AppRunner.settle(500);
        return kefu;
    }

    /** The row of the rating grid that shows the agent's name. */
    private static View agentRow(FragmentActivity kefu, String name) {
        // Only children that are laid out are scanned, so an agent scrolled out of view is
        // reported as missing.
        RecyclerView grid = top(kefu).findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // A row matches only when its name text equals the given name exactly.
            if (name.equals(((TextView) row.findViewById(R.id.tv_kefu_name)).getText().toString())) {
                return row;
            }
        }
        // Failing with the name makes a missing agent clear in the report, where returning null
        // would fail later with no name.
        throw new AssertionError("no agent " + name);
    }

    /**
     * Needs no sign-in, because the question categories are bundled with the app.
     */
    @Test
    public void helpCenterOpensTheTappedQuestion() throws Exception {
        Activity main = AppRunner.startApp();
        FragmentActivity kefu = openHelpCenter(main);
        assertTrue(AppRunner.texts(kefu.getWindow().getDecorView()).contains("tv_kefu_title_1: 充值问题"));

        // second question of the second category
        RecyclerView categories = kefu.findViewById(R.id.recyclerView);
        // Each category row of the RecyclerView holds its own GridView of questions, so the
        // question is reached through its category row.
        GridView questions = categories.getChildAt(1).findViewById(R.id.grid);
        // Passing the child view, its position and its id runs the grid's item listener as a real
        // tap would.
        questions.performItemClick(questions.getChildAt(1), 1, questions.getItemIdAtPosition(1));
        AppRunner.settle(500);

        assertEquals("KefuItemFragment", AppRunner.shownFragments(kefu));
        String screen = AppRunner.texts(kefu.getWindow().getDecorView());
        // The detail screen's action bar shows the category name, and the question appears as the
        // page title.
        assertTrue(screen, screen.contains("ic_actionbar_title: 充值问题"));
        assertTrue(screen, screen.contains("tv_title: 平台币可以用在哪里？"));
        assertTrue(screen, screen.contains("tv_content: 平台币可在支持平台币支付的游戏内直接抵扣充值金额。"));
    }

    /**
     * Signed in, the center shows the contacts, the feedback button and the rating grid; a
     * satisfied rating marks only the agent that was rated.
     */
    @Test
    public void kefuCenterShowsContactsAndRatesAnAgent() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity kefu = openKefuCenter(main);

        String screen = AppRunner.texts(kefu.getWindow().getDecorView());
        assertTrue(screen, screen.contains("tv_fanli_qq: 800000001"));
        assertTrue(screen, screen.contains("tv_telephone: 400-000-0000"));
        assertTrue(screen, screen.contains("tv_email: kefu@btgame.example"));
        assertTrue(screen, screen.contains("btn_feedback: 问题反馈"));

        // Copying puts the email address on the system clipboard and confirms with a toast.
        AppRunner.click(kefu, R.id.btn_copy_email);
        ClipboardManager clipboard = (ClipboardManager) kefu.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kefu@btgame.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", AppRunner.toast());

        // Tapping an agent's row opens the rating dialog, whose satisfied option is clicked next.
        agentRow(kefu, "客服小美").findViewById(R.id.ll_rootview).performClick();
        AppRunner.settle(300);
        AppRunner.click(latestDialog(), R.id.ll_grade_satisfaction);
        AppRunner.settle(500);

        assertEquals("感谢您对我们工作的肯定！", AppRunner.toast());
        // The row is looked up again, because the grid may rebuild its rows after a rating.
        View rated = agentRow(kefu, "客服小美");
        assertEquals(View.VISIBLE, rated.findViewById(R.id.tv_graded).getVisibility());
        assertFalse(rated.findViewById(R.id.ll_rootview).isEnabled());
        // A different agent stays rateable after this one is rated.
        assertTrue(agentRow(kefu, "客服小帅").findViewById(R.id.ll_rootview).isEnabled());
    }

    /**
     * The not-satisfied option opens a second dialog asking for a reason; an empty reason and one
     * longer than 100 characters are both rejected before anything is sent.
     */
    @Test
    public void notSatisfiedRatingNeedsAShortReason() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity kefu = openKefuCenter(main);

        agentRow(kefu, "客服小帅").findViewById(R.id.ll_rootview).performClick();
        AppRunner.settle(300);
        // The rating dialog is kept so that the test can check at the end that it closes as well.
        Dialog grade = ShadowDialog.getLatestDialog();
        AppRunner.click(latestDialog(), R.id.ll_grade_not_satisfaction);
        Dialog reason = ShadowDialog.getLatestDialog();
        // A different dialog must now be the latest, stacked on top of the rating dialog.
        assertNotSame(grade, reason);

        // Confirming an empty reason is the first check.
        AppRunner.click(latestDialog(), R.id.tv_btn_confirm);
        assertEquals("请输入内容", AppRunner.toast());
        TextView text = reason.findViewById(R.id.et_answer_commit);
        StringBuilder tooLong = new StringBuilder();
        // Builds 101 characters, one over the 100-character limit.
        for (int i = 0; i < 101; i++) {
            tooLong.append('长');
        }
        text.setText(tooLong);
        AppRunner.click(latestDialog(), R.id.tv_btn_confirm);
        assertEquals("100字以内哦~", AppRunner.toast());
        // A rejected reason leaves the agent unrated.
        assertFalse(agentRow(kefu, "客服小帅").findViewById(R.id.tv_graded).isShown());

        // A short reason passes: both dialogs close and the row shows as graded.
        text.setText("回复太慢了");
        AppRunner.click(latestDialog(), R.id.tv_btn_confirm);
        AppRunner.settle(500);

        assertEquals("我们将努力做的更好！", AppRunner.toast());
        assertFalse(grade.isShowing());
        assertFalse(reason.isShowing());
        assertTrue(agentRow(kefu, "客服小帅").findViewById(R.id.tv_graded).isShown());
    }

    @Test
    public void ratingNeedsABoundPhone() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "lili", "abc123");
        FragmentActivity kefu = openKefuCenter(main);
        // Records the latest dialog before the tap; if the tap opened a dialog, the assertSame
        // below would fail.
        Dialog before = ShadowDialog.getLatestDialog();

        assertTrue(kefu.findViewById(R.id.tv_need_bind_phone).isShown());
        agentRow(kefu, "客服小美").findViewById(R.id.ll_rootview).performClick();
        AppRunner.settle(300);

        // The toast is compared with the notice's own text, so the test holds whatever the wording
        // is.
        assertEquals(AppRunner.text(kefu, R.id.tv_need_bind_phone), AppRunner.toast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loggedOutUserSeesOnlyTheContacts() throws Exception {
        Activity main = AppRunner.startApp();
        FragmentActivity kefu = openKefuCenter(main);

        String screen = AppRunner.texts(kefu.getWindow().getDecorView());
        assertTrue(screen, screen.contains("tv_email: kefu@btgame.example"));
        assertFalse(screen, screen.contains("btn_feedback"));
        assertFalse(screen, screen.contains("tv_kefu_name"));
        assertFalse(screen, screen.contains("tv_vip_description"));
    }
}
