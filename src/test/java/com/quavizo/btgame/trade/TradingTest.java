/*
 * Tests trading end to end under Robolectric and also holds the helpers the other trade tests
 * import. Each test starts the app with AppRunner.startApp, usually signs in through signedIn,
 * then taps views by id or by visible text. It waits for asynchronous loads with waitFor or
 * AppRunner.runUntil and checks screens as the "id: text" lines AppRunner.screen returns. Text
 * lookups walk only the shown view tree; row climbs from a found text to its RecyclerView item and
 * clickRow climbs to the nearest clickable ancestor. New activities are taken one at a time with
 * AppRunner.startNext, and returnTo delivers a finished activity's result by hand so the opener
 * reloads.
 */
package com.quavizo.btgame.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.fragment.transaction.TransactionWithdrawalRecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.quavizo.btgame.AppRunner.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trading game accounts, as a user reaches it: the 交易 tab of the main page (tab_server_page)
 * with the goods on sale, a good's detail and buying it, and the user's trade records with their
 * tabs and the actions on each record (change price, take down, modify, delete, how to use) and
 * the withdrawal of the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class TradingTest {

    @Test
    public void tradeTabListsTheGoodsOnSale() throws Exception {
        // No sign-in is needed for the trade tab to list goods.
        Activity main = AppRunner.startApp();
        AppRunner.click(main, R.id.tab_server_page);
        waitFor(main, "tv_item_title: VIP8满级号出售");

        String screen = screen(main);
        // The subtitle joins the game name and the price, ¥288 here.
        assertTrue(screen, screen.contains("tv_item_subtitle: 龙城霸业  ¥288"));
        assertTrue(screen, screen.contains("tv_item_title: 战力50万成品号"));
        assertTrue(screen, screen.contains("tv_item_title: 剑舞江湖小号"));
        // sold and refused goods are not on sale
        assertFalse(screen, screen.contains("仙剑奇缘成品号"));
        assertFalse(screen, screen.contains("萌宠全图鉴账号"));
    }

    @Test
    public void buyingAGoodLeavesAnUnpaidOrder() throws Exception {
        Activity main = signedIn("demo", "123456");
        AppRunner.click(main, R.id.tab_server_page);
        waitFor(main, "VIP8满级号出售");
        clickRow(main, "VIP8满级号出售");
        Activity detail = AppRunner.startNext();
        waitFor(detail, "btn_buy: 立即购买");
        assertTrue(screen(detail).contains("tv_goods_status: 出售中"));

        AppRunner.click(detail, R.id.btn_buy);
        // Buying opens the purchase confirmation inside the same activity, titled 确认购买.
        waitFor(detail, "ic_actionbar_title: 确认购买");
        AppRunner.click(detail, R.id.btn_pay);
        // The payment fails here, which is what leaves the order unpaid.
        assertTrue(AppRunner.runUntil(() -> "支付失败".equals(AppRunner.toast())));

        // the order holds the good for the buyer, still to be paid
        FragmentActivity records = openRecords(main);
        // The row shows the order in progress, with a pay action and the time still left.
        View row = row(records, "VIP8满级号出售");
        String texts = AppRunner.texts(row);
        assertTrue(texts, texts.contains("tv_transaction_good_status: 交易中"));
        assertTrue(texts, texts.contains("tv_btn_action_1: 立即付款"));
        assertTrue(texts, texts.contains("tv_transaction_time: （还剩"));
    }

    @Test
    public void recordTabsSplitTheUsersGoods() throws Exception {
        FragmentActivity records = openRecords(signedIn("demo", "123456"));
        // The all tab lists sold, on-sale and refused goods together; 仙剑奇缘成品号 marks that the list
        // has loaded.
        waitFor(records, "仙剑奇缘成品号");
        String all = screen(records);
        assertTrue(all, all.contains("tv_transaction_good_status: 审核未通过[?]"));
        assertTrue(all, all.contains("tv_transaction_good_status: 出售中"));
        String sold = AppRunner.texts(row(records, "仙剑奇缘成品号"));
        assertTrue(sold, sold.contains("tv_transaction_good_status: 已出售"));
        assertTrue(sold, sold.contains("tv_transaction_time: （04-27"));

        // The sold tab keeps only sold goods, so the on-sale 剑舞江湖小号 must be gone.
        AppRunner.click(records, R.id.fl_tab_transaction_sold);
        waitFor(records, "仙剑奇缘成品号");
        assertFalse(screen(records).contains("剑舞江湖小号"));

        // The selling tab keeps the on-sale and refused goods but drops the sold one.
        AppRunner.click(records, R.id.fl_tab_transaction_selling);
        waitFor(records, "剑舞江湖小号");
        assertTrue(screen(records).contains("萌宠全图鉴账号"));
        assertFalse(screen(records).contains("仙剑奇缘成品号"));

        AppRunner.click(records, R.id.fl_tab_transaction_buy);
        // demo has bought nothing, so once the buy tab loads no row title is left on screen.
        assertTrue(AppRunner.runUntil(() -> !screen(records).contains("tv_transaction_title")));
    }

    @Test
    public void boughtAccountShowsHowToUseIt() throws Exception {
        FragmentActivity records = openRecords(signedIn("lili", "abc123"));
        AppRunner.click(records, R.id.fl_tab_transaction_buy);
        waitFor(records, "仙剑奇缘成品号");
        View row = row(records, "仙剑奇缘成品号");
        // A bought good shows 已购买, and its first action explains how to use the account.
        assertTrue(AppRunner.texts(row).contains("tv_transaction_good_status: 已购买"));

        click(row, R.id.tv_btn_action_1, "如何使用");
        assertEquals("TransactionInstructionsFragment", AppRunner.shownFragments(records));
        assertTrue(screen(records).contains("ic_actionbar_title: 如何使用"));
    }

    @Test
    public void changingThePriceShowsTheNewPrice() throws Exception {
        FragmentActivity records = openRecords(signedIn("demo", "123456"));
        waitFor(records, "剑舞江湖小号");
        click(row(records, "剑舞江湖小号"), R.id.tv_btn_action_1, "改价");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View price = dialog.findViewById(R.id.et_change_price);
        // the current price is filled in with what the seller gets after the 5% fee (at least 5)
        assertEquals("66", ((TextView) price).getText().toString());
        // The fee is the larger of 66 × 5% = 3.3 and 5, so 66 − 5 = 61.0.
        assertEquals("61.0", text(dialog, R.id.tv_get_price));

        ((TextView) price).setText("100");
        // At 100 the 5% fee is exactly 5, leaving 95.0.
        assertEquals("95.0", text(dialog, R.id.tv_get_price));
        AppRunner.click(dialog.getWindow().getDecorView(), R.id.btn_dialog_confirm);
        assertTrue(AppRunner.runUntil(() -> "修改成功".equals(AppRunner.toast())));
        assertTrue(AppRunner.runUntil(() -> AppRunner.texts(row(records, "剑舞江湖小号"))
                .contains("tv_transaction_price: 100")));
        // A successful change closes the dialog, unlike the refused price in TradingRulesTest.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void takingDownAGoodStopsTheSale() throws Exception {
        Activity main = signedIn("demo", "123456");
        FragmentActivity records = openRecords(main);
        waitFor(records, "剑舞江湖小号");
        click(row(records, "剑舞江湖小号"), R.id.tv_btn_action_2, "下架");
        // The take-down confirmation puts 下架 on the negative button, so BUTTON_NEGATIVE is
        // pressed.
        alertButton(DialogInterface.BUTTON_NEGATIVE, "下架");

        assertTrue(AppRunner.runUntil(() -> "下架成功".equals(AppRunner.toast())));
        assertTrue(AppRunner.runUntil(() -> AppRunner.texts(row(records, "剑舞江湖小号"))
                .contains("tv_transaction_good_status: 已下架")));
        // leaving the records reloads the goods on sale
        records.onBackPressed();
        returnTo(main, records);
        // Once the result reaches the main page the goods reload without the taken-down good,
        // while other goods stay listed.
        assertTrue(AppRunner.runUntil(() -> !screen(main).contains("剑舞江湖小号")));
        assertTrue(screen(main).contains("VIP8满级号出售"));
    }

    @Test
    public void modifyingARefusedGoodSendsItToReview() throws Exception {
        FragmentActivity records = openRecords(signedIn("demo", "123456"));
        waitFor(records, "萌宠全图鉴账号");
        // the refused good says why it was refused
        String refused = AppRunner.texts(row(records, "萌宠全图鉴账号"));
        // A refused good gives its reason and offers 修改 as its first action; the edit form opens
        // filled with the price of 99.
        assertTrue(refused, refused.contains("tv_transaction_fail_reason: 截图不清晰，请重新上传"));
        click(row(records, "萌宠全图鉴账号"), R.id.tv_btn_action_1, "修改");
        waitFor(records, "ic_actionbar_title: 修改商品");
        assertEquals("99", AppRunner.text(records, R.id.et_goods_price));

        AppRunner.type(records, R.id.et_goods_title, "萌宠全图鉴满级号");
        AppRunner.type(records, R.id.et_goods_price, "120");
        // Submitting the edit sends the good back to review with the new title and price.
        AppRunner.click(records, R.id.btn_submit);

        assertTrue(AppRunner.runUntil(() -> "修改成功".equals(AppRunner.toast())));
        waitFor(records, "萌宠全图鉴满级号");
        String texts = AppRunner.texts(row(records, "萌宠全图鉴满级号"));
        assertTrue(texts, texts.contains("tv_transaction_good_status: 待审核"));
        assertTrue(texts, texts.contains("tv_transaction_price: 120"));
    }

    @Test
    public void deletingARecordRemovesIt() throws Exception {
        FragmentActivity records = openRecords(signedIn("demo", "123456"));
        waitFor(records, "萌宠全图鉴账号");
        click(row(records, "萌宠全图鉴账号"), R.id.tv_btn_action_2, "删除");
        // The delete confirmation's positive button is labelled 确定.
        alertButton(DialogInterface.BUTTON_POSITIVE, "确定");

        assertTrue(AppRunner.runUntil(() -> "删除成功".equals(AppRunner.toast())));
        assertTrue(AppRunner.runUntil(() -> !screen(records).contains("萌宠全图鉴账号")));
        // Only the chosen record goes; the other records stay.
        assertTrue(screen(records).contains("剑舞江湖小号"));
    }

    @Test
    public void withdrawingTheBalanceGoesToTheBoundCard() throws Exception {
        FragmentActivity records = openRecords(signedIn("xiaoming", "abc123"));
        AppRunner.click(records, R.id.fl_tab_transaction_withdrawal);
        waitFor(records, "tv_total_withdrawal: 120.0");
        AppRunner.click(records, R.id.btn_cash_withdrawal);
        // The bound card's details fill the bank line.
        waitFor(records, "tv_bank_infos: 中国工商银行 北京海淀支行 王小明 6222020200001234567");

        AppRunner.type(records, R.id.et_withdrawal_amount, "50");
        // An 18% fee on 50 leaves 50 × 0.82 = 41.0 received.
        assertEquals("交易手续费18%，实际到账金额41.0元", AppRunner.text(records, R.id.tv_real_withdrawal_amount));
        // Confirming opens the alert. While it is up, the field is changed to ".", yet the success
        // page still shows the 50.0 that was confirmed.
        AppRunner.click(records, R.id.btn_confirm_withdrawal);
        // a lone decimal point is no amount yet
        AppRunner.type(records, R.id.et_withdrawal_amount, ".");
        assertEquals("交易手续费18%，实际到账金额0.0元", AppRunner.text(records, R.id.tv_real_withdrawal_amount));
        alertButton(DialogInterface.BUTTON_POSITIVE, "确定");

        waitFor(records, "tv_recharge_amount: 50.0");
        assertEquals("TransactionWithdrawalSuccessFragment", AppRunner.shownFragments(records));
        // closing the success page closes the form too; the records show the balance left
        records.onBackPressed();
        // 120.0 − 50.0 leaves the 70.0 shown by the refreshed balance.
        waitFor(records, "tv_total_withdrawal: 70.0");
        assertEquals("TransactionRecordFragment", AppRunner.shownFragments(records));
    }

    /**
     * No screen of the app links to TransactionWithdrawalRecordFragment (the records' 提现记录
     * opens the currency details), so it is opened here the way the app opens its screens.
     */
    @Test
    public void withdrawalRecordsListTheUsersWithdrawals() throws Exception {
        Activity main = signedIn("demo", "123456");
        // AppRunner.open shows the fragment from the main page, so its list loads for the
        // signed-in user.
        FragmentActivity page = AppRunner.open(main, new TransactionWithdrawalRecordFragment());
        waitFor(page, "tv_tab_4: 余额提现");
        // demo has a 10.0 balance withdrawal on record.
        assertTrue(screen(page).contains("tv_tab_2: 10.0"));
        assertTrue(screen(page).contains("tv_bottom_tips: 只保留近期30日内的提现记录哦～"));
    }

    // ------------------------------------------------------------------ helpers

    static Activity signedIn(String user, String password) throws Exception {
        // Starts the app fresh and signs in on its main page, so each test begins from a signed-in
        // home screen.
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, user, password);
        return main;
    }

    /** The trade records, opened from the 交易 tab of the main page. */
    static FragmentActivity openRecords(Activity main) {
        // The records entry sits on the trade tab, so that tab is selected first; the records open
        // as a new activity taken with startNext.
        AppRunner.click(main, R.id.tab_server_page);
        AppRunner.click(main, R.id.tv_transaction_record);
        return (FragmentActivity) AppRunner.startNext();
    }

    static void waitFor(Activity activity, String text) {
        // If runUntil gives up without the text appearing, the failure message carries the full
        // screen dump to show what was there instead.
        assertTrue(text + " not shown:\n" + screen(activity),
                AppRunner.runUntil(() -> screen(activity).contains(text)));
    }

    static String text(Dialog dialog, int id) {
        // The cast is unchecked, so the id must name a TextView inside the dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The shown TextView with exactly that text, or null. */
    static TextView find(View root, String text) {
        // Returns the first match in tree order.
        List<TextView> found = findAll(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown TextViews with exactly that text, in screen order. */
    static List<TextView> findAll(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        // Hidden views and their whole subtrees are skipped, so texts on inactive tabs or hidden
        // fragments never match.
        if (!view.isShown()) {
            return;
        }
        // Matching is exact on the full text, so part of a text finds nothing.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        // Children are visited in index order, which yields a depth-first, pre-order list.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

    /** The list row that shows the text. */
    static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // A missing text fails at once with a screen dump instead of failing later on a null view.
        if (view == null) {
            throw new AssertionError(text + " not shown:\n" + screen(activity));
        }
        // Climbs parents until the parent is the RecyclerView, which makes the view a list item;
        // the text must therefore sit inside a RecyclerView item.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Clicks the nearest clickable view around the first shown text that has one, as a tap on
     * it does.
     */
    static void clickRow(Activity activity, String text) {
        for (View view : findAll(activity.getWindow().getDecorView(), text)) {
            // Climbs until a view with a click listener is found or the top view is reached.
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            // A match without a clickable ancestor is passed over for the next match; the method
            // fails only when no match has one.
            if (view.hasOnClickListeners()) {
                view.performClick();
                // AppRunner.settle(300) gives the click's follow-up work time to run before the
                // caller checks the screen.
                AppRunner.settle(300);
                return;
            }
        }
        throw new AssertionError("nothing to tap on " + text + ":\n" + screen(activity));
    }

    /** Clicks the shown button of a row, checking its label. */
    static void click(View row, int id, String label) {
        TextView button = (TextView) row.findViewById(id);
        // Checking visibility and label first makes the test fail on a row whose action differs,
        // instead of tapping the wrong action.
        assertTrue(button.isShown());
        assertEquals(label, button.getText().toString());
        button.performClick();
        AppRunner.settle(300);
    }

    /** Clicks a button of the alert dialog on top, checking its label. */
    static void alertButton(int which, String label) {
        // The latest dialog must be an AlertDialog that has the requested button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        AppRunner.settle(300);
    }

    /** Hands the result of the finished activity to the one that opened it, as Android does. */
    static void returnTo(Activity opener, Activity finished) {
        // The finished activity must have called finish; otherwise no result would be due.
        assertTrue(finished.isFinishing());
        // Robolectric does not pass results back on its own. receiveResult calls onActivityResult
        // on the opener with the finished activity's intent, result code and result data.
        shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppRunner.settle(300);
    }
}
