/*
 * Stands in for Wooplr's Spotlight preferences (com.wooplr.spotlight), which no registry serves;
 * the app named it by an obfuscated name (com.wooplr.spotlight.a.a) and called resetAll() as a().
 * Written from the app's calls: remembers which spotlights were already shown.
 */
package com.wooplr.spotlight.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, per usage id, whether its spotlight has been shown, so that each is shown only once.
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "spotlight_view_preferences";

    private final SharedPreferences mPreferences;

    public PreferencesManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isDisplayed(String usageId) {
        return mPreferences.getBoolean(usageId, false);
    }

    public void setDisplayed(String usageId) {
        mPreferences.edit().putBoolean(usageId, true).apply();
    }

    /** Forgets every shown spotlight, so that all are shown again. */
    public void resetAll() {
        mPreferences.edit().clear().apply();
    }
}
