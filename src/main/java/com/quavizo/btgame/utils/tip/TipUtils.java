package com.quavizo.btgame.utils.tip;

import android.content.Context;
import android.widget.Toast;

/** Notices shown as long toasts with the caller's own context. */
public final class TipUtils {

    private TipUtils() {
    }

    /** Shows the text as a long toast. */
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
