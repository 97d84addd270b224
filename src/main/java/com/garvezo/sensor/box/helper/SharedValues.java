/*
 * Keeps the pro flag across launches in the app's private SharedPreferences, behind one shared
 * instance that is rebuilt whenever it is asked for with a different application context.
 */
package com.garvezo.sensor.box.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values kept across launches in the app's SharedPreferences: the stored pro flag.
 */
public class SharedValues {

    private static final String PREFS = "shared_values";
    private static final String KEY_PRO = "is_pro";

    private static SharedValues sharedValues;

    private final Context context;
    private final SharedPreferences preferences;

    private SharedValues(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The one instance for the app's context. */
    public static synchronized SharedValues getSharedValues(Context context) {
        Context app = context.getApplicationContext();
        // The caller's context is swapped for its application context first, so every screen of
        // one app shares the instance. A new application context, as in each Robolectric test,
        // replaces it.
        if (sharedValues == null || sharedValues.context != app) {
            sharedValues = new SharedValues(app);
        }
        return sharedValues;
    }

    public boolean isPro() {
        return preferences.getBoolean(KEY_PRO, false);
    }

    public void setPro(boolean pro) {
        // apply writes to disk in the background, but the in-memory value that isPro reads changes
        // at once.
        preferences.edit().putBoolean(KEY_PRO, pro).apply();
    }
}
