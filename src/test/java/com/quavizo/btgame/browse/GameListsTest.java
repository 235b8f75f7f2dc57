/*
 * Robolectric tests for the game lists outside the home tabs. They cover the ranking screen with
 * its podium and tag entries, the first-recharge zone it leads to, a collection opened by id, and
 * the H5 game centre with its genre tabs and genre screen. Screens are reached either by tapping
 * the BT home page's ranking entry (openRanking) or by handing a fragment instance to
 * AppRunner.open. shownScreen picks the fragment view to search, and the local clickText taps a
 * text by climbing to a view that can take the click. Checks compare game names in row order, or
 * the name and id that openedGame reports.
 */
package com.quavizo.btgame.browse;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.fragment.gamelistpage.CollectionListFragment;
import com.quavizo.btgame.ui.fragment.gamelistpage.H5GameCenterFragment;
import com.quavizo.btgame.ui.fragment.homepage.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quavizo.btgame.AppRunner.find;
import static com.quavizo.btgame.AppRunner.names;
import static com.quavizo.btgame.AppRunner.openedGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The other game lists: the ranking with its podium and its first-recharge zone
 * (GameTagListFragment, GameListFragment), a game collection (CollectionListFragment) and the H5
 * game centre with its genre tabs and genre screen (H5GameCenterFragment,
 * H5GameClassificationFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class GameListsTest {

    /**
     * The three podium views hold the first three ranked games, and the list rows start after
     * them, so 传奇H5 is the only row.
     */
    @Test
    public void rankingShowsPodiumThenTheRest() throws Exception {
        Activity ranking = openRanking();
        View screen = shownScreen(ranking);

        assertEquals("排行榜", AppRunner.text(ranking, R.id.ic_actionbar_title));
        assertEquals("龙城霸业", AppRunner.text(ranking, R.id.tv_game_name_rank_1));
        assertEquals("三国战魂", AppRunner.text(ranking, R.id.tv_game_name_rank_2));
        assertEquals("剑舞江湖", AppRunner.text(ranking, R.id.tv_game_name_rank_3));
        // only the games after the podium are rows of the list
        assertEquals(Arrays.asList("传奇H5"), names(screen.findViewById(R.id.lRecyclerView)));

        // The rank 2 play button opens the BT detail screen of that game, id 103.
        AppRunner.click(screen, R.id.tv_game_play_rank_2);
        assertEquals("NewBTGameDetailFragment 103", openedGame());
        // The second tag entry only answers with a toast.
        AppRunner.click(screen, R.id.ll_game_tag_2);
        assertEquals("精彩内容，敬请期待...", AppRunner.toast());
    }

    @Test
    public void firstRechargeZoneLeavesOutBtGames() throws Exception {
        Activity ranking = openRanking();
        AppRunner.click(shownScreen(ranking), R.id.ll_game_tag_1);
        AppRunner.settle(1000);
        // The first tag entry replaces the ranking with GameListFragment in the same activity.
        assertEquals("GameListFragment", AppRunner.shownFragments((FragmentActivity) ranking));
        View zone = shownScreen(ranking);

        assertEquals("首充福利专区", ((TextView) zone.findViewById(R.id.ic_actionbar_title)).getText().toString());
        List<String> games = names(zone.findViewById(R.id.lRecyclerView));
        // Nine games, none of them one of the three BT games, which are checked by name.
        assertEquals(9, games.size());
        assertFalse(games.toString(), games.contains("龙城霸业") || games.contains("仙剑奇缘") || games.contains("三国战魂"));

        // This is the class's own clickText, which climbs from the text to a clickable row.
        clickText(zone.findViewById(R.id.lRecyclerView), "方块解谜");
        assertEquals("NewGameDetailFragment 402 type 4", openedGame());
    }

    @Test
    public void collectionShowsItsTitleDescriptionAndGames() throws Exception {
        Activity main = AppRunner.startApp();
        // Collection "1" exists, and its title, description and four games are checked in turn.
        Activity collection = AppRunner.open(main, CollectionListFragment.newInstance("1"));
        AppRunner.settle(1000);

        assertEquals("新游推荐合集", AppRunner.text(collection, R.id.ic_actionbar_title));
        String screen = AppRunner.texts(collection.getWindow().getDecorView());
        assertTrue(screen, screen.contains("本周最值得一玩的新游"));
        assertEquals(Arrays.asList("龙城霸业", "剑舞江湖", "传奇H5", "星际射击"),
                names(collection.findViewById(R.id.xrecyclerView)));
        clickText(collection.findViewById(R.id.xrecyclerView), "星际射击");
        assertEquals("NewGameDetailFragment 403 type 4", openedGame());

        // Opened from the same main activity with the unknown id 99, it gives a toast and an empty
        // list rather than a failure.
        Activity missing = AppRunner.open(main, CollectionListFragment.newInstance("99"));
        AppRunner.settle(1000);
        assertEquals("合集不存在", AppRunner.toast());
        assertEquals(new ArrayList<String>(), names(missing.findViewById(R.id.xrecyclerView)));
    }

    @Test
    public void h5CentreFiltersByGenreTabOrGenreScreen() throws Exception {
        Activity main = AppRunner.startApp();
        Activity centre = AppRunner.open(main, new H5GameCenterFragment());
        AppRunner.settle(1000);
        // The list view reference is kept across genre changes, so each names call rereads the
        // same view.
        View list = centre.findViewById(R.id.xrecyclerView_h5_list);
        assertEquals(Arrays.asList("消消乐大师", "传奇H5", "塔防之王"), names(list));

        // The tab is tapped through the local clickText, which accepts a TabLayout tab view as the
        // target.
        clickText(centre.findViewById(R.id.tab_channel), "策略塔防");
        AppRunner.settle(1000);
        assertEquals(Arrays.asList("塔防之王"), names(list));

        // the genre screen hands the picked genre back to the centre
        AppRunner.click(centre, R.id.iv_h5_classification);
        AppRunner.settle(500);
        // The genre screen replaces the centre in the same activity. Picking a genre returns to
        // the centre with that genre applied, so only 消消乐大师 remains.
        assertEquals("H5GameClassificationFragment", AppRunner.shownFragments((FragmentActivity) centre));
        clickText(shownScreen(centre), "休闲益智");
        AppRunner.settle(1000);
        assertEquals("H5GameCenterFragment", AppRunner.shownFragments((FragmentActivity) centre));
        assertEquals(Arrays.asList("消消乐大师"), names(list));

        clickText(list, "消消乐大师");
        assertEquals("H5GameDetailActivity 301", openedGame());
    }

    // ------------------------------------------------------------------ helpers

    /** The ranking, as the BT home tab's ranking entry opens it. */
    private static Activity openRanking() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.settle(500);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page.getClass().getSimpleName().equals("GameNewBTHomeFragment")) {
                        // tv_collection_play on the BT home page is the ranking entry; the page is
                        // found by its simple class name, as in the hall tests.
                        AppRunner.click(page.getView(), R.id.tv_collection_play);
                    }
                }
            }
        }
        Activity ranking = AppRunner.startNext();
        AppRunner.settle(1000);
        // Fails early if the next activity did not open on the ranking fragment.
        assertEquals("GameTagListFragment", AppRunner.shownFragments((FragmentActivity) ranking));
        return ranking;
    }

    /** The view of the screen on top of the activity's stack. */
    private static View shownScreen(Activity activity) {
        View shown = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Every added, visible fragment with a view overwrites the earlier pick, so the last
            // one in fragment-manager order wins; the result is null if none qualifies.
            if (f != null && f.isAdded() && !f.isHidden() && f.getView() != null) {
                shown = f.getView();
            }
        }
        return shown;
    }

    /** Taps the shown text: the tab or the nearest clickable view holding it. */
    private static void clickText(View root, String text) {
        View target = find(root, text);
        if (target == null) {
            // The message lists the texts of the whole tree, so a failure shows what was on
            // screen.
            throw new AssertionError("no \"" + text + "\" in\n" + AppRunner.texts(root));
        }
        // Climbs from the text view to the first ancestor with a click listener. A TabLayout tab
        // view, matched by its class-name suffix, is taken as it stands.
        while (!target.hasOnClickListeners()
                && !target.getClass().getName().endsWith("TabLayout$TabView")) {
            target = (View) target.getParent();
        }
        target.performClick();
        // A short settle so the tap's effects are in place before the caller checks them.
        AppRunner.settle(300);
    }
}
