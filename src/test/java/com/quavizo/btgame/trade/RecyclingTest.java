/*
 * Drives the app under Robolectric through recycling sub-accounts for one game. Each test signs in
 * as demo and opens the recycle form through openRecycle. Where a test needs an account,
 * chooseAccount picks it and waits for the form to show it again before anything is asserted.
 * Screens are checked as the "id: text" lines that AppRunner.screen reports. waitFor, clickRow and
 * signedIn come from TradingTest.
 */
package com.quavizo.btgame.trade;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.quavizo.btgame.AppRunner.screen;
import static com.quavizo.btgame.trade.TradingTest.clickRow;
import static com.quavizo.btgame.trade.TradingTest.signedIn;
import static com.quavizo.btgame.trade.TradingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Recycling sub-accounts (小号回收), reached from the 账号回收 entry of a game's detail page
 * (剑舞江湖, which recycles at 8%): choosing the accounts, the recycling form and its rules, the
 * success page and the recycle records.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclingTest {

    @Test
    public void recyclingASubAccountPaysCoinsAndIsRecorded() throws Exception {
        FragmentActivity page = openRecycle();
        chooseAccount(page, "江湖小号");
        // The two lines are tied by the rate waited for in openRecycle: 50.0元 at 8% gives 50 ×
        // 0.08 = 4.0元 to receive.
        assertEquals("50.0元", AppRunner.text(page, R.id.tv_top_up_amount));
        assertEquals("4.0元", AppRunner.text(page, R.id.tv_recycle_receive));

        AppRunner.click(page, R.id.btn_confirm_recycle);
        // The dialog is read as the latest one Robolectric recorded, so it must be taken right
        // after the click that opens it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppRunner.click(confirm.getWindow().getDecorView(), R.id.btn_confirm);
        // The request finishes asynchronously, so the success page is waited for by its recycle
        // type line before it is inspected.
        waitFor(page, "tv_recycle_type: 金币");
        assertEquals("RecycleSuccessFragment", AppRunner.shownFragments(page));
        assertEquals("回收成功", AppRunner.toast());
        String success = screen(page);
        assertTrue(success, success.contains("tv_recycle_receive: 4.0元"));
        assertTrue(success, success.contains("tv_game_rate: 8%"));
        assertTrue(success, success.contains("tv_arrive_time: 已完成"));

        // Back leaves the success page for the recycle form, where the record entry is tapped.
        page.onBackPressed();
        AppRunner.click(page, R.id.tv_recycle_record);
        waitFor(page, "tv_tab_2: 剑舞江湖 江湖小号");
        String records = screen(page);
        // The new record shows the amount received above and that it was paid in platform coins.
        assertTrue(records, records.contains("tv_tab_3: 4"));
        assertTrue(records, records.contains("tv_tab_4: 已回收(平台币)"));
        // the earlier record is listed after the new one
        assertTrue(records, records.indexOf("江湖小号") < records.indexOf("萌宠小号"));
    }

    @Test
    public void cashNeedsTwentyYuan() throws Exception {
        FragmentActivity page = openRecycle();
        chooseAccount(page, "江湖小号");

        // The expected 4.0元 is below the 20元 cash minimum, so choosing cash is refused with a
        // toast and the bank fields stay hidden.
        AppRunner.click(page, R.id.fl_recycle_by_cash);
        assertEquals("满20元，才可提现哦！", AppRunner.toast());
        assertEquals("实时到账", AppRunner.text(page, R.id.tv_accounting_date));
        assertFalse(page.findViewById(R.id.fl_layout_bank).isShown());
    }

    @Test
    public void nothingIsRecycledWithoutAChosenAccount() throws Exception {
        FragmentActivity page = openRecycle();
        // With no account chosen, confirming is refused with a toast before any dialog opens.
        AppRunner.click(page, R.id.btn_confirm_recycle);
        assertEquals("请选择小号", AppRunner.toast());

        AppRunner.click(page, R.id.ll_recycle_account);
        waitFor(page, "tv_xh_account: 江湖小号");
        // Confirming the selection page with nothing ticked is refused too, and that page stays
        // shown.
        AppRunner.click(page, R.id.btn_confirm);
        assertEquals("请选择小号", AppRunner.toast());
        assertEquals("SelectRecycleAccountFragment", AppRunner.shownFragments(page));
    }

    /** demo opens 剑舞江湖 from the home page and taps its 账号回收 entry. */
    private static FragmentActivity openRecycle() throws Exception {
        Activity main = signedIn("demo", "123456");
        clickRow(main, "剑舞江湖");
        // The game detail opens as a new activity, which is taken with AppRunner.startNext.
        FragmentActivity page = (FragmentActivity) AppRunner.startNext();
        waitFor(page, "tv_txt_tag: 账号回收");
        clickRow(page, "账号回收");
        // The 8% rate waited for here is the one the recycled amounts are checked against.
        waitFor(page, "tv_recycle_ratio: 8%");
        assertEquals("RecycleAccountFragment", AppRunner.shownFragments(page));
        return page;
    }

    /** Picks one account on the selection page and confirms it. */
    private static void chooseAccount(FragmentActivity page, String name) {
        AppRunner.click(page, R.id.ll_recycle_account);
        // The account list loads asynchronously, so the row is waited for before it is tapped.
        waitFor(page, "tv_xh_account: " + name);
        clickRow(page, name);
        AppRunner.click(page, R.id.btn_confirm);
        // Waiting until the form shows the name proves the selection page has closed and handed
        // the account back.
        waitFor(page, "tv_recycle_account: " + name);
    }
}
