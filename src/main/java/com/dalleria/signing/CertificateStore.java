package com.dalleria.signing;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;

import java.util.ArrayList;

/**
 * The certificate the signing sample uses: the first one of the certificate store once the
 * library is loaded, null before.
 */
final class CertificateStore {

    static RSKSWCertificate getSelectedCert() {
        RSKSWCertManager manager = RSKSWCertManager.getInstance(null);
        if (manager == null)
            return null;
        try {
            ArrayList certs = manager.getArrCert();
            return certs.isEmpty() ? null : (RSKSWCertificate) certs.get(0);
        } catch (RSKSWException e) {
            return null;
        }
    }
}
