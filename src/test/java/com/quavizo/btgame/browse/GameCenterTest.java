/*
 * Robolectric tests that drive the BT and market game centres through AppRunner. After each
 * filter, sort or search they check which game names the list shows, and which detail screen a
 * tapped row opens. Screens are reached through openCentre or marketCentre. Taps alternate with
 * settle waits before any list is read. pick works the filter pop-up that a tab tap leaves as the
 * application's latest PopupWindow, so a tab must be tapped before pick is called. games reads the
 * names of the centre's lRecyclerView.
 */
package com.quavizo.btgame.browse;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.fragment.gamelistpage.GameCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quavizo.btgame.AppRunner.clickText;
import static com.quavizo.btgame.AppRunner.names;
import static com.quavizo.btgame.AppRunner.openedGame;
import static com.quavizo.btgame.AppRunner.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game centre (GameCenterFragment) with its newest / hot tabs and its sort, genre and
 * initial-letter pop-ups, and the search screen it opens (SearchFragment); the market edition's
 * home opens the discount centre and its search.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    /**
     * Starts from the unfiltered order, then applies a sort, a letter and a genre in turn. The
     * genre result holds 仙剑奇缘, which the letter result lacked, so each pick replaces the previous
     * filter rather than narrowing it further.
     */
    @Test
    public void sortGenreAndLetterFiltersNarrowTheBtList() throws Exception {
        Activity centre = openCentre(GameCenterFragment.newInstance("1"));
        assertEquals(Arrays.asList("龙城霸业", "仙剑奇缘", "三国战魂"), games(centre));
        // The BT centre labels this tab 游戏福利, whereas the market centre in the next test labels it
        // 折扣.
        assertEquals("游戏福利", AppRunner.text(centre, R.id.tab_welfare));

        AppRunner.click(centre, R.id.tab_welfare);
        pick("最新上架");
        assertEquals(Arrays.asList("仙剑奇缘", "龙城霸业", "三国战魂"), games(centre));

        AppRunner.click(centre, R.id.tab_litter);
        pick("S");
        assertEquals(Arrays.asList("三国战魂"), games(centre));

        AppRunner.click(centre, R.id.tab_type);
        pick("仙侠");
        assertEquals(Arrays.asList("仙剑奇缘"), games(centre));

        // the hot tab drops the filter
        AppRunner.click(centre, R.id.tab_hot);
        // The wait lets the list reload before the original order of all three games is read back.
        AppRunner.settle(700);
        assertEquals(Arrays.asList("龙城霸业", "仙剑奇缘", "三国战魂"), games(centre));

        clickText(centre.findViewById(R.id.lRecyclerView), "三国战魂");
        // openedGame reports the opened screen and the game id, here 103 for 三国战魂.
        assertEquals("BTGameDetailActivity 103", openedGame());
    }

    /**
     * The discount centre opens with its hot tab checked. Sorting by lowest discount reorders the
     * three games, and a tapped row opens the discount detail screen with id 202.
     */
    @Test
    public void discountCentreSortsByLowestDiscount() throws Exception {
        Activity centre = marketCentre(R.id.fl_more_game);
        assertTrue(((android.widget.RadioButton) centre.findViewById(R.id.tab_hot)).isChecked());
        assertEquals("折扣", AppRunner.text(centre, R.id.tab_welfare));

        AppRunner.click(centre, R.id.tab_welfare);
        pick("折扣最低");
        assertEquals(Arrays.asList("剑舞江湖", "神魔传说", "萌宠大作战"), games(centre));

        clickText(centre.findViewById(R.id.lRecyclerView), "萌宠大作战");
        assertEquals("DiscountGameDetailActivity 202", openedGame());
    }

    @Test
    public void searchShowsResultsInPlaceOfRecommendations() throws Exception {
        Activity centre = marketCentre(R.id.ll_tab_2);
        // The page title's left view opens SearchFragment, whose recommendations are read as lines
        // of the form "tv_game_name: name".
        AppRunner.click(centre, R.id.tv_page_title_left);
        AppRunner.settle(700);
        assertEquals("SearchFragment", AppRunner.shownFragments((FragmentActivity) centre));

        View screen = top(centre);
        View recommended = screen.findViewById(R.id.ll_recommended);
        String offered = AppRunner.texts(recommended);
        assertTrue(offered, offered.contains("tv_game_name: 仙剑奇缘"));
        assertTrue(offered, offered.contains("tv_game_name: 剑舞江湖"));

        // typing searches the centre's game type after a pause; the results take the
        // recommendations' place
        ((EditText) screen.findViewById(R.id.et_search)).setText("剑");
        // The 1500 ms wait covers the pause after typing, so the search for 剑 has run and shows
        // its single match in place of the recommendations.
        AppRunner.settle(1500);
        View results = screen.findViewById(R.id.lRecyclerView);
        assertFalse(recommended.isShown());
        assertEquals(Arrays.asList("剑舞江湖"), names(results));

        clickText(results, "剑舞江湖");
        assertEquals("NewGameDetailFragment 201 type 2", openedGame());

        // an emptied box brings the recommendations back
        ((EditText) screen.findViewById(R.id.et_search)).setText("");
        // After the box is cleared the test waits only 300 ms before checking that the
        // recommendations are back and the results view is hidden.
        AppRunner.settle(300);
        assertTrue(recommended.isShown());
        assertFalse(results.isShown());
        clickText(recommended, "剑舞江湖");
        assertEquals("NewGameDetailFragment 201 type 2", openedGame());
    }

    /**
     * An empty box raises its toast at once, without a settle. An unmatched term is reported only
     * after the typing pause, and it leaves the result list empty.
     */
    @Test
    public void emptyOrUnmatchedSearchSaysSo() throws Exception {
        Activity centre = marketCentre(R.id.ll_tab_2);
        AppRunner.click(centre, R.id.tv_page_title_left);
        AppRunner.settle(700);

        View screen = top(centre);
        AppRunner.click(screen, R.id.tv_search);
        assertEquals("搜索不能为空...", AppRunner.toast());

        ((EditText) screen.findViewById(R.id.et_search)).setText("没有这款");
        AppRunner.settle(1500);
        assertEquals("没有搜索到您想要的游戏", AppRunner.toast());
        assertEquals(new ArrayList<String>(), names(screen.findViewById(R.id.lRecyclerView)));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The BT game centre, opened as GameBTHomeFragment opens it: no edition shows that home page,
     * so no start reaches this centre through the app's controls.
     */
    private static Activity openCentre(GameCenterFragment centre) throws Exception {
        Activity main = AppRunner.startApp();
        // The returned activity, not main, holds the centre built with argument "1", and callers
        // read their views from it.
        Activity activity = AppRunner.open(main, centre);
        AppRunner.settle(1000);
        return activity;
    }

    /** The market edition's discount game centre, opened by the shortcut of its home. */
    private static Activity marketCentre(int shortcut) throws Exception {
        // The shortcut id picks which control of the market home is tapped: fl_more_game or
        // ll_tab_2 in these tests.
        Activity centre = AppRunner.openBy(AppRunner.startApp("market"), shortcut);
        AppRunner.settle(1000);
        return centre;
    }

    /** Picks the option with that label in the filter pop-up that is showing. */
    private static void pick(String label) {
        // Takes the newest PopupWindow the Robolectric application shadow knows of, so a tab tap
        // must come first or an older pop-up would be read.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // A short wait before the click, and a longer one after it, so the list has reloaded under
        // the new choice before the caller reads it.
        AppRunner.settle(100);
        clickText(popup.getContentView(), label);
        // Choosing an option dismisses the pop-up, so a pop-up that stays open fails here rather
        // than at the list comparison.
        assertFalse(popup.isShowing());
        AppRunner.settle(700);
    }

    /**
     * Game names of the centre's lRecyclerView in row order, as AppRunner.names reads them.
     */
    private static List<String> games(Activity centre) {
        return names(centre.findViewById(R.id.lRecyclerView));
    }
}
