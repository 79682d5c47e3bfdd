package com.quarira.transkey.log;

import android.util.Log;

/**
 * Error log of the keypad SDK.
 */
public class Logger {
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
