package com.dalleria.ksw;

import android.content.Context;
import android.os.Environment;

/**
 * State shared by the certificate managers: the context, the certificate password mode and the
 * PIN/bio data.
 * Mode ids: PASSWORD 0, PIN 16, local bio 0x6500 + n, multi-authenticator 0x6600 + n
 * (n = 2 finger, 9 PIN, 10 pattern); the key of an authenticator is stored under the
 * biometric OID variant 0x6500 + n.
 */
public class RSKSWShared
{
    public static final class RSKSWConstCertPwdMode
    {
        public static final RSKSWConstCertPwdMode PASSWORD = new RSKSWConstCertPwdMode(0);
        public static final RSKSWConstCertPwdMode PIN = new RSKSWConstCertPwdMode(16);
        public static final RSKSWConstCertPwdMode MULTIAUTHNR = new RSKSWConstCertPwdMode(MULTIAUTHNR_BASE);
        public static final RSKSWConstCertPwdMode MULTIAUTHNR_FINGER = new RSKSWConstCertPwdMode(MULTIAUTHNR_BASE + 2);
        public static final RSKSWConstCertPwdMode MULTIAUTHNR_PIN = new RSKSWConstCertPwdMode(MULTIAUTHNR_BASE + 9);
        public static final RSKSWConstCertPwdMode MULTIAUTHNR_PATTERN = new RSKSWConstCertPwdMode(MULTIAUTHNR_BASE + 10);

        private final int id;

        RSKSWConstCertPwdMode(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }
    }

    static final int LOCALBIO_BASE = 0x6500;
    static final int MULTIAUTHNR_BASE = 0x6600;

    public static String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    protected static RSKSWConstCertPwdMode certPwdMode = RSKSWConstCertPwdMode.PASSWORD;

    public Context appContext = null;
    public byte[] pinBioData = null; // E2 of the PIN/bio data: kept by the caller, handed back at each use
    byte[] pinBioE1 = null; // E1 of the data made last: goes to the certificate's e1 file

    public static RSKSWConstCertPwdMode getCertPwdMode()
    {
        return certPwdMode;
    }

    public boolean isPinMode(int mode)
    {
        return mode == RSKSWConstCertPwdMode.PIN.getId();
    }

    public boolean isBioMode(int mode)
    {
        return (mode & 0xffffff00) == LOCALBIO_BASE;
    }

    public boolean isMultiAuthnrMode(int mode)
    {
        return (mode & 0xffffff00) == MULTIAUTHNR_BASE;
    }

    /* a multi-authenticator mode that names one authenticator's key file */
    public static boolean isMultiAuthnrKeyMode(int mode)
    {
        return (mode & 0xffffff00) == MULTIAUTHNR_BASE && mode != MULTIAUTHNR_BASE;
    }

    /* a local bio mode whose key file holds several authenticators' keys */
    public static boolean isMultiPasswordMode(int mode)
    {
        return (mode & 0xffffff00) == LOCALBIO_BASE;
    }

    /* the biometric OID variant of the mode's key, 0 for the password key */
    public static int getOidByCertPwdMode(RSKSWConstCertPwdMode mode)
    {
        int id = mode.getId();
        if ((id & 0xffffff00) != LOCALBIO_BASE && (id & 0xffffff00) != MULTIAUTHNR_BASE)
            return 0;
        return (id & 0xff) == 0 ? 0 : LOCALBIO_BASE | (id & 0xff);
    }

    public void setCertPwdModeLocalBio(int authenticator)
    {
        certPwdMode = new RSKSWConstCertPwdMode(LOCALBIO_BASE | (authenticator & 0xff));
    }

    public void setCertPwdModeMultiAuthnr(int authenticator)
    {
        certPwdMode = new RSKSWConstCertPwdMode(MULTIAUTHNR_BASE | (authenticator & 0xff));
    }

    public byte[] protectPassword(RSKSWCertificate cert, byte[] pwd) throws RSKSWException
    {
        return protectPassword(cert, pwd, certPwdMode.getId());
    }

    /*
     * A copy of the password for the caller to wipe; in PIN and bio modes the PIN is bound to
     * this device through the key store (RSKSWBioPinKey).
     */
    public byte[] protectPassword(RSKSWCertificate cert, byte[] pwd, int mode) throws RSKSWException
    {
        if (pwd == null)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);
        byte[] copy = pwd.clone();
        if (cert == null || appContext == null || !(isPinMode(mode) || isBioMode(mode)))
            return copy;
        int keyType = isPinMode(mode) ? 25865 : mode;
        RSKSWBioPinKey bioPinKey = new RSKSWBioPinKey(appContext);
        byte[] protectedPwd = bioPinKey.getBioPinPassword(copy, pinBioData, cert, keyType);
        if (pinBioData == null) {
            pinBioData = bioPinKey.getE2();
            pinBioE1 = bioPinKey.getE1();
        }
        return protectedPwd;
    }
}
