/*
 * Covers reward applications opened from the home page's 奖励申请 shortcut, one page per game type, BT
 * and H5. openRewardSwitch signs in and opens the switch page; each test then picks a type and
 * uses its form or its records. listRows collects the shown rows that have a status view from the
 * shown list, so headers and hidden lists are left out. The sample store holds one BT application
 * and none for H5, so BT records count one before a new application and two after it.
 */
package com.quavizo.btgame.money;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.quavizo.btgame.AppRunner.assertShows;
import static com.quavizo.btgame.AppRunner.shownView;
import static com.quavizo.btgame.AppRunner.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rebate / reward applications: applying from the menu's 奖励申请 entry, the records of a game
 * type and the detail of one application.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Test
    public void appliedRebateIsListedUnderReview() throws Exception {
        FragmentActivity page = openRewardSwitch();
        AppRunner.click(page, R.id.fl_reward_bt);
        // The action bar title follows the chosen game type.
        assertEquals("BT返利申请", textOf(page, R.id.ic_actionbar_title));
        AppRunner.type(page, R.id.et_game_name, "龙城霸业");
        AppRunner.type(page, R.id.et_server_name, "双线2服");
        AppRunner.type(page, R.id.et_role_name, "战神");
        AppRunner.type(page, R.id.et_recharge_amount, "100");
        AppRunner.click(page, R.id.btn_apply);
        AppRunner.expectToast("申请已提交");
        // A sent application clears the form, starting with the game name.
        assertEquals("", AppRunner.text(page, R.id.et_game_name));

        AppRunner.click(page, R.id.tv_reward_record);
        assertEquals("BT返利申请明细", textOf(page, R.id.ic_actionbar_title));
        // The new application plus the sample one makes two rows; the list loads asynchronously,
        // so the test polls for that count.
        AppRunner.runUntil(() -> listRows(page).size() == 2);
        // The first row is the newest application, the one just sent.
        View row = listRows(page).get(0);
        assertEquals("区服：双线2服  角色：战神", ((TextView) row.findViewById(R.id.tv_server_role)).getText().toString());
        assertEquals("返利金额：100元", ((TextView) row.findViewById(R.id.tv_reward_amount)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.tv_reward_status)).getText().toString());

        // Tapping a row opens its detail in the same activity.
        row.performClick();
        AppRunner.settle(300);
        assertEquals("GameRewardDetailFragment", AppRunner.shownFragments(page));
        assertShows("双线2服", page, R.id.tv_server_name);
        assertEquals("战神", textOf(page, R.id.tv_role_name));
        assertEquals("100元", textOf(page, R.id.tv_reward_amount));
        assertEquals("审核中", textOf(page, R.id.tv_reward_status));
    }

    @Test
    public void applicationWithAnEmptyFieldIsNotSent() throws Exception {
        FragmentActivity page = openRewardSwitch();
        AppRunner.click(page, R.id.fl_reward_bt);
        AppRunner.type(page, R.id.et_game_name, "龙城霸业");
        AppRunner.type(page, R.id.et_role_name, "战神");
        AppRunner.type(page, R.id.et_recharge_amount, "100");
        // The server field is left empty, so the toast names that missing field and nothing is
        // sent.
        AppRunner.click(page, R.id.btn_apply);
        assertEquals("请输入区服名称", AppRunner.toast());

        AppRunner.click(page, R.id.tv_reward_record);
        AppRunner.runUntil(() -> !listRows(page).isEmpty());
        // The extra wait gives a late row time to appear, so the count of one is not read too
        // early.
        AppRunner.settle(500);
        // only the application of the sample store
        assertEquals(1, listRows(page).size());
    }

    @Test
    public void recordsAreKeptApartByGameType() throws Exception {
        FragmentActivity page = openRewardSwitch();
        AppRunner.click(page, R.id.fl_reward_h5);
        assertEquals("H5奖励申请", textOf(page, R.id.ic_actionbar_title));
        AppRunner.click(page, R.id.tv_reward_record);

        assertEquals("H5奖励申请明细", textOf(page, R.id.ic_actionbar_title));
        // H5 has no records, so the no-data image is what the page shows.
        AppRunner.runUntil(() -> page.findViewById(R.id.iv_no_data).isShown());
        assertTrue(page.findViewById(R.id.iv_no_data).isShown());
        assertTrue(listRows(page).isEmpty());
    }

    /** Signs in as demo and opens 奖励申请 from the home page's menu. */
    private static FragmentActivity openRewardSwitch() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        AppRunner.click(main, R.id.tab_home_page);
        // openShortcut opens the menu entry by its label.
        FragmentActivity page = AppRunner.openShortcut(main, "奖励申请");
        assertEquals("RewardSwitchFragment", AppRunner.shownFragments(page));
        return page;
    }

    /** The shown application rows (the list's own rows, not its header). */
    private static List<View> listRows(Activity activity) {
        List<View> rows = new java.util.ArrayList<>();
        // The RecyclerView is taken only if shown; with none shown the result is an empty list.
        RecyclerView list = (RecyclerView) shownView(activity.getWindow().getDecorView(), R.id.recyclerView);
        if (list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // A row counts only if shown and only if it holds a status view, which leaves out
                // the header.
                if (row.isShown() && row.findViewById(R.id.tv_reward_status) != null) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
