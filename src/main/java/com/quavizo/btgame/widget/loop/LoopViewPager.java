/*
 * Drives automatic paging with one Runnable posted on a main-looper Handler. setLoopEnabled, touch
 * release and reattaching each remove that Runnable before posting it, so only one copy is queued.
 * The flag set by setLoopEnabled decides whether touches and reattaching restart the turning,
 * while detaching always removes the Runnable.
 */
package com.quavizo.btgame.widget.loop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that, while looping is on, turns to the next page every few seconds and goes back to
 * the first page after the last. A finger on the pager holds the turning until it is lifted.
 */
public class LoopViewPager extends ViewPager {

    private static final int LOOP_INTERVAL_MS = 4000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoopEnabled;

    /**
     * Reposts itself after every run, even with no adapter or a single page, so turning begins
     * once a second page exists. With 3 pages on item 2, next is 3 >= 3, so it scrolls back to
     * item 0.
     */
    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
            }
            mHandler.postDelayed(this, LOOP_INTERVAL_MS);
        }
    };

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the automatic page turning on or off. */
    public void setLoopEnabled(boolean enabled) {
        mLoopEnabled = enabled;
        // Removing first stops repeated calls from queueing a second copy, which would turn pages
        // twice per interval.
        mHandler.removeCallbacks(mLoopRunnable);
        if (enabled) {
            mHandler.postDelayed(mLoopRunnable, LOOP_INTERVAL_MS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mLoopEnabled) {
            int action = ev.getActionMasked();
            // Down only cancels the pending turn so the page does not move under the finger; up or
            // cancel restarts a full interval.
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mLoopRunnable);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mLoopRunnable);
                mHandler.postDelayed(mLoopRunnable, LOOP_INTERVAL_MS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the Runnable, so it is posted again here if looping is still on.
        if (mLoopEnabled) {
            mHandler.removeCallbacks(mLoopRunnable);
            mHandler.postDelayed(mLoopRunnable, LOOP_INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The queued Runnable refers to this view, so without this it would keep turning pages of
        // a view that is off screen.
        mHandler.removeCallbacks(mLoopRunnable);
        super.onDetachedFromWindow();
    }
}
