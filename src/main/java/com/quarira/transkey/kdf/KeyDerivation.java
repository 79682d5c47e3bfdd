package com.quarira.transkey.kdf;

import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

/**
 * PBKDF2 (PKCS #5 v2) of the pattern lock's secure key: the password bytes are used as they are.
 */
public class KeyDerivation {
    private static final String PBKDF2 = "PBKDF2WithHmac";

    public static byte[] deriveKey(String algorithm, byte[] salt, byte[] password, int iterations, int keyLength)
            throws GeneralSecurityException {
        if (algorithm == null || !algorithm.startsWith(PBKDF2)) {
            throw new NoSuchAlgorithmException(algorithm);
        }
        Digest digest;
        String hash = algorithm.substring(PBKDF2.length());
        if (hash.equals("SHA1")) {
            digest = new SHA1Digest();
        } else if (hash.equals("SHA256")) {
            digest = new SHA256Digest();
        } else {
            throw new NoSuchAlgorithmException(algorithm);
        }
        if (iterations < 1) {
            throw new GeneralSecurityException("iterations " + iterations);
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest);
        generator.init(password == null ? new byte[0] : password, salt, iterations);
        return ((KeyParameter) generator.generateDerivedParameters(keyLength * 8)).getKey();
    }
}
