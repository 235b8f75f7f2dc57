/*
 * Robolectric tests sign in through AppRunner, open 剑舞江湖 from the home page's discount tab and
 * then its coupon list from the 代金券 entry. They tap a coupon's tv_receive button and check the
 * toast, the button text and, in one case, a reload of the list. The accounts give different
 * outcomes: demo receives the 5元券 and already holds the 3元券, xiaoming is refused the 3元券, and lili
 * is asked to bind a mobile number first. Rows and buttons are found by their exact shown text
 * through find and receiveButton.
 */
package com.quavizo.btgame.detail;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavizo.btgame.AppRunner.clickableOf;
import static com.quavizo.btgame.AppRunner.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Receiving a game's coupon from the coupon list its detail page leads to. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Test
    public void couponIsReceivedAndStaysReceived() throws Exception {
        FragmentActivity page = couponList("demo", "123456");
        // demo holds the 3 yuan coupon already
        assertEquals("已领取", receiveButton(page, "剑舞江湖3元券").getText().toString());
        TextView button = receiveButton(page, "剑舞江湖5元券");
        assertEquals("领取", button.getText().toString());

        // The click sends the request, and waiting for any toast covers the reply; after it the
        // button reads 已领取 and is disabled.
        button.performClick();
        AppRunner.runUntil(() -> AppRunner.toast() != null);
        assertEquals("领取成功", AppRunner.toast());
        assertEquals("已领取", receiveButton(page, "剑舞江湖5元券").getText().toString());
        assertFalse(receiveButton(page, "剑舞江湖5元券").isEnabled());

        // the server keeps it: the list loaded again shows it received
        FragmentActivity again = couponListOf(main);
        assertEquals("已领取", receiveButton(again, "剑舞江湖5元券").getText().toString());
    }

    @Test
    public void couponWithNoneLeftIsRefused() throws Exception {
        FragmentActivity page = couponList("xiaoming", "abc123");
        receiveButton(page, "剑舞江湖3元券").performClick();
        AppRunner.runUntil(() -> AppRunner.toast() != null);

        assertEquals("优惠券已领完", AppRunner.toast());
        // On refusal the button keeps its 领取 text.
        assertEquals("领取", receiveButton(page, "剑舞江湖3元券").getText().toString());
    }

    @Test
    public void userWithoutMobileIsAskedToBindOne() throws Exception {
        FragmentActivity page = couponList("lili", "abc123");
        receiveButton(page, "剑舞江湖5元券").performClick();
        AppRunner.settle(300);

        // The refusal comes as a confirm dialog, found by btn_confirm, whose texts include the
        // bind prompt; the button is left as it was.
        assertTrue(AppRunner.texts(dialogWith(R.id.btn_confirm).getWindow().getDecorView()).contains("请先绑定手机号"));
        assertEquals("领取", receiveButton(page, "剑舞江湖5元券").getText().toString());
    }

    /** The home page of the app the test started. */
    private Activity main;

    /** Signs in, opens 剑舞江湖 from the discount tab and its coupon list from the top menu. */
    private FragmentActivity couponList(String user, String password) throws Exception {
        // The home page is kept in main so a test can open the list again later from the same
        // signed-in app.
        main = AppRunner.startApp();
        AppRunner.signIn(main, user, password);
        return couponListOf(main);
    }

    private static FragmentActivity couponListOf(Activity main) {
        // The discount tab shows the home list that holds 剑舞江湖.
        AppRunner.click(main, R.id.fl_tab_discount);
        FragmentActivity detail = openFromHome(main, "剑舞江湖");
        // find gives the text view, and clickableOf turns it into the view to click. The wait for
        // the 5元券 row means the list has loaded.
        clickableOf(find(detail.getWindow().getDecorView(), "代金券")).performClick();
        AppRunner.runUntil(() -> find(detail.getWindow().getDecorView(), "剑舞江湖5元券") != null);
        assertEquals("GameCouponListFragment", AppRunner.shownFragments(detail));
        return detail;
    }

    /** The receive button of the coupon row titled {@code title}. */
    private static TextView receiveButton(Activity page, String title) {
        View name = find(page.getWindow().getDecorView(), title);
        // Starting at the title's parent, the first ancestor holding a tv_receive is the coupon
        // row, so that row's own button is returned rather than another row's.
        for (Object row = name.getParent(); row instanceof View; row = ((View) row).getParent()) {
            View button = ((View) row).findViewById(R.id.tv_receive);
            if (button != null) {
                return (TextView) button;
            }
        }
        throw new AssertionError("no receive button for " + title);
    }

    /** Clicks the home list row showing {@code name} and returns the detail page it opens. */
    private static FragmentActivity openFromHome(Activity main, String name) {
        clickableOf(find(main.getWindow().getDecorView(), name)).performClick();
        FragmentActivity detail = (FragmentActivity) AppRunner.startNext();
        AppRunner.runUntil(() -> AppRunner.texts(detail.getWindow().getDecorView()).contains("tv_game_name: " + name));
        return detail;
    }

    /** The first shown TextView with exactly {@code text} whose row can be clicked, or null. */
    private static View find(View view, String text) {
        // Subtrees that aren't shown are skipped, so text on tabs not in view never matches.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // A match counts only when some ancestor has a click listener or holds a tv_receive.
            // On a page whose tree holds a tv_receive, the root itself passes this check, so there
            // any shown exact match is returned.
            for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
                if (((View) v).hasOnClickListeners() || ((View) v).findViewById(R.id.tv_receive) != null) {
                    return view;
                }
            }
        }
        // The search is depth-first in child order, so the first match in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
