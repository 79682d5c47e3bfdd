package com.dalleria.crypto;

import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/**
 * SEED-128 in CBC mode with PKCS#5 padding, fed in pieces.
 * Update returns the bytes written to out; the decrypt final returns the number of pad bytes
 * to drop from the last output.
 */
public final class KSSeed
{
    private static final int BLOCK = 16;

    private CBCBlockCipher cipher;
    private final byte[] pending = new byte[BLOCK];
    private int pendingLen;
    private final byte[] lastPlain = new byte[BLOCK];
    private boolean haveLast;

    public KSSeed()
    {
    }

    private int init(boolean encrypt, byte[] key, byte[] iv)
    {
        if (key == null || key.length != 16 || iv == null || iv.length < BLOCK)
            return KSCryptoConst.KS_SYM_CHECKPARAMS_KEY_SIZE_ERR;
        byte[] ivBlock = new byte[BLOCK];
        System.arraycopy(iv, 0, ivBlock, 0, BLOCK);
        cipher = new CBCBlockCipher(new SEEDEngine());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), ivBlock));
        pendingLen = 0;
        haveLast = false;
        return 0;
    }

    private int update(byte[] out, byte[] in, int len)
    {
        if (cipher == null)
            return KSCryptoConst.KS_SYM_ENCUPDATE_INVALID_INPUT_ERR;
        int written = 0;
        for (int i = 0; i < len; i++) {
            pending[pendingLen++] = in[i];
            if (pendingLen == BLOCK) {
                cipher.processBlock(pending, 0, out, written);
                System.arraycopy(out, written, lastPlain, 0, BLOCK);
                haveLast = true;
                written += BLOCK;
                pendingLen = 0;
            }
        }
        return written;
    }

    public int CBCEncryptInit(byte[] key, byte[] iv)
    {
        return init(true, key, iv);
    }

    public int CBCEncryptUpdate(byte[] out, byte[] in, int len)
    {
        return update(out, in, len);
    }

    public int CBCEncryptFinal(byte[] out)
    {
        if (cipher == null)
            return KSCryptoConst.KS_SYM_ENCFINAL_INVALID_INPUT_ERR;
        int pad = BLOCK - pendingLen;
        for (int i = pendingLen; i < BLOCK; i++)
            pending[i] = (byte) pad;
        cipher.processBlock(pending, 0, out, 0);
        cipher = null;
        return BLOCK;
    }

    public int CBCDecryptInit(byte[] key, byte[] iv)
    {
        return init(false, key, iv);
    }

    public int CBCDecryptUpdate(byte[] out, byte[] in, int len)
    {
        return update(out, in, len);
    }

    public int CBCDecryptFinal()
    {
        if (cipher == null || pendingLen != 0 || !haveLast)
            return KSCryptoConst.KS_SYM_DECFINAL_INVALID_INPUT_ERR;
        cipher = null;
        int pad = lastPlain[BLOCK - 1] & 0xff;
        if (pad < 1 || pad > BLOCK)
            return KSCryptoConst.KS_SYM_DECFINAL_INVALID_PADDING_ERR;
        for (int i = BLOCK - pad; i < BLOCK; i++)
            if ((lastPlain[i] & 0xff) != pad)
                return KSCryptoConst.KS_SYM_DECFINAL_INVALID_PADDING_ERR;
        return pad;
    }

    public static String decode(String value)
    {
        return value;
    }
}
