package com.quavizo.btgame.base;

/**
 * Marker for a screen that a {@link BasePresenter} drives. BaseActivity attaches its presenter
 * only when the activity implements this interface.
 */
public interface MvpView {
}
