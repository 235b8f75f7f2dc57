/*
 * Stands in for Fragmentation's SupportActivity (me.yokeyword.fragmentation), which no registry
 * serves. Written from the app's calls: its activities extend it, a host activity loads a root
 * fragment into a container, and the fragments (SupportFragment) start, pop and hand results
 * back through the stack kept here; the back key closes the top fragment.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;

/**
 * Activity that keeps a stack of {@link SupportFragment}s. A started fragment is added to the
 * container of the fragment that started it (of its outermost parent, for a pager page), which
 * it hides; popping removes the top fragment, shows the one it hid and hands its result to the
 * fragment that started it for a result. Transactions are committed (not executed at once), so a
 * started fragment's view exists once the main looper has run.
 */
public class SupportActivity extends AppCompatActivity {

    private static final String TAG = "Fragmentation";

    /** The root and the started fragments, oldest first. */
    private final ArrayList<SupportFragment> stack = new ArrayList<>();

    /**
     * Puts toFragment into the view containerId as the root of the stack: popping it finishes
     * the activity.
     */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        toFragment.hiddenFragment = null;
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment)
                .commitAllowingStateLoss();
        stack.add(toFragment);
        logStack();
    }

    /**
     * Adds toFragment on top of from's outermost parent (from itself if it has none), in that
     * fragment's container, and hides that fragment.
     */
    void push(SupportFragment from, SupportFragment toFragment) {
        Fragment below = from;
        while (below.getParentFragment() != null) {
            below = below.getParentFragment();
        }
        toFragment.hiddenFragment = below;
        getSupportFragmentManager().beginTransaction()
                .hide(below)
                .add(below.getId(), toFragment)
                .commitAllowingStateLoss();
        stack.add(toFragment);
        logStack();
    }

    /**
     * Removes the top fragment, shows the fragment it hid and hands its result to the fragment
     * that started it for a result. When the top is the root, or there is no fragment, the
     * activity finishes instead.
     */
    public void pop() {
        if (stack.isEmpty() || stack.get(stack.size() - 1).hiddenFragment == null) {
            finish();
            return;
        }
        SupportFragment top = stack.remove(stack.size() - 1);
        getSupportFragmentManager().beginTransaction()
                .remove(top)
                .show(top.hiddenFragment)
                .commitAllowingStateLoss();
        logStack();
        top.deliverFragmentResult();
    }

    /**
     * The fragment that the given one hid when it was started. A fragment nested in another (a
     * pager page) counts as its outermost parent. Null for the root or a fragment outside the
     * stack.
     */
    SupportFragment getPreFragment(Fragment fragment) {
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            if (stack.contains(f)) {
                Fragment below = ((SupportFragment) f).hiddenFragment;
                return below instanceof SupportFragment ? (SupportFragment) below : null;
            }
        }
        return null;
    }

    /**
     * The topmost fragment of exactly this class in the stack, or null.
     */
    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getClass() == fragmentClass) {
                return fragmentClass.cast(stack.get(i));
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /**
     * The back key: the top fragment may handle it itself (onBackPressedSupport); otherwise it is
     * closed through its own pop(), which finishes the activity for the root. An activity without
     * fragments in the stack goes back as usual.
     */
    public void onBackPressedSupport() {
        if (stack.isEmpty()) {
            super.onBackPressed();
            return;
        }
        SupportFragment top = stack.get(stack.size() - 1);
        if (!top.onBackPressedSupport()) {
            top.pop();
        }
    }

    private void logStack() {
        if (Fragmentation.getDefault().isDebug()) {
            StringBuilder names = new StringBuilder();
            for (SupportFragment fragment : stack) {
                names.append(fragment.getClass().getSimpleName()).append(' ');
            }
            Log.d(TAG, getClass().getSimpleName() + " stack: " + names);
        }
    }
}
