package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import org.spongycastle.crypto.digests.SHA256Digest;

public final class KSSha2
{
    public byte[] digest(byte[] data) throws RSKSWException
    {
        if (data == null)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        SHA256Digest sha2 = new SHA256Digest();
        byte[] out = new byte[sha2.getDigestSize()];
        sha2.update(data, 0, data.length);
        sha2.doFinal(out, 0);
        return out;
    }
}
