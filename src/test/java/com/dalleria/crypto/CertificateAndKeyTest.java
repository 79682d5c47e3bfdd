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

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** D2 certificate parsing and D3 password-encrypted private keys, on certificates and keys made here. */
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
