package com.quavizo.btgame.ui;

/**
 * Home-page look switches from the server's home page config, set by SplashActivity. A switch is
 * on when it is 1.
 */
public final class UiConfig {

    public static int bottomInfoSwitch;
    public static int headerInfoSwitch;
    public static int interstitialSwitch;
    public static int containerIconSwitch;
    public static int gameButtonColorSwitch;
    /** URL of the icon of the game-list button. */
    public static String containerIcon;
    /** Colour of the game buttons, as "#RRGGBB". */
    public static String gameButtonColor;

    private UiConfig() {
    }
}
