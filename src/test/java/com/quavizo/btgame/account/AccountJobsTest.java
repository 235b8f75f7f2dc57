/*
 * Runs each account job end to end through the real screens under Robolectric, using AppRunner to
 * start the app, click views, type text, wait for toasts and run the main looper until a condition
 * holds. The tests share state through the UserManager singleton, the saved general settings and
 * the server that AppRunner reaches through server(), so checks read the stored user rather than
 * only the screen. Most tests open a screen, fill it, submit it, then check the toast, the
 * fragment shown afterwards and the stored value. restartAppOnSameServer and sdkRequest relaunch
 * SplashActivity by hand, and expectStored polls because saving happens after the server answers.
 */
package com.quavizo.btgame.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavizo.btgame.AppApplication;
import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.MainActivity;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.ui.activity.SplashActivity;
import com.quavizo.btgame.ui.fragment.LoginFragment;
import com.quavizo.btgame.ui.fragment.PersonalFragment;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.btgame.widget.CenterDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.Supplier;

import static com.quavizo.btgame.AppRunner.dialog;
import static com.quavizo.btgame.AppRunner.expectText;
import static com.quavizo.btgame.AppRunner.expectToast;
import static com.quavizo.btgame.AppRunner.openLogin;
import static com.quavizo.btgame.AppRunner.smsCode;
import static com.quavizo.btgame.AppRunner.text;
import static com.quavizo.btgame.AppRunner.top;
import static com.quavizo.btgame.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test per account job, each reached from the app's start the way a user goes: register,
 * auto-login on restart, password reset and changes, phone binding, profile edits, security
 * questions, real-name certification and logout. Account security and 设置管理 open only from the
 * market edition's mine page, so their tests start that edition.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The register screen does not start on the user-name form: tv_register_action switches to it,
     * and the action-bar title check confirms the switch before any field is typed.
     */
    @Test
    public void registerByUserNameLogsTheNewUserIn() throws Exception {
        Activity main = AppRunner.startApp();
        Activity login = openLogin(main);
        AppRunner.click(login, R.id.tv_register);
        View register = top(login);
        AppRunner.click(register, R.id.tv_register_action);
        assertEquals("用户名注册（不推荐）", text(register, R.id.ic_actionbar_title));
        type(register, R.id.et_register_account, "player_01");
        type(register, R.id.et_register_account_password, "pass123");
        type(register, R.id.et_register_account_password_confirm, "pass123");
        AppRunner.click(register, R.id.btn_register);

        // A successful registration shows up as the login activity finishing; the later asserts
        // then read the user that registration stored.
        assertTrue(AppRunner.runUntil(login::isFinishing));
        assertEquals("player_01", UserManager.getInstance().getUserInfo().getUsername());
        // Registration must set both the current user and the remembered last account to the new
        // name.
        assertEquals("player_01", UserManager.getInstance().getLastAccount());
    }

    /**
     * Phone registration checks that sending the code both shows the sent toast and makes the
     * resend row ll_re_send visible before the code is typed.
     */
    @Test
    public void registerByMobileWithTheSmsCode() throws Exception {
        Activity main = AppRunner.startApp();
        Activity login = openLogin(main);
        AppRunner.click(login, R.id.tv_register);
        View register = top(login);
        type(register, R.id.et_register_phone, "13700001111");
        AppRunner.click(register, R.id.tv_send_code);
        expectToast("验证码已发送");
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_re_send).getVisibility());
        // smsCode supplies the code issued for this exact number, so it must be called after
        // tv_send_code has been clicked for that number.
        type(register, R.id.et_verification_code, smsCode("13700001111"));
        type(register, R.id.et_phone_password, "pass123");
        AppRunner.click(register, R.id.btn_register);

        assertTrue(AppRunner.runUntil(login::isFinishing));
        assertEquals("13700001111", UserManager.getInstance().getUserInfo().getMob());
    }

    @Test
    public void restartLogsInAgainWithTheSavedAuth() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        // The token from the password login is kept so it can be compared with the token after the
        // restart.
        String token = UserManager.getInstance().getUserInfo().getToken();

        // Nothing is typed after the restart: the user can only come back from the auth that
        // signing in saved in the settings.
        restartAppOnSameServer();

        assertEquals("demo", UserManager.getInstance().getUserInfo().getUsername());
        // loginByAuth hands out a new token
        assertFalse(token.equals(UserManager.getInstance().getUserInfo().getToken()));
    }

    /**
     * Each SDK request names its own user; the app asks before switching, and the test confirms by
     * clicking the text 切换 in the dialog that holds tv_switch.
     */
    @Test
    public void gameSdkRequestsSwitchToTheirOwnUser() throws Exception {
        Activity main = AppRunner.signedIn();
        sdkRequest(main, "xiaoming", "{action:'action_sdk_jump_customer_service_center'}");
        AppRunner.clickText(AppRunner.dialogWith(R.id.tv_switch).getWindow().getDecorView(), "切换");
        expectStored("xiaoming", () -> UserManager.getInstance().getUserInfo().getUsername());
        // startNext returns the activity the switch started, and its only shown fragment must be
        // the customer-service page the first request asked for.
        assertEquals("NewKefuFragment", AppRunner.shownFragments((FragmentActivity) AppRunner.startNext()));

        // a later request for another user logs in that user and opens its own target
        sdkRequest(main, "lili", "{action:'action_sdk_jump_game_detail',params:{gameid:'102',gameType:'1'}}");
        AppRunner.clickText(AppRunner.dialogWith(R.id.tv_switch).getWindow().getDecorView(), "切换");
        expectStored("lili", () -> UserManager.getInstance().getUserInfo().getUsername());
        // openedGame reports the detail fragment together with the game id, here 102 from the
        // request's params.
        assertEquals("NewBTGameDetailFragment 102", AppRunner.openedGame());

        // a detail request without a game type switches the user and opens no page
        sdkRequest(main, "xiaoming", "{action:'action_sdk_jump_game_detail',params:{gameid:'102'}}");
        AppRunner.clickText(AppRunner.dialogWith(R.id.tv_switch).getWindow().getDecorView(), "切换");
        expectStored("xiaoming", () -> UserManager.getInstance().getUserInfo().getUsername());
        // After a short settle no activity may have been started, because the detail request
        // without gameType only switches the user.
        AppRunner.settle(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The reset screen is reached from tv_forget_pswd on the login activity; 13800000000 is the
     * phone that the demo account uses in the other tests too.
     */
    @Test
    public void resetPasswordThenLoginWithTheNewOne() throws Exception {
        Activity main = AppRunner.startApp();
        Activity login = openLogin(main);
        AppRunner.click(login, R.id.tv_forget_pswd);
        View reset = top(login);
        type(reset, R.id.et_phone, "13800000000");
        AppRunner.click(reset, R.id.tv_send_code);
        type(reset, R.id.et_verification_code, smsCode("13800000000"));
        type(reset, R.id.et_new_password, "fresh666");
        AppRunner.click(reset, R.id.btn_reset_password);
        expectToast("密码已重置，请用新密码登录");
        // After the reset, the same login activity shows LoginFragment again, so the new password
        // is typed into that activity and not into a fresh one.
        assertEquals("LoginFragment", AppRunner.shownFragments((FragmentActivity) login));

        AppRunner.type(login, R.id.et_account, "demo");
        AppRunner.type(login, R.id.et_password, "fresh666");
        AppRunner.click(login, R.id.btn_login);
        // Success is judged by a user appearing in UserManager, since no user was signed in
        // before.
        assertTrue(AppRunner.runUntil(() -> UserManager.getInstance().getUserInfo() != null));
    }

    @Test
    public void modifyLoginPasswordReplacesTheOldOne() throws Exception {
        // marketMine starts the market edition and signs in, because only that edition's mine page
        // has ll_account_security.
        Activity main = AppRunner.marketMine("demo", "123456");
        FragmentActivity security = AppRunner.openBy(main, R.id.ll_account_security);
        AppRunner.click(top(security), R.id.ll_modify);
        View modify = top(security);
        // The modify screen shows the account's bound phone, and the code is later requested for
        // that same number.
        assertEquals("13800000000", text(modify, R.id.tv_phone));
        AppRunner.click(modify, R.id.tv_send_code);
        type(modify, R.id.et_verification_code, smsCode("13800000000"));
        type(modify, R.id.et_new_password, "changed1");
        type(modify, R.id.et_confirm_password, "changed1");
        AppRunner.click(modify, R.id.btn_confirm);
        expectToast("登录密码已修改");
        assertEquals("AccountSecurityFragment", AppRunner.shownFragments(security));

        // A fresh login screen proves the change on the server: the old password 123456 now gets
        // the error toast, and changed1 finishes the login.
        FragmentActivity login = AppRunner.open(main, new LoginFragment());
        AppRunner.type(login, R.id.et_account, "demo");
        AppRunner.type(login, R.id.et_password, "123456");
        AppRunner.click(login, R.id.btn_login);
        expectToast("用户名或密码错误");
        AppRunner.type(login, R.id.et_password, "changed1");
        AppRunner.click(login, R.id.btn_login);
        assertTrue(AppRunner.runUntil(login::isFinishing));
    }

    /**
     * xiaoming has no pay password yet, so tv_pay reads 未设置 and ll_pay opens the first-time form,
     * a single six-digit input submitted with btn_recharge and no SMS step.
     */
    @Test
    public void setFirstPayPassword() throws Exception {
        Activity main = AppRunner.marketMine("xiaoming", "abc123");
        FragmentActivity security = AppRunner.openBy(main, R.id.ll_account_security);
        expectText(security, R.id.tv_pay, "未设置");
        AppRunner.click(top(security), R.id.ll_pay);
        View setting = top(security);
        type(setting, R.id.inputView, "258369");
        AppRunner.click(setting, R.id.btn_recharge);
        expectToast("设置成功");
        assertEquals("AccountSecurityFragment", AppRunner.shownFragments(security));
        // After saving, the label flips to 修改, the state that sends the next ll_pay click to the
        // SMS-guarded modify screen of the next test.
        expectText(security, R.id.tv_pay, "修改");
        expectStored("258369", () -> UserManager.getInstance().getUserInfo().getPaypassword());
    }

    @Test
    public void modifyPayPasswordWithTheSmsCode() throws Exception {
        // demo already has a pay password, so ll_pay opens the modify screen; its title confirms
        // which of the two screens came up.
        Activity main = AppRunner.marketMine("demo", "123456");
        FragmentActivity security = AppRunner.openBy(main, R.id.ll_account_security);
        expectText(security, R.id.tv_pay, "修改");
        AppRunner.click(top(security), R.id.ll_pay);
        View modify = top(security);
        assertEquals("修改支付密码", text(modify, R.id.ic_actionbar_title));
        AppRunner.click(modify, R.id.tv_send_code);
        type(modify, R.id.et_verification_code, smsCode("13800000000"));
        type(modify, R.id.et_new_password, "135790");
        type(modify, R.id.et_confirm_password, "135790");
        AppRunner.click(modify, R.id.btn_confirm);
        expectToast("支付密码已修改");

        // the account screen fetches the stored user again
        AppRunner.openBy(main, R.id.ll_account_security);
        // expectStored polls because the account screen reloads the user from the server and
        // stores it later.
        expectStored("135790", () -> UserManager.getInstance().getUserInfo().getPaypassword());
    }

    @Test
    public void bindPhoneToAnAccountWithout() throws Exception {
        // lili has no bound phone, so ll_bind_phone opens the plain bind form titled 绑定手机 instead
        // of the change form.
        Activity main = AppRunner.marketMine("lili", "abc123");
        FragmentActivity security = AppRunner.openBy(main, R.id.ll_account_security);
        expectText(security, R.id.tv_bind_phone, "未设置");
        AppRunner.click(top(security), R.id.ll_bind_phone);
        View bind = top(security);
        assertEquals("绑定手机", text(bind, R.id.ic_actionbar_title));
        type(bind, R.id.et_bind_phone, "13700000009");
        AppRunner.click(bind, R.id.tv_send_code);
        type(bind, R.id.et_verification_code, smsCode("13700000009"));
        AppRunner.click(bind, R.id.btn_bind_phone);
        expectToast("绑定成功");
        expectText(security, R.id.tv_bind_phone, "13700000009");
        expectStored("13700000009", () -> UserManager.getInstance().getUserInfo().getMob());
    }

    /**
     * Changing a bound phone takes two rounds on one screen: first the code for the old number
     * with et_bind_phone hidden, then, once that code is accepted, the field appears for the new
     * number and its own code.
     */
    @Test
    public void changeBoundPhoneAfterCheckingTheOldOne() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity personal = AppRunner.open(main, new PersonalFragment());
        AppRunner.click(top(personal), R.id.ll_bind_phone);
        View bind = top(personal);
        assertEquals("更换手机", text(bind, R.id.ic_actionbar_title));
        assertEquals(View.GONE, bind.findViewById(R.id.et_bind_phone).getVisibility());
        AppRunner.click(bind, R.id.tv_send_code);
        type(bind, R.id.et_verification_code, smsCode("13800000000"));
        AppRunner.click(bind, R.id.btn_bind_phone);
        // The tips text switching to ask for the new number is the sign that the first round
        // passed.
        expectText(personal, R.id.tv_bind_phone_tips, "请输入新的手机号");
        assertEquals(View.VISIBLE, bind.findViewById(R.id.et_bind_phone).getVisibility());

        type(bind, R.id.et_bind_phone, "13700000002");
        AppRunner.click(bind, R.id.tv_send_code);
        type(bind, R.id.et_verification_code, smsCode("13700000002"));
        AppRunner.click(bind, R.id.btn_bind_phone);
        expectText(personal, R.id.tv_bind_phone, "13700000002");
    }

    @Test
    public void changeNickname() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity personal = AppRunner.open(main, new PersonalFragment());
        expectText(personal, R.id.tv_user_nickname, "演示玩家");
        AppRunner.click(top(personal), R.id.ll_user_nickname);
        AlertDialog dialog = dialog(AlertDialog.class);
        ((TextView) dialog.findViewById(R.id.et_nick_name)).setText("  剑客  ");
        // In this dialog the negative button is the one that saves the nickname.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        expectText(personal, R.id.tv_user_nickname, "剑客");
        expectStored("剑客", () -> UserManager.getInstance().getUserInfo().getUser_nickname());
    }

    @Test
    public void uploadPortraitFromTheAlbum() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity personal = AppRunner.open(main, new PersonalFragment());
        // The gallery is added before the click so that an activity answers the ACTION_PICK intent
        // the album choice starts.
        installGallery(personal);
        AppRunner.click(top(personal), R.id.ll_user_portrait);
        dialog(CenterDialog.class).findViewById(R.id.tv_album).performClick();
        ShadowActivity shadow = shadowOf(personal);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The pick is answered by hand with a file Uri to a real PNG, as a gallery would return
        // it; the app then uploads that file.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(personal))));
        // The stored icon URL must point at the server's files folder with the icon_1001_ prefix;
        // the wait ends once the upload has been saved on the user.
        assertTrue(AppRunner.runUntil(() -> UserManager.getInstance().getUserInfo().getUser_icon()
                .startsWith(AppRunner.server().baseUrl() + "/files/icon_1001_")));
        assertEquals("提交成功，请等待审核", AppRunner.toast());
    }

    @Test
    public void securityQuestionsAreChosenFromTheList() throws Exception {
        Activity main = AppRunner.marketMine("demo", "123456");
        FragmentActivity security = AppRunner.openBy(main, R.id.ll_account_security);
        AppRunner.click(top(security), R.id.ll_encrypted);
        View questions = top(security);
        assertEquals("密保设置", text(questions, R.id.ic_actionbar_title));
        AppRunner.click(questions, R.id.fl_question_1);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = pop.getContentView().findViewById(R.id.recyclerView);
        // The popup list shows four questions; the third child, index 2, is picked, and the popup
        // must close and write its text into tv_question_1.
        assertEquals(4, list.getChildCount());
        list.getChildAt(2).performClick();
        AppRunner.settle(300);

        assertFalse(pop.isShowing());
        assertEquals("您就读的小学是？", text(questions, R.id.tv_question_1));
    }

    @Test
    public void realNameCertification() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity personal = AppRunner.open(main, new PersonalFragment());
        expectText(personal, R.id.tv_real_name_system, "未设置");
        AppRunner.click(top(personal), R.id.ll_real_name_system);
        View certification = top(personal);
        type(certification, R.id.edit_real_name, "张三");
        type(certification, R.id.edit_id_card_number, "110101199001011234");
        AppRunner.click(certification, R.id.btn_commit);
        expectToast("实名认证成功");
        assertEquals("PersonalFragment", AppRunner.shownFragments(personal));
        // Both values are masked on the overview: in 张三 only the last character stays, and of the
        // 18-digit ID only the first four and last four digits stay, with 10 stars between (4 + 10
        // + 4 = 18).
        expectText(personal, R.id.tv_real_name_system, "*三,1101**********1234");
        expectText(personal, R.id.tv_real_name, "张三");
    }

    @Test
    public void logoutForgetsTheUserAndTheAutoLogin() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity personal = AppRunner.open(main, new PersonalFragment());
        AppRunner.click(top(personal), R.id.btn_logout);
        // The logout dialog confirms with its positive button; the settle lets the logout and the
        // restart of MainActivity go through.
        dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(300);

        assertNull(UserManager.getInstance().getUserInfo());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Logging out empties lastAuth in the BTGame_GeneralSettings store, so a restart has no
        // saved auth to log in with, as the restart below checks.
        assertEquals("", new SettingsStore(AppApplication.getContext(), "BTGame_GeneralSettings").getString("lastAuth"));

        restartAppOnSameServer();
        assertNull(UserManager.getInstance().getUserInfo());
    }

    @Test
    public void logoutFromTheSettings() throws Exception {
        // The mine page of the market edition shows the user name before logout and must still be
        // there afterwards, in its logged-out layout.
        Activity main = AppRunner.marketMine("demo", "123456");
        assertEquals("用户名：demo", text(main, R.id.tv_username));
        FragmentActivity settings = AppRunner.openBy(main, R.id.ll_settings);
        AppRunner.click(top(settings), R.id.btn_logout);
        dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(300);

        assertNull(UserManager.getInstance().getUserInfo());
        // Only the settings activity finishes; main is not restarted, unlike logout from the
        // personal page.
        assertTrue(settings.isFinishing());
        // the mine page stays, logged out, and its settings now offer no logout
        assertTrue(main.findViewById(R.id.ll_layout_no_login).isShown());
        settings = AppRunner.openBy(main, R.id.ll_settings);
        // Opened again while logged out, the settings screen hides btn_logout.
        assertEquals(View.GONE, top(settings).findViewById(R.id.btn_logout).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Starts the app again as after the process died: the user in memory is gone, the saved
     * settings and the server stay.
     */
    private static Activity restartAppOnSameServer() throws ReflectiveOperationException {
        // Clearing the private static instance field through reflection drops the user held in
        // memory, while the settings file and the server keep their data.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Earlier started activities are cleared so that startNext returns the activity the new
        // splash starts, not an old one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // setup drives the splash through create, start and resume, as a cold launch would.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return AppRunner.startNext();
    }

    /**
     * A game SDK's request for {@code username} (password abc123; the SDK logs in for its token):
     * it starts the launcher, which hands the request on to the running MainActivity.
     */
    private static void sdkRequest(Activity main, String username, String request) {
        // A one-element array lets the anonymous callback hand the token back to this method.
        String[] token = new String[1];
        // The SDK's own login runs through ApiClient with the fixed password abc123, so only users
        // with that password can be used here.
        ApiClient.getInstance().login(null, username, "abc123", new DataCallback() {
            @Override
            public void onData(String data) {
                // The token is read from data.token of the login response's JSON.
                token[0] = new JsonParser().parse(data).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
            }
        });
        // Login answers asynchronously, so the looper is run until the callback has filled the
        // token.
        AppRunner.runUntil(() -> token[0] != null);
        JsonObject json = new JsonParser().parse(request).getAsJsonObject();
        // The request JSON gets the user name and token added, which is how the app learns which
        // user the SDK wants.
        json.addProperty("username", username);
        json.addProperty("token", token[0]);
        Intent launch = new Intent(main, SplashActivity.class).putExtra("isFromSDK", true)
                .putExtra("SDKPackageName", "com.example.game").putExtra("json", json.toString());
        // Queued starts are cleared so the next started activity read below is the one this splash
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash hands the request on and finishes; the intent it starts must target
        // MainActivity.
        AppRunner.runUntil(splash.get()::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the launcher has finished, and the running MainActivity (singleTask) gets the request
        splash.pause().stop().destroy();
        // The shadow only records the started intent, so the test delivers it to the existing main
        // by calling onNewIntent itself.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next);
        AppRunner.settle(300);
    }

    /** Waits until the app stores the value, and checks it. */
    private static void expectStored(String expected, Supplier<String> stored) {
        // runUntil waits for the value to be stored; the assert then turns a timeout into a
        // failure that shows the expected and stored values.
        AppRunner.runUntil(() -> expected.equals(stored.get()));
        assertEquals(expected, stored.get());
    }

    /** A gallery app that answers the album pick. */
    private static void installGallery(Activity activity) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        // The component is registered first so that the filter below can be attached to it.
        pm.addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter takes ACTION_PICK in the default category with the content scheme, so the
        // app's album intent resolves to this activity.
        filter.addDataScheme("content");
        pm.addIntentFilterForActivity(gallery, filter);
    }

    /** A small picture file as the gallery hands it over. */
    private static File picture(Activity activity) throws Exception {
        // The file goes in the activity's cache directory, which the app under test can read.
        File file = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The PNG format is lossless, so the quality value 100 has no effect; the 64 by 64 bitmap
        // is filled with one opaque colour just so the file holds a valid image.
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
