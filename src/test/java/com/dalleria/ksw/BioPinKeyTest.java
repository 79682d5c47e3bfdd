package com.dalleria.ksw;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An authenticator (local bio PIN) key added to a stored certificate's key file, listed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BioPinKeyTest
{
    private static final int LOCAL_PIN = 25865;

    private final TestCertificates made = new TestCertificates();
    private RSKSWCertManager manager;
    private RSKSWCertificate cert;

    @Before
    public void open() throws Exception
    {
        manager = LibraryState.inAppStore(RuntimeEnvironment.getApplication());
        manager.saveCert(made.userCertificate("Hong Gildong()0001"), made.pbes1Key(made.userKeys, "pass1234!"));
        cert = (RSKSWCertificate) manager.getArrCert().get(0);
    }

    @Test
    public void addsListsAndDeletesAnAuthenticatorKey() throws Exception
    {
        manager.setCertPwdModeLocalBio(0);
        assertEquals(0, manager.oidListOfAuthnrKey(cert).length);

        assertEquals(0, manager.addMultiAuthnrKey(cert, 0, "pass1234!".getBytes(), LOCAL_PIN, "123456".getBytes(),
                "Hong Gildong"));
        cert = (RSKSWCertificate) manager.getArrCert().get(0);
        assertArrayEquals(new int[] { LOCAL_PIN }, manager.oidListOfAuthnrKey(cert));
        assertTrue(new File(cert.getE1Path(LOCAL_PIN)).exists());
        // the password key is still there beside the new one
        RSKSWShared.certPwdMode = RSKSWShared.RSKSWConstCertPwdMode.PASSWORD;
        assertTrue(manager.checkPassword(cert, "pass1234!".getBytes()));

        manager.setCertPwdModeLocalBio(0);
        manager.setCertSavingMode(RSKSWCertManager.CERT_IN_SDCARD);
        assertEquals(0, manager.delMultiAuthnrKey(cert, LOCAL_PIN));
        assertEquals(RSKSWCertManager.CERT_IN_SDCARD, manager.getCertSavingMode()); // the delete keeps the saving mode
        cert = (RSKSWCertificate) manager.getArrCert().get(0);
        assertEquals(0, manager.oidListOfAuthnrKey(cert).length);
        assertFalse(new File(cert.getE1Path(LOCAL_PIN)).exists());
    }

    @Test
    public void opensALocalBioPinKeyWithItsPin() throws Exception
    {
        manager.setCertPwdModeLocalBio(0);
        assertEquals(0, manager.addMultiAuthnrKey(cert, 0, "pass1234!".getBytes(), LOCAL_PIN, "135790".getBytes(),
                "Hong Gildong"));
        cert = (RSKSWCertificate) manager.getArrCert().get(0);
        manager.setCertPwdModeLocalBio(9); // the local PIN's key
        assertTrue(manager.checkPassword(cert, "135790".getBytes()));
        assertFalse(manager.checkPassword(cert, "135791".getBytes()));
    }

    @Test
    public void addsListsAndDeletesAMultiAuthenticatorKey() throws Exception
    {
        // a certificate kept for several authenticators: its password key in signPri_ma.key
        RSKSWUtils.saveFile(cert.getDirPath() + "signPri_ma.key", made.pbes1Key(made.userKeys, "pass1234!"));
        manager.setCertPwdModeMultiAuthnr(0);
        assertArrayEquals(new int[] { 0 }, manager.oidListOfAuthnrKey(cert));

        assertEquals(0, manager.addMultiAuthnrKey(cert, 0, "pass1234!".getBytes(), 9, "123456".getBytes(), "Hong"));
        int[] listed = manager.oidListOfAuthnrKey(cert);
        Arrays.sort(listed);
        assertArrayEquals(new int[] { 0, LOCAL_PIN }, listed);
        assertTrue(manager.checkPassword(cert, "123456".getBytes())); // the PIN's key opens with the PIN
        manager.setCertPwdModeMultiAuthnr(0);
        assertTrue(manager.checkPassword(cert, "pass1234!".getBytes())); // the password's key is kept

        assertEquals(0, manager.delMultiAuthnrKey(cert, 9));
        assertArrayEquals(new int[] { 0 }, manager.oidListOfAuthnrKey(cert));
    }

    @Test
    public void refusesOutsideTheAuthenticatorModes() throws Exception
    {
        assertEquals(-8076, manager.addMultiAuthnrKey(cert, 0, "pass1234!".getBytes(), LOCAL_PIN, "123456".getBytes(),
                "Hong Gildong"));
        assertEquals(-8076, manager.delMultiAuthnrKey(cert, LOCAL_PIN));
        manager.setCertPwdModeLocalBio(0);
        assertEquals(-8501, manager.addMultiAuthnrKey(cert, 0, new byte[0], LOCAL_PIN, "123456".getBytes(), "Hong"));
        manager.setCertPwdModeMultiAuthnr(0);
        assertEquals(-8079, manager.delMultiAuthnrKey(cert, 0));
        assertEquals(-8078, manager.delMultiAuthnrKey(cert, 9));
    }
}
