/*
 * Drives the points mall of the signed-in demo user screen by screen and asserts what each screen
 * shows. Three of the four tests start through openMall, which signs in, opens the mall and checks
 * the starting balance of 1200. fillBankCard fills the bank card form, so the withdrawal test and
 * the validation test share the same input. rows flattens the points log into one string, so a
 * whole list is compared in a single assertion. Verification codes are read back with
 * AppRunner.server().sentCode for the user's mobile, so a code has to be sent before it can be
 * read.
 */
package com.quavizo.btgame.money;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.fragment.integral.BankAlipayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static com.quavizo.btgame.AppRunner.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Points: the points mall, withdrawing points to a bank card (binding the card first), the
 * points log, binding Alipay; and the checks of the binding forms.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    @Test
    public void withdrawingPointsNeedsABoundBankCard() throws Exception {
        // The mall opens at 1200 points, the balance that openMall has already checked.
        FragmentActivity mall = openMall();
        AppRunner.click(mall, R.id.ll_integral_withdrawal);
        // With no card bound, the withdraw button carries the binding prompt and is disabled.
        assertShows("请先绑定银行卡信息", mall, R.id.btn_integral_withdrawal);
        assertFalse(mall.findViewById(R.id.btn_integral_withdrawal).isEnabled());

        // The bind link opens the card form inside the same activity, so the same FragmentActivity
        // is used throughout.
        AppRunner.click(mall, R.id.tv_integral_bank_bind);
        assertEquals("BankCardFragment", AppRunner.shownFragments(mall));
        // Both card numbers are the same here, so once the code is typed the form has no remaining
        // local error.
        fillBankCard(mall, "6225880000001234");
        AppRunner.click(mall, R.id.tv_send_code);
        AppRunner.expectToast("验证码已发送");
        // The mobile 13800000000 is the number shown masked as 138****0000; its code can only be
        // read after tv_send_code has sent it.
        AppRunner.type(mall, R.id.et_verification_code, AppRunner.server().sentCode("13800000000"));
        AppRunner.click(mall, R.id.btn_bind_bank_card);

        AppRunner.expectToast("绑定成功");
        // Binding returns to the withdrawal page later rather than at once, so the test polls
        // instead of asserting straight away.
        AppRunner.runUntil(() -> "IntegralWithdrawalFragment".equals(AppRunner.shownFragments(mall)));
        // The bank line gives the bank and branch, then the name and card number on a second line.
        assertShows("招商银行 深圳分行\n张三 6225880000001234", mall, R.id.tv_integral_bank_info);
        assertShows("5个工作日内到账，确认提现", mall, R.id.btn_integral_withdrawal);

        AppRunner.click(mall, R.id.btn_integral_withdrawal);
        AppRunner.expectToast("提现成功，预计5个工作日内到账");
        // 1200 points minus the 1000 withdrawn leaves 200.
        assertShows("200", mall, R.id.tv_integral_count);
        // the 1000-point option is now more than the user has
        assertShows("积分不足", mall, R.id.btn_integral_withdrawal);
        assertFalse(mall.findViewById(R.id.btn_integral_withdrawal).isEnabled());

        // Going back must show the lowered balance on the mall too, so the new count reaches
        // beyond the withdrawal page.
        mall.onBackPressed();
        AppRunner.settle(300);
        assertEquals("IntegralMallFragment", AppRunner.shownFragments(mall));
        assertShows("200", mall, R.id.tv_integral_count);
    }

    @Test
    public void pointsLogListsEarningsAndSpendingLatestFirst() throws Exception {
        FragmentActivity mall = openMall();
        AppRunner.click(mall, R.id.ll_integral_detail);
        assertEquals("IntegralDetailFragment", AppRunner.shownFragments(mall));

        // The log loads asynchronously, so the test waits until at least one titled row appears.
        AppRunner.runUntil(() -> rows(mall, R.id.tv_integral_title).length() > 0);
        // Rows run latest first; -300 + 1000 + 500 adds up to the 1200 the mall starts with.
        assertEquals("积分兑换 -300|任务奖励 +1000|签到奖励 +500|", rows(mall, R.id.tv_integral_title));
    }

    @Test
    public void bindingAlipayChecksTheSmsCode() throws Exception {
        // The Alipay page is opened directly with AppRunner.open, not through the mall.
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity page = AppRunner.open(main, new BankAlipayFragment());
        // The mobile is filled in, masked, and cannot be edited.
        assertEquals("138****0000", AppRunner.text(page, R.id.et_user_phone_number));
        assertFalse(page.findViewById(R.id.et_user_phone_number).isEnabled());
        // The Alipay account goes into the same card-number fields that the bank card form uses,
        // typed twice so the two match.
        AppRunner.type(page, R.id.et_bank_card_id, "demo@example.com");
        AppRunner.type(page, R.id.et_bank_card_id_again, "demo@example.com");
        AppRunner.type(page, R.id.et_user_real_name, "张三");
        AppRunner.click(page, R.id.tv_send_code);
        AppRunner.expectToast("验证码已发送");

        // A wrong code is refused with a toast and leaves the page open, so the next attempt can
        // be made on the same page.
        AppRunner.type(page, R.id.et_verification_code, "000000");
        AppRunner.click(page, R.id.btn_bind_bank_card);
        AppRunner.expectToast("验证码错误");

        // No second send is needed: the code sent earlier still binds after a wrong attempt.
        AppRunner.type(page, R.id.et_verification_code, AppRunner.server().sentCode("13800000000"));
        AppRunner.click(page, R.id.btn_bind_bank_card);
        AppRunner.expectToast("绑定成功");
        // the page closes once the user is fetched again
        assertTrue(AppRunner.runUntil(page::isFinishing));
    }

    @Test
    public void bankCardFormChecksItsFieldsBeforeSending() throws Exception {
        FragmentActivity mall = openMall();
        AppRunner.click(mall, R.id.ll_integral_withdrawal);
        AppRunner.click(mall, R.id.tv_integral_bank_bind);

        // The masked mobile is present before anything is typed.
        assertShows("138****0000", mall, R.id.et_user_phone_number);
        // Each click reports only the first check that fails, in order: bank chosen, card numbers
        // equal, code present, then the server's code check.
        AppRunner.click(mall, R.id.btn_bind_bank_card);
        assertEquals("请选择银行", AppRunner.toast());
        // 9999 against the 1234 that fillBankCard types makes the two card numbers differ.
        fillBankCard(mall, "6225880000009999");
        AppRunner.click(mall, R.id.btn_bind_bank_card);
        assertEquals("两次卡号不一致", AppRunner.toast());
        AppRunner.type(mall, R.id.et_bank_card_id_again, "6225880000001234");
        AppRunner.click(mall, R.id.btn_bind_bank_card);
        assertEquals("请输入验证码", AppRunner.toast());
        // No code was sent in this test, so 123456 cannot match and the server refuses it.
        AppRunner.type(mall, R.id.et_verification_code, "123456");
        AppRunner.click(mall, R.id.btn_bind_bank_card);
        AppRunner.expectToast("验证码错误");

        // A failed bind leaves the card form showing.
        assertEquals("BankCardFragment", AppRunner.shownFragments(mall));
        mall.onBackPressed();
        AppRunner.settle(300);
        // Back on the withdrawal page the binding prompt is still there, so the failed attempt
        // bound nothing.
        assertShows("请先绑定银行卡信息", mall, R.id.btn_integral_withdrawal);
    }

    /** Signs in as demo and opens the points mall from the 商城 entry of the mine tab. */
    private static FragmentActivity openMall() throws IOException {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        AppRunner.click(main, R.id.tab_mine_page);
        AppRunner.settle(500);
        AppRunner.click(main, R.id.tv_mall);
        // startNext returns the activity launched by the mall entry.
        FragmentActivity mall = (FragmentActivity) AppRunner.startNext();
        assertEquals("IntegralMallFragment", AppRunner.shownFragments(mall));
        assertShows("1200", mall, R.id.tv_integral_count);
        return mall;
    }

    /** Chooses 招商银行 and fills the card form but the code; the card number again as given. */
    private static void fillBankCard(Activity page, String cardAgain) {
        // the bank list comes with the user's mobile
        assertShows("138****0000", page, R.id.et_user_phone_number);
        // Choosing a bank opens a dialog whose rows are picked by their text.
        AppRunner.click(page, R.id.ll_choose_bank);
        AppRunner.row(AppRunner.shownDialog(), "招商银行").performClick();
        // This gives the choice time to reach tv_bank_type before it is checked.
        AppRunner.settle(300);
        assertEquals("招商银行", AppRunner.text(page, R.id.tv_bank_type));
        AppRunner.type(page, R.id.et_bank_name, "深圳分行");
        // The first number is fixed; cardAgain lets a caller make the pair match or differ.
        AppRunner.type(page, R.id.et_bank_card_id, "6225880000001234");
        AppRunner.type(page, R.id.et_bank_card_id_again, cardAgain);
        AppRunner.type(page, R.id.et_user_real_name, "张三");
    }

    /** Each shown list row's text of the view with that id and the row's amount, "title amount|". */
    private static String rows(Activity activity, int id) {
        StringBuilder out = new StringBuilder();
        // Only the children the RecyclerView has attached are read, so rows outside the laid-out
        // area are not counted.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.xrecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(id);
            // Children without the title view, such as headers, and hidden rows are skipped.
            if (title != null && row.isShown()) {
                // The amount is looked up inside the row, so it reads the row's tv_integral_count
                // and not the mall balance that has the same id; a row gives text like "积分兑换
                // -300|".
                out.append(title.getText()).append(' ')
                        .append(((TextView) row.findViewById(R.id.tv_integral_count)).getText()).append('|');
            }
        }
        return out.toString();
    }
}
