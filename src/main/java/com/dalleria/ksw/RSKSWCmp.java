package com.dalleria.ksw;

import android.content.Context;

import java.util.ArrayList;

/**
 * The certificate issuing front of the sample: the CA it talks to and the PIN/bio mode test.
 */
public final class RSKSWCmp extends RSKSWShared
{
    private final String caHost;
    private final int caPort;
    private final int caType;

    public RSKSWCmp(Context context, String caHost, int caPort, int caType)
    {
        this.appContext = context;
        this.caHost = caHost;
        this.caPort = caPort;
        this.caType = caType;
    }

    /* PIN mode with the given PIN/bio data (null: new data is made at the next use) */
    public void setCertPwdModeBioPin(byte[] pinBioBytes)
    {
        this.pinBioData = pinBioBytes;
        certPwdMode = RSKSWConstCertPwdMode.PIN;
    }

    /* checks the PIN against the first stored PIN/bio certificate: 0, -8501 or the store's error */
    public int testPinbio(String pin)
    {
        RSKSWCertManager manager = RSKSWCertManager.getInstance(appContext);
        if (manager == null)
            return RSKSWCertManager.getLibraryState(appContext);
        manager.pinBioData = this.pinBioData;
        try {
            ArrayList certs = manager.getArrCert();
            for (Object item : certs) {
                RSKSWCertificate cert = (RSKSWCertificate) item;
                if (cert.isBioPin())
                    return manager.checkPassword(cert, pin.getBytes()) ? 0 : RSKSWException.RSKSW_ERR_INVALID_PASSWORD;
            }
        } catch (RSKSWException e) {
            return e.errorCode;
        }
        return RSKSWException.RSKSW_ERR_BIO_E1_IS_NULL;
    }
}
