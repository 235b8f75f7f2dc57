package com.quavizo.btgame.utils;

/**
 * Type of BaseActivity's {@code userInfoHelper} field. The app declares that field but never
 * creates or calls a helper, so the class has no members.
 */
public final class ViewPresenterHelper {

    private ViewPresenterHelper() {
    }
}
