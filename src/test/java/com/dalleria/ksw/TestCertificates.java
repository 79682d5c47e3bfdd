package com.dalleria.ksw;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.spongycastle.asn1.pkcs.EncryptionScheme;
import org.spongycastle.asn1.pkcs.KeyDerivationFunc;
import org.spongycastle.asn1.pkcs.PBES2Parameters;
import org.spongycastle.asn1.pkcs.PBKDF2Params;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.pkcs.RSAPrivateKey;
import org.spongycastle.asn1.pkcs.RSAPublicKey;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.asn1.x509.PolicyInformation;
import org.spongycastle.asn1.x509.PolicyQualifierId;
import org.spongycastle.asn1.x509.PolicyQualifierInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.UserNotice;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.generators.RSAKeyPairGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.crypto.params.RSAKeyGenerationParameters;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.spongycastle.crypto.signers.RSADigestSigner;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

/**
 * Certificates and password-encrypted private keys made in the tests with SpongyCastle, the way a Korean CA
 * issues them: RSA keys, a KISA identifyData virtual ID in subjectAltName, the randomNum attribute in the key,
 * the key encrypted with SEED under PBES1 (KISA pbeWithSHA1AndSEED-CBC) or PBES2 (PBKDF2-SHA1, SEED-CBC).
 */
public final class TestCertificates
{
    public static final String KISA = "1.2.410.200004";
    public static final String POLICY_OID = "1.2.410.200005.1.1.4";
    public static final long DAY = 24L * 3600 * 1000;

    public final AsymmetricCipherKeyPair caKeys = rsa("ca");
    public final AsymmetricCipherKeyPair userKeys = rsa("user");
    public final byte[] random = new byte[20];

    public TestCertificates()
    {
        for (int i = 0; i < random.length; i++)
            random[i] = (byte) (i * 7 + 1);
    }

