/*
 * Wraps a native cryptographic module behind static methods for random bytes, hashing, HMAC,
 * symmetric encryption, RSA and KCDSA signing, RSA key generation and public-key encryption. Each
 * method checks its array arguments and passes them, with their lengths, to the KSNative instance.
 * A negative native return is treated as an error code and thrown as an RSKSWException whose
 * message is built by errorMessage. A positive return is a byte count, and that many bytes are
 * copied from an oversized scratch buffer into an exact-size array. The hash and HMAC init, update
 * and final methods pass no handle between them, so whatever links one sequence is kept on the
 * native side, and RSA key generation leaves its result in two static fields read back through the
 * getters.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSCrypto implements KSCryptoConst {
    /**
     * Private key bytes from the latest successful generateKeyPairRSA call; null until then, and
     * shared by every caller because the field is static and public.
     */
    public static byte[] prikeySeq;
    /**
     * Public key bytes from the latest successful generateKeyPairRSA call; null until then, with
     * the same sharing as prikeySeq.
     */
    public static byte[] pubkeySeq;

    /**
     * Chooses a message text for a native error code; the six listed codes have their own entries,
     * and every other value, including non-error values, falls through to the default text.
     */
    public static String getCmvpErrorMsg(int errCode) {
        switch (errCode) {
            case KS_SYM_CHECKPARAMS_UNKNOWN_ALGID_ERR:
                return QRByteDataBean.text("");
            case KS_STATE_CHECKHASHID_UNSUPPORTED_ID_ERR:
                return RSKSWException.text("");
            case KSC_CMVP_SELFTEST_FAILED_ERR:
                return QRByteDataBean.text("");
            case KS_HASH_GETINFO_UNKNOWN_HASHID_ERR:
                return QRByteDataBean.text("");
            case KS_HMAC_INIT_INVALID_INPUT_ERR:
                return RSKSWException.text("");
            case KS_CMVP_STATE_IN_ERROR_ERR:
                return RSKSWException.text("");
            default:
                return RSKSWException.text("");
        }
    }

    /**
     * Builds the exception text from a leading piece, the code's message from getCmvpErrorMsg, a
     * middle piece, the code itself in decimal, and a closing piece.
     */
    private static String errorMessage(int errCode) {
        return new StringBuilder(RSKSWException.text("")).append(getCmvpErrorMsg(errCode)).append(QRByteDataBean.text("")).append(errCode).append(RSKSWException.text("")).toString();
    }

    /**
     * Returns the stored array itself rather than a copy, so a change made by one caller is seen
     * by every later caller.
     */
    public static byte[] getGenPubKey() {
        return pubkeySeq;
    }

    public static byte[] getGenPriKey() {
        return prikeySeq;
    }

    /**
     * Reads the module state directly from the native side each time; nothing is cached here.
     */
    public static int getCmvpState() {
        return KSNative.getInstance().getState();
    }

    /**
     * Any negative native result is reported only as invalid input, and the native code is not
     * kept.
     */
    public static void changeCmvpState(int changeState) throws RSKSWException {
        if (KSNative.getInstance().changeState(changeState) < 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
    }

    public static byte[] generateRandom(int length) throws RSKSWException {
        // Zero and negative lengths are rejected before the native call, so new byte[length] never
        // receives a negative size.
        if (length <= 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        byte[] rand = new byte[length];
        // The native call fills rand in place; a non-negative return is ignored and the whole
        // array is returned.
        int ret = KSNative.getInstance().getRandom(rand, length);
        if (ret < 0) {
            throw new RSKSWException(ret, new StringBuilder(QRByteDataBean.text("")).append(errorMessage(ret)).toString());
        }
        return rand;
    }

    /**
     * Starts a native hash sequence for algID; hashUpdate and hashFinal then continue it through
     * native state, since no handle passes through Java.
     */
    public static void hashInit(int algID) throws RSKSWException {
        int ret = KSNative.getInstance().hash_init(algID);
        if (ret < 0) {
            throw new RSKSWException(ret, new StringBuilder(RSKSWException.text("")).append(errorMessage(ret)).toString());
        }
    }

    public static void hashUpdate(byte[] message) throws RSKSWException {
        // An empty chunk is rejected rather than skipped, so callers must leave out empty pieces
        // themselves.
        if (message == null || message.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        int ret = KSNative.getInstance().hash_update(message, message.length);
        if (ret < 0) {
            throw new RSKSWException(ret, new StringBuilder(RSKSWException.text("")).append(errorMessage(ret)).toString());
        }
    }

    public static byte[] hashFinal() throws RSKSWException {
        // The native side can write at most 1024 bytes here; for example, a return of 32 copies
        // the first 32 bytes into the result.
        byte[] tempBuffer = new byte[1024];
        int ret = KSNative.getInstance().hash_final(tempBuffer);
        // Zero counts as failure along with negative values, so the thrown exception can carry
        // code 0.
        if (ret <= 0) {
            throw new RSKSWException(ret, new StringBuilder(QRByteDataBean.text("")).append(errorMessage(ret)).toString());
        }
        byte[] hash = new byte[ret];
        System.arraycopy(tempBuffer, 0, hash, 0, ret);
        return hash;
    }

    public static byte[] hash(byte[] message, int algID) throws RSKSWException {
        if (message == null || message.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        byte[] tempBuffer = new byte[1024];
        // Hashes the whole message in one native call, using the same 1024-byte output limit and
        // zero-or-negative failure rule as hashFinal.
        int ret = KSNative.getInstance().hash(tempBuffer, message, message.length, algID);
        if (ret <= 0) {
            throw new RSKSWException(ret, new StringBuilder(RSKSWException.text("")).append(errorMessage(ret)).toString());
        }
        byte[] hash = new byte[ret];
        System.arraycopy(tempBuffer, 0, hash, 0, ret);
        return hash;
    }

    /**
     * Keys a native HMAC sequence with algID; hmacUpdate and hmacFinal continue it, and an empty
     * key is refused up front.
     */
    public static void hmacInit(byte[] key, int algID) throws RSKSWException {
        if (key == null || key.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        int ret = KSNative.getInstance().hmac_init(key, key.length, algID);
        if (ret < 0) {
            throw new RSKSWException(ret, new StringBuilder(RSKSWException.text("")).append(errorMessage(ret)).toString());
        }
    }

    public static void hmacUpdate(byte[] message) throws RSKSWException {
        if (message == null || message.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        int ret = KSNative.getInstance().hmac_update(message, message.length);
        if (ret < 0) {
            throw new RSKSWException(ret, new StringBuilder(QRByteDataBean.text("")).append(errorMessage(ret)).toString());
        }
    }

    public static byte[] hmacFinal() throws RSKSWException {
        // Same copy-out pattern as hashFinal: up to 1024 bytes are written and only the first ret
        // bytes are kept.
        byte[] tempBuffer = new byte[1024];
        int ret = KSNative.getInstance().hmac_final(tempBuffer);
        if (ret <= 0) {
            throw new RSKSWException(ret, new StringBuilder(QRByteDataBean.text("")).append(errorMessage(ret)).toString());
        }
        byte[] mac = new byte[ret];
        System.arraycopy(tempBuffer, 0, mac, 0, ret);
        return mac;
    }

    public static byte[] hmac(byte[] message, byte[] key, int algID) throws RSKSWException {
        // Message and key must both be non-empty; a single native call then produces the whole
        // MAC.
        if (message == null || message.length == 0 || key == null || key.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        byte[] tempBuffer = new byte[1024];
        int ret = KSNative.getInstance().hmac(tempBuffer, message, message.length, key, key.length, algID);
        if (ret <= 0) {
            throw new RSKSWException(ret, new StringBuilder(QRByteDataBean.text("")).append(errorMessage(ret)).toString());
        }
        byte[] mac = new byte[ret];
        System.arraycopy(tempBuffer, 0, mac, 0, ret);
        return mac;
    }

    public static byte[] symEncrypt(byte[] message, byte[] key, byte[] iv, int algID, int Padding, int opmode) throws RSKSWException {
        if (message == null || message.length == 0 || key == null || key.length == 0 || iv == null || iv.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        // The output buffer is the input length plus 256 bytes; a 100-byte message gets a 356-byte
        // buffer, and the result holds exactly ret bytes. Padding and opmode go to the native call
        // unchanged.
        byte[] tempBuffer = new byte[(message.length + 256)];
        int ret = KSNative.getInstance().sym_encrypt(tempBuffer, message, message.length, key, key.length, iv, iv.length, algID, Padding, opmode);
        if (ret <= 0) {
            throw new RSKSWException(ret, new StringBuilder(RSKSWException.text("")).append(errorMessage(ret)).toString());
        }
        byte[] enc = new byte[ret];
        System.arraycopy(tempBuffer, 0, enc, 0, ret);
        return enc;
    }

    public static byte[] symDecrypt(byte[] ciphertext, byte[] key, byte[] iv, int algID, int Padding, int opmode) throws RSKSWException {
        if (ciphertext == null || ciphertext.length == 0 || key == null || key.length == 0 || iv == null || iv.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        // Uses the same input-plus-256 sizing as symEncrypt, and a zero or negative return is
        // thrown.
        byte[] tempBuffer = new byte[(ciphertext.length + 256)];
        int ret = KSNative.getInstance().sym_decrypt(tempBuffer, ciphertext, ciphertext.length, key, key.length, iv, iv.length, algID, Padding, opmode);
        if (ret <= 0) {
            throw new RSKSWException(ret, new StringBuilder(QRByteDataBean.text("")).append(errorMessage(ret)).toString());
        }
        byte[] dec = new byte[ret];
        System.arraycopy(tempBuffer, 0, dec, 0, ret);
        return dec;
    }

    public static byte[] sign(byte[] message, byte[] prikey, int useHashType, int algID) throws RSKSWException {
        if (message == null || message.length == 0 || prikey == null || prikey.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        // The signature must fit in 2048 bytes. Unlike hash and HMAC, only negative returns fail
        // here, so a return of 0 yields an empty signature array.
        byte[] tempBuffer = new byte[2048];
        int ret = KSNative.getInstance().asym_sign(tempBuffer, message, message.length, prikey, prikey.length, useHashType, algID);
        if (ret < 0) {
            throw new RSKSWException(ret, new StringBuilder(RSKSWException.text("")).append(errorMessage(ret)).toString());
        }
        byte[] sig = new byte[ret];
        System.arraycopy(tempBuffer, 0, sig, 0, ret);
        return sig;
    }

    public static boolean verify(byte[] message, byte[] signature, byte[] pubkey, int useHashType, int algID) throws RSKSWException {
        // Empty or null input raises an exception built from a text message instead of the
        // invalid-input code used by the other checks.
        if (message == null || message.length == 0 || signature == null || signature.length == 0 || pubkey == null || pubkey.length == 0) {
            throw new RSKSWException(RSKSWException.text(""));
        }
        int ret = KSNative.getInstance().asym_verify(message, message.length, signature, signature.length, pubkey, pubkey.length, useHashType, algID);
        // These three codes mean the signature did not match and become false; any other negative
        // code is thrown, and any non-negative result means the signature is valid.
        if (ret == KS_KCDSA_VALIDATION_FAIL_ERR || ret == KS_PKCS1_PSS_VERIFY_INVALID_SIGNATURE_ERR || ret == KS_PKCS1_V15_VERIFY_INVALID_SIGNATURE_ERR) {
            return false;
        }
        if (ret < 0) {
            throw new RSKSWException(ret, new StringBuilder(QRByteDataBean.text("")).append(errorMessage(ret)).toString());
        }
        return true;
    }

    public static void generateKeyPairRSA(int bits) throws RSKSWException {
        // Only 1024-bit and 2048-bit keys are generated; any other size, such as 3072, skips
        // generation and reaches the throw at the end.
        if (bits == 1024 || bits == 2048) {
            byte[] pubKeyBuffer = new byte[2048];
            byte[] privKeyBuffer = new byte[2048];
            // The native side writes the public key length into keyLength[0] and the private key
            // length into keyLength[1], and those lengths size the stored copies.
            int[] keyLength = new int[2];
            int ret = KSNative.getInstance().generateKeyPairRSA(pubKeyBuffer, privKeyBuffer, keyLength, bits);
            // On failure the exception is thrown before the static fields are assigned, so keys
            // from an earlier successful call remain in place.
            if (ret < 0) {
                throw new RSKSWException(ret, new StringBuilder(RSKSWException.text("")).append(errorMessage(ret)).toString());
            }
            // New arrays replace the stored keys, so arrays handed out earlier by the getters keep
            // the old key bytes.
            pubkeySeq = new byte[keyLength[0]];
            prikeySeq = new byte[keyLength[1]];
            System.arraycopy(pubKeyBuffer, 0, pubkeySeq, 0, pubkeySeq.length);
            System.arraycopy(privKeyBuffer, 0, prikeySeq, 0, prikeySeq.length);
            return;
        }
        throw new RSKSWException(QRByteDataBean.text(""));
    }

    public static boolean checkKeyPairRSA(byte[] pubkey, byte[] prikey) throws RSKSWException {
        // Null or empty input throws, but any negative native result, whether a mismatch or an
        // error, just returns false, so the caller never learns which it was.
        if (pubkey == null || pubkey.length == 0 || prikey == null || prikey.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        } else if (KSNative.getInstance().checkKeyPairRSA(pubkey, pubkey.length, prikey, prikey.length) < 0) {
            return false;
        } else {
            return true;
        }
    }

    public static byte[] encode(byte[] plainIn, byte[] pubKeyIn, int algID) throws RSKSWException {
        if (plainIn == null || plainIn.length == 0 || pubKeyIn == null || pubKeyIn.length == 0) {
            throw new RSKSWException(RSKSWException.text(""));
        }
        // Public-key encryption of plainIn into a buffer of at most 2048 bytes; only a negative
        // length fails, so a zero length returns an empty array.
        byte[] tempBuffer = new byte[2048];
        int encodeLength = KSNative.getInstance().asym_encrypt(tempBuffer, plainIn, plainIn.length, pubKeyIn, pubKeyIn.length, algID);
        if (encodeLength < 0) {
            throw new RSKSWException(encodeLength, new StringBuilder(QRByteDataBean.text("")).append(errorMessage(encodeLength)).toString());
        }
        byte[] buffer = new byte[encodeLength];
        System.arraycopy(tempBuffer, 0, buffer, 0, encodeLength);
        return buffer;
    }

    public static byte[] decode(byte[] cipherIn, byte[] priKeyIn, int algID) throws RSKSWException {
        if (cipherIn == null || cipherIn.length == 0 || priKeyIn == null || priKeyIn.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        // Private-key decryption with the same 2048-byte limit and the same negative-only failure
        // rule as encode.
        byte[] tempBuffer = new byte[2048];
        int decodeLength = KSNative.getInstance().asym_decrypt(tempBuffer, cipherIn, cipherIn.length, priKeyIn, priKeyIn.length, algID);
        if (decodeLength < 0) {
            throw new RSKSWException(decodeLength, new StringBuilder(RSKSWException.text("")).append(errorMessage(decodeLength)).toString());
        }
        byte[] buffer = new byte[decodeLength];
        System.arraycopy(tempBuffer, 0, buffer, 0, decodeLength);
        return buffer;
    }

    public static byte[] kcdsaSign(byte[] message, byte[] privateKey, byte[] publicKey, byte[] userKey, int useHashType, int algID) throws RSKSWException {
        // KCDSA signing requires the message, private key, public key and userKey to be non-empty;
        // the result is copied out of a 2048-byte buffer as in sign.
        if (message == null || message.length == 0 || privateKey == null || privateKey.length == 0 || publicKey == null || publicKey.length == 0 || userKey == null || userKey.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        byte[] tempBuffer = new byte[2048];
        int ret = KSNative.getInstance().asym_sign_kcdsa(tempBuffer, message, message.length, privateKey, privateKey.length, publicKey, publicKey.length, userKey, userKey.length, useHashType, algID);
        if (ret < 0) {
            throw new RSKSWException(ret, new StringBuilder(QRByteDataBean.text("")).append(errorMessage(ret)).toString());
        }
        byte[] signature = new byte[ret];
        System.arraycopy(tempBuffer, 0, signature, 0, ret);
        return signature;
    }

    public static boolean kcdsaVerify(byte[] message, byte[] signature, byte[] pubkey, byte[] inputData, int useHashType, int algID) throws RSKSWException {
        if (message == null || message.length == 0 || signature == null || signature.length == 0 || pubkey == null || pubkey.length == 0 || inputData == null || inputData.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        int ret = KSNative.getInstance().asym_verify_kcdsa(message, message.length, signature, signature.length, pubkey, pubkey.length, inputData, inputData.length, useHashType, algID);
        // Same mapping as verify: the three mismatch codes give false, any other negative code is
        // thrown, and any non-negative result means the signature is valid.
        if (ret == KS_KCDSA_VALIDATION_FAIL_ERR || ret == KS_PKCS1_PSS_VERIFY_INVALID_SIGNATURE_ERR || ret == KS_PKCS1_V15_VERIFY_INVALID_SIGNATURE_ERR) {
            return false;
        }
        if (ret < 0) {
            throw new RSKSWException(ret, new StringBuilder(QRByteDataBean.text("")).append(errorMessage(ret)).toString());
        }
        return true;
    }
}
