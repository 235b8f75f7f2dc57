/*
 * Robolectric tests for the reward paths of game pages. They cover the 返利 form with its submit,
 * record list and role check, the 首充礼包 gift that leads to the same form, rebate tags on welfare
 * pages, and the two first-charge dialogs. signedInDetailPage signs in and opens 龙城霸业 by walking
 * up to the first view with a click listener, then waits for the 首充礼包 row. Form tests type into
 * each field, press btn_apply and read the toast and fields; the record test then switches to the
 * records fragment in the same activity.
 */
package com.quavizo.btgame.detail;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.activity.game.BTGameDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavizo.btgame.AppRunner.findInClickable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Applying for a recharge reward or a first charge from a game's detail page, and the recharge
 * gift leading there.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Test
    public void rebateApplicationIsSentAndRecorded() throws Exception {
        FragmentActivity detail = signedInDetailPage();
        // The found 返利 view is clicked directly, and the click must start a new activity hosting
        // ApplyNewRewardFragment.
        findInClickable(detail.getWindow().getDecorView(), "返利").performClick();
        FragmentActivity apply = (FragmentActivity) AppRunner.startNext();
        assertEquals("ApplyNewRewardFragment", AppRunner.shownFragments(apply));
        assertEquals("BT返利申请", AppRunner.text(apply, R.id.ic_actionbar_title));

        AppRunner.type(apply, R.id.et_game_name, "龙城霸业");
        AppRunner.type(apply, R.id.et_server_name, "双线2服");
        AppRunner.type(apply, R.id.et_role_name, "演示玩家");
        AppRunner.type(apply, R.id.et_recharge_amount, "100");
        AppRunner.click(apply, R.id.btn_apply);
        AppRunner.runUntil(() -> AppRunner.toast() != null);
        assertEquals("申请已提交", AppRunner.toast());
        // The cleared game-name field shows the form was reset after a successful send.
        assertEquals("", AppRunner.text(apply, R.id.et_game_name));

        // the application is in the user's records
        AppRunner.click(apply, R.id.tv_reward_record);
        AppRunner.runUntil(() -> AppRunner.texts(apply.getWindow().getDecorView()).contains("审核中"));
        assertEquals("RewardRecordFragment", AppRunner.shownFragments(apply));
        String records = AppRunner.texts(apply.getWindow().getDecorView());
        // The server-role line and the amount line must be adjacent in the dump, so both belong to
        // the same record.
        assertTrue(records, records.contains("tv_server_role: 区服：双线2服  角色：演示玩家\n"
                + "tv_reward_amount: 返利金额：100元"));
        assertTrue(records, records.contains("tv_reward_status: 审核中"));
    }

    @Test
    public void applicationWithoutRoleIsNotSent() throws Exception {
        FragmentActivity detail = signedInDetailPage();
        findInClickable(detail.getWindow().getDecorView(), "返利").performClick();
        FragmentActivity apply = (FragmentActivity) AppRunner.startNext();
        AppRunner.type(apply, R.id.et_game_name, "龙城霸业");
        AppRunner.type(apply, R.id.et_server_name, "双线2服");
        AppRunner.type(apply, R.id.et_recharge_amount, "100");
        // No role name is typed, so the toast asks for one and the game name stays, showing the
        // form was neither sent nor reset.
        AppRunner.click(apply, R.id.btn_apply);

        assertEquals("请输入角色名称", AppRunner.toast());
        assertEquals("龙城霸业", AppRunner.text(apply, R.id.et_game_name));
    }

    @Test
    public void rechargeGiftLeadsToTheApplication() throws Exception {
        FragmentActivity detail = signedInDetailPage();
        View receive = null;
        // Climbs from the 首充礼包 label until an ancestor holds tv_gift_receive; receive stays null
        // if none does.
        for (Object row = findInClickable(detail.getWindow().getDecorView(), "首充礼包").getParent(); receive == null && row instanceof View; row = ((View) row).getParent()) {
            receive = ((View) row).findViewById(R.id.tv_gift_receive);
        }
        receive.performClick();
        AppRunner.settle(300);
        // The gift click swaps to PayCardInfoFragment inside the same detail activity, so the
        // detail window is read rather than a new one.
        assertEquals("PayCardInfoFragment", AppRunner.shownFragments(detail));
        assertEquals("首充礼包", AppRunner.text(detail, R.id.tv_card_name));
        assertEquals("充值任意金额可领", AppRunner.text(detail, R.id.tv_card_content));

        AppRunner.click(detail, R.id.btn_apply);
        // btn_apply on the card page swaps again to ApplyNewRewardFragment, still within the
        // detail activity.
        assertEquals("ApplyNewRewardFragment", AppRunner.shownFragments(detail));
        assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).contains("ic_actionbar_title: BT返利申请"));
    }

    @Test
    public void rebateTitleShowsForAGameWithARebateRate() throws Exception {
        Activity main = AppRunner.startApp();
        Activity welfare = AppRunner.openHomeAd();
        // The home ad page must carry the welfare tag and hide the apply button, while the BT page
        // for id "101" shows the rebate tag and the button.
        AppRunner.assertShows("专属游戏福利", welfare, R.id.tv_welfare_tag);
        assertFalse(welfare.findViewById(R.id.tv_apply_reward).isShown());

        BTGameDetailActivity.start(main, "101");
        Activity rebate = AppRunner.startNext();
        AppRunner.assertShows("专属充值返利", rebate, R.id.tv_welfare_tag);
        assertTrue(rebate.findViewById(R.id.tv_apply_reward).isShown());
    }

    @Test
    public void firstChargeApplicationShowsTheFirstDialogThenTheGameId() throws Exception {
        // The signed-in account's name is part of the expected first dialog text.
        AppRunner.signedIn();
        Activity page = AppRunner.openHomeAd();
        AppRunner.assertShowsGame("剑舞江湖", page);
        AppRunner.click(page, R.id.tv_apply_first_charge);
        // Each dialog is found by a button id only it holds: tv_button_2 for the first,
        // tv_button2_2 for the one its second button opens.
        Dialog first = AppRunner.dialogWith(R.id.tv_button_2);
        assertEquals("demo，您在《剑舞江湖》的首充金额为10元", AppRunner.text(first.getWindow().getDecorView(), R.id.tv_text_1));

        first.findViewById(R.id.tv_button_2).performClick();
        AppRunner.settle(300);
        Dialog second = AppRunner.dialogWith(R.id.tv_button2_2);
        assertEquals("游戏ID：bt201，《剑舞江湖》返利请联系客服申请", AppRunner.text(second.getWindow().getDecorView(), R.id.tv_text_2));
    }

    private static FragmentActivity signedInDetailPage() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        View row = findInClickable(main.getWindow().getDecorView(), "龙城霸业");
        // Walks up from the label until a view has click listeners, so the click reaches the row
        // rather than the text.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        FragmentActivity detail = (FragmentActivity) AppRunner.startNext();
        // Returns once the 首充礼包 row can be found, so callers can look it or the 返利 view up at
        // once.
        AppRunner.runUntil(() -> findInClickable(detail.getWindow().getDecorView(), "首充礼包") != null);
        return detail;
    }
}
