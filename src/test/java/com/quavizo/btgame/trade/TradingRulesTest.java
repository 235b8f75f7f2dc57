/*
 * Checks the trading rules by driving the app's screens under Robolectric: buying one's own good,
 * an unpaid order left by a failed payment, deleting records, the price floor of the change-price
 * dialog and the withdrawal limits. Tests start from signedIn or buyVip8 and then work in the
 * trade records activity that openRecords starts. Rows are found by their visible text through
 * TradingTest's row and click helpers. Each asynchronous step is awaited with waitFor or
 * AppRunner.runUntil before anything is asserted.
 */
package com.quavizo.btgame.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.quavizo.btgame.AppRunner.screen;
import static com.quavizo.btgame.trade.TradingTest.alertButton;
import static com.quavizo.btgame.trade.TradingTest.click;
import static com.quavizo.btgame.trade.TradingTest.clickRow;
import static com.quavizo.btgame.trade.TradingTest.openRecords;
import static com.quavizo.btgame.trade.TradingTest.returnTo;
import static com.quavizo.btgame.trade.TradingTest.row;
import static com.quavizo.btgame.trade.TradingTest.signedIn;
import static com.quavizo.btgame.trade.TradingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules trading rests on: who may buy, an unpaid order that holds a good (paid again through
 * the same order, or cancelled), deleting a bought record, the lowest price and the withdrawal
 * limits.
 */
@RunWith(RobolectricTestRunner.class)
public class TradingRulesTest {

    @Test
    public void sellerCannotBuyHisOwnGood() throws Exception {
        // This account is the seller of VIP8满级号出售, the good demo buys in the other tests, so its
        // detail must hide the buy button.
        Activity main = signedIn("xiaoming", "abc123");
        AppRunner.click(main, R.id.tab_server_page);
        waitFor(main, "VIP8满级号出售");
        clickRow(main, "VIP8满级号出售");
        Activity detail = AppRunner.startNext();
        waitFor(detail, "tv_goods_status: 出售中");

        assertFalse(detail.findViewById(R.id.btn_buy).isShown());
    }

    @Test
    public void payingAHeldGoodAgainUsesTheSameOrder() throws Exception {
        // buyVip8 leaves an unpaid order, so the row of that good offers the pay action.
        FragmentActivity records = openRecords(buyVip8());
        waitFor(records, "tv_btn_action_1: 立即付款");
        click(row(records, "VIP8满级号出售"), R.id.tv_btn_action_1, "立即付款");
        waitFor(records, "ic_actionbar_title: 立即付款");

        AppRunner.click(records, R.id.btn_pay);
        // the server hands back the open order, which the payment stand-in leaves unpaid
        assertTrue(AppRunner.runUntil(() -> "支付失败".equals(AppRunner.toast())));
        // The failure keeps the user on the purchase page instead of moving on.
        assertEquals("TransactionBuyFragment", AppRunner.shownFragments(records));
    }

    @Test
    public void cancellingAHeldOrderPutsTheGoodBackOnSale() throws Exception {
        Activity main = buyVip8();
        FragmentActivity records = openRecords(main);
        waitFor(records, "tv_btn_action_1: 立即付款");
        // For a held order the second action is labelled 删除, and its confirmation is the positive
        // button.
        click(row(records, "VIP8满级号出售"), R.id.tv_btn_action_2, "删除");
        alertButton(DialogInterface.BUTTON_POSITIVE, "确定");

        assertTrue(AppRunner.runUntil(() -> "删除成功".equals(AppRunner.toast())));
        // The list reloads after the delete request, so runUntil polls until the row is gone.
        assertTrue(AppRunner.runUntil(() -> !screen(records).contains("VIP8满级号出售")));
        records.onBackPressed();
        // Finishing the records activity does not by itself deliver its result under Robolectric.
        // returnTo hands the result to the main page, which reloads the goods so the good can be
        // opened and bought again.
        returnTo(main, records);
        clickRow(main, "VIP8满级号出售");
        Activity detail = AppRunner.startNext();
        waitFor(detail, "btn_buy: 立即购买");
    }

