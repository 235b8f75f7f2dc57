package com.quavizo.btgame.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from anywhere in the app. {@link #init(Application)} is called once at start-up
 * with the Application; every toast is then shown on the main thread with that context, so it may
 * be called from background threads too.
 */
public final class ToastUtil {

    private static Context appContext;
    private static Handler mainHandler;

    private ToastUtil() {
    }

    /** Keeps the application context the toasts are shown with. */
    public static void init(Application application) {
        appContext = application;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Shows the text as a short toast. Does nothing before {@link #init(Application)}. */
    public static void show(final CharSequence text) {
        if (appContext == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show());
        }
    }

    /** Shows the string resource as a short toast. */
    public static void show(int resId) {
        if (appContext == null) {
            return;
        }
        show(appContext.getText(resId));
    }
}
