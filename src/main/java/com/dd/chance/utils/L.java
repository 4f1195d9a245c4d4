package com.dd.chance.utils;

import android.util.Log;

/**
 * Log shortcuts under one tag, which ChanceApplication sets at start.
 */
public class L {

    public static String LOG_TAG = "L";

    public static void v(String message) {
        Log.v(LOG_TAG, message);
    }

    public static void d(String message) {
        Log.d(LOG_TAG, message);
    }

    public static void w(String message) {
        Log.w(LOG_TAG, message);
    }
}
