/*
 * Stands in for Fragmentation's SupportFragment (me.yokeyword.fragmentation), which no registry
 * serves. Written from the app's calls: _mActivity, start, startForResult, setFragmentResult,
 * onFragmentResult, pop, getPreFragment, hideSoftInput, showSoftInput and RESULT_OK.
 */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Fragment that lives in the stack of its host {@link SupportActivity}: it can start other
 * fragments on top of itself, for a result or not, and pop the top one.
 */
public class SupportFragment extends Fragment {

    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = -1;

    /** The host activity, set when the fragment is attached. */
    protected SupportActivity _mActivity;

    /** The fragment this one hid when it was started; null for a root. */
    Fragment hiddenFragment;

    /** The fragment that started this one for a result, or null. */
    private SupportFragment resultTarget;
    private int requestCode;
    private int resultCode = RESULT_CANCELED;
    private Bundle resultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    /**
     * Opens toFragment on top of this fragment (of its outermost parent, for a pager page), hiding
     * it until toFragment is popped.
     */
    public void start(SupportFragment toFragment) {
        _mActivity.push(this, toFragment);
    }

    /**
     * Launch mode of start(toFragment, launchMode): nothing is started when the fragment on top
     * (this one, or the stack fragment holding this page) already is of toFragment's class.
     */
    public static final int SINGLETOP = 1;

    /**
     * Opens toFragment like start, following launchMode (SINGLETOP; any other mode starts it).
     */
    public void start(SupportFragment toFragment, int launchMode) {
        Fragment top = this;
        while (top.getParentFragment() != null) {
            top = top.getParentFragment();
        }
        if (launchMode == SINGLETOP && top.getClass() == toFragment.getClass()) {
            return;
        }
        start(toFragment);
    }

    /**
     * Opens toFragment like start; when it is popped, this fragment's onFragmentResult gets
     * requestCode with the result it set (RESULT_CANCELED and no data if it set none).
     */
    public void startForResult(SupportFragment toFragment, int requestCode) {
        toFragment.resultTarget = this;
        toFragment.requestCode = requestCode;
        _mActivity.push(this, toFragment);
    }

    /**
     * The result handed to the starting fragment when this one is popped.
     */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    /**
     * Called when a fragment this one started with startForResult is popped.
     */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Hands the result to the starting fragment if it is still in place. */
    void deliverFragmentResult() {
        if (resultTarget != null && resultTarget.isAdded()) {
            resultTarget.onFragmentResult(requestCode, resultCode, resultData);
        }
    }

    /**
     * Closes the top fragment of the host's stack; for the root, the host finishes.
     */
    public void pop() {
        _mActivity.pop();
    }

    /**
     * The fragment this one (or the stack fragment holding this page) hid when it was started,
     * or null.
     */
    public SupportFragment getPreFragment() {
        return _mActivity.getPreFragment(this);
    }

    /**
     * The back key reaches the top fragment here first; true means it was handled and nothing is
     * popped.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Hides the soft keyboard of the host's window.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_mActivity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Focuses view and shows the soft keyboard for it once the view is in its window.
     */
    public void showSoftInput(final View view) {
        final InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        view.post(() -> imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT));
    }
}
