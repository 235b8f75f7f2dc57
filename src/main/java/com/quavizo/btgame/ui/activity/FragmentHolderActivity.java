package com.quavizo.btgame.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseActivity;
import com.quavizo.btgame.base.BasePresenter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Activity that shows one fragment screen. The fragment is handed over through a static map under
 * a key the Intent carries, and becomes the root of the activity's fragment stack; the fragments
 * it starts go on top of it. When the root fragment sets a fragment result, that becomes the
 * activity's result (resultCode, the result Bundle as the Intent's extras), so a screen started
 * for a result gets it in onActivityResult (a BaseFragment turns it into onFragmentResult).
 */
public class FragmentHolderActivity extends BaseActivity {

    private static final String EXTRA_FRAGMENT_KEY = "fragment_key";

    /** Fragments handed to an activity that has not taken them yet, by Intent key. */
    private static final Map<String, SupportFragment> PENDING_FRAGMENTS = new HashMap<>();

    /**
     * Shows fragment in a new FragmentHolderActivity.
     */
    public static void startFragment(Activity activity, SupportFragment fragment) {
        activity.startActivity(createIntent(activity, fragment));
    }

    /**
     * Shows fragment in a new FragmentHolderActivity; its result reaches the activity's
     * onActivityResult with requestCode.
     */
    public static void startFragmentForResult(Activity activity, SupportFragment fragment, int requestCode) {
        activity.startActivityForResult(createIntent(activity, fragment), requestCode);
    }

    /**
     * Shows fragment in a new FragmentHolderActivity; its result reaches from's onActivityResult
     * with requestCode.
     */
    public static void startFragmentForResult(Fragment from, SupportFragment fragment, int requestCode) {
        from.startActivityForResult(createIntent(from.getActivity(), fragment), requestCode);
    }

    private static Intent createIntent(Context context, SupportFragment fragment) {
        String key = UUID.randomUUID().toString();
        PENDING_FRAGMENTS.put(key, fragment);
        Intent intent = new Intent(context, FragmentHolderActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_KEY, key);
        return intent;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_fragment_holder;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        SupportFragment fragment = PENDING_FRAGMENTS.remove(getIntent().getStringExtra(EXTRA_FRAGMENT_KEY));
        if (fragment == null) {
            finish();
            return;
        }
        loadRootFragment(R.id.fl_container, fragment);
    }
}
