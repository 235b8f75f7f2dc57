package com.quavizo.btgame.utils.display;

import android.content.Context;

/** dp to pixel conversion. */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** The dp value in whole pixels for the screen's density, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
