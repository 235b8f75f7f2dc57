package com.quavizo.btgame.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
