/*
 * Stands in for Wooplr's SpotlightSequence (com.wooplr.spotlight.utils), which no registry serves;
 * the app named it by an obfuscated name (com.wooplr.spotlight.d.b) and called getInstance,
 * addSpotlight and startSequence as a(..). Written from the app's calls: shows the queued
 * spotlights one after another, each only once per usage id.
 */
package com.wooplr.spotlight.utils;

import android.app.Activity;
import android.view.View;

import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.prefs.PreferencesManager;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A queue of spotlights over one activity. Those whose usage id was already shown (see
 * {@link PreferencesManager}) are skipped; each tap shows the next.
 */
public class SpotlightSequence {

    private final Activity mActivity;
    private final SpotlightConfig mConfig;
    private final PreferencesManager mPreferences;
    private final Queue<Item> mQueue = new ArrayDeque<>();

    private static class Item {
        final View target;
        final String title;
        final String subTitle;
        final String usageId;

        Item(View target, String title, String subTitle, String usageId) {
            this.target = target;
            this.title = title;
            this.subTitle = subTitle;
            this.usageId = usageId;
        }
    }

    private SpotlightSequence(Activity activity, SpotlightConfig config) {
        mActivity = activity;
        mConfig = config;
        mPreferences = new PreferencesManager(activity);
    }

    /** A new, empty sequence over {@code activity} with the look of {@code config}. */
    public static SpotlightSequence getInstance(Activity activity, SpotlightConfig config) {
        return new SpotlightSequence(activity, config != null ? config : new SpotlightConfig());
    }

    /** Queues a spotlight on {@code target}, remembered as shown under {@code usageId}. */
    public SpotlightSequence addSpotlight(View target, String title, String subTitle, String usageId) {
        mQueue.add(new Item(target, title, subTitle, usageId));
        return this;
    }

    /** Shows the first spotlight not yet shown; the next follows when it is tapped away. */
    public void startSequence() {
        Item item = mQueue.poll();
        while (item != null && (item.target == null || mPreferences.isDisplayed(item.usageId))) {
            item = mQueue.poll();
        }
        if (item == null || mActivity.isFinishing()) {
            return;
        }
        mPreferences.setDisplayed(item.usageId);
        new SpotlightView(mActivity, item.target, item.title, item.subTitle, mConfig.getMaskColor(),
                new Runnable() {
                    @Override
                    public void run() {
                        startSequence();
                    }
                }).show();
    }
}
