/*
 * Wraps one private SharedPreferences file named policy_manager that holds boolean flags. Writes
 * go through apply, so they reach disk in the background, and a key that was never set reads as
 * false.
 */
package com.da.policymanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept across starts, under the key names of Constants.
 */
public class Preferences {

    private static final String PREFERENCES_NAME = "policy_manager";

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
