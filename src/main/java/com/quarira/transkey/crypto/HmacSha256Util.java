package com.quarira.transkey.crypto;

/**
 * Holder of a string decoder; the texts it decoded are stored plain now.
 */
public class HmacSha256Util {
    public static String unscramble(String text) {
        return text;
    }
}
