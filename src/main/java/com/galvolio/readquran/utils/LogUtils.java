/*
 * Logging helpers that write to Android's log only while Utils.SHOULD_PRINT_LOG is true; the
 * one-argument forms use the ReadQuran tag.
 */
package com.galvolio.readquran.utils;

import android.util.Log;

/**
 * Logging that Utils.SHOULD_PRINT_LOG switches on and off.
 */
public class LogUtils {
    private static final String TAG = "ReadQuran";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (Utils.SHOULD_PRINT_LOG) Log.i(tag, msg);
    }

    public static void d(String msg) {
        if (Utils.SHOULD_PRINT_LOG) Log.d(TAG, msg);
    }
}
