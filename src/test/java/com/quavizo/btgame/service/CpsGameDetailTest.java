/*
 * Tests the CPS game page of the demo user: pricing, saved accounts, paying, FAQ rows and gifts.
 * openCpsGame signs in, opens the user's CPS game list and returns the CpsGameDetailActivity its
 * action launches. amount types an amount and waits for the price to be recomputed. Dialogs are
 * found through Robolectric's ShadowDialog.getLatestDialog, so each check reads whichever dialog
 * opened last and the order of openings matters. Prices follow two rates, 0.45 below 100 and 0.6
 * from 100 on, and the balance starts at 88.5.
 */
package com.quavizo.btgame.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.activity.CpsGameDetailActivity;
import com.quavizo.btgame.ui.fragment.MyCpsGameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The CPS game page (a partner platform's game), opened from the user's CPS games: recharge with
 * the platform's discount, the saved platform accounts, FAQ rows and the game's gifts. Payments go
 * to the pay stand-ins and stay unpaid; the balance pays from the user's own account.
 */
@RunWith(RobolectricTestRunner.class)
public class CpsGameDetailTest {

    /** Signs in as demo and opens its CPS game 热血传奇 from the CPS game list. */
    private static Activity openCpsGame() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        Activity mine = AppRunner.open(main, new MyCpsGameFragment());
        AppRunner.settle(500);
        // tv_action on the list launches the game page as the next activity.
        AppRunner.click(mine, R.id.tv_action);
        Activity cps = AppRunner.startNext();
        assertEquals(CpsGameDetailActivity.class, cps.getClass());
        // The wait lets the page load its data before tests read it.
        AppRunner.settle(500);
        return cps;
    }

    /** Types the amount and waits for the price to be worked out. */
    private static void amount(Activity cps, String amount) {
        AppRunner.type(cps, R.id.et_amount, amount);
        // The price is not recomputed at once, so the wait comes before any price is read.
        AppRunner.settle(700);
    }

    private static View dialogRoot() {
        // The decor view of whichever dialog was shown last.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void rechargeShowsThePriceAndPaymentStaysUnpaid() throws Exception {
        Activity cps = openCpsGame();
        // texts lists the page as "id: text" lines.
        String screen = AppRunner.texts(cps.getWindow().getDecorView());
        assertTrue(screen, screen.contains("tv_game_platform: 合作平台A"));
        assertTrue(screen, screen.contains("tv_discount_description_1: 单笔充值满100元享6折"));
        assertTrue(screen, screen.contains("tv_discount_description_2: 单笔充值100元以下享4.5折"));

        // below 100 the lower discount applies, from 100 on the normal one
        amount(cps, "50");
        // 50 at 0.45 gives 22.50, and the lower-rate note is shown.
        assertEquals("22.50", AppRunner.text(cps, R.id.tv_real_amount));
        assertEquals("（当前金额小于100元，折扣4.5折)", AppRunner.text(cps, R.id.tv_charge_description));
        amount(cps, "150");
        // 150 at 0.6 gives 90.00, saving 60.00; the lower-rate note is hidden.
        assertEquals("90.00", AppRunner.text(cps, R.id.tv_real_amount));
        assertEquals("（已优惠¥60.00元）", AppRunner.text(cps, R.id.tv_real_amount_description));
        assertFalse(cps.findViewById(R.id.tv_charge_description).isShown());

        // the saved account of this platform
        AppRunner.click(cps, R.id.tv_history_account);
        // The saved-account dialog lists this platform's account first.
        RecyclerView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals("demo_cq", ((TextView) accounts.getChildAt(0).findViewById(R.id.tv_account)).getText().toString());
        // Picking the account fills the account field.
        accounts.getChildAt(0).performClick();
        AppRunner.settle(200);
        assertEquals("demo_cq", AppRunner.text(cps, R.id.et_account));

        // The pay dialog repeats account, amount, price and balance.
        AppRunner.click(cps, R.id.btn_pay_way);
        AppRunner.settle(500);
        String pay = AppRunner.texts(dialogRoot());
        assertTrue(pay, pay.contains("tv_game_account: demo_cq"));
        assertTrue(pay, pay.contains("tv_amount: 150元宝"));
        assertTrue(pay, pay.contains("tv_order_pay_amount: 90.00元"));
        assertTrue(pay, pay.contains("tv_balance: ¥：88.5"));

        // Confirming with the default method ends in a failure toast.
        AppRunner.click(dialogRoot(), R.id.btn_pay_confirm);
        AppRunner.settle(1000);
        assertEquals("支付失败", AppRunner.toast());
    }

    @Test
    public void balancePaysOnlyWhenItCoversThePrice() throws Exception {
        Activity cps = openCpsGame();
        // The saved account is typed directly, so the other-account warning of the test below does
        // not come up.
        AppRunner.type(cps, R.id.et_account, "demo_cq");
        // 150元宝 cost 90.00元, more than the balance of 88.5
        amount(cps, "150");
        AppRunner.click(cps, R.id.btn_pay_way);
        // fl_balance selects paying from the balance.
        AppRunner.click(dialogRoot(), R.id.fl_balance);
        AppRunner.click(dialogRoot(), R.id.btn_pay_confirm);
        // 90.00 is more than 88.5.
        assertEquals("余额不足", AppRunner.toast());

        // 100元宝 cost 60.00元
        amount(cps, "100");
        AppRunner.click(cps, R.id.btn_pay_way);
        AppRunner.click(dialogRoot(), R.id.btn_pay_confirm);
        assertEquals("支付成功。", AppRunner.toast());
        AppRunner.click(cps, R.id.btn_pay_way);
        String pay = AppRunner.texts(dialogRoot());
        // 88.5 - 60 leaves 28.5.
        assertTrue(pay, pay.contains("tv_balance: ¥：28.5"));
    }

    @Test
    public void accountAndAmountAreCheckedBeforeAnOrder() throws Exception {
        Activity cps = openCpsGame();
        // The last dialog before the clicks, kept to prove that none of them opens a new one.
        Dialog before = ShadowDialog.getLatestDialog();

        // Checks come one per click, in order: empty account, account format, empty amount, zero
        // amount, amount below 10.
        AppRunner.click(cps, R.id.btn_pay_way);
        assertEquals("充值账号不能为空...", AppRunner.toast());
        AppRunner.type(cps, R.id.et_account, "abc12");
        AppRunner.click(cps, R.id.btn_pay_way);
        assertEquals("请输入正确的账号", AppRunner.toast());
        AppRunner.type(cps, R.id.et_account, "demo_cq");
        AppRunner.click(cps, R.id.btn_pay_way);
        assertEquals("充值金额不能为空...", AppRunner.toast());
        amount(cps, "0");
        AppRunner.click(cps, R.id.btn_pay_way);
        assertEquals("充值金额不能为0...", AppRunner.toast());
        // 9 is below the minimum of 10.
        amount(cps, "9");
        AppRunner.click(cps, R.id.btn_pay_way);
        assertEquals("元宝数量，10个起售。", AppRunner.toast());
        // no order was checked: no dialog came up
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void accountOfAnotherPlatformUserIsWarnedFor() throws Exception {
        Activity cps = openCpsGame();
        // An account other than the user's saved one brings a warning dialog before paying.
        AppRunner.type(cps, R.id.et_account, "someone_else");
        amount(cps, "20");
        AppRunner.click(cps, R.id.btn_pay_way);
        AppRunner.settle(300);

        Dialog warn = ShadowDialog.getLatestDialog();
        assertEquals("800000001", ((TextView) warn.findViewById(R.id.tv_group)).getText().toString());
        // the buttons come only after the ten-second countdown
        assertTrue(warn.findViewById(R.id.ll_count_down).isShown());
        assertFalse(warn.findViewById(R.id.ll_buttons).isShown());
        // 11000 ms runs past the ten-second countdown.
        AppRunner.settle(11000);
        assertFalse(warn.findViewById(R.id.ll_count_down).isShown());
        assertTrue(warn.findViewById(R.id.ll_buttons).isShown());

        // Confirming closes the warning and goes on to the pay dialog with the typed account.
        AppRunner.click(warn.getWindow().getDecorView(), R.id.btn_confirm);
        AppRunner.settle(500);
        assertFalse(warn.isShowing());
        assertTrue(AppRunner.texts(dialogRoot()).contains("tv_game_account: someone_else"));
    }

    @Test
    public void faqRowsOpenOneAtATime() throws Exception {
        Activity cps = openCpsGame();
        // Each child of layout_faq is one question row.
        ViewGroup faq = cps.findViewById(R.id.layout_faq);
        View first = faq.getChildAt(0);
        View second = faq.getChildAt(1);
        assertFalse(first.findViewById(R.id.tv_answer).isShown());

        ((ViewGroup) first.findViewById(R.id.row)).getChildAt(0).performClick();
        AppRunner.settle(300);
        assertTrue(first.findViewById(R.id.tv_answer).isShown());
        assertEquals("选择充值金额和支付方式，支付完成后自动到账。",
                ((TextView) first.findViewById(R.id.tv_answer)).getText().toString());

        ((ViewGroup) second.findViewById(R.id.row)).getChildAt(0).performClick();
        AppRunner.settle(300);
        assertTrue(second.findViewById(R.id.tv_answer).isShown());
        // Opening the second answer closes the first.
        assertFalse(first.findViewById(R.id.tv_answer).isShown());
    }

    @Test
    public void giftCodeIsGivenOncePerUser() throws Exception {
        Activity cps = openCpsGame();
        ((ViewPager) cps.findViewById(R.id.mViewPager)).setCurrentItem(2);
        AppRunner.settle(300);
        assertEquals("合作服礼包", AppRunner.text(cps, R.id.tv_gift_name));

        AppRunner.click(cps, R.id.tv_gift_receive);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with the account left empty is refused with a toast.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(300);
        assertEquals("游戏账号不能为空", AppRunner.toast());

        AppRunner.click(cps, R.id.tv_gift_receive);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("demo_cq");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(500);
        Dialog card = ShadowDialog.getLatestDialog();
        // The code card shows the gift code, and copying puts that code on the clipboard.
        assertEquals("CQ-CPS-0001", ((TextView) card.findViewById(R.id.card_code)).getText().toString());
        AppRunner.click(card.getWindow().getDecorView(), R.id.tv_copy);
        ClipboardManager clipboard = (ClipboardManager) cps.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CQ-CPS-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppRunner.click(card.getWindow().getDecorView(), R.id.tv_close);

        // A second claim by the same user is refused.
        AppRunner.click(cps, R.id.tv_gift_receive);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("demo_cq");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(500);
        assertEquals("您已领取过该礼包", AppRunner.toast());
    }
}