    /* the same key pair for the same seed on every run, so every outcome (a wrong password too) repeats */
    public static AsymmetricCipherKeyPair rsa(String seed)
    {
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(seed.getBytes());
            RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
            generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), random, 1024, 80));
            return generator.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static X500Name name(String cn, String ou, String o)
    {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        builder.addRDN(BCStyle.C, "kr");
        builder.addRDN(BCStyle.O, o);
        if (ou != null)
            builder.addRDN(BCStyle.OU, ou);
        builder.addRDN(BCStyle.CN, cn);
        return builder.build();
    }

    public static SubjectPublicKeyInfo publicKeyInfo(RSAKeyParameters key) throws Exception
    {
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                new RSAPublicKey(key.getModulus(), key.getExponent()));
    }

    /* the KISA virtual ID: SHA-256(SHA-256(SEQUENCE { PrintableString idn, BIT STRING random })) */
    public static byte[] vid(String idn, byte[] random) throws Exception
    {
        byte[] input = new DERSequence(new ASN1Encodable[] { new DERPrintableString(idn),
                new DERBitString(random) }).getEncoded(ASN1Encoding.DER);
        return sha256(sha256(input));
    }

    static byte[] sha256(byte[] in)
    {
        SHA256Digest digest = new SHA256Digest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    /* a user certificate signed by the CA key, valid from notBefore for days days, critical key usage */
    public byte[] certificate(X500Name subject, X500Name issuer, long serial, Date notBefore, int days, String idn)
            throws Exception
    {
        return certificate(subject, issuer, serial, notBefore, days, idn, userKeys, POLICY_OID);
    }

    public byte[] certificate(X500Name subject, X500Name issuer, long serial, Date notBefore, int days, String idn,
            AsymmetricCipherKeyPair keys, String policyOid) throws Exception
    {
        AlgorithmIdentifier sha256Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption,
                DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(serial));
        tbs.setSignature(sha256Rsa);
        tbs.setIssuer(issuer);
        tbs.setSubject(subject);
        tbs.setStartDate(new Time(notBefore));
        tbs.setEndDate(new Time(new Date(notBefore.getTime() + days * DAY)));
        tbs.setSubjectPublicKeyInfo(publicKeyInfo((RSAKeyParameters) keys.getPublic()));

        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        extensions.addExtension(Extension.certificatePolicies, false, new DERSequence(new PolicyInformation(
                new ASN1ObjectIdentifier(policyOid), new DERSequence(new PolicyQualifierInfo(
                        PolicyQualifierId.id_qt_unotice, new UserNotice(null, "personal signing"))))));
        if (idn != null) {
            // otherName { identifyData, [0] SEQUENCE { realName, SEQUENCE { SEQUENCE { vid } } } }
            ASN1EncodableVector vidInfo = new ASN1EncodableVector();
            vidInfo.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1")));
            vidInfo.add(new DERTaggedObject(true, 0, new DEROctetString(vid(idn, random))));
            DERSequence identifyData = new DERSequence(new ASN1Encodable[] {
                    new DERUTF8String("Hong Gildong"),
                    new DERSequence(new DERSequence(new ASN1Encodable[] {
                            new DERSequence(vidInfo) })) });
            DERSequence otherName = new DERSequence(new ASN1Encodable[] {
                    new ASN1ObjectIdentifier(KISA + ".10.1.1"), new DERTaggedObject(true, 0, identifyData) });
            extensions.addExtension(Extension.subjectAlternativeName, true,
                    new DERSequence(new DERTaggedObject(false, 0, otherName)));
        }
        tbs.setExtensions(extensions.generate());
        TBSCertificate tbsCert = tbs.generateTBSCertificate();

        RSADigestSigner signer = new RSADigestSigner(new SHA256Digest());
        signer.init(true, caKeys.getPrivate());
        byte[] der = tbsCert.getEncoded(ASN1Encoding.DER);
        signer.update(der, 0, der.length);
        byte[] signature = signer.generateSignature();
        return Certificate.getInstance(new DERSequence(new ASN1Encodable[] { tbsCert, sha256Rsa,
                new DERBitString(signature) })).getEncoded(ASN1Encoding.DER);
    }

    public byte[] userCertificate(String cn) throws Exception
    {
        return certificate(name(cn, "personal4IB", "yessign"), name("yessignCA Class 2", "AccreditedCA", "yessign"),
                0x1234abL, new Date(System.currentTimeMillis() - 10 * DAY), 365, "8001011234567");
    }

    /* the PKCS#8 PrivateKeyInfo with the randomNum attribute */
    public byte[] privateKeyInfo(AsymmetricCipherKeyPair keys) throws Exception
    {
        RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) keys.getPrivate();
        RSAPrivateKey key = new RSAPrivateKey(k.getModulus(), k.getPublicExponent(), k.getExponent(), k.getP(),
                k.getQ(), k.getDP(), k.getDQ(), k.getQInv());
        DERSequence randomNum = new DERSequence(new ASN1Encodable[] {
                new ASN1ObjectIdentifier(KISA + ".10.1.1.3"), new DERSet(new DERBitString(random)) });
        return new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), key,
                new DERSet(randomNum)).getEncoded(ASN1Encoding.DER);
    }

    /* KISA pbeWithSHA1AndSEED-CBC: DK = SHA1^iter(pwd | salt), key DK[0..16], IV SHA1(DK[16..20])[0..16] */
    public byte[] pbes1Key(AsymmetricCipherKeyPair keys, String password) throws Exception
    {
        byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };
        int iterations = 2048;
        byte[] dk = concat(password.getBytes(), salt);
        for (int i = 0; i < iterations; i++)
            dk = sha1(dk);
        byte[] iv = Arrays.copyOf(sha1(Arrays.copyOfRange(dk, 16, 20)), 16);
        byte[] cipher = seed(Arrays.copyOf(dk, 16), iv, privateKeyInfo(keys));
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier(KISA + ".1.15"),
                new DERSequence(new ASN1Encodable[] { new DEROctetString(salt),
                        new ASN1Integer(iterations) }));
        return new EncryptedPrivateKeyInfo(algorithm, cipher).getEncoded(ASN1Encoding.DER);
    }

    /* PBES2: PBKDF2 with HMAC-SHA1, SEED-CBC (1.2.410.200004.1.4) */
    public byte[] pbes2Key(AsymmetricCipherKeyPair keys, String password) throws Exception
    {
        byte[] salt = { 9, 8, 7, 6, 5, 4, 3, 2 };
        byte[] iv = "fedcba9876543210".getBytes();
        int iterations = 1024;
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator.init(password.getBytes(), salt, iterations);
        byte[] key = ((KeyParameter) generator.generateDerivedParameters(128)).getKey();
        byte[] cipher = seed(key, iv, privateKeyInfo(keys));
        PBES2Parameters parameters = new PBES2Parameters(
                new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, iterations)),
                new EncryptionScheme(new ASN1ObjectIdentifier(KISA + ".1.4"), new DEROctetString(iv)));
        return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, parameters), cipher)
                .getEncoded(ASN1Encoding.DER);
    }

    static byte[] seed(byte[] key, byte[] iv, byte[] data) throws Exception
    {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
        cipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        len += cipher.doFinal(out, len);
        return Arrays.copyOf(out, len);
    }

    static byte[] sha1(byte[] in)
    {
        SHA1Digest digest = new SHA1Digest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[20];
        digest.doFinal(out, 0);
        return out;
    }

    static byte[] concat(byte[] a, byte[] b)
    {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /* true when signature is the PKCS#1 v1.5 SHA-256 signature of data under the user's public key */
    public boolean verifies(byte[] data, byte[] signature)
    {
        RSADigestSigner verifier = new RSADigestSigner(new SHA256Digest());
        verifier.init(false, userKeys.getPublic());
        verifier.update(data, 0, data.length);
        return verifier.verifySignature(signature);
    }
}
