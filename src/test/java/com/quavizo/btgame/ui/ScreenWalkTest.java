package com.quavizo.btgame.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Walks from the start by touch on a phone of 360 by 740 dp, with real layout and text
 * measurement: the home ad, the home tabs, the quick menu, the login, the mine, task, trading and
 * message tabs and a game page. Each touch goes to the centre of its control, which must be on
 * the screen, not 0 px and the first view there to take a touch; and on each screen reached every
 * shown control must be so (or in a list or scroller that brings it in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Test
    public void everyScreenWithinThreeTouchesCanBeUsed() throws Exception {
        Activity main = AppRunner.startApp();
        View ad = AppRunner.shownDialog();
        checkControls(ad);
        touch(ad, R.id.iv_closed);
        checkControls(main);

        touch(main, R.id.fl_tab_discount);
        checkControls(main);
        touch(main, R.id.iv_center_button);
        View menu = AppRunner.shownDialog();
        checkControls(menu);
        touch(menu, R.id.tv_close);

        touch(main, R.id.ll_tab_message);
        Activity login = AppRunner.startNext();
        checkControls(login);
        touch(login, R.id.et_account);
        AppRunner.type(login, R.id.et_account, "demo");
        touch(login, R.id.et_password);
        AppRunner.type(login, R.id.et_password, "123456");
        touch(login, R.id.btn_login);
        assertTrue(AppRunner.runUntil(() -> UserManager.getInstance().getUserInfo() != null));
        AppRunner.settle(300);

        touch(main, R.id.ll_tab_message);
        checkControls(main);
        touch(main, R.id.tab_server_page);
        checkControls(main);
        touch(main, R.id.tab_mine_page);
        checkControls(main);
        touch(main, R.id.tv_task_center);
        checkControls(AppRunner.startNext());

        touch(main, R.id.tab_home_page);
        touch(main, R.id.fl_tab_bt);
        touch(main, R.id.tv_collection_play);
        Activity ranking = AppRunner.startNext();
        checkControls(ranking);
        touch(ranking, R.id.iv_game_rank_1);
        Activity detail = AppRunner.startNext();
        AppRunner.assertShowsGame("龙城霸业", detail);
        checkControls(detail);
    }

    /** Touches the shown view with that id in the activity's window. */
    private static void touch(Activity activity, int id) {
        touch(activity.getWindow().getDecorView(), id);
    }

    private static void touch(View root, int id) {
        View view = AppRunner.shownView(root, id);
        assertNotNull("no shown " + root.getResources().getResourceEntryName(id), view);
        touch(view);
    }

    /**
     * Scrolls the view into sight as a user would, and sends a tap to the window at its centre,
     * once it is checked to take it there.
     */
    private static void touch(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppRunner.settle(100);
        String problem = problem(view, false);
        assertEquals(describe(view) + " " + problem, "", problem);
        int[] at = centre(view);
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppRunner.settle(500);
    }

    private static void checkControls(Activity activity) {
        checkControls(activity.getWindow().getDecorView());
    }

    /** Fails on each shown control of the window that is 0 px, off the screen or covered. */
    private static void checkControls(View root) {
        AppRunner.settle(300);
        List<View> controls = new ArrayList<>();
        collect(root, controls);
        StringBuilder faults = new StringBuilder();
        for (View control : controls) {
            String problem = problem(control, true);
            if (!problem.isEmpty()) {
                faults.append(describe(control)).append(' ').append(problem).append('\n');
            }
        }
        assertEquals("on a screen showing\n" + AppRunner.texts(root), "", faults.toString());
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.hasOnClickListeners()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * What keeps a touch from the control: "0 px", "off the screen", or "covered by" the view
     * that takes a touch at its centre; empty when nothing does. A control in a list, scroller or
     * pager is only checked where they all show it, unless it is to be touched there.
     */
    private static String problem(View view, boolean scrolledOut) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return "0 px";
        }
        int[] at = centre(view);
        View window = view.getRootView();
        boolean onScreen = at[0] >= 0 && at[1] >= 0 && at[0] < window.getWidth() && at[1] < window.getHeight();
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (scrolledOut && scrolls((View) parent) && (!onScreen || !inside((View) parent, at))) {
                return "";
            }
        }
        if (!onScreen) {
            return "off the screen";
        }
        View taker = taker(window, at);
        for (Object v = taker; v instanceof View; v = ((View) v).getParent()) {
            if (v == view) {
                return "";
            }
        }
        return "covered by " + (taker == null ? "nothing" : describe(taker));
    }

    private static boolean scrolls(View view) {
        return view instanceof ScrollView || view instanceof HorizontalScrollView || view instanceof NestedScrollView
                || view instanceof RecyclerView || view instanceof AbsListView || view instanceof ViewPager;
    }

    /** The centre of the view in its window. */
    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static boolean inside(View view, int[] at) {
        int[] from = new int[2];
        view.getLocationInWindow(from);
        return at[0] >= from[0] && at[1] >= from[1] && at[0] < from[0] + view.getWidth() && at[1] < from[1] + view.getHeight();
    }

    /** The view that a touch at that point reaches first: the last drawn clickable one. */
    private static View taker(View view, int[] at) {
        if (view.getVisibility() != View.VISIBLE || !inside(view, at)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View taker = taker(group.getChildAt(i), at);
                if (taker != null) {
                    return taker;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static String describe(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return AppRunner.name(view) + " [" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + "]";
    }
}
