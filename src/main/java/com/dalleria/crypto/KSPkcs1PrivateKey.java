package com.dalleria.crypto;

/**
 * String decoder of the decompiled code: the text is stored plain, so each method returns its argument.
 */
public final class KSPkcs1PrivateKey
{
    public static String decode(String value)
    {
        return value;
    }

    public static String decodeString(String value)
    {
        return value;
    }
}
