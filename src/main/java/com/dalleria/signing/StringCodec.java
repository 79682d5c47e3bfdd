package com.dalleria.signing;

/**
 * String decoder of the decompiled code: the text is stored plain, so each method returns its argument.
 */
public final class StringCodec
{
    public static String decode(String value)
    {
        return value;
    }
}
