package com.dalleria.ksw;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.CMSObjectIdentifiers;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.x509.Certificate;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The certificate store behind the licence, with certificates and keys made in the test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertManagerTest
{
    private final TestCertificates made = new TestCertificates();
    private RSKSWCertManager manager;

    @Before
    public void open() throws Exception
    {
        manager = LibraryState.inAppStore(RuntimeEnvironment.getApplication());
    }

    private RSKSWCertificate saveUser() throws Exception
    {
        assertTrue(manager.saveCert(made.userCertificate("Hong Gildong()0001"),
                made.pbes1Key(made.userKeys, "pass1234!")));
        return only(manager.getArrCert());
    }

    private static RSKSWCertificate only(ArrayList certs)
    {
        assertEquals(1, certs.size());
        return (RSKSWCertificate) certs.get(0);
    }

    @Test
    public void savesListsFiltersAndDeletes() throws Exception
    {
        long now = System.currentTimeMillis();
        saveUser();
        byte[] expired = made.certificate(TestCertificates.name("Kim()0002", "personal", "SignKorea"),
                TestCertificates.name("SignKorea CA4", "AccreditedCA", "SignKorea"), 77,
                new Date(now - 400 * TestCertificates.DAY), 365, null, made.userKeys, "1.2.410.200004.5.1.1.5");
        assertTrue(manager.saveCert(expired, made.pbes2Key(made.userKeys, "pass1234!")));
        assertEquals(2, manager.getArrCert().size());
        assertEquals(2, manager.count());

        manager.filterExpiredCert = true;
        assertEquals("yessign", only(manager.getArrCert()).getIssuerOrg());
        manager.filterExpiredCert = false;
        manager.filterIssuer = new String[] { "SignKorea" };
        assertEquals("SignKorea CA4", only(manager.getArrCert()).getIssuerCn());
        manager.filterIssuer = null;
        manager.filterIssuerCn = new String[] { "yessignCA Class 2" };
        assertEquals("yessign", only(manager.getArrCert()).getIssuerOrg());
        manager.filterIssuerCn = null;
        manager.filterPolicyOid = new String[] { "1.2.410.200004.5.1.1.5" };
        RSKSWCertificate signKorea = only(manager.getArrCert());
        manager.filterPolicyOid = null;

        assertEquals(0, manager.delCert(signKorea));
        assertFalse(new File(signKorea.getCertPath()).exists());
        assertFalse(new File(signKorea.getKeyPath()).exists());
        assertEquals("yessign", only(manager.getArrCert()).getIssuerOrg());
    }

    @Test
    public void checksAndChangesThePassword() throws Exception
    {
        RSKSWCertificate cert = saveUser();
        assertTrue(manager.checkPassword(cert, "pass1234!".getBytes()));
        assertFalse(manager.checkPassword(cert, "pass1234?".getBytes()));

        assertEquals(RSKSWException.RSKSW_ERR_PKCS5_INVALID_PADDING,
                manager.changePassword(cert, "wrong".getBytes(), "new5678@".getBytes()));
        assertEquals(0, manager.changePassword(cert, "pass1234!".getBytes(), "new5678@".getBytes()));
        cert = only(manager.getArrCert());
        assertTrue(manager.checkPassword(cert, "new5678@".getBytes()));
        assertFalse(manager.checkPassword(cert, "pass1234!".getBytes()));
        assertEquals(0, manager.checkComplexity("newpass5678@".getBytes()));
        assertEquals(RSKSWException.RSKSW_ERR_PWD_SHORT_LENGTH, manager.checkComplexity("new5678@".getBytes()));
    }

    @Test
    public void selfVerifiesTheKeyWithThePasswordAndTheIdentity() throws Exception
    {
        RSKSWCertificate cert = saveUser();
        assertEquals(0, manager.selfVerify(cert, "pass1234!".getBytes(), "8001011234567".getBytes()));
        assertEquals(-8504, manager.selfVerify(cert, "pass1234!".getBytes(), "8001011234568".getBytes()));
    }

    @Test
    public void signsWithTheStoredKey() throws Exception
    {
        RSKSWCertificate cert = saveUser();
        byte[] data = "transfer 10000 KRW".getBytes();

        assertTrue(made.verifies(data, manager.simpleSign(cert, data, "pass1234!".getBytes())));

        SignedData signed = SignedData.getInstance(ContentInfo.getInstance(
                manager.cmsSign(cert, data, "pass1234!".getBytes())).getContent());
        assertArrayEquals(data, ASN1OctetString.getInstance(signed.getEncapContentInfo().getContent()).getOctets());
        assertArrayEquals(cert.getCertData(),
                Certificate.getInstance(signed.getCertificates().getObjectAt(0)).getEncoded(ASN1Encoding.DER));
        SignerInfo signer = SignerInfo.getInstance(signed.getSignerInfos().getObjectAt(0));
        byte[] attributes = signer.getAuthenticatedAttributes().getEncoded(ASN1Encoding.DER);
        assertTrue(made.verifies(attributes, signer.getEncryptedDigest().getOctets()));
        for (int i = 0; i < signer.getAuthenticatedAttributes().size(); i++) {
            Attribute attribute = Attribute.getInstance(signer.getAuthenticatedAttributes().getObjectAt(i));
            if (attribute.getAttrType().equals(CMSAttributes.messageDigest))
                assertArrayEquals(TestCertificates.sha256(data),
                        ASN1OctetString.getInstance(attribute.getAttrValues().getObjectAt(0)).getOctets());
            else
                assertEquals(CMSObjectIdentifiers.data, attribute.getAttrValues().getObjectAt(0));
        }

        try {
            manager.cmsSign(cert, data, "pass1234?".getBytes());
            fail("signed with a wrong password");
        } catch (RSKSWException e) {
            assertEquals(-8501, e.errorCode);
        }
    }
}
