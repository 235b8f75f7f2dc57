/*
 * Drives two flows on a simulated device. The invite flow starts from the user centre and ends
 * with the invite link on the clipboard. The welfare flow shows that a share made through the
 * invite screen's dialog makes the welfare list's locked offers claimable, and that a claimed
 * offer then shows among the user's coupons. Each step waits on shown text before reading views,
 * because the data is bound after the clicks. ShareAction's answer is static state shared by all
 * tests, so it is reset after every test.
 */
package com.quavizo.btgame.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Inviting friends (sharing the invite link) and the welfare coupons a share unlocks. */
@RunWith(RobolectricTestRunner.class)
public class InviteWelfareTest {

    /**
     * Runs after each test, pass or fail, so a test that set the share answer to true cannot make
     * a share succeed in whichever test runs next.
     */
    @After
    public void shareStandInCancelsAgain() {
        ShareAction.setShareAnswer(false);
    }

    /** The offer row of the welfare list that shows the amount. */
    private static View offer(Activity activity, String amount) {
        // Climbs from the view showing the amount to the RecyclerView's direct child, so a later
        // lookup of tv_action stays inside that one offer instead of matching another row's
        // button.
        return UserListsTest.rowOf(activity, amount);
    }

    @Test
    public void inviteScreenShowsTheInvitesAndCopiesTheLink() throws Exception {
        Activity main = MinePageTest.openMineTab();
        AppRunner.click(main, R.id.iv_mine_menu);
        // The menu opens a new activity, and the share icon then swaps the invite fragment into
        // that same activity, which is why shownFragments is checked on centre and no second
        // startNext follows.
        FragmentActivity centre = (FragmentActivity) AppRunner.startNext();
        AppRunner.click(centre, R.id.iv_share);

        assertEquals("InviteFriendsFragment", AppRunner.shownFragments(centre));
        // The screen dump lists views as "id: text", so waiting on the bare id waits until the
        // invite counter is part of the visible texts before its value is read.
        MinePageTest.waitFor(centre, "tv_count_people");
        assertEquals("1", AppRunner.text(centre, R.id.tv_count_people));
        assertEquals("10", AppRunner.text(centre, R.id.tv_sum_gold));

        AppRunner.click(centre, R.id.tv_btn_invite_friends);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The copy button sits in the dialog's own window, so the click searches the dialog's
        // decor view rather than the activity's.
        AppRunner.click(share.getWindow().getDecorView(), R.id.btn_share_copy);

        assertEquals("链接已复制", AppRunner.toast());
        ClipboardManager clipboard = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only checks that the clipped text contains a web address, not the exact link.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("http"));
    }

    @Test
    public void shareUnlocksTheWelfareCouponsWhichGoToMyCoupons() throws Exception {
        Activity main = AppRunner.marketMine("demo", "123456");
        AppRunner.click(main, R.id.tab_home_page);
        // the market home's first-recharge strip ends with the welfare centre's entry
        View entry = (View) AppRunner.find(main.findViewById(R.id.ll_free_recharge_list), "福利中心").getParent();
        // The entry's parent row holds the tv_action_name button, so the click goes through the
        // row found by the "福利中心" text.
        AppRunner.click(entry, R.id.tv_action_name);
        FragmentActivity welfare = (FragmentActivity) AppRunner.startNext();
        MinePageTest.waitFor(welfare, "立即分享");
        // Before any share the 5元 offer shows as still locked ("待解锁").
        assertTrue(AppRunner.texts(offer(welfare, "5元")).contains("tv_action: 待解锁"));

        // share through the invite screen the header button opens
        AppRunner.click(welfare, R.id.fl_button_header);
        assertEquals("InviteFriendsFragment", AppRunner.shownFragments(welfare));
        MinePageTest.waitFor(welfare, "tv_count_people");
        // Set only now, after the invite data has loaded, so the click below is the share that
        // succeeds; the @After method undoes it.
        ShareAction.setShareAnswer(true);
        AppRunner.click(welfare, R.id.tv_btn_invite_friends);
        AppRunner.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_share_wechat);
        assertEquals("分享成功", AppRunner.toast());

        // back on the welfare list, the task is done and the offers can be claimed
        assertEquals("WelfareAssociationFragment", AppRunner.shownFragments(welfare));
        // The invite fragment has been replaced by the welfare list again in the same activity;
        // "已完成" marks the share task as done.
        MinePageTest.waitFor(welfare, "已完成");
        assertTrue(AppRunner.texts(offer(welfare, "5元")).contains("tv_action: 领取"));
        AppRunner.click(offer(welfare, "5元"), R.id.tv_action);
        // Claiming finishes later, so the test waits first for the success toast and then for the
        // row to redraw as claimed before asserting its label.
        AppRunner.runUntil(() -> "领取成功！".equals(AppRunner.toast()));
        AppRunner.runUntil(() -> AppRunner.texts(offer(welfare, "5元")).contains("已领取"));
        assertTrue(AppRunner.texts(offer(welfare, "5元")).contains("tv_action: 已领取"));
        // A second click on a claimed offer only repeats the "已领取" toast; the unused count of 1
        // checked below shows that no second coupon was added.
        AppRunner.click(offer(welfare, "5元"), R.id.tv_action);
        assertEquals("已领取", AppRunner.toast());

        // The welfare centre button opens the coupon list inside the same activity, so the waits
        // keep using welfare.
        AppRunner.click(welfare, R.id.fl_welfare_center);
        String coupons = MinePageTest.waitFor(welfare, "剑舞江湖5元券");
        assertEquals("未使用（1）", AppRunner.text(welfare, R.id.tab_coupons_unused));
        assertTrue(coupons, coupons.contains("剑舞江湖5元券"));
    }
}
