package com.dalleria.crypto;

public final class KSHex
{
    private static final char[] LOWER = "0123456789abcdef".toCharArray();

    public static String encodeLower(byte[] data)
    {
        if (data == null)
            return null;
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = LOWER[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = LOWER[data[i] & 0x0f];
        }
        return new String(out);
    }

    /* returns null when the text is not an even-length hex string */
    public static byte[] decode(byte[] hex)
    {
        if (hex == null || hex.length % 2 != 0)
            return null;
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex[2 * i], 16);
            int low = Character.digit(hex[2 * i + 1], 16);
            if (high < 0 || low < 0)
                return null;
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    public static byte[] decode(String hex)
    {
        return hex == null ? null : decode(hex.getBytes());
    }
}
