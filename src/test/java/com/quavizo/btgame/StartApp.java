package com.quavizo.btgame;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the server stand-in with the sample store, launches the app
 * from SplashActivity in Robolectric, lets it go on to MainActivity and prints what the screen
 * shows. Not part of the test suite (its name matches no test pattern); run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false, adding
 * -Dedition=market or -Dedition=platform to start that edition.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity main = AppRunner.startApp(System.getProperty("edition"));
        AppRunner.settle(3000);
        System.out.println("===== " + main.getClass().getSimpleName());
        if (main instanceof FragmentActivity) {
            System.out.println("shown: " + AppRunner.shownFragments((FragmentActivity) main));
        }
        System.out.print(AppRunner.texts(main.getWindow().getDecorView()));
        System.out.println("=====");
    }
}
