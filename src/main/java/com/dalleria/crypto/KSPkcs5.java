package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.engines.ARIAEngine;
import org.spongycastle.crypto.engines.DESedeEngine;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.generators.PKCS12ParametersGenerator;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/**
 * Password based encryption of PKCS#5 as the Korean key files use it.
 * PBES1 (algorithm ids 4, 15, 20): PBKDF1-SHA1 gives 20 bytes, the key is the first 16;
 * the IV is SHA1 of the last 4 (id 15, 20) or the fixed "0123456789012345" (id 4).
 * PBES1 with the PKCS#12 KDF (id 12): key and IV from the PKCS#12 KDF with SHA-1.
 * PBES2: PBKDF2 with HMAC-SHA1, the IV from the scheme parameters; scheme 4/15 SEED, 20 ARIA, 3 3DES.
 */
public final class KSPkcs5
{
    private static final byte[] FIXED_IV = "0123456789012345".getBytes();

    private int algorithmId = 15;
    private byte[] iv;

    public KSPkcs5()
    {
    }

    public KSPkcs5(byte[] iv)
    {
        this.iv = iv;
    }

    public void setAlgorithmId(int algId)
    {
        algorithmId = algId;
    }

    public static byte[] PBKDF1(byte[] pwd, byte[] salt, int iter)
    {
        KSSha1 sha1 = new KSSha1();
        byte[] t = KSDer.concat(pwd, salt);
        for (int i = 0; i < iter; i++)
            t = sha1.digest(t);
        return t;
    }

    public byte[] PBKDF2(byte[] pwd, byte[] salt, int iter, int dkLen) throws RSKSWException
    {
        if (pwd == null || salt == null || iter <= 0 || dkLen <= 0)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator.init(pwd, salt, iter);
        return ((KeyParameter) generator.generateDerivedParameters(dkLen * 8)).getKey();
    }

    private BlockCipher engine(int id) throws RSKSWException
    {
        switch (id) {
        case 4:
        case 12:
        case 15:
            return new SEEDEngine();
        case 20:
            return new ARIAEngine();
        case 3:
            return new DESedeEngine();
        default:
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS5_NOT_SUPPORTED_ALGID);
        }
    }

    private CipherParameters pbes1Params(byte[] pwd, byte[] salt, int iter) throws RSKSWException
    {
        if (pwd == null || salt == null || iter <= 0)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        if (algorithmId == 12) {
            PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(new SHA1Digest());
            char[] chars = new String(pwd).toCharArray();
            generator.init(PKCS12ParametersGenerator.PKCS12PasswordToBytes(chars), salt, iter);
            return generator.generateDerivedParameters(128, 128);
        }
        byte[] dk = PBKDF1(pwd, salt, iter);
        byte[] key = new byte[16];
        System.arraycopy(dk, 0, key, 0, 16);
        byte[] blockIv = new byte[16];
        if (algorithmId == 4) {
            System.arraycopy(FIXED_IV, 0, blockIv, 0, 16);
        } else {
            byte[] div = new byte[4];
            System.arraycopy(dk, 16, div, 0, 4);
            System.arraycopy(new KSSha1().digest(div), 0, blockIv, 0, 16);
        }
        return new ParametersWithIV(new KeyParameter(key), blockIv);
    }

    private CipherParameters pbes2Params(byte[] pwd, byte[] salt, int iter) throws RSKSWException
    {
        if (iv == null)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS5_INVALID_DERTYPE);
        int keyLen = algorithmId == 3 ? 24 : 16;
        return new ParametersWithIV(new KeyParameter(PBKDF2(pwd, salt, iter, keyLen)), iv);
    }

    private byte[] crypt(boolean encrypt, byte[] data, CipherParameters params) throws RSKSWException
    {
        if (data == null)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine(algorithmId)));
        try {
            cipher.init(encrypt, params);
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int len = cipher.processBytes(data, 0, data.length, out, 0);
            len += cipher.doFinal(out, len);
            if (len == out.length)
                return out;
            byte[] result = new byte[len];
            System.arraycopy(out, 0, result, 0, len);
            return result;
        } catch (InvalidCipherTextException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS5_INVALID_PADDING);
        } catch (RuntimeException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS5_INVALID_DERTYPE);
        }
    }

    public byte[] Pbes1Encrypt(byte[] data, byte[] pwd, byte[] salt, int iter) throws RSKSWException
    {
        return crypt(true, data, pbes1Params(pwd, salt, iter));
    }

    public byte[] Pbes1Decrypt(byte[] data, byte[] pwd, byte[] salt, int iter) throws RSKSWException
    {
        return crypt(false, data, pbes1Params(pwd, salt, iter));
    }

    public byte[] Pbes2Encrypt(byte[] data, byte[] pwd, byte[] salt, int iter) throws RSKSWException
    {
        return crypt(true, data, pbes2Params(pwd, salt, iter));
    }

    public byte[] Pbes2Decrypt(byte[] data, byte[] pwd, byte[] salt, int iter) throws RSKSWException
    {
        return crypt(false, data, pbes2Params(pwd, salt, iter));
    }
}
