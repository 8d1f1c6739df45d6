package com.zenrelin.ocamera.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept in one SharedPreferences file.
 */
public class StorageManager {
    private static final String PREFS_NAME = "ocamera";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" (never null) for a missing key, so the value can go straight into a header.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String key, String value) {
        if (value == null) {
            clear(context, key);
        } else {
            getPrefs(context).edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Removes the key, so the next read gives the caller's default.
     */
    public static void clear(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }
}
