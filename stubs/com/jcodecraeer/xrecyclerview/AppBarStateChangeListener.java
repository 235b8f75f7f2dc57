/*
 * Stands in for XRecyclerView's AppBarStateChangeListener (com.jcodecraeer.xrecyclerview), which
 * no registry serves. Written from the app's calls: an anonymous subclass passed to
 * AppBarLayout.addOnOffsetChangedListener that implements onStateChanged(AppBarLayout, State) and
 * compares the state with State.EXPANDED and State.COLLAPSED.
 */
package com.jcodecraeer.xrecyclerview;

import android.support.design.widget.AppBarLayout;

/**
 * Turns an AppBarLayout's offset changes into three states and reports each change of state once.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    /** Where the app bar is: fully open, fully scrolled away, or in between. */
    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private State currentState = State.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    /**
     * Called when the app bar reaches a new state.
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