    @Test
    public void buyerDeletesABoughtRecordFromHisOwnList() throws Exception {
        // The buyer's bought goods only show after switching to the buy tab.
        FragmentActivity records = openRecords(signedIn("lili", "abc123"));
        AppRunner.click(records, R.id.fl_tab_transaction_buy);
        waitFor(records, "仙剑奇缘成品号");
        click(row(records, "仙剑奇缘成品号"), R.id.tv_btn_action_2, "删除");
        alertButton(DialogInterface.BUTTON_POSITIVE, "确定");

        assertTrue(AppRunner.runUntil(() -> "删除成功".equals(AppRunner.toast())));
        assertTrue(AppRunner.runUntil(() -> !screen(records).contains("仙剑奇缘成品号")));
    }

    @Test
    public void priceBelowSixIsRefused() throws Exception {
        FragmentActivity records = openRecords(signedIn("demo", "123456"));
        waitFor(records, "剑舞江湖小号");
        click(row(records, "剑舞江湖小号"), R.id.tv_btn_action_1, "改价");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_change_price)).setText("5");
        // below the 5 yuan fee nothing is left to the seller
        assertEquals("0.0", ((TextView) dialog.findViewById(R.id.tv_get_price)).getText().toString());

        // A price of 5 leaves 5 − 5 = 0.0 after the fee of at least 5. Confirming is refused with
        // the 6元 minimum, the dialog stays open and the row keeps its old price of 66.
        AppRunner.click(dialog.getWindow().getDecorView(), R.id.btn_dialog_confirm);
        assertEquals("出售价不低于6元", AppRunner.toast());
        assertTrue(dialog.isShowing());
        assertTrue(AppRunner.texts(row(records, "剑舞江湖小号")).contains("tv_transaction_price: 66"));
    }

    @Test
    public void withdrawalIsCappedByTheBalanceAndNeedsTwentyYuan() throws Exception {
        FragmentActivity records = openRecords(signedIn("xiaoming", "abc123"));
        AppRunner.click(records, R.id.fl_tab_transaction_withdrawal);
        // 120.0 is the balance, and it caps any amount typed into the form.
        waitFor(records, "tv_total_withdrawal: 120.0");
        AppRunner.click(records, R.id.btn_cash_withdrawal);
        waitFor(records, "tv_bank_infos: 中国工商银行");

        // Typing 500 over a 120.0 balance makes the field replace the amount with the balance.
        AppRunner.type(records, R.id.et_withdrawal_amount, "500");
        assertEquals("120.0", AppRunner.text(records, R.id.et_withdrawal_amount));

        // The latest dialog is kept before confirming so the test can show that no new dialog
        // appears for 10, which is below the 20 minimum.
        Dialog before = ShadowDialog.getLatestDialog();
        AppRunner.type(records, R.id.et_withdrawal_amount, "10");
        AppRunner.click(records, R.id.btn_confirm_withdrawal);
        assertEquals("单次提现金币不低于20", AppRunner.toast());
        // no confirmation was asked
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withdrawalWithoutABoundCardIsNotPossible() throws Exception {
        FragmentActivity records = openRecords(signedIn("demo", "123456"));
        AppRunner.click(records, R.id.fl_tab_transaction_withdrawal);
        waitFor(records, "tv_total_withdrawal: 88.5");
        AppRunner.click(records, R.id.btn_cash_withdrawal);
        // This account has no bound card, so the bank line invites binding one instead.
        waitFor(records, "tv_bank_infos: 未绑定信息，点击去绑定");

        View confirm = records.findViewById(R.id.btn_confirm_withdrawal);
        // Without a card the confirm button is disabled, while the bank info row stays enabled so
        // a card can be bound.
        assertFalse(confirm.isEnabled());
        assertTrue(records.findViewById(R.id.ll_user_bank_info).isEnabled());
    }

    /** demo orders VIP8满级号出售 from the 交易 tab; the payment fails. Returns the main page. */
    private static Activity buyVip8() throws Exception {
        Activity main = signedIn("demo", "123456");
        AppRunner.click(main, R.id.tab_server_page);
        waitFor(main, "VIP8满级号出售");
        clickRow(main, "VIP8满级号出售");
        Activity detail = AppRunner.startNext();
        waitFor(detail, "btn_buy: 立即购买");
        AppRunner.click(detail, R.id.btn_buy);
        // btn_buy leads to the purchase page in the same activity. Paying there fails, which
        // leaves the order open and holding the good.
        AppRunner.click(detail, R.id.btn_pay);
        assertTrue(AppRunner.runUntil(() -> "支付失败".equals(AppRunner.toast())));
        return main;
    }
}
