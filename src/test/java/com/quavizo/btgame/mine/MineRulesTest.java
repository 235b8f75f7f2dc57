/*
 * Checks the gates and refusals around the user centre. These are the login needed before the mine
 * tab, a new user's empty labels and unlit medal, coupon-code checks on the client and by the
 * server, and the bound-phone requirement for an exchange. They also cover the locked welfare
 * offer and reply pushes that raise the interaction dot instead of adding a row. Each test starts
 * the app and signs in as the account the rule concerns, or stays signed out. Toasts are compared
 * by waiting until the previous message changes, because AppRunner.toast keeps returning the
 * latest one.
 */
package com.quavizo.btgame.mine;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.db.DbHelper;
import com.quavizo.btgame.db.MessageBean;
import com.quavizo.btgame.push.GetuiPushReceiver;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.user.UserManagementFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the user centre rests on: who may see what, and what is refused. */
@RunWith(RobolectricTestRunner.class)
public class MineRulesTest {

    @Test
    public void mineTabAsksForLoginFirst() throws Exception {
        Activity main = AppRunner.startApp();
        // No one is signed in yet, so the mine tab must not open.
        AppRunner.click(main, R.id.tab_mine_page);

        Activity login = AppRunner.startNext();
        assertEquals(FragmentHolderActivity.class, login.getClass());
        assertEquals("LoginFragment", AppRunner.shownFragments((FragmentActivity) login));
        // The main screen stays on the home fragment; only the login screen is started.
        assertEquals("MainFragment > GameNewBTHomeFragment", AppRunner.shownFragments((FragmentActivity) main));
    }

    @Test
    public void newUserIsInvitedToAddLabelsAndHasNoMedal() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "lili", "abc123");
        AppRunner.click(main, R.id.tab_mine_page);

        String page = MinePageTest.waitFor(main, "点击添加个性标签");
        assertTrue(page, page.contains("tv_user_nickname: 丽丽"));
        // and a medal not earned yet is shown as not lit
        AppRunner.click(main, R.id.fl_medal_comment);
        // The comment medal's dialog shows "暂未点亮" for a medal this user has not earned.
        String medal = AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(medal, medal.contains("tv_badge_level_1: 暂未点亮"));
    }

    @Test
    public void couponCodesAreCheckedBeforeAndByTheServer() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        Activity manager = AppRunner.open(main, UserManagementFragment.newInstance(3));
        AppRunner.click(manager, R.id.tab_coupon_4);

        AppRunner.click(manager, R.id.btn_exchange);
        // An empty code is refused on the client with a prompt to enter one, before any exchange
        // is attempted.
        assertEquals("请输入礼券码", AppRunner.toast());

        AppRunner.type(manager, R.id.et_exchange, "NOSUCHCODE");
        AppRunner.click(manager, R.id.btn_exchange);
        // Waits for the toast to change from the empty-code prompt, then expects the server's
        // invalid-code message; the typed code stays in the field.
        AppRunner.runUntil(() -> !"请输入礼券码".equals(AppRunner.toast()));
        assertEquals("兑换码无效", AppRunner.toast());
        assertEquals("NOSUCHCODE", AppRunner.text(manager, R.id.et_exchange));

        AppRunner.type(manager, R.id.et_exchange, "LONG888");
        AppRunner.click(manager, R.id.btn_exchange);
        // The first exchange of LONG888 succeeds, which is waited for by the invalid-code toast
        // being replaced.
        AppRunner.runUntil(() -> !"兑换码无效".equals(AppRunner.toast()));
        // Typed again because a successful exchange clears the field, as UserListsTest checks.
        AppRunner.type(manager, R.id.et_exchange, "LONG888");
        AppRunner.click(manager, R.id.btn_exchange);
        AppRunner.runUntil(() -> !"兑换成功，代金券已放入账户".equals(AppRunner.toast()));
        // Exchanging the same code a second time is refused with the already-claimed message.
        assertEquals("您已领取过该优惠券", AppRunner.toast());
    }

    @Test
    public void couponExchangeNeedsABoundPhone() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "lili", "abc123");
        Activity manager = AppRunner.open(main, UserManagementFragment.newInstance(3));
        AppRunner.click(manager, R.id.tab_coupon_4);
        AppRunner.type(manager, R.id.et_exchange, "LONG888");
        AppRunner.click(manager, R.id.btn_exchange);
        // A fixed settle time is used because no toast is expected to wait for.
        AppRunner.settle(500);

        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertTrue(tips.findViewById(R.id.btn_confirm).isShown());
        // Instead of a toast, this account gets a tips dialog with a confirm button, and no
        // exchange takes place.
        assertNull(AppRunner.toast());
        // nothing was exchanged
        AppRunner.click(tips.getWindow().getDecorView(), R.id.btn_cancel);
        // The unused coupon tab must lack the 8元 coupon that a successful exchange of this code
        // adds in UserListsTest.
        AppRunner.click(manager, R.id.tab_coupon_1);
        AppRunner.settle(500);
        assertFalse(AppRunner.screen(manager).contains("龙城霸业8元券"));
    }

    @Test
    public void lockedWelfareOfferCannotBeClaimed() throws Exception {
        Activity main = AppRunner.marketMine("demo", "123456");
        AppRunner.click(main, R.id.tab_home_page);
        Activity welfare = AppRunner.openBy(main, R.id.ll_welfare_center);
        MinePageTest.waitFor(welfare, "待解锁");

        AppRunner.click(UserListsTest.rowOf(welfare, "5元"), R.id.tv_action);
        AppRunner.settle(500);

        // Clicking a locked offer shows no toast and leaves its label at "待解锁".
        assertNull(AppRunner.toast());
        assertTrue(AppRunner.texts(UserListsTest.rowOf(welfare, "5元")).contains("tv_action: 待解锁"));
    }

    @Test
    public void pushedReplyRaisesTheInteractionDotInsteadOfAnAlertRow() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        AppRunner.click(main, R.id.ll_tab_message);
        // Before any reply push the interaction dot is hidden.
        assertEquals(View.GONE, MessageTest.messageView(main, R.id.view_red_dot).getVisibility());

        JSONObject data = new JSONObject();
        data.put("mid", "r1");
        data.put("title", "评论回复");
        data.put("msg", "小明回复了你的评论");
        data.put("add_time", 1700000000L);
        // page_type 12 marks this as a comment reply, unlike the page_type 1 alerts that
        // MessageTest stores.
        data.put("page_type", 12);
        MessageBean reply = GetuiPushReceiver.parseMessage(data);
        DbHelper.insertMessage(reply);
        AppRunner.settle(300);

        assertEquals(View.VISIBLE, MessageTest.messageView(main, R.id.view_red_dot).getVisibility());
        // The reply raises the dot but adds no row to the alert list, which stays empty.
        assertEquals(0, ((ListView) MessageTest.messageView(main, R.id.list_item)).getAdapter().getCount());
        // opening the interaction tab clears the dot
        AppRunner.click(main, R.id.fl_comment_interaction);
        // Opening the interaction tab hides the dot again.
        assertEquals(View.GONE, MessageTest.messageView(main, R.id.view_red_dot).getVisibility());
    }
}
