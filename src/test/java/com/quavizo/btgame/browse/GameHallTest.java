/*
 * Robolectric tests for the game hall reached from the home page. They check the labels of its
 * filter tab strip and the game names its list shows after each tab, type switch or panel choice.
 * They also cover the search dialog and its stored history. openHall reaches the hall by tapping
 * the BT home page's search icon and taking the activity that starts next. openSearch and type
 * drive the search Dialog, and historyTitles reads SearchHistoryDao directly so the screen and the
 * store can be checked against each other. tabs and games parse the "id: text" lines that
 * AppRunner.texts returns.
 */
package com.quavizo.btgame.browse;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.db.SearchHistory;
import com.quavizo.btgame.db.SearchHistoryDao;
import com.quavizo.btgame.ui.fragment.homepage.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quavizo.btgame.AppRunner.clickText;
import static com.quavizo.btgame.AppRunner.find;
import static com.quavizo.btgame.AppRunner.openedGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The game hall (GameNewListFragment): game type tabs, the filter tabs (hot, new, discount, full
 * VIP, with events, genres), the classification panel and the search panel with its history.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHallTest {

    /**
     * Switching the home page to its discount tab before opening the hall makes the hall start on
     * the discount game type. Its tabs then include 折扣(低) and 有活动 instead of the 满V tab seen from
     * the BT tab.
     */
    @Test
    public void hallOpensOnTheHomeTabsGameType() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.click(main, R.id.fl_tab_discount);
        AppRunner.settle(500);

        // centre menu > game hall
        Activity hall = AppRunner.openShortcut(main, "游戏大厅");
        AppRunner.settle(1000);

        assertEquals("GameNewListFragment", AppRunner.shownFragments((FragmentActivity) hall));
        assertEquals(Arrays.asList("热门", "新游", "折扣(低)", "有活动", "角色扮演", "动作冒险", "策略塔防",
                "休闲益智", "卡牌养成", "仙侠"), tabs(hall));
        assertEquals(Arrays.asList("剑舞江湖", "萌宠大作战", "神魔传说"), games(hall));
    }

    /**
     * Each clickTab replaces the previous filter: 仙侠 keeps only 仙剑奇缘, then 满V brings 龙城霸业 back as
     * well.
     */
    @Test
    public void filterTabsNarrowAndOrderTheList() throws Exception {
        Activity hall = openHall();
        assertEquals(Arrays.asList("热门", "新游", "满V", "角色扮演", "动作冒险", "策略塔防", "休闲益智",
                "卡牌养成", "仙侠"), tabs(hall));
        // hot BT games, most played first
        assertEquals(Arrays.asList("龙城霸业", "仙剑奇缘", "三国战魂"), games(hall));

        clickTab(hall, "仙侠");
        assertEquals(Arrays.asList("仙剑奇缘"), games(hall));
        clickTab(hall, "满V");
        assertEquals(Arrays.asList("龙城霸业", "仙剑奇缘"), games(hall));
        clickTab(hall, "新游");
        assertEquals(Arrays.asList("仙剑奇缘", "龙城霸业", "三国战魂"), games(hall));

        // another game type brings its own filter tabs
        AppRunner.click(hall, R.id.fl_game_center_discount);
        AppRunner.settle(1000);
        assertEquals(Arrays.asList("热门", "新游", "折扣(低)", "有活动", "角色扮演", "动作冒险", "策略塔防",
                "休闲益智", "卡牌养成", "仙侠"), tabs(hall));
        clickTab(hall, "折扣(低)");
        assertEquals(Arrays.asList("剑舞江湖", "神魔传说", "萌宠大作战"), games(hall));
        clickTab(hall, "有活动");
        assertEquals(Arrays.asList("剑舞江湖"), games(hall));
    }

    /**
     * The boutique type has a single 全部 tab. Its five games include 龙城霸业 and 剑舞江湖, which the BT
     * and discount types also list.
     */
    @Test
    public void boutiqueTypeListsBoutiqueGamesOfEveryKind() throws Exception {
        Activity hall = openHall();
        AppRunner.click(hall, R.id.fl_game_center_boutique);
        AppRunner.settle(1000);

        assertEquals(Arrays.asList("全部"), tabs(hall));
        assertEquals(Arrays.asList("龙城霸业", "仙剑奇缘", "剑舞江湖", "消消乐大师", "像素冒险"), games(hall));
    }

    @Test
    public void classificationPanelPicksGenreAndOrder() throws Exception {
        Activity hall = openHall();

        AppRunner.click(hall, R.id.ll_game_center_classification);
        // The classification panel is a Dialog, found as Robolectric's latest. Picking a genre
        // closes it before the list is read.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        clickText(panel.getWindow().getDecorView(), "策略塔防");
        assertFalse(panel.isShowing());
        AppRunner.settle(1000);
        assertEquals(Arrays.asList("三国战魂"), games(hall));

        AppRunner.click(hall, R.id.ll_game_center_classification);
        // The panel variable from the first opening is used again, so this relies on the second
        // tap reshowing that same Dialog. All three games come back in new order, so choosing an
        // order also drops the genre picked before.
        panel.findViewById(R.id.rb_second_tab_new).performClick();
        AppRunner.settle(1000);
        assertEquals(Arrays.asList("仙剑奇缘", "龙城霸业", "三国战魂"), games(hall));
    }

    @Test
    public void searchFindsGamesAndRemembersTheOneOpened() throws Exception {
        Activity hall = openHall();
        Dialog search = openSearch(hall);

        type(search, "传奇");
        // Results are read as text lines, so "tv_game_name: 传奇H5" must appear and 龙城霸业 must not
        // appear in any line.
        String results = AppRunner.texts(search.findViewById(R.id.lRecyclerView));
        assertTrue(results, results.contains("tv_game_name: 传奇H5"));
        assertFalse(results, results.contains("龙城霸业"));

        clickText(search.findViewById(R.id.lRecyclerView), "传奇H5");
        assertEquals("NewGameDetailFragment 302 type 3", openedGame());
        assertFalse(search.isShowing());
        // Opening a result both dismisses the dialog and stores its title in the search history.
        assertEquals(Arrays.asList("传奇H5"), historyTitles());

        // the history is offered the next time the panel opens
        openSearch(hall);
        String history = AppRunner.texts(search.findViewById(R.id.ll_search_history));
        assertTrue(history, history.contains("tv_title: 传奇H5"));
    }

    @Test
    public void historyEntriesCanBeDeletedOneOrAll() throws Exception {
        Activity hall = openHall();
        // Entries are stored before the panel opens, so it shows them. The timestamps 1000 and
        // 2000 set their order, newest first.
        SearchHistoryDao.insert(new SearchHistory("仙剑奇缘", 1000L, "102"));
        SearchHistoryDao.insert(new SearchHistory("剑舞江湖", 2000L, "201"));
        Dialog search = openSearch(hall);
        View history = search.findViewById(R.id.ll_search_history);
        assertEquals(View.VISIBLE, history.getVisibility());

        // newest first; the cross removes one entry
        ViewGroup rows = (ViewGroup) search.findViewById(R.id.recyclerView_history);
        // Row 0 is therefore 剑舞江湖 (timestamp 2000), so deleting it leaves only 仙剑奇缘 in the store.
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AppRunner.settle(300);
        assertEquals(Arrays.asList("仙剑奇缘"), historyTitles());

        // Clearing all empties the store and hides the whole history section, not only its rows.
        AppRunner.click(search.getWindow().getDecorView(), R.id.tv_clear_search_history);
        assertEquals(new ArrayList<String>(), historyTitles());
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void searchWithoutTextOrMatchSaysSo() throws Exception {
        Activity hall = openHall();
        Dialog search = openSearch(hall);

        // An empty box here raises 请输入游戏名称, a different toast from the one the game centre's
        // search screen shows.
        AppRunner.click(search.getWindow().getDecorView(), R.id.tv_search);
        assertEquals("请输入游戏名称", AppRunner.toast());

        type(search, "没有这款");
        assertEquals("没有搜索到您想要的游戏", AppRunner.toast());
        // An unmatched term hides the result list rather than leaving it empty on screen.
        assertEquals(View.GONE, search.findViewById(R.id.lRecyclerView).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The game hall as the BT home tab's search button opens it. */
    private static Activity openHall() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.settle(500);
        // The 500 ms settle comes before this scan, so the home pages are in place when
        // MainFragment's children are searched.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    // The page is matched by its simple class name; if none matches, nothing is
                    // clicked.
                    if (page.getClass().getSimpleName().equals("GameNewBTHomeFragment")) {
                        AppRunner.click(page.getView(), R.id.iv_action_search);
                    }
                }
            }
        }
        // The hall is a separate activity, taken as the one the tap started.
        Activity hall = AppRunner.startNext();
        AppRunner.settle(1000);
        return hall;
    }

    private static Dialog openSearch(Activity hall) {
        // fl_search_view opens the search panel as a Dialog, which is then looked up as
        // Robolectric's latest.
        AppRunner.click(hall, R.id.fl_search_view);
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        return search;
    }

    /** Types into the search panel and waits past its typing pause for the results. */
    private static void type(Dialog search, String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        AppRunner.settle(1500);
    }

    private static List<String> historyTitles() {
        List<String> titles = new ArrayList<>();
        // Titles come in the order SearchHistoryDao.queryAll returns them, and the tests compare
        // that order directly.
        for (SearchHistory entry : SearchHistoryDao.queryAll()) {
            titles.add(entry.getTitle());
        }
        return titles;
    }

    /** The filter tab labels, in order. */
    private static List<String> tabs(Activity hall) {
        List<String> tabs = new ArrayList<>();
        // AppRunner.texts yields one "id: text" line per view, so "tab_text: 热门" becomes 热门 and
        // lines from other views are skipped.
        for (String line : AppRunner.texts(hall.findViewById(R.id.tab_channel)).split("\n")) {
            if (line.startsWith("tab_text: ")) {
                tabs.add(line.substring("tab_text: ".length()));
            }
        }
        return tabs;
    }

    /**
     * The games of the list, in order: a plain row shows the game's name, a recommended row its
     * promotion title ("name 人气推荐").
     */
    private static List<String> games(Activity hall) {
        List<String> games = new ArrayList<>();
        // Rows are told apart by the id of their text view; for a recommended row, "tv_game_title:
        // 龙城霸业 人气推荐" yields 龙城霸业.
        for (String line : AppRunner.texts(hall.findViewById(R.id.xrecyclerView_game_center)).split("\n")) {
            if (line.startsWith("tv_game_name: ")) {
                games.add(line.substring("tv_game_name: ".length()));
            } else if (line.startsWith("tv_game_title: ")) {
                games.add(line.substring("tv_game_title: ".length()).replace(" 人气推荐", ""));
            }
        }
        return games;
    }

    /** Selects the filter tab with that label. */
    private static void clickTab(Activity hall, String label) {
        // find returns the label's TextView, not the tab itself.
        TextView text = find(hall.findViewById(R.id.tab_channel), label);
        // the tab's own view holds the custom view that holds the label
        ((View) text.getParent().getParent()).performClick();
        // A full second for the list to reload under the new tab.
        AppRunner.settle(1000);
    }
}
