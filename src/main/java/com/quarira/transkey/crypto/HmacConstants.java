package com.quarira.transkey.crypto;

import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;

import java.nio.charset.Charset;

/**
 * HMAC-SHA1 that guards the keypad's cipher data.
 */
public class HmacConstants {
    /** Hex characters of one HMAC-SHA1 value at the head of the "Ex" cipher data. */
    private static final int HMAC_HEX_LENGTH = 40;

    public static int getKeyLength() {
        return HMAC_HEX_LENGTH;
    }

    /** HMAC-SHA1 (20 bytes) of the text's bytes under the first keyLen bytes of key. */
    public static byte[] hmacSha1(String data, byte[] key, int keyLen) {
        HMac mac = new HMac(new SHA1Digest());
        mac.init(new KeyParameter(key, 0, Math.min(keyLen, key.length)));
        byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
        mac.update(bytes, 0, bytes.length);
        byte[] result = new byte[mac.getMacSize()];
        mac.doFinal(result, 0);
        return result;
    }
}
