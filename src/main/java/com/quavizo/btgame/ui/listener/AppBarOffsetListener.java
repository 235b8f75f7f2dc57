package com.quavizo.btgame.ui.listener;

import android.support.design.widget.AppBarLayout;

/**
 * Offset listener of an {@link AppBarLayout} that also reports when the bar becomes fully
 * expanded, fully collapsed or sits in between. Subclasses that override
 * {@link #onOffsetChanged(AppBarLayout, int)} call super so that the state is still tracked.
 */
public abstract class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    /** Where the app bar is. */
    public enum AppBarState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private AppBarState mCurrentState = AppBarState.IDLE;

    /**
     * Works out the state from the offset (0 is expanded, minus the total scroll range is
     * collapsed) and calls {@link #onStateChanged} only when it differs from the last one.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        AppBarState state;
        if (verticalOffset == 0) {
            state = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = AppBarState.COLLAPSED;
        } else {
            state = AppBarState.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    /** Called when the bar moves into another state. */
    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);
}
