/*
 * Robolectric tests for taking gift codes while signed in, from a game's detail page or from
 * GameGiftFragment opened directly. They cover the code dialog, a repeat refusal, the 淘号 lookup,
 * the bind-phone prompt, and a code taken by someone else meanwhile. receiveButton finds a gift
 * row by name and climbs its ancestors to that row's tv_gift_receive. dialogWith picks the showing
 * dialog that holds a given view, so each test clicks, waits for a dialog or toast, then checks
 * it. anotherPlayerTakesCode uses post to call the login and gift-code endpoints over HTTP as a
 * second account, outside the app's own session.
 */
package com.quavizo.btgame.detail;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavizo.btgame.R;
import com.quavizo.btgame.network.ApiUrls;
import com.quavizo.btgame.ui.fragment.GameGiftFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.quavizo.btgame.AppRunner.findInClickable;
import static com.quavizo.btgame.AppRunner.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Receiving a gift code from a game's gift list: the detail page's gift section and gift page. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    @Test
    public void receivedCodeIsShownAndKeptInMyGifts() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity detail = openFromHome(main, "龙城霸业");

        receiveButton(detail, "新手礼包").performClick();
        AppRunner.runUntil(() -> dialogWith(R.id.card_code) != null);
        Dialog dialog = dialogWith(R.id.card_code);
        // The exact code string ties this check to what the server hands this account for 新手礼包.
        assertEquals("LC-NEW-0002", ((TextView) dialog.findViewById(R.id.card_code)).getText().toString());

        // the dialog leads to the user's gifts, which list the code
        dialog.findViewById(R.id.tv_gift).performClick();
        // Both the wait and the check read the detail window, which after the dialog click must
        // host UserManagementFragment listing the same code.
        AppRunner.runUntil(() -> AppRunner.texts(detail.getWindow().getDecorView()).contains("tv_gift_code: LC-NEW-0002"));
        assertEquals("UserManagementFragment", AppRunner.shownFragments(detail));
        assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).contains("tv_gift_code: LC-NEW-0002"));
    }

    @Test
    public void secondReceiveIsRefused() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity detail = openFromHome(main, "龙城霸业");
        receiveButton(detail, "新手礼包").performClick();
        AppRunner.runUntil(() -> dialogWith(R.id.card_code) != null);
        // The dialog is closed through tv_close and checked gone, so the null checks after the
        // second click can only pass if no new code dialog opens.
        dialogWith(R.id.card_code).findViewById(R.id.tv_close).performClick();
        assertNull(dialogWith(R.id.card_code));

        receiveButton(detail, "新手礼包").performClick();
        // A second receive of the same gift must end in a toast, with no code dialog.
        AppRunner.runUntil(() -> AppRunner.toast() != null);
        assertEquals("您已领取过该礼包", AppRunner.toast());
        assertNull(dialogWith(R.id.card_code));
    }

    @Test
    public void giftWithNoCodeLeftLooksUpAHandedOutOne() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity detail = openFromHome(main, "龙城霸业");
        View button = receiveButton(detail, "至尊礼包");
        // For this gift the button reads 淘号 instead of 领取, and its click opens a dialog with
        // tv_card_code rather than card_code.
        assertEquals("淘号", ((TextView) button).getText().toString());

        button.performClick();
        AppRunner.runUntil(() -> dialogWith(R.id.tv_card_code) != null);
        String shown = ((TextView) dialogWith(R.id.tv_card_code).findViewById(R.id.tv_card_code)).getText().toString();
        // Either of two codes passes, since the test does not fix which handed-out code is looked
        // up.
        assertTrue(shown, shown.equals("礼包码：LC-VIP-0001") || shown.equals("礼包码：LC-VIP-0002"));
    }

    @Test
    public void userWithoutMobileIsAskedToBindOne() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "lili", "abc123");
        FragmentActivity detail = openFromHome(main, "龙城霸业");

        // This account gets a confirm dialog rather than a code; its text must contain 请先绑定手机号 and
        // its button must bring up BindPhoneFragment.
        receiveButton(detail, "新手礼包").performClick();
        AppRunner.settle(500);
        // card_code is checked absent first, so a code dialog shown alongside the prompt also
        // fails the test.
        assertNull(dialogWith(R.id.card_code));
        Dialog dialog = dialogWith(R.id.btn_confirm);
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains("请先绑定手机号"));

        dialog.findViewById(R.id.btn_confirm).performClick();
        AppRunner.settle(500);
        assertEquals("BindPhoneFragment", AppRunner.shownFragments(detail));
    }

    @Test
    public void giftPageHandsOutACode() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "xiaoming", "abc123");
        // The gift fragment is opened on its own with id "102", skipping the detail page; the name
        // check shows that id belongs to 仙剑奇缘.
        FragmentActivity page = AppRunner.open(main, GameGiftFragment.newInstance("102"));
        AppRunner.runUntil(() -> AppRunner.texts(page.getWindow().getDecorView()).contains("仙缘礼包"));
        assertEquals("仙剑奇缘", AppRunner.text(page, R.id.tv_game_name));

        receiveButton(page, "仙缘礼包").performClick();
        AppRunner.runUntil(() -> dialogWith(R.id.card_code) != null);
        assertEquals("XJ-2024-0002", ((TextView) dialogWith(R.id.card_code).findViewById(R.id.card_code)).getText().toString());
    }

    @Test
    public void lastCodeTakenMeanwhileIsRefused() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity page = AppRunner.open(main, GameGiftFragment.newInstance("401"));
        // Waits for the row itself, because receiveButton throws at once when the name is not yet
        // in the window.
        AppRunner.runUntil(() -> findInClickable(page.getWindow().getDecorView(), "冒险者礼包") != null);
        TextView button = (TextView) receiveButton(page, "冒险者礼包");
        assertEquals("领取", button.getText().toString());

        // The other account takes a code of gift 1006 after the button already reads 领取, so only
        // the reply to the click can refuse it.
        anotherPlayerTakesCode("xiaoming", "abc123", "1006");
        button.performClick();
        AppRunner.runUntil(() -> AppRunner.toast() != null);

        assertEquals("礼包已领完", AppRunner.toast());
        assertNull(dialogWith(R.id.card_code));
    }

    /** Another player, on another phone, signs in and takes a code of gift {@code cardid}. */
    private static void anotherPlayerTakesCode(String username, String password, String cardid) throws Exception {
        // A fresh login over HTTP gives this account its own token; a reply without data.token
        // makes the Gson calls throw.
        JsonObject login = post(ApiUrls.LOGIN, "username=" + username + "&password=" + password);
        String token = login.getAsJsonObject("data").get("token").getAsString();
        JsonObject gift = post(ApiUrls.GET_GIFT_CODE, "username=" + username + "&token=" + token + "&cardid=" + cardid);
        // The gift request must answer state ok, otherwise the code was not taken and the refusal
        // below would test nothing.
        assertEquals("ok", gift.get("state").getAsString());
    }

    /** Posts the url-encoded {@code form} to the server stand-in's {@code endpoint}. */
    private static JsonObject post(String endpoint, String form) throws Exception {
        // The endpoint is appended to apiUrl as is, and form values are concatenated without
        // URL-encoding, so they must hold no & or =.
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.apiUrl + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and closed before getInputStream, which sends the request and reads
        // the reply; a 4xx or 5xx status throws there.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // A reply that is not a JSON object makes getAsJsonObject throw.
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** The shown dialog holding a view with that id, or null. */
    private static Dialog dialogWith(int id) {
        // getShownDialogs also lists dialogs that were shown and later dismissed, so isShowing
        // filters those out; the first match is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The receive button of the gift row named {@code giftName}. */
    private static View receiveButton(Activity activity, String giftName) {
        View name = findInClickable(activity.getWindow().getDecorView(), giftName);
        if (name == null) {
            throw new AssertionError("no gift " + giftName);
        }
        // Climbing from the name, the nearest ancestor holding tv_gift_receive gives that row's
        // button; the loop ends at the first non-View parent and then fails.
        for (Object row = name.getParent(); row instanceof View; row = ((View) row).getParent()) {
            View button = ((View) row).findViewById(R.id.tv_gift_receive);
            if (button != null) {
                return button;
            }
        }
        throw new AssertionError("no receive button for " + giftName);
    }
}
