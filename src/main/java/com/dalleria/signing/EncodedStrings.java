package com.dalleria.signing;

/**
 * String decoder of the decompiled code: the text is stored plain, so each method returns its argument.
 */
public final class EncodedStrings
{
    public static String decryptString(String value)
    {
        return value;
    }
}
