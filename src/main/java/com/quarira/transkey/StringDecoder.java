package com.quarira.transkey;

/**
 * String decoder of the keypad SDK; the texts it decoded are stored plain now: it returns its argument.
 */
public class StringDecoder {
    public static String decode(String text) {
        return text;
    }
}
