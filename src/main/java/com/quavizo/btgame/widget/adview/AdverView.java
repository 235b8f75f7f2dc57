package com.quavizo.btgame.widget.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Advert strip of the home page header that shows its child lines one at a time, each sliding up
 * out of view as the next slides in, switching every few seconds.
 */
public class AdverView extends ViewFlipper {

    private static final int SWITCH_INTERVAL_MS = 3000;
    private static final int SLIDE_DURATION_MS = 500;

    public AdverView(Context context) {
        this(context, null);
    }

    public AdverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
        setFlipInterval(SWITCH_INTERVAL_MS);
        setAutoStart(true);
    }

    /** Vertical slide between two offsets given as fractions of the child's own height. */
    static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SLIDE_DURATION_MS);
        return animation;
    }
}
