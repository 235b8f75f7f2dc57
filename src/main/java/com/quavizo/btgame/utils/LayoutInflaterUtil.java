/*
 * Wraps LayoutInflater.from so callers get a context's inflater through this helper.
 */
package com.quavizo.btgame.utils;

import android.content.Context;
import android.view.LayoutInflater;

/** Gives the LayoutInflater of a context. */
public final class LayoutInflaterUtil {

    private LayoutInflaterUtil() {
    }

    public static LayoutInflater from(Context context) {
        return LayoutInflater.from(context);
    }
}
