/*
 * Checks signing in through AppRunner. A correct password leaves the user in UserManager's
 * singleton, while a wrong one leaves no user info and shows an error toast.
 */
package com.quavizo.btgame.ui;

import android.app.Activity;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Signing in from a tab that needs an account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginStoresTheUser() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        assertEquals("demo", UserManager.getInstance().getUserInfo().getUsername());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity main = AppRunner.startApp();
        // The message tab needs an account, so tapping it opens the login screen, which startNext
        // then returns.
        AppRunner.click(main, R.id.ll_tab_message);
        Activity login = AppRunner.startNext();
        AppRunner.type(login, R.id.et_account, "demo");
        AppRunner.type(login, R.id.et_password, "wrong");
        AppRunner.click(login, R.id.btn_login);
        // Gives the login answer a second to arrive, so the null check below comes after the
        // refusal rather than before it.
        AppRunner.settle(1000);

        assertNull(UserManager.getInstance().getUserInfo());
        assertEquals("用户名或密码错误", AppRunner.toast());
    }
}
