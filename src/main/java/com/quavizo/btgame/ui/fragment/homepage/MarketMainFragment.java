/*
 * Hosts one child fragment in a container under an immersive status bar. On first creation it adds
 * a GameDiscountHomeFragment. When re-created, it takes the child the FragmentManager restored
 * instead of adding a second one. changeTabFragment hides the current child, adds or shows the
 * target, and records it in mContent.
 */
package com.quavizo.btgame.ui.fragment.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

public class MarketMainFragment extends BaseFragment {
    private FrameLayout mFragmentContainer;
    private BaseFragment mContent;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);

        setImmersiveStatusBar(true);

        // Looks up whatever child sits in the container; after a re-creation it is the restored
        // fragment.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored instanceof BaseFragment) {
            mContent = (BaseFragment) restored;
        } else {
            changeTabFragment(new GameDiscountHomeFragment());
        }

    }

    /**
     * Does nothing when the target is already current. commitAllowingStateLoss lets it commit even
     * after state is saved, so that change may not survive a restore.
     */
    private void changeTabFragment(BaseFragment to) {
        if (mContent != to) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Fragments not yet added are attached to the container, while ones already added are
            // just shown again.
            if (!to.isAdded()) {
                if (mContent != null)
                    transaction.hide(mContent);
                transaction.add(R.id.fragment_container, to).commitAllowingStateLoss();
            } else {
                if (mContent != null)
                    transaction.hide(mContent);
                transaction.show(to).commitAllowingStateLoss();
            }
            mContent = to;
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_market_main;
    }

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

}
