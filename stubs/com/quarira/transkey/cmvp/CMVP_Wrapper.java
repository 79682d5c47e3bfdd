/*
 * Stand-in for the validated (CMVP) crypto module of the keypad SDK, which is native and can't be had.
 * It does the same SEED work as com.quarira.transkey.crypto.CipherEngine (CBC, zero IV, 16-byte blocks)
 * and is used only when Global.useModule is 1.
 */
package com.quarira.transkey.cmvp;

import com.quarira.transkey.crypto.CipherEngine;

import java.security.SecureRandom;

public class CMVP_Wrapper {
    private static CMVP_Wrapper instance;

    private final SecureRandom random = new SecureRandom();

    public static synchronized CMVP_Wrapper getInstance() {
        if (instance == null) {
            instance = new CMVP_Wrapper();
        }
        return instance;
    }

    public byte[] encryptData(byte[] data, int len, byte[] key) {
        return process(true, data, len, key);
    }

    public byte[] decryptData(byte[] data, int len, byte[] key) {
        return process(false, data, len, key);
    }

    public byte[] GenerateSecureKey() {
        byte[] key = new byte[CipherEngine.BLOCK_SIZE];
        random.nextBytes(key);
        return key;
    }

    public int getRandomIntData(int bound) {
        return random.nextInt(bound);
    }

    private byte[] process(boolean forEncryption, byte[] data, int len, byte[] key) {
        CipherEngine engine = new CipherEngine();
        engine.setKey(key);
        byte[] out = new byte[(len + CipherEngine.BLOCK_SIZE - 1) / CipherEngine.BLOCK_SIZE * CipherEngine.BLOCK_SIZE];
        if (forEncryption) {
            engine.encrypt(null, data, len, out);
        } else {
            engine.decrypt(null, data, len, out);
        }
        return out;
    }
}
