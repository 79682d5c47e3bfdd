package com.dalleria.crypto;

/**
 * Names of the certificate store's directories and files.
 */
public interface KSCertificateDirectory
{
    String NPKI_DIR = "NPKI";
    String GPKI_DIR = "GPKI";
    String USER_DIR = "USER";
    String SIGN_CERT_FILE = "signCert.der";
    String SIGN_KEY_FILE = "signPri.key";
}
