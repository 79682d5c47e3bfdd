package com.dalleria.crypto;

/**
 * Object identifiers, each a whole DER TLV (an OID, or an AlgorithmIdentifier where named so).
 */
public final class KSOid
{
    /* seedCBC, algorithm 4 1.2.410.200004.1.4 */
    public static final byte[] pbeWithSHA1AndSEED = { (byte) 0x06, (byte) 0x08, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, (byte) 0x44, (byte) 0x01, (byte) 0x04 };
    /* pbeWithSHA1AndSEED-CBC, algorithm 15 1.2.410.200004.1.15 */
    public static final byte[] pbeWithSHA1AndSEED1 = { (byte) 0x06, (byte) 0x08, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, (byte) 0x44, (byte) 0x01, (byte) 0x0f };
    /* PBES1 with SHA-1 and ARIA, algorithm 20 1.2.410.200004.1.20 */
    public static final byte[] pbes1WithSHA1AndARIA = { (byte) 0x06, (byte) 0x08, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, (byte) 0x44, (byte) 0x01, (byte) 0x14 };
    /* aria128-cbc, PBES2 scheme 20 1.2.410.200046.1.1.2 */
    public static final byte[] pbeWithSHA1AndARIA = { (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, (byte) 0x6e, (byte) 0x01, (byte) 0x01, (byte) 0x02 };
    /* PKCS#12 KDF with SHA-1 and SEED, algorithm 12 1.2.410.200004.1.12 */
    public static final byte[] p12kdfWithSHA1AndSEED = { (byte) 0x06, (byte) 0x08, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, (byte) 0x44, (byte) 0x01, (byte) 0x0c };
    /* id-PBES2, algorithm 13 1.2.840.113549.1.5.13 */
    public static final byte[] idPBES2 = { (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x01, (byte) 0x05, (byte) 0x0d };
    /* id-PBKDF2 1.2.840.113549.1.5.12 */
    public static final byte[] idPBKDF2 = { (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x01, (byte) 0x05, (byte) 0x0c };
    /* pbeWithSHAAnd3-KeyTripleDES-CBC, scheme 3 1.2.840.113549.1.12.1.3 */
    public static final byte[] pbeWith3KeyTDES = { (byte) 0x06, (byte) 0x0a, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x01, (byte) 0x0c, (byte) 0x01, (byte) 0x03 };
    /* biometric/PIN based encryption; the last arc is the authenticator (id 0x6500 + arc) 1.2.410.200004.10.101.0 */
    public static final byte[] biometricBasedEncryption = { (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, (byte) 0x44, (byte) 0x0a, (byte) 0x65, (byte) 0x00 };
    /* NPKI private key randomNum attribute 1.2.410.200004.10.1.1.3 */
    public static final byte[] randomNum = { (byte) 0x06, (byte) 0x0a, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, (byte) 0x44, (byte) 0x0a, (byte) 0x01, (byte) 0x01, (byte) 0x03 };
    /* KISA identifyData (subjectAltName otherName) 1.2.410.200004.10.1.1 */
    public static final byte[] identifyData = { (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, (byte) 0x44, (byte) 0x0a, (byte) 0x01, (byte) 0x01 };
    /* seedCBC 1.2.410.200004.1.4 */
    public static final byte[] seedCBC = { (byte) 0x06, (byte) 0x08, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, (byte) 0x44, (byte) 0x01, (byte) 0x04 };
    /* id-aa-contentIdentifier 1.2.840.113549.1.9.16.2.7 */
    public static final byte[] contentIdentifier = { (byte) 0x06, (byte) 0x0b, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x01, (byte) 0x09, (byte) 0x10, (byte) 0x02, (byte) 0x07 };
    /* countryName 2.5.4.6 */
    public static final byte[] country = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x06 };
    /* organizationName 2.5.4.10 */
    public static final byte[] organizationName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x0a };
    /* organizationalUnitName 2.5.4.11 */
    public static final byte[] organizationalUnit = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x0b };
    /* commonName 2.5.4.3 */
    public static final byte[] commonName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x03 };
    /* serialNumber 2.5.4.5 */
    public static final byte[] serialNumber = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x05 };
    /* localityName 2.5.4.7 */
    public static final byte[] localityName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x07 };
    /* stateOrProvinceName 2.5.4.8 */
    public static final byte[] stateOrProvinceName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x08 };
    /* streetAddress 2.5.4.9 */
    public static final byte[] streetAddress = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x09 };
    /* dnQualifier 2.5.4.46 */
    public static final byte[] dnQualifier = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x2e };
    /* domainComponent 0.9.2342.19200300.100.1.25 */
    public static final byte[] domainComponent = { (byte) 0x06, (byte) 0x0a, (byte) 0x09, (byte) 0x92, (byte) 0x26, (byte) 0x89, (byte) 0x93, (byte) 0xf2, (byte) 0x2c, (byte) 0x64, (byte) 0x01, (byte) 0x19 };
    /* emailAddress 1.2.840.113549.1.9.1 */
    public static final byte[] emailAddress = { (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x01, (byte) 0x09, (byte) 0x01 };
    /* authorityKeyIdentifier 2.5.29.35 */
    public static final byte[] authorityKeyIdentifier = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1d, (byte) 0x23 };
    /* subjectKeyIdentifier 2.5.29.14 */
    public static final byte[] subjectKeyIdentifier = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1d, (byte) 0x0e };
    /* keyUsage 2.5.29.15 */
    public static final byte[] keyUsage = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1d, (byte) 0x0f };
    /* certificatePolicies 2.5.29.32 */
    public static final byte[] certificatePolicies = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1d, (byte) 0x20 };
    /* subjectAltName 2.5.29.17 */
    public static final byte[] subjectAltName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1d, (byte) 0x11 };
    /* issuerAltName 2.5.29.18 */
    public static final byte[] issuerAltName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1d, (byte) 0x12 };
    /* cRLDistributionPoints 2.5.29.31 */
    public static final byte[] crlDistributionPoint = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1d, (byte) 0x1f };
    /* authorityInfoAccess 1.3.6.1.5.5.7.1.1 */
    public static final byte[] authorityInfoAccess = { (byte) 0x06, (byte) 0x08, (byte) 0x2b, (byte) 0x06, (byte) 0x01, (byte) 0x05, (byte) 0x05, (byte) 0x07, (byte) 0x01, (byte) 0x01 };
    /* AlgorithmIdentifier rsaEncryption with NULL */
    public static final byte[] RSAEncryption = { (byte) 0x30, (byte) 0x0d, (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x05, (byte) 0x00 };
    /* AlgorithmIdentifier sha1WithRSAEncryption with NULL */
    public static final byte[] SHA1WithRSAEncryption = { (byte) 0x30, (byte) 0x0d, (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x01, (byte) 0x01, (byte) 0x05, (byte) 0x05, (byte) 0x00 };
    /* AlgorithmIdentifier sha256WithRSAEncryption with NULL */
    public static final byte[] SHA256WithRSAEncryption = { (byte) 0x30, (byte) 0x0d, (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x01, (byte) 0x01, (byte) 0x0b, (byte) 0x05, (byte) 0x00 };
    /* AlgorithmIdentifier md5WithRSAEncryption with NULL */
    public static final byte[] MD5WithRSAEncryption = { (byte) 0x30, (byte) 0x0d, (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d, (byte) 0x01, (byte) 0x01, (byte) 0x04, (byte) 0x05, (byte) 0x00 };
    /* [0] { SEQUENCE { randomNum, SET { BIT STRING } } } up to the 20 random bytes */
    public static final byte[] vidAttribute = { (byte) 0xa0, (byte) 0x27, (byte) 0x30, (byte) 0x25, (byte) 0x06, (byte) 0x0a, (byte) 0x2a, (byte) 0x83, (byte) 0x1a, (byte) 0x8c, (byte) 0x9a, (byte) 0x44, (byte) 0x0a, (byte) 0x01, (byte) 0x01, (byte) 0x03, (byte) 0x31, (byte) 0x17, (byte) 0x03, (byte) 0x15, (byte) 0x00 };
}
