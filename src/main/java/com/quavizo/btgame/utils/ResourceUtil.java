package com.quavizo.btgame.utils;

import android.content.Context;

/** Looks resources up by type and name in the app's own package. */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * The id of the resource {@code name} of {@code type} ("id", "mipmap", ...), or 0 when there
     * is none.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
