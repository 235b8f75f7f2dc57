/*
 * Robolectric tests drive the app through AppRunner to the server opening table and read each day
 * list back as the tv_server_name texts of the pager page in view. Every step that switches a tab
 * or opens a page is followed by a settle call, so loads and fragment changes finish before the
 * list is read. The helpers look the shown page up again on each call because a tab switch changes
 * which fragment and which pager page are visible.
 */
package com.quavizo.btgame.browse;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.MainActivity;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.bean.GameMenuBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quavizo.btgame.AppRunner.clickText;
import static com.quavizo.btgame.AppRunner.openedGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server opening tables: ServerFragment (game type tabs, each a ServerInfoFragment with its
 * today / tomorrow / earlier tabs) and the platform edition's PlatformServerFragment, its main
 * page, whose rows open PlatformGameDetailFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    @Test
    public void tableListsOpeningsByGameTypeAndDay() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.settle(500);
        Activity table = AppRunner.openShortcut(main, "开服表");
        AppRunner.settle(1000);
        // The table starts on the BT game type, with its ServerInfoFragment shown under
        // ServerFragment.
        assertEquals("ServerFragment > ServerInfoFragment", AppRunner.shownFragments((FragmentActivity) table));

        // BT games: today's openings in time order
        assertEquals(Arrays.asList("双线3服", "仙缘1服"), servers(table));
        // The day tabs belong to the ServerInfoFragment's own view, so they are clicked through
        // shownInfo rather than on the activity.
        AppRunner.click(shownInfo(table), R.id.tab_server_tomorrow);
        AppRunner.settle(700);
        assertEquals(Arrays.asList("双线4服", "仙缘2服"), servers(table));
        // earlier openings, the latest first
        AppRunner.click(shownInfo(table), R.id.tab_server_history);
        AppRunner.settle(700);
        assertEquals(Arrays.asList("双线2服", "双线1服"), servers(table));

        // The game type tabs sit on the activity; switching one shows another type's page, which
        // shownInfo then finds in place of the BT one.
        AppRunner.click(table, R.id.main_tab_mobile_game);
        AppRunner.settle(1000);
        assertEquals(Arrays.asList("江湖1服"), servers(table));
        AppRunner.click(table, R.id.main_tab_H5_game);
        AppRunner.settle(1000);
        assertEquals(Arrays.asList("H5一区"), servers(table));

        // Tapping an H5 row opens the game page inside the app, and openedGame reports its
        // fragment with game id 301 and type 3.
        clickText(currentPage((ViewPager) shownInfo(table).findViewById(R.id.viewpager)), "H5一区");
        assertEquals("NewGameDetailFragment 301 type 3", openedGame());
    }

    @Test
    public void menuChangeOpensItsStartPageAmongTheNewTabs() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.settle(500);
        // The menu data is set before the table opens, so the table is built from this bean; with
        // it the start page lists the mobile games' 江湖1服.
        GameMenuManager.getInstance().setMenuData(new GameMenuBean("bt", 0, 1));
        Activity table = AppRunner.openShortcut(main, "开服表");
        AppRunner.settle(1000);
        assertEquals(Arrays.asList("江湖1服"), servers(table));

        // the BT tab comes back, and the mobile games stay the start page
        GameMenuManager.getInstance().setMenuData(new GameMenuBean("normal", 1, 1));
        AppRunner.settle(1000);
        assertTrue(((RadioButton) table.findViewById(R.id.main_tab_mobile_game)).isChecked());
        assertEquals(Arrays.asList("江湖1服"), servers(table));
    }

    @Test
    public void platformTableOpensItsOwnGamePage() throws Exception {
        Activity table = AppRunner.startApp("platform");
        AppRunner.settle(1000);
        // the platform edition's main page is the table alone, without the bottom bar
        assertEquals(MainActivity.class, table.getClass());
        assertEquals("PlatformServerFragment > PlatformServerInfoFragment",
                AppRunner.shownFragments((FragmentActivity) table));
        assertFalse(table.findViewById(R.id.tab_home_page).isShown());
        assertEquals(Arrays.asList("双线3服", "仙缘1服"), servers(table));

        clickText(currentPage((ViewPager) shownInfo(table).findViewById(R.id.viewpager)), "仙缘1服");
        // The row's click starts a new activity, which startNext hands back.
        Activity game = AppRunner.startNext();
        AppRunner.settle(1000);
        assertEquals("PlatformGameDetailFragment", AppRunner.shownFragments((FragmentActivity) game));
        assertEquals("仙剑奇缘", AppRunner.text(game, R.id.tv_game_name));
        assertEquals("256M", AppRunner.text(game, R.id.tv_game_size));
    }

    // ------------------------------------------------------------------ helpers

    /** The view of the game type page shown in the table. */
    private static View shownInfo(Activity table) {
        // Among the top-level fragments, the first with a view that isn't hidden is the shown game
        // type, and among its children the one with the user visible hint and a view is the day
        // page in view. A top fragment without such a child is skipped and the search goes on.
        for (Fragment f : ((FragmentActivity) table).getSupportFragmentManager().getFragments()) {
            if (f != null && f.getView() != null && !f.isHidden()) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page != null && page.getUserVisibleHint() && page.getView() != null) {
                        return page.getView();
                    }
                }
            }
        }
        throw new AssertionError("no server page shown");
    }

    /** The page of the pager's current item (the one it scrolls to). */
    private static View currentPage(ViewPager pager) {
        try {
            // ViewPager keeps neighbouring pages attached as children too, and child order need
            // not follow item order, so each child's item position is read from the private
            // position field of its layout params. Example: with item 1 current, the children may
            // hold positions 0, 1 and 2 in any order, and the one whose field reads 1 is returned.
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (position.getInt(child.getLayoutParams()) == pager.getCurrentItem()) {
                    return child;
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of letting the search go on.
            throw new AssertionError(e);
        }
        throw new AssertionError("no page for the current item");
    }

    /** The server names of the day tab in view, in order. */
    private static List<String> servers(Activity table) {
        // AppRunner.texts gives one line per text view as "id: text". Only tv_server_name lines
        // are kept, in view order, so "tv_server_name: 双线3服" becomes "双线3服".
        View day = currentPage((ViewPager) shownInfo(table).findViewById(R.id.viewpager));
        List<String> names = new ArrayList<>();
        for (String line : AppRunner.texts(day).split("\n")) {
            if (line.startsWith("tv_server_name: ")) {
                names.add(line.substring("tv_server_name: ".length()));
            }
        }
        return names;
    }
}
