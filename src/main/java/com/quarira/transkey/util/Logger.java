package com.quarira.transkey.util;

import android.util.Log;

import com.quarira.transkey.Global;

/**
 * Debug log of the keypad SDK; silent unless {@link Global#debug} is set.
 */
public class Logger {
    public static void log(String tag, String message) {
        if (Global.debug) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (Global.debug) {
            Log.d(tag, message);
        }
    }

    public static void trace(String tag, String message) {
        if (Global.debug) {
            Log.v(tag, message);
        }
    }
}
