package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.CMSObjectIdentifiers;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerIdentifier;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.pkcs.RSASSAPSSparams;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;

import java.io.IOException;

/**
 * RSA signing with a stored certificate's key: PKCS#1 signatures and CMS SignedData.
 * Signed attributes are contentType, messageDigest and, when a GUID is given, contentIdentifier.
 */
public final class KSSign implements KSCryptoConst
{
    public KSSign()
    {
    }

    public static int getSignAlg(byte[] cert) throws RSKSWException
    {
        boolean pss = KSNative.getInstance().getRSAPSS();
        String algorithm = new KSX509Util(cert).getSignatureAlgorithm();
        if (KSX509.SignatureAlgorithmShaRsa.equals(algorithm))
            return pss ? KS_ASYM_SIGNID_RSA_PSS : KS_ASYM_SIGNID_RSA_V15_SHA1;
        return pss ? KS_ASYM_SIGNID_RSA_PSS_SHA256 : KS_ASYM_SIGNID_RSA_V15_SHA256;
    }

    private static int hashIdOf(int alg) throws RSKSWException
    {
        switch (alg) {
        case KS_ASYM_SIGNID_RSA_V15_SHA1:
        case KS_ASYM_SIGNID_RSA_PSS:
            return KS_HASH_ID_SHA1;
        case KS_ASYM_SIGNID_RSA_V15_SHA256:
        case KS_ASYM_SIGNID_RSA_PSS_SHA256:
            return KS_HASH_ID_SHA256;
        case KS_ASYM_SIGNID_RSA_V15_SHA384:
        case KS_ASYM_SIGNID_RSA_PSS_SHA384:
            return KS_HASH_ID_SHA384;
        case KS_ASYM_SIGNID_RSA_V15_SHA512:
        case KS_ASYM_SIGNID_RSA_PSS_SHA512:
            return KS_HASH_ID_SHA512;
        default:
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS7_NOT_SUPPORTED_ALGID);
        }
    }

    private static AlgorithmIdentifier digestAlgorithm(int alg) throws RSKSWException
    {
        ASN1ObjectIdentifier oid;
        switch (hashIdOf(alg)) {
        case KS_HASH_ID_SHA1:
            oid = OIWObjectIdentifiers.idSHA1;
            break;
        case KS_HASH_ID_SHA384:
            oid = NISTObjectIdentifiers.id_sha384;
            break;
        case KS_HASH_ID_SHA512:
            oid = NISTObjectIdentifiers.id_sha512;
            break;
        default:
            oid = NISTObjectIdentifiers.id_sha256;
        }
        return new AlgorithmIdentifier(oid, DERNull.INSTANCE);
    }

    private static AlgorithmIdentifier signatureAlgorithm(int alg) throws RSKSWException
    {
        switch (alg) {
        case KS_ASYM_SIGNID_RSA_PSS:
        case KS_ASYM_SIGNID_RSA_PSS_SHA256:
        case KS_ASYM_SIGNID_RSA_PSS_SHA384:
        case KS_ASYM_SIGNID_RSA_PSS_SHA512:
            AlgorithmIdentifier hash = digestAlgorithm(alg);
            int hashLen = hashIdOf(alg) == KS_HASH_ID_SHA1 ? 20 : hashIdOf(alg) == KS_HASH_ID_SHA384 ? 48
                    : hashIdOf(alg) == KS_HASH_ID_SHA512 ? 64 : 32;
            return new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSASSA_PSS, new RSASSAPSSparams(hash,
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.id_mgf1, hash), new ASN1Integer(hashLen),
                    new ASN1Integer(1)));
        default:
            return new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
        }
    }

    private static byte[] decryptedKey(RSKSWCertificate cert, byte[] pwd) throws RSKSWException
    {
        return new KSPkcs8Util().getDecryptedPrivateKey(cert.getKeyData(), pwd);
    }

    private static byte[] certificateOf(RSKSWCertificate cert) throws RSKSWException
    {
        byte[] data = cert.getCertData();
        if (data == null)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS7_INVALID_CERT);
        return data;
    }

    public static byte[] briefSign(byte[] key, byte[] data, int alg) throws RSKSWException
    {
        return KSCrypto.sign(data, key, KS_ASYM_MSGID_MESSAGE, alg);
    }

    public static byte[] briefSign_withHash(byte[] key, byte[] hash, int alg) throws RSKSWException
    {
        return KSCrypto.sign(hash, key, KS_ASYM_MSGID_HASH, alg);
    }

    /* PKCS#1 signature of the data with the certificate's key */
    public static byte[] briefSign(RSKSWCertificate cert, byte[] data, byte[] pwd) throws RSKSWException
    {
        byte[] certData = certificateOf(cert);
        return briefSign(decryptedKey(cert, pwd), data, getSignAlg(certData));
    }

    /* Koscom form: PKCS#1 signature of the data itself, no signed attributes */
    public static byte[] koscomBriefSign(RSKSWCertificate cert, byte[] data, byte[] pwd) throws RSKSWException
    {
        return briefSign(cert, data, pwd);
    }

    /* Koscom form: SignedData over the data itself, no signed attributes */
    public static byte[] koscomSign(RSKSWCertificate cert, byte[] data, byte[] pwd) throws RSKSWException
    {
        return cmsFromPkcs1(cert, data, briefSign(cert, data, pwd));
    }

    public static byte[] cmsSign(RSKSWCertificate cert, byte[] data, byte[] pwd) throws RSKSWException
    {
        return cmsSign(cert, data, pwd, null);
    }

    public static byte[] cmsSign(RSKSWCertificate cert, byte[] data, byte[] pwd, byte[] guid) throws RSKSWException
    {
        return signWithAttributes(cert, data, pwd, guid, true);
    }

    public static byte[] cmsSignDetached(RSKSWCertificate cert, byte[] data, byte[] pwd, byte[] guid)
            throws RSKSWException
    {
        return signWithAttributes(cert, data, pwd, guid, false);
    }

    private static byte[] signWithAttributes(RSKSWCertificate cert, byte[] data, byte[] pwd, byte[] guid,
            boolean attached) throws RSKSWException
    {
        if (data == null || data.length == 0)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        byte[] certData = certificateOf(cert);
        int alg = getSignAlg(certData);
        byte[] attributes = new KSSign().AthenticatedAttributes(data, null, alg, guid);
        byte[] signature = briefSign(decryptedKey(cert, pwd), attributes, alg);
        return cmsSignAll(attached ? data : null, certData, null, signature, guid, alg, true,
                KSCrypto.hash(data, hashIdOf(alg)));
    }

    /* SignedData for a signature made over the data itself */
    public static byte[] cmsFromPkcs1(RSKSWCertificate cert, byte[] data, byte[] signature) throws RSKSWException
    {
        byte[] certData = certificateOf(cert);
        return signedData(data, certData, null, signature, null, getSignAlg(certData), true);
    }

    /* the DER SET of signed attributes that the signature covers */
    public byte[] AthenticatedAttributes(byte[] data, byte[] hash, int alg, byte[] guid) throws RSKSWException
    {
        try {
            return attributes(data, hash, alg, guid).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_ASN1);
        }
    }

    private static ASN1Set attributes(byte[] data, byte[] hash, int alg, byte[] guid) throws RSKSWException
    {
        byte[] digest = hash != null ? hash : KSCrypto.hash(data, hashIdOf(alg));
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
        vector.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest))));
        if (guid != null && guid.length > 0)
            vector.add(new Attribute(new ASN1ObjectIdentifier(KSDer.oidToString(contentIdentifierOid())),
                    new DERSet(new DEROctetString(guid))));
        return new DERSet(vector);
    }

    private static byte[] contentIdentifierOid()
    {
        byte[] oid = new byte[KSOid.contentIdentifier.length - 2];
        System.arraycopy(KSOid.contentIdentifier, 2, oid, 0, oid.length);
        return oid;
    }

    /*
     * SignedData for a signature over the signed attributes built from data (or its hash) and guid;
     * the content is carried when data is given, the signer certificate (and caCert) when withCert.
     */
    public static byte[] cmsSignAll(byte[] data, byte[] cert, byte[] caCert, byte[] signature, byte[] guid, int alg,
            boolean withCert, byte[] hash) throws RSKSWException
    {
        if (cert == null || signature == null || (data == null && hash == null))
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        ASN1Set signed = attributes(data, hash, alg, guid);
        byte[] encoded = signedData(data, cert, caCert, signature, signed, alg, withCert);
        return encoded;
    }

    private static byte[] signedData(byte[] data, byte[] cert, byte[] caCert, byte[] signature, ASN1Set signed, int alg,
            boolean withCert) throws RSKSWException
    {
        try {
            Certificate signer = Certificate.getInstance(cert);
            AlgorithmIdentifier digestAlgorithm = digestAlgorithm(alg);
            SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(signer)),
                    digestAlgorithm, signed, signatureAlgorithm(alg), new DEROctetString(signature), null);

            ASN1Set certificates = null;
            if (withCert) {
                ASN1EncodableVector certs = new ASN1EncodableVector();
                certs.add(signer);
                if (caCert != null)
                    certs.add(Certificate.getInstance(caCert));
                certificates = new DERSet(certs);
            }
            ContentInfo content = new ContentInfo(CMSObjectIdentifiers.data,
                    data == null ? null : new DEROctetString(data));
            SignedData signedData = new SignedData(new DERSet(digestAlgorithm), content, certificates, null,
                    new DERSet(signerInfo));
            return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encoding.DER);
        } catch (IOException | RuntimeException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS7_INVALID_CERT);
        }
    }

    /*
     * Encrypts SEQUENCE { PrintableString idn, BIT STRING random } (or the random alone) with the
     * public key of cert (RSA, OAEP when that mode is set); returns the length written to out.
     */
    public static int envIDNandRandom(byte[] out, byte[] idn, int idnLen, byte[] random, int randomLen, byte[] cert,
            int certLen)
    {
        byte[] idnPart = new byte[idnLen];
        System.arraycopy(idn, 0, idnPart, 0, idnLen);
        return envelope(out, new DERPrintableString(new String(idnPart)), random, randomLen, cert, certLen);
    }

    public static int envIDNandRandomWhitoutIDN(byte[] out, byte[] random, int randomLen, byte[] cert, int certLen)
    {
        return envelope(out, null, random, randomLen, cert, certLen);
    }

    private static int envelope(byte[] out, ASN1Encodable idn, byte[] random, int randomLen, byte[] cert, int certLen)
    {
        try {
            byte[] certPart = new byte[certLen];
            System.arraycopy(cert, 0, certPart, 0, certLen);
            byte[] randomPart = new byte[randomLen];
            System.arraycopy(random, 0, randomPart, 0, randomLen);

            ASN1EncodableVector vector = new ASN1EncodableVector();
            if (idn != null)
                vector.add(idn);
            vector.add(new DERBitString(randomPart));
            byte[] plain = new DERSequence(vector).getEncoded(ASN1Encoding.DER);

            byte[] publicKey = new KSX509Util(certPart).getSubjectPublicKey_ByteArray();
            int encId = KSNative.getInstance().getRSAOAEP() ? KS_ASYM_PENCID_RSA_OAEP : KS_ASYM_PENCID_RSA_V15;
            byte[] encrypted = KSCrypto.encode(plain, publicKey, encId);
            if (encrypted.length > out.length)
                return RSKSWException.RSKSW_ERR_BUFFER_OVERFLOW;
            System.arraycopy(encrypted, 0, out, 0, encrypted.length);
            return encrypted.length;
        } catch (RSKSWException e) {
            return e.errorCode != 0 ? e.errorCode : RSKSWException.RSKSW_ERR_ENVELOPE_FAILED;
        } catch (IOException | RuntimeException e) {
            return RSKSWException.RSKSW_ERR_ENVELOPE_FAILED;
        }
    }

    public static String decryptString(String value)
    {
        return value;
    }
}
