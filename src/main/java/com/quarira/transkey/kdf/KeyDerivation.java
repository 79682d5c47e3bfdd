package com.quarira.transkey.kdf;

import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

/**
 * PBKDF2 (PKCS #5 v2) of the pattern lock's secure key: the password bytes are used as they are.
 */
public class KeyDerivation {
    public static byte[] deriveKey(String algorithm, byte[] salt, byte[] password, int iterations, int keyLength)
            throws GeneralSecurityException {
        if (!"PBKDF2WithHmacSHA1".equals(algorithm)) {
            throw new NoSuchAlgorithmException(algorithm);
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator.init(password, salt, iterations);
        return ((KeyParameter) generator.generateDerivedParameters(keyLength * 8)).getKey();
    }
}
