package com.me.zhanghai.android.patternlock;

/**
 * String decoder of the pattern lock; the texts it decoded are stored plain now.
 */
public class c {
    public static String E(String text) {
        return text;
    }
}
