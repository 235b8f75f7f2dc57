/*
 * Exercises recharging platform coins, exchanging coins and the order records for the signed-in
 * demo user. Recharge tests reach the user centre through openUserCentre and then the recharge
 * page. Each one checks that the balance stays at 100 after a failed payment, then opens the order
 * records to find the new order first. exchange taps the exchange button and enters the pay
 * password on the dialog keyboard one digit at a time. rows reads the visible columns of each
 * order row into one string. The sample store already holds one unpaid 50 Alipay order and a
 * two-entry coins log.
 */
package com.quavizo.btgame.money;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.ui.fragment.OrderRecordFragment;
import com.quavizo.btgame.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavizo.btgame.AppRunner.assertShows;
import static com.quavizo.btgame.AppRunner.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Recharging platform coins (the payment services answer unpaid, so nothing is credited),
 * exchanging coins with the pay password, and the order records that list the unpaid orders and
 * the coins' log.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void alipayRechargeStaysUnpaid() throws Exception {
        Activity main = signedIn();
        FragmentActivity centre = openUserCentre(main);
        // Every test here starts at 100 coins.
        assertShows("100", centre, R.id.tv_gold_balance);
        AppRunner.click(centre, R.id.ll_user_gold_balance);
        // The recharge page nests the coin-recharge fragment inside the recharge fragment.
        assertEquals("RechargeFragment > PtbRechargeFragment", AppRunner.shownFragments(centre));
        assertEquals("demo", AppRunner.text(centre, R.id.tv_account));

        AppRunner.type(centre, R.id.et_recharge_amount, "30");
        AppRunner.click(centre, R.id.btn_alipay);
        // The payment fails, so the balance on the recharge page stays at 100.
        AppRunner.expectToast("支付失败");
        assertEquals("100", AppRunner.text(centre, R.id.tv_ptb_balance));
        // The user centre's balance is also unchanged after going back.
        centre.onBackPressed();
        assertShows("100", centre, R.id.tv_gold_balance);

        FragmentActivity orders = AppRunner.open(main, new OrderRecordFragment());
        // Orders load asynchronously, so the test waits for the 30 order to appear.
        AppRunner.runUntil(() -> rows(orders).contains("30"));
        // The new order must be the first row; rows is passed as the message so a failure shows
        // the whole list.
        assertTrue(rows(orders), rows(orders).startsWith("30 支付宝 未支付|"));
    }

    @Test
    public void wechatRechargeStaysUnpaid() throws Exception {
        Activity main = signedIn();
        FragmentActivity centre = openUserCentre(main);
        AppRunner.click(centre, R.id.ll_user_gold_balance);

        AppRunner.type(centre, R.id.et_recharge_amount, "30");
        AppRunner.click(centre, R.id.btn_wechat_pay);
        // WeChat answers through the app's WXPayEntryActivity
        assertEquals(WXPayEntryActivity.class, AppRunner.startNext().getClass());
        // The failure toast may carry more text after 支付失败, so only the prefix is awaited and
        // checked.
        AppRunner.runUntil(() -> AppRunner.toast() != null && AppRunner.toast().startsWith("支付失败"));
        assertTrue(AppRunner.toast(), AppRunner.toast().startsWith("支付失败"));
        assertEquals("100", AppRunner.text(centre, R.id.tv_ptb_balance));
        // The cached user in UserManager is checked as well as the label, so neither one counts
        // the unpaid order.
        assertEquals("100", UserManager.getInstance().getUserInfo().getPingtaibi());

        FragmentActivity orders = AppRunner.open(main, new OrderRecordFragment());
        AppRunner.runUntil(() -> rows(orders).contains("30"));
        assertTrue(rows(orders), rows(orders).startsWith("30 微信 未支付|"));
    }

    @Test
    public void amountUnderOneYuanMakesNoOrder() throws Exception {
        Activity main = signedIn();
        FragmentActivity centre = openUserCentre(main);
        AppRunner.click(centre, R.id.ll_user_gold_balance);

        // An empty amount and, below, an amount of 0 both get the same refusal, for each of the
        // two payment buttons.
        AppRunner.click(centre, R.id.btn_alipay);
        assertEquals("请输入充值金额（元，至少1元）", AppRunner.toast());
        AppRunner.type(centre, R.id.et_recharge_amount, "0");
        AppRunner.click(centre, R.id.btn_wechat_pay);
        assertEquals("请输入充值金额（元，至少1元）", AppRunner.toast());

        FragmentActivity orders = AppRunner.open(main, new OrderRecordFragment());
        // Waiting for the sample order and then comparing the whole list proves that neither
        // refused click added an order.
        AppRunner.runUntil(() -> !rows(orders).isEmpty());
        // only the order of the sample store
        assertEquals("50 支付宝 未支付|", rows(orders));
    }

    @Test
    public void coinExchangeTakesTheCoinsWithThePayPassword() throws Exception {
        Activity main = signedIn();
        FragmentActivity centre = openUserCentre(main);
        AppRunner.click(centre, R.id.ll_user_gold_balance);
        // The coin market tab shows the coin count, 100 at the start.
        AppRunner.click(centre, R.id.tab_coin_market);
        assertShows("100", centre, R.id.tv_gold_count);

        AppRunner.type(centre, R.id.et_gold_count, "20");
        AppRunner.click(centre, R.id.btn_recharge);
        // 20 is below the minimum of 30, so the refusal comes before any password keyboard.
        assertEquals("请输入兑换数量（不低于30）", AppRunner.toast());

        AppRunner.type(centre, R.id.et_gold_count, "30");
        exchange(centre, "123456");
        // A wrong password is refused; the next call to exchange opens the keyboard again.
        assertEquals("支付密码错误", AppRunner.toast());
        exchange(centre, "666666");
        // 100 coins minus the 30 exchanged leaves 70.
        assertShows("70", centre, R.id.tv_gold_count);
    }

    @Test
    public void orderRecordsShowOrdersAndTheCoinsLog() throws Exception {
        Activity main = signedIn();
        FragmentActivity orders = AppRunner.open(main, new OrderRecordFragment());
        // The column headings change with the tab that is selected.
        assertEquals("充值金额", AppRunner.text(orders, R.id.tv_tab_2));
        assertEquals("支付方式", AppRunner.text(orders, R.id.tv_tab_3));
        AppRunner.runUntil(() -> !rows(orders).isEmpty());
        assertEquals("50 支付宝 未支付|", rows(orders));

        AppRunner.click(orders, R.id.tab_gold_record);
        assertEquals("金币", AppRunner.text(orders, R.id.tv_tab_2));
        AppRunner.runUntil(() -> rows(orders).contains("游戏消费"));
        // The coins log runs newest first; 120 - 20 gives the starting 100.
        assertEquals("-20 游戏消费 龙城霸业|120 平台币充值|", rows(orders));

        AppRunner.click(orders, R.id.tab_expense_record);
        // The expense tab has no rows, so the test waits for the empty-data layout instead.
        AppRunner.runUntil(() -> orders.findViewById(R.id.layout_no_data).isShown());
        assertEquals("", rows(orders));
        assertTrue(orders.findViewById(R.id.iv_no_data).isShown());
    }

    /** Opens the user centre from the menu button of the mine tab. */
    private static FragmentActivity openUserCentre(Activity main) {
        AppRunner.click(main, R.id.tab_mine_page);
        AppRunner.settle(500);
        AppRunner.click(main, R.id.iv_mine_menu);
        FragmentActivity centre = (FragmentActivity) AppRunner.startNext();
        assertEquals("UserCenterFragment", AppRunner.shownFragments(centre));
        return centre;
    }

    /** Taps the exchange button and types the pay password on the keyboard it brings up. */
    private static void exchange(Activity centre, String password) {
        AppRunner.click(centre, R.id.btn_recharge);
        // shownDialog gives the keyboard's view; each digit key is found by its label and tapped
        // in the password's order.
        View keyboard = AppRunner.shownDialog();
        for (char digit : password.toCharArray()) {
            AppRunner.clickText(keyboard, String.valueOf(digit));
        }
    }

    /** The shown rows of the order list, the visible columns but the time: "a b c|". */
    private static String rows(Activity activity) {
        StringBuilder out = new StringBuilder();
        // The order list's RecyclerView; only attached children are read.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without the first column view, such as headers, and hidden rows are
            // skipped.
            if (row.findViewById(R.id.tv_tab_2) == null || !row.isShown()) {
                continue;
            }
            StringBuilder line = new StringBuilder();
            // The three columns are read left to right; the time column is not among them.
            for (int id : new int[]{R.id.tv_tab_2, R.id.tv_tab_3, R.id.tv_tab_4}) {
                TextView column = (TextView) row.findViewById(id);
                // Hidden columns are left out with no extra space, so a coins row with two shown
                // columns gives "120 平台币充值|" and an order row gives "30 支付宝 未支付|".
                if (column.isShown()) {
                    line.append(line.length() == 0 ? "" : " ").append(column.getText());
                }
            }
            out.append(line).append('|');
        }
        return out.toString();
    }
}
