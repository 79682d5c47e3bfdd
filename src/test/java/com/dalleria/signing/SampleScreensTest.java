package com.dalleria.signing;

import android.Manifest;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.dalleria.crypto.KSHex;
import com.dalleria.ksw.LibraryState;
import com.dalleria.ksw.RSKSWCertManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.cms.AttributeTable;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.List;

import kr.co.selvobex.sugarwallet.AppDriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two sample screens, started as the start command starts them. */
@RunWith(RobolectricTestRunner.class)
public class SampleScreensTest
{
    private static final byte[] SAMPLE_DATA = "Dalleria sample data to sign".getBytes();

    private final AppDriver driver = new AppDriver();

    @After
    public void close()
    {
        driver.close();
    }

    private AppDriver start(String activity, int mode)
    {
        return driver.start(new Intent().setClassName(driver.getApp(), "com.dalleria.signing." + activity).putExtra("mode", mode));
    }

    @Test
    public void mainScreenWithTheLicenceRefusing() throws Exception
    {
        LibraryState.unchecked();
        start("MainActivity", 0);
        // the screen opens and shows the library's state when its start-up ends, as for any failed start-up
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            driver.settle();
        }
        assertEquals("RSKSW -8010", ShadowToast.getTextOfLatestToast());
        // without the library its buttons do nothing: no certificate is stored
        driver.tap("CertificateSave_button").tap("Encrypt_button").tap("Decrypt_Button").tap("PinBio_button");
        assertFalse(new File(driver.getApp().getFilesDir(), "NPKI").exists());
    }

    @Test
    public void savesTheSampleCertificateAndSignsWithItInEveryMode() throws Exception
    {
        LibraryState.passed(driver.getApp());
        // the phone permission given earlier: the sample then turns its log on
        shadowOf(driver.getApp()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start("MainActivity", 0).tap("CertificateSave_button").tap("PinBio_button");
        assertEquals("cn=Dalleria Sample()0001,ou=personal4IB,o=yessign,c=kr 2046-01-01 08:59:59 pinBio=true", lastLog().msg);
        driver.tap("BioPinTest_button");
        // the PIN check found the stored PIN/bio certificate and made PIN/bio data for it
        assertNotNull(RSKSWCertManager.getInstance(null).pinBioData);

        byte[] cert = CertificateStore.getSelectedCert().getCertData();
        for (int mode = 0; mode <= 3; mode++) {
            start("SignActivity", mode).tap("sign_button");
            assertEquals("mode " + mode, "OK", ((TextView) driver.getActivity().findViewById(2130903117)).getText().toString());
            // each mode logs its CMS message last: base64 in mode 2, hex in the others
            String message = lastLog().msg;
            verify(mode == 2 ? Base64.getDecoder().decode(message) : KSHex.decode(message),
                    mode == 0 ? SignActivity.hexFiller.getBytes() : SAMPLE_DATA, cert);
        }
    }

    private static ShadowLog.LogItem lastLog()
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RSKSW");
        assertTrue("nothing logged", logs.size() > 0);
        return logs.get(logs.size() - 1);
    }

    /* the SignedData's signature verifies under the certificate's key, over the signed attributes (whose digest is the data's) or the data */
    private static void verify(byte[] message, byte[] data, byte[] cert) throws Exception
    {
        SignedData signed = SignedData.getInstance(ContentInfo.getInstance(message).getContent());
        if (signed.getEncapContentInfo().getContent() != null)
            assertArrayEquals(data, ASN1OctetString.getInstance(signed.getEncapContentInfo().getContent()).getOctets());
        SignerInfo signer = SignerInfo.getInstance(signed.getSignerInfos().getObjectAt(0));
        ASN1Set attributes = signer.getAuthenticatedAttributes();
        if (attributes != null) {
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), ASN1OctetString.getInstance(
                    new AttributeTable(attributes).get(CMSAttributes.messageDigest).getAttrValues().getObjectAt(0)).getOctets());
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert)));
        verifier.update(attributes == null ? data : attributes.getEncoded(ASN1Encoding.DER));
        assertTrue(verifier.verify(signer.getEncryptedDigest().getOctets()));
    }
}
