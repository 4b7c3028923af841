/*
 * Process-wide singleton over one private SharedPreferences file. getInstance builds it lazily
 * under the class lock from the application context, so the Activity passed in is not kept alive.
 */
package com.ralrolia.telepathy.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    private static SharedPrefUtils instance;
    private SharedPreferences preferences;

    private SharedPrefUtils(Context context) {
        preferences = context.getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefUtils(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, so getString sees the new value at once, but it
        // may not be on disk if the process dies right away.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Clears every key in the file, not only the login ones.
     */
    public void resetAll() {
        preferences.edit().clear().apply();
    }
}
