package com.quavizo.btgame.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file (the app uses "BTGame_GeneralSettings") with typed getters and
 * setters. Each setter writes at once with apply().
 */
public class SettingsStore {

    private final SharedPreferences preferences;

    public SettingsStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The stored text, or null when the key is not set. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** The stored flag, or false when the key is not set. */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** The stored number, or 0 when the key is not set. */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
