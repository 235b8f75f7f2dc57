package com.quavizo.btgame.trade;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.quavizo.btgame.AppRunner.screen;
import static com.quavizo.btgame.trade.TradingTest.click;
import static com.quavizo.btgame.trade.TradingTest.clickRow;
import static com.quavizo.btgame.trade.TradingTest.findAll;
import static com.quavizo.btgame.trade.TradingTest.row;
import static com.quavizo.btgame.trade.TradingTest.signedIn;
import static com.quavizo.btgame.trade.TradingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Transferring to another game (停运转游), reached from the 停运转游 shortcut of the main page's
 * centre menu: the games that take transfers, a game's rewards, the application form, the user's
 * applications and one application's record.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @Test
    public void applyingForATransferIsRecorded() throws Exception {
        FragmentActivity page = openTransferForm("转游送元宝5万");
        fill(page, "传奇霸主", "88区", "老战士", "双线3服", "新战士");
        AppRunner.click(page, R.id.btn_submit);

        assertTrue(AppRunner.runUntil(() -> "申请已提交".equals(AppRunner.toast())));
        // the form and the game's page close, back to the transfer centre
        assertEquals("TransferHomePageFragment", AppRunner.shownFragments(page));
        AppRunner.click(page, R.id.tv_my_transfers);
        waitFor(page, "ic_actionbar_title: 点数明细");
        assertTrue(AppRunner.runUntil(() -> games(page).size() == 2));

        tapRow(page, "龙城霸业", 1);
        waitFor(page, "tv_status: 审核中");
        String record = screen(page);
        assertTrue(record, record.contains("tv_reward_content: 转游送元宝5万"));
        assertTrue(record, record.contains("tv_old_role: 传奇霸主  88区  老战士"));
        assertTrue(record, record.contains("tv_new_role: 双线3服  新战士"));
    }

    @Test
    public void anEmptyFieldIsNamedAndNothingIsSent() throws Exception {
        FragmentActivity page = openTransferForm("转游送VIP5");
        fill(page, "传奇霸主", "88区", "老战士", "双线3服", "");
        AppRunner.click(page, R.id.btn_submit);

        assertEquals("请输入本游戏角色名", AppRunner.toast());
        assertEquals("TransferActionFragment", AppRunner.shownFragments(page));
        page.onBackPressed();
        AppRunner.click(page, R.id.ll_my_transfers);
        waitFor(page, "ic_actionbar_title: 点数明细");
        assertTrue(AppRunner.runUntil(() -> games(page).size() == 1));
    }

    /**
     * demo opens the transfer centre from the centre menu, then 龙城霸业 and the form of one of
     * its rewards.
     */
    private static FragmentActivity openTransferForm(String reward) throws Exception {
        Activity main = signedIn("demo", "123456");
        FragmentActivity page = AppRunner.openShortcut(main, "停运转游");
        waitFor(page, "tv_item_title: 龙城霸业");

        clickRow(page, "龙城霸业");
        waitFor(page, "tv_reward_content: " + reward);
        assertTrue(screen(page).contains("tv_transfer_count: 1200"));
        click(row(page, reward), R.id.tv_apply, "申请");
        waitFor(page, "ic_actionbar_title: 转游申请");
        assertEquals("TransferActionFragment", AppRunner.shownFragments(page));
        assertTrue(screen(page).contains("tv_reward_content: " + reward));
        return page;
    }

    private static void fill(Activity page, String oldGame, String oldServer, String oldRole,
            String server, String role) {
        AppRunner.type(page, R.id.et_old_game_name, oldGame);
        AppRunner.type(page, R.id.et_old_server_name, oldServer);
        AppRunner.type(page, R.id.et_old_role_name, oldRole);
        AppRunner.type(page, R.id.et_server_name, server);
        AppRunner.type(page, R.id.et_role_name, role);
    }

    /** The applications listed on the user's transfer page (one game name each). */
    private static List<TextView> games(Activity page) {
        return findAll(page.getWindow().getDecorView(), "龙城霸业");
    }

    /** Taps the row of the index-th shown text. */
    private static void tapRow(Activity page, String text, int index) {
        View view = findAll(page.getWindow().getDecorView(), text).get(index);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRunner.settle(300);
    }
}
