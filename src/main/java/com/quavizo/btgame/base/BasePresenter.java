package com.quavizo.btgame.base;

/**
 * Presenter of one screen. The screen attaches itself when it is created and detaches when it is
 * destroyed; between the two the presenter reaches it through {@link #view}.
 *
 * @param <V> the screen type the presenter drives
 */
public class BasePresenter<V> {

    /** The attached screen, or null when none is attached. */
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
