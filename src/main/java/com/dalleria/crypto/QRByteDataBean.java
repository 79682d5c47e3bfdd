package com.dalleria.crypto;

/**
 * String decoder of the decompiled code: the text is stored plain, so each method returns its argument.
 */
public final class QRByteDataBean
{
    public static String text(String value)
    {
        return value;
    }

    public static String decryptString(String value)
    {
        return value;
    }
}
