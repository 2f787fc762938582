/*
 * Thin wrappers over android.util.Log. print, log and d all write at debug level under the fixed
 * tag "forum"; debug and i use the tag the caller passes.
 */
package com.ixvetec.forum.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "forum";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
