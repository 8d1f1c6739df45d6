package com.melvalia.addworddemo.util;

import android.util.Log;

/**
 * Logcat output for the text frames.
 */
public class LogUtils {
    private static final String TAG = "addword";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
