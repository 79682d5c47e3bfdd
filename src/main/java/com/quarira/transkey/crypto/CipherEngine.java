package com.quarira.transkey.crypto;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/**
 * SEED (KISA, 128-bit block and key) in CBC mode over whole 16-byte blocks.
 * The first argument of each call is the IV; a shorter one is zero-filled to 16 bytes.
 */
public class CipherEngine {
    public static final int BLOCK_SIZE = 16;

    private byte[] key;

    public CipherEngine() {
    }

    public void setKey(byte[] secureKey) {
        key = new byte[BLOCK_SIZE];
        System.arraycopy(secureKey, 0, key, 0, Math.min(secureKey.length, BLOCK_SIZE));
    }

    /** Encrypts the first len bytes of in (zero-filled to whole blocks) into out. */
    public void encrypt(byte[] iv, byte[] in, int len, byte[] out) {
        process(true, iv, in, len, out);
    }

    public void decrypt(byte[] iv, byte[] in, int len, byte[] out) {
        process(false, iv, in, len, out);
    }

    /** Encrypts len bytes, a whole number of blocks, as one CBC chain. */
    public void encryptBlocks(byte[] iv, byte[] in, int len, byte[] out) {
        process(true, iv, in, len, out);
    }

    private void process(boolean forEncryption, byte[] iv, byte[] in, int len, byte[] out) {
        if (key == null) {
            throw new IllegalStateException("no key");
        }
        byte[] vector = new byte[BLOCK_SIZE];
        if (iv != null) {
            System.arraycopy(iv, 0, vector, 0, Math.min(iv.length, BLOCK_SIZE));
        }
        int blocks = (len + BLOCK_SIZE - 1) / BLOCK_SIZE;
        byte[] input = new byte[blocks * BLOCK_SIZE];
        System.arraycopy(in, 0, input, 0, len);

        BlockCipher cipher = new CBCBlockCipher(new SEEDEngine());
        cipher.init(forEncryption, new ParametersWithIV(new KeyParameter(key), vector));
        for (int offset = 0; offset < input.length; offset += BLOCK_SIZE) {
            cipher.processBlock(input, offset, input, offset);
        }
        System.arraycopy(input, 0, out, 0, Math.min(input.length, out.length));
    }
}
