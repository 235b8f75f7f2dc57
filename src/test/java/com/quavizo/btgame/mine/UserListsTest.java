/*
 * Tests the signed-in user's own lists: gifts with a copyable gift code, coupons split by state,
 * favourite games removed by long press, coupon-code exchange, CPS games deleted in manage mode,
 * and gold and point records. Most lists are opened directly with AppRunner.open on their
 * fragment; the currency records are reached through the mine tab and the user centre. rowOf is
 * the shared way to reach a single list row, and the welfare tests use it too. Steps click and
 * then wait on text, because the lists fill only after their data arrives.
 */
package com.quavizo.btgame.mine;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.fragment.CouponsFragment;
import com.quavizo.btgame.ui.fragment.MyCpsGameFragment;
import com.quavizo.btgame.ui.fragment.MyGiftFragment;
import com.quavizo.btgame.ui.fragment.user.UserManagementFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.quavizo.btgame.AppRunner.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user's own lists: gifts, coupons, favourite games, CPS games, currency records. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

    /** The list row (child of a RecyclerView) that shows the text. */
    static View rowOf(Activity activity, String text) {
        // Searches the whole window, dialogs excluded, and fails with the full screen dump when
        // the text is missing.
        View view = AppRunner.find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no row with " + text + " in\n" + AppRunner.screen(activity));
        }
        // The text must sit inside a RecyclerView item: the loop stops only at a view whose parent
        // is a RecyclerView and returns that item view.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void myGiftsShowTheReceivedCodeToCopy() throws Exception {
        Activity main = signedIn();
        Activity gifts = AppRunner.open(main, new MyGiftFragment());

        // Waits for the gift code itself, since the gift list fills after the fragment opens.
        String page = MinePageTest.waitFor(gifts, "XJ-2024-0001");
        assertTrue(page, page.contains("tv_game_name: 仙剑奇缘仙缘礼包"));
        assertTrue(page, page.contains("tv_gift_code: XJ-2024-0001"));
        AppRunner.click(gifts, R.id.tv_copy);
        assertEquals("礼包码已复制", AppRunner.toast());
        ClipboardManager clipboard = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("XJ-2024-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // no discount-game gifts: the empty view takes the list's place
        AppRunner.click(gifts, R.id.tab_discount_gift);
        // The discount-gift tab has no entries for this user, so its empty view is shown and the
        // received code is gone from the screen.
        assertTrue(gifts.findViewById(R.id.layout_no_data).isShown());
        assertFalse(AppRunner.screen(gifts).contains("XJ-2024-0001"));
    }

    @Test
    public void myCouponsAreSortedByState() throws Exception {
        Activity main = signedIn();
        Activity coupons = AppRunner.open(main, new CouponsFragment());
        MinePageTest.waitFor(coupons, "未使用（");

        // Before any exchange the unused tab counts zero and shows its empty image.
        assertEquals("未使用（0）", AppRunner.text(coupons, R.id.tab_coupons_unused));
        assertTrue(coupons.findViewById(R.id.iv_no_data).isShown());
        // Each state tab shows only its own coupons: the 3元 coupon only under used, the 5元 one
        // only under past due.
        AppRunner.click(coupons, R.id.tab_coupons_used);
        String used = AppRunner.screen(coupons);
        assertTrue(used, used.contains("剑舞江湖3元券"));
        assertFalse(used, used.contains("萌宠5元券"));
        AppRunner.click(coupons, R.id.tab_coupons_past_due);
        String expired = AppRunner.screen(coupons);
        assertTrue(expired, expired.contains("萌宠5元券"));

        // a coupon row explains where and until when it can be used
        rowOf(coupons, "萌宠5元券").performClick();
        AppRunner.settle(300);
        // Clicking a coupon row opens a dialog that gives where the coupon can be used and how.
        String dialog = AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("tv_available_range: 萌宠大作战专用"));
        assertTrue(dialog, dialog.contains("tv_usage: 仅限萌宠大作战使用"));
    }

    @Test
    public void favouriteGameIsRemovedByLongPress() throws Exception {
        Activity main = signedIn();
        Activity games = AppRunner.open(main, new UserManagementFragment());
        assertTrue(MinePageTest.waitFor(games, "剑舞江湖").contains("tv_game_name: 剑舞江湖"));

        // The long press goes to ll_rootview inside the row, which opens the confirm dialog for
        // removing the favourite.
        rowOf(games, "龙城霸业").findViewById(R.id.ll_rootview).performLongClick();
        AppRunner.settle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button confirms; the toast then comes back before the list reloads.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.runUntil(() -> AppRunner.toast() != null);

        assertEquals("已取消收藏", AppRunner.toast());
        // The reload comes after the toast, so the test waits until the removed game leaves the
        // screen and checks that the other favourite stays.
        AppRunner.runUntil(() -> !AppRunner.screen(games).contains("龙城霸业"));
        String page = AppRunner.screen(games);
        assertFalse(page, page.contains("tv_game_name: 龙城霸业"));
        assertTrue(page, page.contains("tv_game_name: 剑舞江湖"));
    }

    @Test
    public void couponCodeIsExchangedIntoAnUnusedCoupon() throws Exception {
        Activity main = signedIn();
        Activity manager = AppRunner.open(main, UserManagementFragment.newInstance(3));
        AppRunner.settle(500);
        TabLayout tabs = (TabLayout) manager.findViewById(R.id.tab_layout);
        // newInstance(3) opens on the third tab, which is position 2 counting from 0.
        assertEquals(2, tabs.getSelectedTabPosition());

        AppRunner.click(manager, R.id.tab_coupon_4);
        assertTrue(manager.findViewById(R.id.et_exchange).isShown());
        // The code is typed in lower case here, while MineRulesTest uses upper case.
        AppRunner.type(manager, R.id.et_exchange, "long888");
        AppRunner.click(manager, R.id.btn_exchange);
        AppRunner.runUntil(() -> AppRunner.toast() != null);
        assertEquals("兑换成功，代金券已放入账户", AppRunner.toast());
        // A successful exchange clears the input field.
        assertEquals("", AppRunner.text(manager, R.id.et_exchange));

        // The exchanged coupon appears on the first coupon tab with its spending condition,
        // "满68元可用".
        AppRunner.click(manager, R.id.tab_coupon_1);
        String page = MinePageTest.waitFor(manager, "龙城霸业8元券");
        assertTrue(page, page.contains("tv_coupon_title: 龙城霸业8元券"));
        assertTrue(page, page.contains("tv_price_des: 满68元可用"));
    }

    @Test
    public void cpsGameIsDeletedInManageMode() throws Exception {
        Activity main = signedIn();
        Activity games = AppRunner.open(main, new MyCpsGameFragment());
        assertTrue(MinePageTest.waitFor(games, "tv_action: 详情").contains("热血传奇(合作版)"));

        // tv_download switches the list into manage mode, where each row's action changes from
        // "详情" to "删除".
        AppRunner.click(games, R.id.tv_download);
        assertTrue(AppRunner.screen(games).contains("tv_action: 删除"));
        AppRunner.click(rowOf(games, "热血传奇(合作版)"), R.id.tv_action);
        // Deleting asks for confirmation in a dialog whose confirm button carries out the removal.
        AppRunner.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_confirm);
        AppRunner.runUntil(() -> !AppRunner.screen(games).contains("热血传奇(合作版)"));

        assertEquals("删除游戏成功", AppRunner.toast());
        assertFalse(AppRunner.screen(games).contains("热血传奇(合作版)"));
        // With its only game removed, the list shows its no-data layout.
        assertTrue(games.findViewById(R.id.ll_no_data).isShown());
    }

    @Test
    public void currencyDetailShowsIncomeAndSpending() throws Exception {
        Activity main = MinePageTest.openMineTab();
        AppRunner.click(main, R.id.iv_mine_menu);
        FragmentActivity centre = (FragmentActivity) AppRunner.startNext();
        // The currency detail replaces the user centre's fragment inside the same activity.
        AppRunner.click(centre, R.id.fl_currency_detail);
        assertEquals("UserCurrencyDetailFragment", AppRunner.shownFragments(centre));

        // The income tab opens first and shows +120 but not the -20 spending record.
        String gold = MinePageTest.waitFor(centre, "+120");
        assertTrue(gold, gold.contains("tv_currency_amount: +120"));
        assertFalse(gold, gold.contains("-20"));
        // The spending tab lists the -20 record with its "游戏消费" mark.
        AppRunner.click(centre, R.id.tv_currency_out);
        String spent = MinePageTest.waitFor(centre, "-20");
        assertTrue(spent, spent.contains("tv_currency_amount: -20"));
        assertTrue(spent, spent.contains("tv_currency_mark: 游戏消费"));

        // The points tab has its own records: -300 shows up, and the gold spending of -20 does
        // not.
        AppRunner.click(centre, R.id.currency_tab_integral);
        String points = MinePageTest.waitFor(centre, "-300");
        assertTrue(points, points.contains("tv_currency_amount: -300"));
        assertFalse(points, points.contains("-20"));
    }
}
