package com.me.zhanghai.android.patternlock;

/**
 * String decoder of the pattern lock; the texts it decoded are stored plain now.
 */
public class LegacyStringDecryptor {
    public static String decrypt(String text) {
        return text;
    }
}
