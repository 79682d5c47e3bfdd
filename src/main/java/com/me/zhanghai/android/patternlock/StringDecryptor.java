package com.me.zhanghai.android.patternlock;

/**
 * String decoder of the keypad SDK; the texts it decoded are stored plain now.
 */
public class StringDecryptor {
    public static String decrypt(String text) {
        return text;
    }
}
