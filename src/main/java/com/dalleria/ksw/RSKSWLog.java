package com.dalleria.ksw;

import android.util.Log;

import com.dalleria.crypto.KSHex;

public final class RSKSWLog
{
    private static final String TAG = "RSKSW";
    private static boolean FLAG = false;

    public static void setFLAG(boolean flag)
    {
        FLAG = flag;
    }

    public static void printStackTrace(Throwable t)
    {
        if (FLAG && t != null)
            Log.e(TAG, Log.getStackTraceString(t));
    }

    public static void printHex(String title, byte[] data)
    {
        if (FLAG)
            Log.d(TAG, title + (data == null ? "null" : KSHex.encodeLower(data)));
    }

    public static void e(String tag, String message)
    {
        if (FLAG)
            Log.e(tag == null || tag.length() == 0 ? TAG : tag, String.valueOf(message));
    }

    public static void i(String tag, String message)
    {
        if (FLAG)
            Log.i(tag == null || tag.length() == 0 ? TAG : tag, String.valueOf(message));
    }

    public static void v(String message)
    {
        if (FLAG)
            Log.v(TAG, String.valueOf(message));
    }
}
