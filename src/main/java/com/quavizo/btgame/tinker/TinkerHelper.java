package com.quavizo.btgame.tinker;

/** Process-wide state for Tinker hot-fix patching. */
public final class TinkerHelper {

    private static volatile boolean appBackground;

    private TinkerHelper() {
    }

    /** Records whether the app is in the background (no activity resumed). */
    public static void setAppBackground(boolean background) {
        appBackground = background;
    }
}
