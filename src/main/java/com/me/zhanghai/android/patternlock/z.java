package com.me.zhanghai.android.patternlock;

/**
 * String decoder of the pattern lock; the texts it decoded are stored plain now.
 */
public class z {
    public static String E_7(String text) {
        return text;
    }
}
