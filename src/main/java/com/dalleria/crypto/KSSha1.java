package com.dalleria.crypto;

import org.spongycastle.crypto.digests.SHA1Digest;

public final class KSSha1
{
    public byte[] digest(byte[] data)
    {
        SHA1Digest sha1 = new SHA1Digest();
        byte[] out = new byte[sha1.getDigestSize()];
        sha1.update(data, 0, data.length);
        sha1.doFinal(out, 0);
        return out;
    }

    public static String decode(String value)
    {
        return value;
    }
}
