package com.quavizo.btgame.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * What every screen (BaseActivity, BaseFragment) supplies: its layout, its presenter, how its
 * view is made and what happens once the view exists.
 */
public interface BaseView {

    /**
     * The layout resource the screen inflates.
     */
    int getContentLayout();

    /**
     * The screen's presenter, or null when it has none.
     */
    BasePresenter getPresenter();

    /**
     * Inflates {@link #getContentLayout()} into a view (not attached to container) and binds its
     * views.
     */
    View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * The screen's root view, once created.
     */
    View getView();

    /**
     * Runs once the screen's view exists and is bound.
     */
    void bindView(Bundle savedInstanceState);
}
