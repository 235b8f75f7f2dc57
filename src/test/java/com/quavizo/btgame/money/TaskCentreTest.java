/*
 * Drives the task centre for demo, reached from the mine tab by openTaskCentre. Task categories
 * open from the ll_task_item_* entries, rows are found by task title through row, and statusOf
 * reads the row's state button. States as used here: 领取 can be claimed, 去完成 unfinished, 领任务 a
 * time-limited task not yet taken, 进行中 taken, and empty for already claimed. Points start at 1200
 * and the centre shows how many finished-task points are not yet claimed; claiming updates both
 * the page and the cached user in UserManager.
 */
package com.quavizo.btgame.money;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static com.quavizo.btgame.AppRunner.assertShows;
import static com.quavizo.btgame.AppRunner.row;
import static com.quavizo.btgame.AppRunner.shownDialog;
import static com.quavizo.btgame.AppRunner.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The task centre: claiming a finished task's points, signing in, the tips of unfinished tasks
 * (assets json/task_tips_list.json), time-limited tasks; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCentreTest {

    @Test
    public void claimingAFinishedTaskAddsItsPoints() throws Exception {
        FragmentActivity centre = openTaskCentre();
        // The 30 unclaimed points belong to the 首次评论 task claimed below.
        assertShows("您还有30积分未领取", centre, R.id.tv_un_receive_integral);

        AppRunner.click(centre, R.id.ll_task_item_new);
        assertShows("1200", centre, R.id.tv_integral_count);
        // row finds the task row by its title text.
        View task = row(centre, "首次评论");
        assertEquals("领取", statusOf(task));
        // The claim tap goes to the row's status frame, not to the row itself.
        AppRunner.click(task, R.id.fl_task_status);

        AppRunner.expectToast("恭喜，获得30积分！");
        // 1200 + 30 gives 1230.
        assertShows("1230", centre, R.id.tv_integral_count);
        // Once claimed, the row's status text becomes empty.
        assertEquals("", statusOf(row(centre, "首次评论")));
        // The cached user catches up later than the label, so the test polls for it.
        AppRunner.runUntil(() -> "1230".equals(UserManager.getInstance().getUserInfo().getIntergral()));
        assertEquals("1230", UserManager.getInstance().getUserInfo().getIntergral());

        centre.onBackPressed();
        // Back on the overview, 30 - 30 leaves 0 unclaimed.
        assertShows("您还有0积分未领取", centre, R.id.tv_un_receive_integral);
    }

    @Test
    public void signingInFinishesTheDailySignTask() throws Exception {
        FragmentActivity centre = openTaskCentre();
        assertShows("未完成", centre, R.id.tv_task_item_sign_in_status);

        AppRunner.click(centre, R.id.ll_task_item_sign_in);
        assertEquals("TaskSignInFragment", AppRunner.shownFragments(centre));
        assertShows("今日未签到", centre, R.id.tv_sign_in_status);
        AppRunner.click(centre, R.id.btn_sign_in);

        AppRunner.expectToast("签到成功");
        assertShows("今日已签到", centre, R.id.tv_sign_in_status);
        // After signing in, the sign button is disabled.
        assertFalse(centre.findViewById(R.id.btn_sign_in).isEnabled());

        centre.onBackPressed();
        assertShows("已完成", centre, R.id.tv_task_item_sign_in_status);
        // Signing in adds to the unclaimed points, 30 becoming 40.
        assertShows("您还有40积分未领取", centre, R.id.tv_un_receive_integral);
        // the sign-in is kept: the page offers no second one today
        AppRunner.click(centre, R.id.ll_task_item_sign_in);
        assertShows("今日已签到", centre, R.id.tv_sign_in_status);
        assertFalse(centre.findViewById(R.id.btn_sign_in).isEnabled());
        centre.onBackPressed();
        AppRunner.settle(300);
        AppRunner.click(centre, R.id.ll_task_item_daily);
        // The daily sign task can now be claimed.
        assertEquals("领取", statusOf(row(centre, "每日签到")));
    }

    @Test
    public void unfinishedTaskShowsHowToFinishIt() throws Exception {
        FragmentActivity centre = openTaskCentre();
        AppRunner.click(centre, R.id.ll_task_item_new);
        View task = row(centre, "回答问题");
        assertEquals("去完成", statusOf(task));

        AppRunner.click(task, R.id.fl_task_status);
        View tip = shownDialog();
        // The tip title shows progress as done/target, here 0/1.
        assertEquals("回答问题(0/1)", ((TextView) tip.findViewById(R.id.tv_task_title)).getText().toString());
        assertEquals("在我的问答中回答一个玩家的问题即可完成",
                ((TextView) tip.findViewById(R.id.tv_task_process)).getText().toString());
        assertEquals("去回答", ((TextView) tip.findViewById(R.id.btn_txt_2)).getText().toString());

        // The tip's action button closes the tip and opens the answer page.
        AppRunner.click(tip, R.id.btn_txt_2);
        assertFalse(tip.isShown());
        assertEquals("UserQuestionFragment", AppRunner.shownFragments(centre));
    }

    @Test
    public void timeLimitedTaskIsTakenBeforeItCounts() throws Exception {
        FragmentActivity centre = openTaskCentre();
        AppRunner.click(centre, R.id.ll_task_item_recommend);
        View task = row(centre, "交叉分享");
        // 领任务 marks a time-limited task that has not been taken yet.
        assertEquals("领任务", statusOf(task));

        AppRunner.click(task, R.id.fl_task_status);
        AppRunner.expectToast("恭喜，领取任务成功");
        // The list refreshes asynchronously after taking the task, so the test polls for the new
        // state.
        AppRunner.runUntil(() -> "进行中".equals(statusOf(row(centre, "交叉分享"))));
        task = row(centre, "交叉分享");
        assertEquals("进行中", statusOf(task));
        // A taken time-limited task shows its countdown.
        assertTrue(task.findViewById(R.id.tv_task_limit_time_count_down).isShown());

        AppRunner.click(task, R.id.fl_task_status);
        View tip = shownDialog();
        assertEquals("交叉分享(0/1)", ((TextView) tip.findViewById(R.id.tv_task_title)).getText().toString());
        // This task's tip leads to the game details instead.
        assertEquals("游戏详情", ((TextView) tip.findViewById(R.id.btn_txt_2)).getText().toString());
    }

    @Test
    public void claimedTaskOffersNoSecondClaim() throws Exception {
        FragmentActivity centre = openTaskCentre();
        AppRunner.click(centre, R.id.ll_task_item_new);
        View task = row(centre, "绑定手机");
        // An empty status means the task was already claimed.
        assertEquals("", statusOf(task));

        AppRunner.click(task, R.id.fl_task_status);
        // One second gives any request time to finish; no toast and an unchanged 1200 show that
        // nothing was claimed.
        AppRunner.settle(1000);
        assertNull(AppRunner.toast());
        assertEquals("1200", textOf(centre, R.id.tv_integral_count));
    }

    @Test
    public void achievementTipNamesTheTaskTarget() throws Exception {
        FragmentActivity centre = openTaskCentre();
        AppRunner.click(centre, R.id.ll_task_item_achievement);
        View task = row(centre, "评论达人");
        assertEquals("去完成", statusOf(task));

        AppRunner.click(task, R.id.fl_task_status);
        View tip = shownDialog();
        // Progress here is 3 of 10.
        assertEquals("评论达人(3/10)", ((TextView) tip.findViewById(R.id.tv_task_title)).getText().toString());
        assertEquals("累计发表10条评论即可领取",
                ((TextView) tip.findViewById(R.id.tv_task_process)).getText().toString());
        // An achievement tip has no action button.
        assertFalse(tip.findViewById(R.id.btn_txt_2).isShown());
    }

    @Test
    public void signTaskGoesStraightToSigningIn() throws Exception {
        FragmentActivity centre = openTaskCentre();
        AppRunner.click(centre, R.id.ll_task_item_daily);
        // The sign task's status opens the sign-in page directly instead of a tip.
        AppRunner.click(row(centre, "每日签到"), R.id.fl_task_status);

        assertEquals("TaskSignInFragment", AppRunner.shownFragments(centre));
        assertShows("今日未签到", centre, R.id.tv_sign_in_status);
    }

    @Test
    public void activeRankingOpensOnTheSignInRanking() throws Exception {
        FragmentActivity centre = openTaskCentre();
        AppRunner.click(centre, R.id.ll_active_ranking);

        assertTrue(AppRunner.shownFragments(centre).startsWith("UserRankingFragment"));
        ViewPager pages = (ViewPager) centre.findViewById(R.id.mViewPager);
        // The ranking opens on page index 3, the sign-in ranking.
        assertEquals(3, pages.getCurrentItem());
        // screen gives lines of "id: text", so the ranking title is awaited by its id and text.
        AppRunner.runUntil(() -> AppRunner.screen(centre).contains("tv_ranking_detail_title: 累计签到天数"));
        assertTrue(AppRunner.screen(centre).contains("tv_ranking_value: 12天"));
    }

    /** Signs in as demo and opens the task centre from the 任务 entry of the mine tab. */
    private static FragmentActivity openTaskCentre() throws IOException {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        AppRunner.click(main, R.id.tab_mine_page);
        AppRunner.settle(500);
        AppRunner.click(main, R.id.tv_task_center);
        FragmentActivity centre = (FragmentActivity) AppRunner.startNext();
        // The centre activity is the one launched by the task entry, showing the task centre
        // fragment.
        assertEquals("TaskCenterFragment", AppRunner.shownFragments(centre));
        return centre;
    }

    /** The text of a task row's state button. */
    private static String statusOf(View task) {
        return ((TextView) task.findViewById(R.id.tv_task_status)).getText().toString();
    }
}
