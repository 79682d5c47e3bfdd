package com.dalleria.crypto;

import android.app.Application;

import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.TestCertificates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.spongycastle.asn1.pkcs.RSAPrivateKey;
import org.spongycastle.crypto.params.RSAPrivateCrtKeyParameters;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** Certificate parsing and password-encrypted private keys, on certificates and keys made here; KSBigInt against BigInteger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertificateAndKeyTest
{
    private final TestCertificates made = new TestCertificates();

    @Test
    public void parsesTheCertificateFields() throws Exception
    {
        Date notBefore = new Date(1751316150000L); // 2025-06-30 20:42:30 UTC
        byte[] der = made.certificate(TestCertificates.name("Hong Gildong()0001", "personal4IB", "yessign"),
                TestCertificates.name("yessignCA Class 2", "AccreditedCA", "yessign"), 0x1234abL, notBefore, 8000,
                "8001011234567");
        RSKSWCertificate cert = new RSKSWCertificate(der, null);

        assertEquals("cn=Hong Gildong()0001,ou=personal4IB,o=yessign,c=kr", cert.getSubjectDn());
        assertEquals("cn=yessignCA Class 2,ou=AccreditedCA,o=yessign,c=kr", cert.getIssuerDn());
        assertEquals("Hong Gildong", cert.getSubjectCn());
        assertEquals("yessignCA Class 2", cert.getIssuerCn());
        assertEquals("yessign", cert.getIssuerOrg());
        assertEquals("1234ab", cert.getSerialNumber());
        assertEquals("V3", cert.getVersion());
        assertEquals(KSX509.SignatureAlgorithmSha256Rsa, cert.getSignatureAlgorithm());
        // in Korean time, over the month's end
        assertEquals("2025-07-01 05:42:30", cert.getNotBefore());
        assertEquals("2047-05-27 05:42:30", cert.getNotAfter());
        assertEquals(RSKSWCertificate.RSKSWConstCertExpModeNORMAL, cert.isExpired());
        // critical key usage and subjectAltName do not stop the parse: policies and the virtual ID are read
        assertEquals("1.2.410.200005.1.1.4", cert.getPolicyOid());
        assertEquals("personal signing", cert.getPolicy());
        assertArrayEquals(TestCertificates.vid("8001011234567", made.random), cert.getVid());
    }

    @Test
    public void expiryFollowsTheValidity() throws Exception
    {
        long now = System.currentTimeMillis();
        byte[] expired = made.certificate(TestCertificates.name("old", null, "yessign"),
                TestCertificates.name("CA", null, "yessign"), 2, new Date(now - 400 * TestCertificates.DAY), 365, null);
        byte[] almost = made.certificate(TestCertificates.name("soon", null, "yessign"),
                TestCertificates.name("CA", null, "yessign"), 3, new Date(now - 355 * TestCertificates.DAY), 365, null);
        assertEquals(RSKSWCertificate.RSKSWConstCertExpModeEXPIRED, new RSKSWCertificate(expired, null).isExpired());
        assertEquals(RSKSWCertificate.RSKSWConstCertExpModeALMOST, new RSKSWCertificate(almost, null).isExpired());
        assertNull(new RSKSWCertificate(expired, null).getVid());
    }

    @Test
    public void refusesMalformedDer() throws Exception
    {
        byte[] der = made.userCertificate("Hong Gildong()0001");
        for (byte[] bad : new byte[][] { Arrays.copyOf(der, der.length / 2), { 0x30, (byte) 0x82, 0x10, 0x00, 0x02 },
                { 0x04, 0x03, 1, 2, 3 } }) {
            try {
                new RSKSWCertificate(bad, null);
                fail("parsed " + KSHex.encodeLower(bad));
            } catch (RSKSWException expected) {
            }
        }
    }

    @Test
    public void decryptsSeedPbes1AndPbes2Keys() throws Exception
    {
        byte[] plain = rsaPrivateKey();
        for (byte[] encrypted : new byte[][] { made.pbes1Key(made.userKeys, "pass1234!"),
                made.pbes2Key(made.userKeys, "pass1234!") }) {
            KSPkcs8Util pkcs8 = new KSPkcs8Util();
            assertArrayEquals(plain, pkcs8.getDecryptedPrivateKey(encrypted, "pass1234!".getBytes()));
            assertArrayEquals(made.random, pkcs8.getPrivateKeyInfo().getRandom());
            assertArrayEquals(made.random, new KSPkcs8Util().getRandom(encrypted, "pass1234!".getBytes()));
        }
    }

    @Test
    public void reEncryptsUnderANewPassword() throws Exception
    {
        for (byte[] encrypted : new byte[][] { made.pbes1Key(made.userKeys, "pass1234!"),
                made.pbes2Key(made.userKeys, "pass1234!") }) {
            byte[] changed = new KSPkcs8Util().makeChangedBytePwdPrivateKey(encrypted, "pass1234!".getBytes(),
                    "new5678@".getBytes());
            assertArrayEquals(rsaPrivateKey(), new KSPkcs8Util().getDecryptedPrivateKey(changed, "new5678@".getBytes()));
            assertArrayEquals(made.random, new KSPkcs8Util().getRandom(changed, "new5678@".getBytes()));
            assertRefused(changed, "pass1234!");
        }
    }

    @Test
    public void refusesAWrongPassword() throws Exception
    {
        assertRefused(made.pbes1Key(made.userKeys, "pass1234!"), "pass1234?");
        assertRefused(made.pbes2Key(made.userKeys, "pass1234!"), "Pass1234!");
        try {
            new KSPkcs8Util().makeChangedBytePwdPrivateKey(made.pbes1Key(made.userKeys, "pass1234!"),
                    "wrong".getBytes(), "new5678@".getBytes());
            fail("changed with a wrong password");
        } catch (RSKSWException expected) {
        }
    }

    /* KSBigInt numbers are arrays of 32-bit words, least significant first */
    private static int[] words(BigInteger value, int count)
    {
        int[] words = new int[count];
        for (int i = 0; i < count; i++)
            words[i] = value.shiftRight(32 * i).intValue();
        return words;
    }

    private static BigInteger value(int[] words)
    {
        BigInteger value = BigInteger.ZERO;
        for (int i = words.length - 1; i >= 0; i--)
            value = value.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xffffffffL));
        return value;
    }

    // a 1024-bit modulus with its top bits set; R = 2^1024
    private static final BigInteger MODULUS = new BigInteger(1024, new Random(23)).setBit(1023).setBit(1022).setBit(0);
    private static final BigInteger R_INVERSE = BigInteger.ONE.shiftLeft(1024).modInverse(MODULUS);

    @Test
    public void bigIntMontgomeryReductionAgreesWithBigInteger()
    {
        Random random = new Random(6);
        KSBigInt big = new KSBigInt();
        int m0inv = big.montInit(words(MODULUS, 32), 32);
        for (int i = 0; i < 20; i++) {
            BigInteger product = new BigInteger(1100, random).mod(MODULUS).multiply(new BigInteger(1100, random).mod(MODULUS));
            assertEquals(product.toString(16), product.multiply(R_INVERSE).mod(MODULUS),
                    value(big.montReduction(words(product, 64), words(MODULUS, 32), m0inv, 32)));
        }
    }

    @Test
    public void bigIntMontgomeryProductOfAShortFactor()
    {
        KSBigInt big = new KSBigInt();
        int m0inv = big.montInit(words(MODULUS, 32), 32);
        BigInteger shortFactor = BigInteger.valueOf(0x9876543210L);
        BigInteger y = new BigInteger(1023, new Random(15));
        assertEquals(shortFactor.multiply(y).multiply(R_INVERSE).mod(MODULUS),
                value(big.montMult(words(shortFactor, 2), words(y, 32), words(MODULUS, 32), m0inv, 32)));
    }

    @Test
    public void bigIntIncrementCarriesOnlyFromAWrappedWord()
    {
        assertArrayEquals(new int[] { 0x80000000, 5 }, new KSBigInt().increments(new int[] { 0x7fffffff, 5 }));
        assertArrayEquals(new int[] { 0, 6 }, new KSBigInt().increments(new int[] { 0xffffffff, 5 }));
    }

    @Test
    public void bigIntModularPowersAgreeWithBigInteger()
    {
        Random random = new Random(25);
        BigInteger e = BigInteger.valueOf(65537);
        BigInteger small = new BigInteger(256, random).setBit(255).setBit(0);
        BigInteger base = new BigInteger(255, random);
        assertEquals(base.modPow(e, small),
                value(new KSBigInt().modExpWindowMont(words(base, 8), 8, words(e, 1), 1, words(small, 8), 8)));
        // the exponent array holds a spare word beyond its length
        base = new BigInteger(1023, random);
        assertEquals(base.modPow(e, MODULUS), value(new KSBigInt().modExpWindowMont(words(base, 32), 32,
                new int[] { 65537, 0 }, 1, words(MODULUS, 32), 32)));
        BigInteger rsa2048 = new BigInteger(2048, random).setBit(2047).setBit(0);
        base = new BigInteger(2047, random);
        assertEquals(base.modPow(e, rsa2048),
                value(new KSBigInt().modExp(words(base, 64), 64, words(e, 1), 1, words(rsa2048, 64), 64)));
    }

    private static void assertRefused(byte[] key, String password)
    {
        try {
            new KSPkcs8Util().getDecryptedPrivateKey(key, password.getBytes());
            fail("decrypted with " + password);
        } catch (RSKSWException e) {
            assertEquals(-8501, e.errorCode);
        }
    }

    private byte[] rsaPrivateKey() throws Exception
    {
        RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) made.userKeys.getPrivate();
        return new RSAPrivateKey(k.getModulus(), k.getPublicExponent(), k.getExponent(), k.getP(), k.getQ(),
                k.getDP(), k.getDQ(), k.getQInv()).getEncoded("DER");
    }
}
