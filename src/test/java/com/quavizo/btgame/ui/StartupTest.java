package com.quavizo.btgame.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.MainActivity;
import com.quavizo.btgame.network.ApiUrls;
import com.quavizo.btgame.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts at the splash screen and goes on to the home page with the store's games. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void splashLeadsToHomeWithGames() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.settle(2000);

        assertEquals(MainActivity.class, main.getClass());
        assertEquals("MainFragment > GameNewBTHomeFragment", AppRunner.shownFragments((FragmentActivity) main));
        String screen = AppRunner.texts(main.getWindow().getDecorView());
        // BT games of the sample store, in their list rows
        assertTrue(screen, screen.contains("tv_game_name: 仙剑奇缘"));
        assertTrue(screen, screen.contains("tv_game_name: 三国战魂"));
    }

    @Test
    public void splashLeftWhileLoadingOpensNothingLater() throws Exception {
        AppRunner.freshServer();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // home pressed before the node check has answered
        splash.pause().stop();
        AppRunner.settle(6000);

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedAutoLoginStillLeadsToHome() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        String apiPath = ApiUrls.apiPath;
        // the node answers, but neither the login with the saved auth nor the splash config does
        ApiUrls.apiPath = "/unanswered/";
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals(MainActivity.class, AppRunner.startNext().getClass());
        } finally {
            ApiUrls.apiPath = apiPath;
        }
    }
}
