package com.pelrivo.android.library.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, in its default shared preferences; a setting not yet made is off.
 */
public final class SettingsHelper {

    private SettingsHelper() {
    }

    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
