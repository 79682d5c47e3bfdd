package com.quarira.transkey.util;

import android.util.Log;

import com.quarira.transkey.Global;

/**
 * Log of the keypad SDK: its debug lines are silent unless {@link Global#debug} is set; errors always go out.
 */
public class Logger {
    public static void log(String tag, String message) {
        if (Global.debug) {
            Log.d(tag, message);
        }
    }

    public static void trace(String tag, String message) {
        if (Global.debug) {
            Log.v(tag, message);
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
