package com.dalleria.crypto;

/**
 * String decoder of the decompiled code: the text is stored plain, so each method returns its argument.
 */
public final class KSPkcs1
{
    public static String decode(String value)
    {
        return value;
    }

    public static String decryptString(String value)
    {
        return value;
    }
}
