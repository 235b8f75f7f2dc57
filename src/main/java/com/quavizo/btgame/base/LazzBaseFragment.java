package com.quavizo.btgame.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * BaseFragment that loads its data lazily: {@link #fetchData()} runs once, the first time the
 * fragment's view exists while the fragment is visible to the user (a ViewPager page becomes
 * visible through setUserVisibleHint; a fragment outside a pager is visible at once).
 */
public abstract class LazzBaseFragment extends BaseFragment {

    private boolean viewCreated;
    private boolean dataFetched;

    /**
     * Loads the fragment's data; called once, see the class comment.
     */
    public abstract void fetchData();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        fetchDataIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fetchDataIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view (the pager recreates pages it dropped) loads its data again.
        viewCreated = false;
        dataFetched = false;
    }

    private void fetchDataIfVisible() {
        if (viewCreated && !dataFetched && getUserVisibleHint()) {
            dataFetched = true;
            fetchData();
        }
    }
}
