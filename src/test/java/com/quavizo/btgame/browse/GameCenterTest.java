package com.quavizo.btgame.browse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.gamelistpage.GameCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game centre (GameCenterFragment) with its newest / hot tabs and its sort, genre and
 * initial-letter pop-ups, and the search screen it opens (SearchFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    @Test
    public void sortGenreAndLetterFiltersNarrowTheBtList() throws Exception {
        Activity centre = openCentre(GameCenterFragment.newInstance("1"));
        assertEquals(Arrays.asList("龙城霸业", "仙剑奇缘", "三国战魂"), games(centre));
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
        AppRunner.settle(700);
        assertEquals(Arrays.asList("龙城霸业", "仙剑奇缘", "三国战魂"), games(centre));

        clickText(centre.findViewById(R.id.lRecyclerView), "三国战魂");
        assertEquals("BTGameDetailActivity 103", openedGame());
    }

    @Test
    public void discountCentreSortsByLowestDiscount() throws Exception {
        Activity centre = openCentre(GameCenterFragment.newInstance(2, "2"));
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
        Activity centre = openCentre(GameCenterFragment.newInstance("1"));
        AppRunner.click(centre, R.id.tv_page_title_left);
        AppRunner.settle(700);
        assertEquals("SearchFragment", AppRunner.shownFragments((FragmentActivity) centre));

        View screen = shownScreen(centre);
        View recommended = screen.findViewById(R.id.ll_recommended);
        String offered = AppRunner.texts(recommended);
        assertTrue(offered, offered.contains("tv_game_name: 仙剑奇缘"));
        assertTrue(offered, offered.contains("tv_game_name: 剑舞江湖"));

        // typing searches after a pause; the results take the recommendations' place
        ((EditText) screen.findViewById(R.id.et_search)).setText("龙");
        AppRunner.settle(1500);
        View results = screen.findViewById(R.id.lRecyclerView);
        assertFalse(recommended.isShown());
        assertEquals(Arrays.asList("龙城霸业"), names(results));

        clickText(results, "龙城霸业");
        assertEquals("NewBTGameDetailFragment 101", openedGame());

        // an emptied box brings the recommendations back
        ((EditText) screen.findViewById(R.id.et_search)).setText("");
        AppRunner.settle(300);
        assertTrue(recommended.isShown());
        assertFalse(results.isShown());
        clickText(recommended, "剑舞江湖");
        assertEquals("NewGameDetailFragment 201 type 2", openedGame());
    }

    @Test
    public void emptyOrUnmatchedSearchSaysSo() throws Exception {
        Activity centre = openCentre(GameCenterFragment.newInstance("1"));
        AppRunner.click(centre, R.id.tv_page_title_left);
        AppRunner.settle(700);

        View screen = shownScreen(centre);
        AppRunner.click(screen, R.id.tv_search);
        assertEquals("搜索不能为空...", AppRunner.toast());

        ((EditText) screen.findViewById(R.id.et_search)).setText("没有这款");
        AppRunner.settle(1500);
        assertEquals("没有搜索到您想要的游戏", AppRunner.toast());
        assertEquals(new ArrayList<String>(), names(screen.findViewById(R.id.lRecyclerView)));
    }

    // ------------------------------------------------------------------ helpers

    /** The game centre, opened as the home pages open it. */
    private static Activity openCentre(GameCenterFragment centre) throws Exception {
        Activity main = AppRunner.startApp();
        Activity activity = AppRunner.open(main, centre);
        AppRunner.settle(1000);
        return activity;
    }

    /** The view of the screen on top (the game centre stays under the search screen). */
    private static View shownScreen(Activity activity) {
        View shown = null;
        for (android.support.v4.app.Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden() && f.getView() != null) {
                shown = f.getView();
            }
        }
        return shown;
    }

    /** Picks the option with that label in the filter pop-up that is showing. */
    private static void pick(String label) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AppRunner.settle(100);
        clickText(popup.getContentView(), label);
        assertFalse(popup.isShowing());
        AppRunner.settle(700);
    }

    private static List<String> games(Activity centre) {
        return names(centre.findViewById(R.id.lRecyclerView));
    }

    private static List<String> names(View root) {
        List<String> names = new ArrayList<>();
        for (String line : AppRunner.texts(root).split("\n")) {
            if (line.startsWith("tv_game_name: ")) {
                names.add(line.substring("tv_game_name: ".length()));
            }
        }
        return names;
    }

    private static void clickText(View root, String text) {
        View target = find(root, text);
        if (target == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + AppRunner.texts(root));
        }
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
        AppRunner.settle(300);
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The detail screen the app just started: "Activity gameid" for a detail activity,
     * "Fragment gameid [type t]" for a screen in FragmentHolderActivity.
     */
    @SuppressWarnings("unchecked")
    private static String openedGame() throws ReflectiveOperationException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String screen = next.getComponent().getClassName();
        screen = screen.substring(screen.lastIndexOf('.') + 1);
        if (!screen.equals(FragmentHolderActivity.class.getSimpleName())) {
            return screen + " " + next.getStringExtra("gameid");
        }
        Field pending = FragmentHolderActivity.class.getDeclaredField("PENDING_FRAGMENTS");
        pending.setAccessible(true);
        android.support.v4.app.Fragment fragment = ((Map<String, android.support.v4.app.Fragment>) pending.get(null))
                .get(next.getStringExtra("fragment_key"));
        String type = fragment.getArguments().getString("game_type");
        return fragment.getClass().getSimpleName() + " " + fragment.getArguments().getString("gameid")
                + ("1".equals(type) ? "" : " type " + type);
    }
}
