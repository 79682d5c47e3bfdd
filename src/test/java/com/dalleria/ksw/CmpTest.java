package com.dalleria.ksw;

import android.app.Application;

import com.dalleria.crypto.KSCmp;
import com.dalleria.crypto.StandInCaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.signers.RSADigestSigner;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.asn1.pkcs.RSAPublicKey;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** A certificate issued and renewed over CMP with the stand-in CA on 127.0.0.1, and a refused request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CmpTest
{
    private static final int CMP_CA_YESSIGN = 200;
    private static final String DN = "CN=Hong Gildong()0009,OU=personal4IB,O=yessign,C=kr";

    private StandInCaServer ca;
    private RSKSWCertManager manager;

    @Before
    public void open() throws Exception
    {
        manager = LibraryState.inAppStore(RuntimeEnvironment.getApplication());
        ca = new StandInCaServer();
    }

    @After
    public void close() throws Exception
    {
        ca.close();
    }

    private RSKSWCertificate stored() throws Exception
    {
        ArrayList certs = manager.getArrCert();
        assertEquals(1, certs.size());
        return (RSKSWCertificate) certs.get(0);
    }

    /* the certificate is the CA's and carries a key that signs */
    private void assertIssuedByTheCa(RSKSWCertificate cert) throws Exception
    {
        Certificate parsed = Certificate.getInstance(cert.getCertData());
        Certificate caCert = Certificate.getInstance(ca.getCACertificate());
        RSAPublicKey caKey = RSAPublicKey.getInstance(caCert.getSubjectPublicKeyInfo().parsePublicKey());
        RSADigestSigner verifier = new RSADigestSigner(new SHA256Digest());
        verifier.init(false, new RSAKeyParameters(false, caKey.getModulus(), caKey.getPublicExponent()));
        byte[] tbs = parsed.getTBSCertificate().getEncoded("DER");
        verifier.update(tbs, 0, tbs.length);
        assertTrue(verifier.verifySignature(parsed.getSignature().getBytes()));
        assertEquals("Stand-in CA", cert.getIssuerCn());
    }

    @Test
    public void issuesThenRenews() throws Exception
    {
        ca.register("12345678901", "ABCD1234EFGH", DN);
        Hashtable issued = manager.issue("12345678901", "ABCD1234EFGH", "pass1234!".getBytes(), "127.0.0.1",
                ca.getPort(), CMP_CA_YESSIGN, false);
        assertEquals(issued.toString(), "0", issued.get("ErrorCode"));
        RSKSWCertificate cert = stored();
        assertEquals("cn=Hong Gildong()0009,ou=personal4IB,o=yessign,c=kr", cert.getSubjectDn());
        assertIssuedByTheCa(cert);
        assertTrue(manager.checkPassword(cert, "pass1234!".getBytes()));
        byte[] signature = manager.simpleSign(cert, "data".getBytes(), "pass1234!".getBytes());

        Hashtable renewed = manager.update(cert, "pass1234!".getBytes(), "127.0.0.1", ca.getPort(), CMP_CA_YESSIGN);
        assertEquals(renewed.toString(), "0", renewed.get("ErrorCode"));
        RSKSWCertificate renewedCert = stored();
        assertEquals(cert.getSubjectDn(), renewedCert.getSubjectDn());
        assertNotEquals(cert.getSerialNumber(), renewedCert.getSerialNumber());
        assertIssuedByTheCa(renewedCert);
        assertTrue(manager.checkPassword(renewedCert, "pass1234!".getBytes()));
        assertFalse(java.util.Arrays.equals(signature,
                manager.simpleSign(renewedCert, "data".getBytes(), "pass1234!".getBytes())));
    }

    @Test
    public void issuesInPinModeACertificateThatOpensWithThePin() throws Exception
    {
        ca.register("12345678901", "ABCD1234EFGH", DN);
        RSKSWCmp cmp = new RSKSWCmp(RuntimeEnvironment.getApplication(), "127.0.0.1", ca.getPort(), CMP_CA_YESSIGN);
        cmp.setCertPwdModeBioPin(null);
        Hashtable issued = manager.issue("12345678901", "ABCD1234EFGH", "135790".getBytes(), "127.0.0.1",
                ca.getPort(), CMP_CA_YESSIGN, false);
        assertEquals(issued.toString(), "0", issued.get("ErrorCode"));
        cmp.setCertPwdModeBioPin(manager.pinBioData); // the PIN/bio data the issue made, kept by the caller
        assertEquals(0, cmp.testPinbio("135790"));
        assertEquals(RSKSWException.RSKSW_ERR_INVALID_PASSWORD, cmp.testPinbio("135791"));
        RSKSWShared.certPwdMode = RSKSWShared.RSKSWConstCertPwdMode.PASSWORD;
        assertFalse(manager.checkPassword(stored(), "135790".getBytes())); // not left under the bare PIN
    }

    @Test
    public void failsAPinModeIssueWhoseCertificateCannotBeStored() throws Exception
    {
        ca.register("12345678901", "ABCD1234EFGH", DN);
        // a file where the store's NPKI folder goes: the certificate cannot be written
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "NPKI").createNewFile());
        new RSKSWCmp(RuntimeEnvironment.getApplication(), "127.0.0.1", ca.getPort(), CMP_CA_YESSIGN).setCertPwdModeBioPin(null);
        try {
            manager.issue("12345678901", "ABCD1234EFGH", "135790".getBytes(), "127.0.0.1", ca.getPort(), CMP_CA_YESSIGN, false);
            fail("issued as if stored");
        } catch (RSKSWException e) {
            assertEquals(RSKSWException.RSKSW_ERR_SAVE_CERT_FAILED, e.errorCode);
        }
    }

    @Test
    public void issuesForTheCallersOwnKeyPair() throws Exception
    {
        ca.register("12345678901", "ABCD1234EFGH", DN);
        AsymmetricCipherKeyPair keys = TestCertificates.rsa("own");
        byte[] publicKey = TestCertificates.publicKeyInfo((RSAKeyParameters) keys.getPublic()).getEncoded("DER");
        RSADigestSigner signer = new RSADigestSigner(new SHA256Digest());
        signer.init(true, keys.getPrivate());
        signer.update(publicKey, 0, publicKey.length);
        KSCmp cmp = new KSCmp();
        Hashtable issued = cmp.issueWithExKeypair("12345678901", "ABCD1234EFGH", "127.0.0.1", ca.getPort(),
                CMP_CA_YESSIGN, publicKey, signer.generateSignature(), 0x100, RSKSWDefine.CERT_NEW,
                RuntimeEnvironment.getApplication());
        assertEquals(issued.toString(), "0", issued.get("ErrorCode"));
        byte[] cert = cmp.getUserCertFromServer();
        assertIssuedByTheCa(new RSKSWCertificate(cert, null));
        assertArrayEquals(publicKey, Certificate.getInstance(cert).getSubjectPublicKeyInfo().getEncoded("DER"));
    }

    @Test
    public void refusesAWrongAuthorizationCode() throws Exception
    {
        ca.register("12345678901", "ABCD1234EFGH", DN);
        Hashtable refused = manager.issue("12345678901", "WRONG-CODE", "pass1234!".getBytes(), "127.0.0.1",
                ca.getPort(), CMP_CA_YESSIGN, false);
        assertEquals(String.valueOf(RSKSWException.RSKSW_ERR_CMP_PKIERROR), refused.get("ErrorCode"));
        assertEquals("참조번호 또는 인가코드가 올바르지 않습니다", refused.get("ErrorMessage"));
        assertEquals(0, manager.getArrCert().size());
    }

    @Test
    public void refusesARenewalWithAWrongPassword() throws Exception
    {
        ca.register("12345678901", "ABCD1234EFGH", DN);
        manager.issue("12345678901", "ABCD1234EFGH", "pass1234!".getBytes(), "127.0.0.1", ca.getPort(),
                CMP_CA_YESSIGN, false);
        RSKSWCertificate cert = stored();
        Hashtable refused = manager.update(cert, "pass1234?".getBytes(), "127.0.0.1", ca.getPort(), CMP_CA_YESSIGN);
        assertEquals("-8501", refused.get("ErrorCode"));
        assertEquals(cert.getSerialNumber(), stored().getSerialNumber());
    }
}
