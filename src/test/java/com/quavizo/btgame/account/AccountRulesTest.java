/*
 * Drives the account screens through AppRunner against its test server and checks what each form
 * refuses and what stays on screen afterwards. Each test starts the app, or signs into one of the
 * demo accounts (demo, lili, xiaoming), then types into fields by view id, clicks, and reads back
 * the toast, the shown fragment names and the UserManager state. Where a verification code must be
 * wrong, a test reads the code the server sent and types one that differs from it. Failures are
 * asserted to leave the user signed out or the profile unchanged. The fragment stays on the same
 * form, so the user can correct the input.
 */
package com.quavizo.btgame.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.ui.fragment.PersonalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and error paths of the account screens: what registration, login, password and
 * profile forms refuse, and what the server's refusals leave on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    // ------------------------------------------------------------------ registration

    @Test
    public void registerRefusesATakenUserNameAndMismatchedPasswords() throws Exception {
        Activity main = AppRunner.startApp();
        Activity login = openLogin(main);
        AppRunner.click(login, R.id.tv_register);
        // top returns the view of the fragment now on top. The register form is reached from the
        // login screen, so its fields are looked up under that view rather than the activity.
        View register = top(login);
        // This switches the register screen from its default phone form to the user-name form. The
        // mobile test below skips this click and fills the phone fields instead.
        AppRunner.click(register, R.id.tv_register_action);
        type(register, R.id.et_register_account, "xiaoming");
        type(register, R.id.et_register_account_password, "pass123");
        type(register, R.id.et_register_account_password_confirm, "pass124");
        AppRunner.click(register, R.id.btn_register);
        // The mismatch check runs on the client. The toast is already there after the click, so no
        // expectToast wait is needed.
        assertEquals("两次密码不一致", AppRunner.toast());

        // Only the confirmation is corrected, so the next refusal must come from the server:
        // xiaoming is an existing account, as the login tests below show.
        type(register, R.id.et_register_account_password_confirm, "pass123");
        AppRunner.click(register, R.id.btn_register);
        expectToast("用户名已存在");
        // The register fragment stays shown and nobody is signed in, so a refused registration
        // neither navigates away nor logs in.
        assertEquals("RegisterFragment", AppRunner.shownFragments((FragmentActivity) login));
        assertNull(UserManager.getInstance().getUserInfo());
    }

    @Test
    public void registerChecksTheUserNameAndPasswordFormBeforeSending() throws Exception {
        Activity main = AppRunner.startApp();
        Activity login = openLogin(main);
        AppRunner.click(login, R.id.tv_register);
        View register = top(login);
        AppRunner.click(register, R.id.tv_register_action);
        // "ab" is too short for the 6-16 character user-name rule, so the user-name toast comes
        // first even though both passwords match.
        type(register, R.id.et_register_account, "ab");
        type(register, R.id.et_register_account_password, "pass123");
        type(register, R.id.et_register_account_password_confirm, "pass123");
        AppRunner.click(register, R.id.btn_register);
        assertEquals("请输入6-16位字母、数字或下划线的用户名", AppRunner.toast());

        type(register, R.id.et_register_account, "player_02");
        // A valid user name with a password containing Chinese characters hits the separate
        // no-Chinese rule before the length rule is checked.
        type(register, R.id.et_register_account_password, "密码pass12");
        AppRunner.click(register, R.id.btn_register);
        assertEquals("密码不支持中文", AppRunner.toast());

        // Five characters fail the 6-18 length rule. The confirmation field still holds pass123,
        // but the length toast is the one that shows.
        type(register, R.id.et_register_account_password, "12345");
        AppRunner.click(register, R.id.btn_register);
        // Waits before reading the toast, because this refusal may show after the click handler
        // returns.
        AppRunner.settle(500);
        assertEquals("请输入6-18位密码", AppRunner.toast());
        assertNull(UserManager.getInstance().getUserInfo());
    }

    @Test
    public void registerByMobileRefusesAWrongCodeAndARegisteredNumber() throws Exception {
        Activity main = AppRunner.startApp();
        Activity login = openLogin(main);
        AppRunner.click(login, R.id.tv_register);
        View register = top(login);
        type(register, R.id.et_register_phone, "13700001111");
        AppRunner.click(register, R.id.tv_send_code);
        String code = smsCode("13700001111");
        // This always types a code that differs from the one sent: if the server sent 000000 the
        // test types 111111, otherwise 000000.
        type(register, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.et_phone_password, "pass123");
        AppRunner.click(register, R.id.btn_register);
        expectToast("验证码错误");

        // The code sent to the first number is reused for 13800000000. The test expects the
        // registered-number refusal rather than a code error, because 13800000000 belongs to the
        // demo account.
        type(register, R.id.et_register_phone, "13800000000");
        type(register, R.id.et_verification_code, code);
        AppRunner.click(register, R.id.btn_register);
        expectToast("该手机号已注册");
        assertNull(UserManager.getInstance().getUserInfo());
    }

    // ------------------------------------------------------------------ login

    @Test
    public void loginAsksForTheMissingField() throws Exception {
        Activity main = AppRunner.startApp();
        Activity login = openLogin(main);
        // An account of only spaces counts as missing, so the login form trims the field before
        // checking it.
        AppRunner.type(login, R.id.et_account, "  ");
        AppRunner.type(login, R.id.et_password, "123456");
        AppRunner.click(login, R.id.btn_login);
        assertEquals("请输入账号", AppRunner.toast());

        AppRunner.type(login, R.id.et_account, "demo");
        // With the account filled and the password empty, the second message names the password
        // field.
        AppRunner.type(login, R.id.et_password, "");
        AppRunner.click(login, R.id.btn_login);
        assertEquals("请输入密码", AppRunner.toast());
        assertNull(UserManager.getInstance().getUserInfo());
    }

    @Test
    public void loginOffersTheAccountsUsedBefore() throws Exception {
        Activity main = AppRunner.startApp();
        Activity login = openLogin(main);
        // The history arrow starts hidden because no account has signed in on this fresh install
        // yet.
        assertEquals(View.GONE, login.findViewById(R.id.iv_arrow_down).getVisibility());
        AppRunner.type(login, R.id.et_account, "xiaoming");
        AppRunner.type(login, R.id.et_password, "abc123");
        AppRunner.click(login, R.id.btn_login);
        // A successful login finishes the login activity. runUntil waits for that and returns
        // whether it happened.
        assertTrue(AppRunner.runUntil(login::isFinishing));
        // Logging out lets openLogin show the login screen again, which now prefills the last
        // account.
        UserManager.getInstance().logout();

        Activity again = openLogin(main);
        assertEquals("xiaoming", AppRunner.text(again, R.id.et_account));
        // Clearing the field proves that the pick from the list below is what fills it back in.
        AppRunner.type(again, R.id.et_account, "");
        AppRunner.click(again, R.id.iv_arrow_down);
        AlertDialog accounts = dialog(AlertDialog.class);
        // The list dialog holds the accounts used before, with xiaoming as its first item.
        assertEquals("xiaoming", accounts.getListView().getAdapter().getItem(0));
        shadowOf(accounts.getListView()).performItemClick(0);
        assertEquals("xiaoming", AppRunner.text(again, R.id.et_account));
    }

    @Test
    public void restartWithARefusedAuthStartsLoggedOut() throws Exception {
        Activity main = AppRunner.startApp();
        // This leaves a stored auth from the previous server in the app's state.
        AppRunner.signIn(main, "demo", "123456");

        // a new server knows no auth handed out by the last one
        Activity restarted = AppRunner.startApp();
        // After the restart no user is loaded, because the new server refuses the old auth.
        assertNull(UserManager.getInstance().getUserInfo());
        AppRunner.click(restarted, R.id.ll_tab_message);
        // The message tab needs a login, so tapping it starts a new activity that shows the login
        // fragment.
        assertEquals("LoginFragment", AppRunner.shownFragments((FragmentActivity) AppRunner.startNext()));
    }

    // ------------------------------------------------------------------ passwords

    @Test
    public void resetPasswordRefusesAnUnknownMobileAndAWrongCode() throws Exception {
        Activity main = AppRunner.startApp();
        Activity login = openLogin(main);
        AppRunner.click(login, R.id.tv_forget_pswd);
        View reset = top(login);
        // 13600000000 is not registered, so the reset is refused before the code matters.
        type(reset, R.id.et_phone, "13600000000");
        type(reset, R.id.et_verification_code, "123456");
        type(reset, R.id.et_new_password, "fresh666");
        AppRunner.click(reset, R.id.btn_reset_password);
        expectToast("该手机号未注册");

        type(reset, R.id.et_phone, "13800000000");
        AppRunner.click(reset, R.id.tv_send_code);
        String code = smsCode("13800000000");
        // This types a code certain to differ from the one sent, as in the registration test.
        type(reset, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        AppRunner.click(reset, R.id.btn_reset_password);
        expectToast("验证码错误");
        // After both refusals the reset form is still shown, so the user can retry.
        assertEquals("ResetPasswordFragment", AppRunner.shownFragments((FragmentActivity) login));

        // the old password still holds
        AppRunner.signIn(main, "demo", "123456");
    }

    @Test
    public void resetPasswordChecksTheNewPasswordBeforeSending() throws Exception {
        Activity main = AppRunner.startApp();
        Activity login = openLogin(main);
        AppRunner.click(login, R.id.tv_forget_pswd);
        View reset = top(login);
        type(reset, R.id.et_phone, "13800000000");
        AppRunner.click(reset, R.id.tv_send_code);
        type(reset, R.id.et_verification_code, smsCode("13800000000"));
        // Five characters fail the 6-18 new-password rule on the client.
        type(reset, R.id.et_new_password, "12345");
        AppRunner.click(reset, R.id.btn_reset_password);
        AppRunner.settle(500);

        assertEquals("请输入6-18位新密码", AppRunner.toast());
        // the code was not spent
        assertNotNull(AppRunner.server().sentCode("13800000000"));
    }

    @Test
    public void passwordChangesNeedABoundPhone() throws Exception {
        // lili has no bound phone, as the "未设置" label below confirms.
        Activity main = AppRunner.marketMine("lili", "abc123");
        FragmentActivity security = AppRunner.openBy(main, R.id.ll_account_security);
        expectText(security, R.id.tv_bind_phone, "未设置");
        // Modifying the login password is refused before any form opens, and the security screen
        // stays on top.
        AppRunner.click(top(security), R.id.ll_modify);
        assertEquals("您还未绑定手机号", AppRunner.toast());
        assertEquals("AccountSecurityFragment", AppRunner.shownFragments(security));

        FragmentActivity personal = AppRunner.open(main, new PersonalFragment());
        expectText(personal, R.id.tv_bind_phone, "未设置");
        // The unsaved marker on the personal page is visible for an account without a phone.
        assertEquals(View.VISIBLE, top(personal).findViewById(R.id.tv_un_save).getVisibility());
        // The pay-password row on the personal page is refused for the same reason.
        AppRunner.click(top(personal), R.id.ll_pay);
        assertEquals("您还未绑定手机号", AppRunner.toast());
        assertEquals("PersonalFragment", AppRunner.shownFragments(personal));
    }

    @Test
    public void payPasswordNeedsSixDigitsAndTheRightCode() throws Exception {
        Activity main = AppRunner.marketMine("demo", "123456");
        FragmentActivity security = AppRunner.openBy(main, R.id.ll_account_security);
        // The demo account already has a pay password, so the row offers to modify it.
        expectText(security, R.id.tv_pay, "修改");
        AppRunner.click(top(security), R.id.ll_pay);
        View modify = top(security);
        AppRunner.click(modify, R.id.tv_send_code);
        String code = smsCode("13800000000");
        type(modify, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        // Four digits fail the six-digit rule before the confirmation or the code is checked.
        type(modify, R.id.et_new_password, "1357");
        type(modify, R.id.et_confirm_password, "1357");
        AppRunner.click(modify, R.id.btn_confirm);
        assertEquals("请输入6位支付密码", AppRunner.toast());

        // Only the new password is changed, so the confirmation still holds 1357 and the mismatch
        // rule fires.
        type(modify, R.id.et_new_password, "135790");
        AppRunner.click(modify, R.id.btn_confirm);
        assertEquals("两次输入的密码不一致", AppRunner.toast());

        type(modify, R.id.et_confirm_password, "135790");
        AppRunner.click(modify, R.id.btn_confirm);
        // With the passwords matching, only the wrong code remains, and the server refuses it.
        expectToast("验证码错误");
        AppRunner.settle(500);
        assertEquals("ModifyPasswordFragment", AppRunner.shownFragments(security));
        FragmentActivity again = AppRunner.openBy(main, R.id.ll_account_security);
        expectText(again, R.id.tv_pay, "修改");
        AppRunner.settle(300);
        // The stored pay password is still 666666, not 135790, so the refused change wrote
        // nothing.
        assertEquals("666666", UserManager.getInstance().getUserInfo().getPaypassword());
    }

    @Test
    public void firstPayPasswordNeedsSixDigits() throws Exception {
        // xiaoming has no pay password yet, so the row opens the first-time setting form instead
        // of the modify form.
        Activity main = AppRunner.marketMine("xiaoming", "abc123");
        FragmentActivity security = AppRunner.openBy(main, R.id.ll_account_security);
        expectText(security, R.id.tv_pay, "未设置");
        AppRunner.click(top(security), R.id.ll_pay);
        // Five digits typed into the input view fail the six-digit rule.
        type(top(security), R.id.inputView, "25836");
        AppRunner.click(top(security), R.id.btn_recharge);
        AppRunner.settle(500);

        assertEquals("请输入6位支付密码", AppRunner.toast());
        assertEquals("SettingPayPasswordFragment", AppRunner.shownFragments(security));
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void bindPhoneRefusesANumberOfAnotherAccount() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "lili", "abc123");
        FragmentActivity personal = AppRunner.open(main, new PersonalFragment());
        AppRunner.click(top(personal), R.id.ll_bind_phone);
        View bind = top(personal);
        // 13900000001 is already bound to another account, so the server refuses it even though
        // the code is correct.
        type(bind, R.id.et_bind_phone, "13900000001");
        AppRunner.click(bind, R.id.tv_send_code);
        type(bind, R.id.et_verification_code, smsCode("13900000001"));
        AppRunner.click(bind, R.id.btn_bind_phone);

        expectToast("该手机号已被绑定");
        assertEquals("BindPhoneFragment", AppRunner.shownFragments(personal));
        // The user's mobile stays the empty string after the refusal.
        assertEquals("", UserManager.getInstance().getUserInfo().getMob());
    }

    @Test
    public void changingThePhoneStopsAtAWrongCodeForTheOldOne() throws Exception {
        Activity main = AppRunner.marketMine("demo", "123456");
        FragmentActivity security = AppRunner.openBy(main, R.id.ll_account_security);
        // The demo account's bound phone is shown, so binding becomes a change that first verifies
        // the old number.
        expectText(security, R.id.tv_bind_phone, "13800000000");
        AppRunner.click(top(security), R.id.ll_bind_phone);
        View bind = top(security);
        AppRunner.click(bind, R.id.tv_send_code);
        String code = smsCode("13800000000");
        type(bind, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        AppRunner.click(bind, R.id.btn_bind_phone);

        expectToast("验证码错误");
        // The new-number field stays hidden and the button still reads as the next-step label, so
        // the flow has not moved past the old number.
        assertEquals(View.GONE, bind.findViewById(R.id.et_bind_phone).getVisibility());
        assertEquals("下一步", text(bind, R.id.btn_bind_phone));
    }

    @Test
    public void realNameMustBeChineseAndLocksOnceSet() throws Exception {
        Activity main = AppRunner.marketMine("demo", "123456");
        FragmentActivity security = AppRunner.openBy(main, R.id.ll_account_security);
        expectText(security, R.id.tv_real_name, "未设置");
        AppRunner.click(top(security), R.id.ll_real_name);
        View name = top(security);
        assertEquals("姓名", text(name, R.id.tv_text));
        // Latin letters fail the Chinese-only rule on the client.
        type(name, R.id.et_text, "Zhang San");
        AppRunner.click(name, R.id.btn_confirm);
        assertEquals("请输入中文", AppRunner.toast());

        type(name, R.id.et_text, "张三");
        AppRunner.click(name, R.id.btn_confirm);
        expectToast("绑定成功");
        // The saved name is shown on the security screen.
        expectText(security, R.id.tv_real_name, "张三");
        // The row arrow is hidden once a name is set, and tapping the row again opens nothing.
        assertEquals(View.GONE, top(security).findViewById(R.id.iv_arrow_1).getVisibility());
        AppRunner.click(top(security), R.id.ll_real_name);
        assertEquals("AccountSecurityFragment", AppRunner.shownFragments(security));
    }

    @Test
    public void certificationAsksForEachFieldAndKeepsAPartOnFile() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity personal = AppRunner.open(main, new PersonalFragment());
        // the ID number alone is on file first
        AppRunner.click(top(personal), R.id.ll_id_card);
        // The ID card number is saved through the same single-field text form used for the real
        // name.
        type(top(personal), R.id.et_text, "110101199001011234");
        AppRunner.click(top(personal), R.id.btn_confirm);
        expectText(personal, R.id.tv_id_card, "110101199001011234");

        AppRunner.click(top(personal), R.id.ll_real_name_system);
        View certification = top(personal);
        TextView idCard = certification.findViewById(R.id.edit_id_card_number);
        assertEquals("110101199001011234", idCard.getText().toString());
        // The certification form is prefilled with the saved ID number, and the field is disabled
        // so it cannot be edited.
        assertFalse(idCard.isEnabled());
        AppRunner.click(certification, R.id.btn_commit);
        // Committing without a real name is refused on the client, and the certification fragment
        // stays shown.
        assertEquals("请输入真实姓名", AppRunner.toast());
        assertEquals("CertificationFragment", AppRunner.shownFragments(personal));
    }

    @Test
    public void emptyNicknameChangesNothing() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity personal = AppRunner.open(main, new PersonalFragment());
        AppRunner.click(top(personal), R.id.ll_user_nickname);
        AlertDialog dialog = dialog(AlertDialog.class);
        ((TextView) dialog.findViewById(R.id.et_nick_name)).setText("   ");
        // Pressing the dialog's negative button runs the nickname check, since the empty-nickname
        // toast follows it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle(500);

        assertEquals("请输入昵称", AppRunner.toast());
        // The nickname on the page is still the demo account's original one.
        assertEquals("演示玩家", text(top(personal), R.id.tv_user_nickname));
    }

    @Test
    public void aSecurityQuestionServesOneSlotOnly() throws Exception {
        Activity main = AppRunner.marketMine("demo", "123456");
        FragmentActivity security = AppRunner.openBy(main, R.id.ll_account_security);
        AppRunner.click(top(security), R.id.ll_encrypted);
        View questions = top(security);
        AppRunner.click(questions, R.id.fl_question_1);
        // The question list opens as a popup window, and the shadow application returns the latest
        // one.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = pop.getContentView().findViewById(R.id.recyclerView);
        // Row 1 picks that question for the first slot.
        list.getChildAt(1).performClick();
        AppRunner.click(questions, R.id.fl_question_2);
        // The same row is picked for the second slot. It is already used by the first slot, so it
        // is refused.
        list.getChildAt(1).performClick();
        AppRunner.settle(300);

        // the question taken by the first slot is refused; the list stays open
        assertTrue(pop.isShowing());
        assertEquals("", text(questions, R.id.tv_question_2));
        // Row 3 is free, so it fills the second slot and the popup accepts the pick.
        list.getChildAt(3).performClick();
        AppRunner.settle(300);
        assertEquals("您父亲的名字是？", text(questions, R.id.tv_question_1));
        assertEquals("您最喜欢的游戏是？", text(questions, R.id.tv_question_2));
    }

    // ------------------------------------------------------------------ helpers
}
