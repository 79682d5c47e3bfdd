/*
 * Replacement for the native side of com.dalleria.crypto.KSNative: the SDK's JNI face of
 * libRSKSW_Android_Core.so and the KeySharpCrypto module, which are not part of this project.
 * Hash, HMAC, SEED/ARIA/AES, RSA and random numbers are handed on to SpongyCastle; the PKCS#8 key
 * files are read and written with the SDK's own KSPkcs8/KSPkcs5; the CMP messages are a small CMP of its
 * own that the CA stand-in StandInCaServer answers (see the CMP part). What no served package does (HAS-160,
 * KCDSA, SEED-256, the external key pair CMP steps) answers with the library's own failure code.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.pkcs.RSAPrivateKey;
import org.spongycastle.asn1.pkcs.RSAPublicKey;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.DigestInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.StreamBlockCipher;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.digests.SHA384Digest;
import org.spongycastle.crypto.digests.SHA512Digest;
import org.spongycastle.crypto.encodings.OAEPEncoding;
import org.spongycastle.crypto.encodings.PKCS1Encoding;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.engines.ARIAEngine;
import org.spongycastle.crypto.engines.RSABlindedEngine;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.generators.RSAKeyPairGenerator;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.modes.CFBBlockCipher;
import org.spongycastle.crypto.modes.OFBBlockCipher;
import org.spongycastle.crypto.modes.SICBlockCipher;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.paddings.ZeroBytePadding;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.params.RSAKeyGenerationParameters;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.spongycastle.crypto.signers.PSSSigner;
import org.spongycastle.crypto.signers.RSADigestSigner;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class KSNative implements KSCryptoConst
{
    private static KSNative instance;

    private final SecureRandom random = new SecureRandom();
    private int state = KS_STATE_ID_LOADED;
    private Digest hashContext;
    private HMac hmacContext;
    private boolean rsaOaep;
    private boolean rsaPss;

    private KSNative()
    {
    }

    public static synchronized KSNative getInstance()
    {
        if (instance == null)
            instance = new KSNative();
        return instance;
    }

    /* ---------------------------------------------------------------- state */

    /* the crypto module: a known-answer self test, then the approved state */
    public int initCmvp(String soPath)
    {
        byte[] abc = { 'a', 'b', 'c' };
        byte[] out = new byte[32];
        Digest sha256 = new SHA256Digest();
        sha256.update(abc, 0, abc.length);
        sha256.doFinal(out, 0);
        if (!"ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad".equals(KSHex.encodeLower(out))) {
            state = KS_STATE_ID_ERROR;
            return KS_CMVP_SELFTEST_FAILED_ERR;
        }
        state = KS_STATE_ID_KCMVP;
        return 0;
    }

    public int initCoreLib(String soPath)
    {
        return 0;
    }

    public int getState()
    {
        return state;
    }

    public int changeState(int newState)
    {
        switch (newState) {
        case KS_STATE_ID_LOADED:
        case KS_STATE_ID_GENERAL:
        case KS_STATE_ID_KCMVP:
        case KS_STATE_ID_ERROR:
        case KS_STATE_ID_FINALIZED:
            if (state == KS_STATE_ID_FINALIZED)
                return KS_CMVP_STATE_IN_FINALIZED_ERR;
            state = newState;
            return 0;
        default:
            return KS_CMVP_UNKNOWN_STATEID_ERR;
        }
    }

    private int checkState()
    {
        if (state == KS_STATE_ID_ERROR)
            return KS_CMVP_STATE_IN_ERROR_ERR;
        if (state == KS_STATE_ID_FINALIZED)
            return KS_CMVP_STATE_IN_FINALIZED_ERR;
        return 0;
    }

    /* ---------------------------------------------------------------- random, hash, HMAC */

    public int getRandom(byte[] out, int length)
    {
        int ret = checkState();
        if (ret < 0)
            return ret;
        if (out == null || length <= 0 || length > out.length)
            return KS_HDRBG_GENERATE_INVALID_INPUT_ERR;
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, out, 0, length);
        return length;
    }

    /* HAS-160 (id 1) is not served */
    private static Digest digest(int hashId)
    {
        switch (hashId & 0xff) {
        case KS_HASH_ID_SHA1:
            return new SHA1Digest();
        case KS_HASH_ID_SHA256:
            return new SHA256Digest();
        case KS_HASH_ID_SHA384:
            return new SHA384Digest();
        case KS_HASH_ID_SHA512:
            return new SHA512Digest();
        default:
            return null;
        }
    }

    private static int finish(Digest digest, byte[] out)
    {
        if (out == null || out.length < digest.getDigestSize())
            return KS_HASH_FINAL_INVALID_INPUT_ERR;
        return digest.doFinal(out, 0);
    }

    public int hash_init(int algId)
    {
        int ret = checkState();
        if (ret < 0)
            return ret;
        hashContext = digest(algId);
        return hashContext == null ? KS_HASH_INIT_UNKNOWN_HASHID_ERR : 0;
    }

    public int hash_update(byte[] in, int length)
    {
        if (hashContext == null || in == null || length < 0 || length > in.length)
            return KS_HASH_UPDATE_INVALID_INPUT_ERR;
        hashContext.update(in, 0, length);
        return 0;
    }

    public int hash_final(byte[] out)
    {
        if (hashContext == null)
            return KS_HASH_FINAL_INVALID_INPUT_ERR;
        int ret = finish(hashContext, out);
        hashContext = null;
        return ret;
    }

    public int hash(byte[] out, byte[] in, int length, int algId)
    {
        int ret = hash_init(algId);
        if (ret < 0)
            return ret;
        ret = hash_update(in, length);
        return ret < 0 ? ret : hash_final(out);
    }

    public int hmac_init(byte[] key, int keyLength, int algId)
    {
        int ret = checkState();
        if (ret < 0)
            return ret;
        Digest digest = digest(algId);
        if (digest == null)
            return KS_HMAC_GETINFO_UNKNOWN_ID_ERR;
        if (key == null || keyLength <= 0 || keyLength > key.length)
            return KS_HMAC_INIT_INVALID_INPUT_ERR;
        hmacContext = new HMac(digest);
        hmacContext.init(new KeyParameter(key, 0, keyLength));
        return 0;
    }

    public int hmac_update(byte[] in, int length)
    {
        if (hmacContext == null || in == null || length < 0 || length > in.length)
            return KS_HMAC_UPDATE_INVALID_INPUT_ERR;
        hmacContext.update(in, 0, length);
        return 0;
    }

    public int hmac_final(byte[] out)
    {
        if (hmacContext == null || out == null || out.length < hmacContext.getMacSize())
            return KS_HMAC_FINAL_INVALID_INPUT_ERR;
        int ret = hmacContext.doFinal(out, 0);
        hmacContext = null;
        return ret;
    }

    public int hmac(byte[] out, byte[] in, int length, byte[] key, int keyLength, int algId)
    {
        int ret = hmac_init(key, keyLength, algId);
        if (ret < 0)
            return ret;
        ret = hmac_update(in, length);
        return ret < 0 ? ret : hmac_final(out);
    }

    /* ---------------------------------------------------------------- symmetric */

    private int symmetric(boolean encrypt, byte[] out, byte[] in, int length, byte[] key, int keyLength, byte[] iv,
            int ivLength, int algId, int padding, int mode)
    {
        int ret = checkState();
        if (ret < 0)
            return ret;
        if (in == null || length <= 0 || length > in.length || key == null || keyLength > key.length)
            return encrypt ? KS_SYM_ENCINIT_INVALID_INPUT_ERR : KS_SYM_DECINIT_INVALID_INPUT_ERR;

        BlockCipher engine;
        switch (algId) {
        case KS_SYM_ID_AES:
            engine = new AESEngine();
            break;
        case KS_SYM_ID_SEED128:
            engine = new SEEDEngine();
            break;
        case KS_SYM_ID_ARIA:
            engine = new ARIAEngine();
            break;
        default:
            return KS_SYM_CHECKPARAMS_UNKNOWN_ALGID_ERR;
        }
        if (algId == KS_SYM_ID_SEED128 ? keyLength != 16 : keyLength != 16 && keyLength != 24 && keyLength != 32)
            return KS_SYM_CHECKPARAMS_KEY_SIZE_ERR;

        BlockCipher chained;
        switch (mode) {
        case KS_SYM_MODE_ECB:
            chained = engine;
            break;
        case KS_SYM_MODE_CBC:
            chained = new CBCBlockCipher(engine);
            break;
        case KS_SYM_MODE_CFB:
            chained = new CFBBlockCipher(engine, 128);
            break;
        case KS_SYM_MODE_OFB:
            chained = new OFBBlockCipher(engine, 128);
            break;
        case KS_SYM_MODE_CTR:
            chained = new SICBlockCipher(engine);
            break;
        default:
            return KS_SYM_INIT_UNKNOWN_MODE_ERR;
        }
        KeyParameter keyParameter = new KeyParameter(key, 0, keyLength);
        org.spongycastle.crypto.CipherParameters params = keyParameter;
        if (mode != KS_SYM_MODE_ECB) {
            if (iv == null || ivLength != 16 || ivLength > iv.length)
                return KS_SYM_CHECKPARAMS_IV_LENGTH_ERR;
            params = new ParametersWithIV(keyParameter, iv, 0, ivLength);
        }

        try {
            if (padding == KS_SYM_PADDING_NO && chained instanceof StreamBlockCipher) {
                StreamBlockCipher stream = (StreamBlockCipher) chained;
                stream.init(encrypt, params);
                if (out.length < length)
                    return KS_SYM_ENCUPDATE_INVALID_INPUT_ERR;
                return stream.processBytes(in, 0, length, out, 0);
            }
            BufferedBlockCipher cipher;
            switch (padding) {
            case KS_SYM_PADDING_NO:
                cipher = new BufferedBlockCipher(chained);
                break;
            case KS_SYM_PADDING_ZERO:
                cipher = new PaddedBufferedBlockCipher(chained, new ZeroBytePadding());
                break;
            case KS_SYM_PADDING_PKCS:
                cipher = new PaddedBufferedBlockCipher(chained, new PKCS7Padding());
                break;
            default:
                return KS_SYM_INIT_UNKNOWN_PADDING_ERR;
            }
            cipher.init(encrypt, params);
            if (out.length < cipher.getOutputSize(length))
                return encrypt ? KS_SYM_ENCUPDATE_INVALID_INPUT_ERR : KS_SYM_DECUPDATE_INVALID_INPUT_ERR;
            int len = cipher.processBytes(in, 0, length, out, 0);
            return len + cipher.doFinal(out, len);
        } catch (org.spongycastle.crypto.InvalidCipherTextException e) {
            return KS_SYM_DECFINAL_INVALID_PADDING_ERR;
        } catch (org.spongycastle.crypto.DataLengthException e) {
            return encrypt ? KS_SYM_ENCFINAL_ENCRYPT_FAILED_ERR : KS_SYM_DECFINAL_DECRYPT_FAILED_ERR;
        }
    }

    public int sym_encrypt(byte[] out, byte[] in, int length, byte[] key, int keyLength, byte[] iv, int ivLength,
            int algId, int padding, int mode)
    {
        return symmetric(true, out, in, length, key, keyLength, iv, ivLength, algId, padding, mode);
    }

    public int sym_decrypt(byte[] out, byte[] in, int length, byte[] key, int keyLength, byte[] iv, int ivLength,
            int algId, int padding, int mode)
    {
        return symmetric(false, out, in, length, key, keyLength, iv, ivLength, algId, padding, mode);
    }

    /* ---------------------------------------------------------------- RSA */

    private static ASN1Sequence sequence(byte[] data, int length)
    {
        return ASN1Sequence.getInstance(Arrays.copyOf(data, length));
    }

    /* RSAPublicKey or SubjectPublicKeyInfo */
    private static RSAKeyParameters publicKey(byte[] key, int length) throws java.io.IOException
    {
        ASN1Sequence seq = sequence(key, length);
        if (seq.getObjectAt(0) instanceof ASN1Sequence)
            seq = ASN1Sequence.getInstance(SubjectPublicKeyInfo.getInstance(seq).parsePublicKey());
        RSAPublicKey pub = RSAPublicKey.getInstance(seq);
        return new RSAKeyParameters(false, pub.getModulus(), pub.getPublicExponent());
    }

    /* RSAPrivateKey or PrivateKeyInfo */
    private static RSAPrivateCrtKeyParameters privateKey(byte[] key, int length) throws java.io.IOException
    {
        ASN1Sequence seq = sequence(key, length);
        if (seq.size() > 1 && seq.getObjectAt(1) instanceof ASN1Sequence)
            seq = ASN1Sequence.getInstance(PrivateKeyInfo.getInstance(seq).parsePrivateKey());
        RSAPrivateKey pri = RSAPrivateKey.getInstance(seq);
        return new RSAPrivateCrtKeyParameters(pri.getModulus(), pri.getPublicExponent(), pri.getPrivateExponent(),
                pri.getPrime1(), pri.getPrime2(), pri.getExponent1(), pri.getExponent2(), pri.getCoefficient());
    }

    private static int signHashId(int algId)
    {
        switch (algId) {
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
            return 0;
        }
    }

    private static boolean isPss(int algId)
    {
        return algId == KS_ASYM_SIGNID_RSA_PSS || algId == KS_ASYM_SIGNID_RSA_PSS_SHA256
                || algId == KS_ASYM_SIGNID_RSA_PSS_SHA384 || algId == KS_ASYM_SIGNID_RSA_PSS_SHA512;
    }

    private static byte[] digestInfo(int hashId, byte[] hash) throws java.io.IOException
    {
        ASN1ObjectIdentifier oid;
        switch (hashId) {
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
        return new DigestInfo(new AlgorithmIdentifier(oid, DERNull.INSTANCE), hash).getEncoded(ASN1Encoding.DER);
    }

    private static int copyOut(byte[] result, byte[] out)
    {
        if (out == null || out.length < result.length)
            return KS_ASYM_SIGN_INVALID_INPUT_ERR;
        System.arraycopy(result, 0, out, 0, result.length);
        return result.length;
    }

    public int asym_sign(byte[] out, byte[] message, int length, byte[] priKey, int priKeyLength, int useHashType,
            int algId)
    {
        int ret = checkState();
        if (ret < 0)
            return ret;
        int hashId = signHashId(algId);
        if (hashId == 0)
            return KS_STATE_CHECKSIGNID_UNSUPPORTED_ID_ERR;
        if (useHashType != KS_ASYM_MSGID_MESSAGE && (useHashType != KS_ASYM_MSGID_HASH || isPss(algId)))
            return KS_ASYM_SIGN_UNKNOWN_MSGID;
        try {
            RSAPrivateCrtKeyParameters key = privateKey(priKey, priKeyLength);
            byte[] signature;
            if (isPss(algId)) {
                Digest digest = digest(hashId);
                PSSSigner signer = new PSSSigner(new RSABlindedEngine(), digest, digest.getDigestSize());
                signer.init(true, new ParametersWithRandom(key, random));
                signer.update(message, 0, length);
                signature = signer.generateSignature();
            } else if (useHashType == KS_ASYM_MSGID_HASH) {
                AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSABlindedEngine());
                cipher.init(true, new ParametersWithRandom(key, random));
                byte[] info = digestInfo(hashId, Arrays.copyOf(message, length));
                signature = cipher.processBlock(info, 0, info.length);
            } else {
                RSADigestSigner signer = new RSADigestSigner(digest(hashId));
                signer.init(true, new ParametersWithRandom(key, random));
                signer.update(message, 0, length);
                signature = signer.generateSignature();
            }
            return copyOut(signature, out);
        } catch (Exception e) {
            return KS_ASYM_PRIVKEY_DECODE_INVALID_INPUT_ERR;
        }
    }

    /* 0 when the signature holds; -3033 (PKCS#1 v1.5) or -3041 (PSS) when it does not */
    public int asym_verify(byte[] message, int length, byte[] signature, int signatureLength, byte[] pubKey,
            int pubKeyLength, int useHashType, int algId)
    {
        int ret = checkState();
        if (ret < 0)
            return ret;
        int hashId = signHashId(algId);
        if (hashId == 0)
            return KS_STATE_CHECKSIGNID_UNSUPPORTED_ID_ERR;
        if (useHashType != KS_ASYM_MSGID_MESSAGE && (useHashType != KS_ASYM_MSGID_HASH || isPss(algId)))
            return KS_ASYM_VERIFY_UNKNOWN_MSGID_ERR;
        RSAKeyParameters key;
        try {
            key = publicKey(pubKey, pubKeyLength);
        } catch (Exception e) {
            return KS_ASYM_PUBKEY_DECODE_INVALID_INPUT_ERR;
        }
        byte[] sig = Arrays.copyOf(signature, signatureLength);
        boolean valid;
        try {
            if (isPss(algId)) {
                Digest digest = digest(hashId);
                PSSSigner signer = new PSSSigner(new RSABlindedEngine(), digest, digest.getDigestSize());
                signer.init(false, key);
                signer.update(message, 0, length);
                valid = signer.verifySignature(sig);
            } else if (useHashType == KS_ASYM_MSGID_HASH) {
                AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSABlindedEngine());
                cipher.init(false, key);
                byte[] info = cipher.processBlock(sig, 0, sig.length);
                valid = Arrays.equals(info, digestInfo(hashId, Arrays.copyOf(message, length)));
            } else {
                RSADigestSigner signer = new RSADigestSigner(digest(hashId));
                signer.init(false, key);
                signer.update(message, 0, length);
                valid = signer.verifySignature(sig);
            }
        } catch (Exception e) {
            valid = false;
        }
        if (valid)
            return 0;
        return isPss(algId) ? KS_PKCS1_PSS_VERIFY_INVALID_SIGNATURE_ERR : KS_PKCS1_V15_VERIFY_INVALID_SIGNATURE_ERR;
    }

    private static AsymmetricBlockCipher encryption(int algId)
    {
        switch (algId) {
        case KS_ASYM_PENCID_RSA_V15:
            return new PKCS1Encoding(new RSABlindedEngine());
        case KS_ASYM_PENCID_RSA_OAEP:
            return new OAEPEncoding(new RSABlindedEngine());
        case KS_ASYM_PENCID_RSA_OAEP_SHA256:
            return new OAEPEncoding(new RSABlindedEngine(), new SHA256Digest());
        case KS_ASYM_PENCID_RSA_OAEP_SHA384:
            return new OAEPEncoding(new RSABlindedEngine(), new SHA384Digest());
        case KS_ASYM_PENCID_RSA_OAEP_SHA512:
            return new OAEPEncoding(new RSABlindedEngine(), new SHA512Digest());
        default:
            return null;
        }
    }

    public int asym_encrypt(byte[] out, byte[] in, int length, byte[] pubKey, int pubKeyLength, int algId)
    {
        int ret = checkState();
        if (ret < 0)
            return ret;
        AsymmetricBlockCipher cipher = encryption(algId);
        if (cipher == null)
            return KS_ASYM_ENCRYPT_UNKNOWN_ASYMID;
        try {
            cipher.init(true, new ParametersWithRandom(publicKey(pubKey, pubKeyLength), random));
            byte[] result = cipher.processBlock(in, 0, length);
            return out.length < result.length ? KS_ASYM_ENCRYPT_INVALID_INPUT_ERR : copyOut(result, out);
        } catch (Exception e) {
            return algId == KS_ASYM_PENCID_RSA_V15 ? KS_PKCS1_EME_V15_ENCODE_MSG_TOO_LONG_ERR
                    : KS_PKCS1_EME_OAEP_ENCODE_MSG_TOO_LONG_ERR;
        }
    }

    public int asym_decrypt(byte[] out, byte[] in, int length, byte[] priKey, int priKeyLength, int algId)
    {
        int ret = checkState();
        if (ret < 0)
            return ret;
        AsymmetricBlockCipher cipher = encryption(algId);
        if (cipher == null)
            return KS_ASYM_DECRYPT_UNKNOWN_ASYMID;
        try {
            cipher.init(false, privateKey(priKey, priKeyLength));
            byte[] result = cipher.processBlock(in, 0, length);
            return out.length < result.length ? KS_ASYM_DECRYPT_INVALID_INPUT_ERR : copyOut(result, out);
        } catch (Exception e) {
            return algId == KS_ASYM_PENCID_RSA_V15 ? KS_PKCS1_V15_DECRYPT_DECRYPTION_ERR
                    : KS_PKCS1_OAEP_DECRYPT_DECRYPTION_ERR;
        }
    }

    /* PKCS#1 RSAPublicKey and RSAPrivateKey; lengths[0] and lengths[1] get their sizes */
    public int generateKeyPairRSA(byte[] pubKey, byte[] priKey, int[] lengths, int bits)
    {
        int ret = checkState();
        if (ret < 0)
            return ret;
        if (bits != 1024 && bits != 2048)
            return KSC_CMVP_State_CheckGenSize_UNSUPPORTED_KEYSIZE_ERR;
        try {
            RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
            generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), random, bits, 112));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            RSAKeyParameters pub = (RSAKeyParameters) pair.getPublic();
            RSAPrivateCrtKeyParameters pri = (RSAPrivateCrtKeyParameters) pair.getPrivate();
            byte[] pubBytes = new RSAPublicKey(pub.getModulus(), pub.getExponent()).getEncoded(ASN1Encoding.DER);
            byte[] priBytes = new RSAPrivateKey(pri.getModulus(), pri.getPublicExponent(), pri.getExponent(),
                    pri.getP(), pri.getQ(), pri.getDP(), pri.getDQ(), pri.getQInv()).getEncoded(ASN1Encoding.DER);
            if (pubBytes.length > pubKey.length || priBytes.length > priKey.length)
                return KS_ASYM_GENKEYPAIR_INVALID_INPUT_ERR;
            System.arraycopy(pubBytes, 0, pubKey, 0, pubBytes.length);
            System.arraycopy(priBytes, 0, priKey, 0, priBytes.length);
            lengths[0] = pubBytes.length;
            lengths[1] = priBytes.length;
            return 0;
        } catch (java.io.IOException e) {
            return KS_ASYM_GENKEYPAIR_INVALID_INPUT_ERR;
        }
    }

    public int checkKeyPairRSA(byte[] pubKey, int pubKeyLength, byte[] priKey, int priKeyLength)
    {
        try {
            RSAKeyParameters pub = publicKey(pubKey, pubKeyLength);
            RSAPrivateCrtKeyParameters pri = privateKey(priKey, priKeyLength);
            boolean pair = pub.getModulus().equals(pri.getModulus())
                    && pub.getExponent().equals(pri.getPublicExponent())
                    && pri.getP().multiply(pri.getQ()).equals(pri.getModulus());
            return pair ? 0 : KS_RSA_INVALID_KEY_PAIR_ERR;
        } catch (Exception e) {
            return KS_ASYM_PROVE_KEYPAIR_INVALID_INPUT_ERR;
        }
    }

    public boolean getRSAOAEP()
    {
        return rsaOaep;
    }

    public void setRSAOAEP(boolean value)
    {
        rsaOaep = value;
    }

    public boolean getRSAPSS()
    {
        return rsaPss;
    }

    public void setRSAPSS(boolean value)
    {
        rsaPss = value;
    }

    /* KCDSA is not served */
    public int asym_sign_kcdsa(byte[] out, byte[] message, int length, byte[] priKey, int priKeyLength,
            byte[] pubKey, int pubKeyLength, byte[] userKey, int userKeyLength, int useHashType, int algId)
    {
        return KS_STATE_CHECKSIGNID_UNSUPPORTED_ID_ERR;
    }

    public int asym_verify_kcdsa(byte[] message, int length, byte[] signature, int signatureLength, byte[] pubKey,
            int pubKeyLength, byte[] inputData, int inputLength, int useHashType, int algId)
    {
        return KS_STATE_CHECKSIGNID_UNSUPPORTED_ID_ERR;
    }

    /* ---------------------------------------------------------------- PKCS#8 key files */

    /* encryption parameters of an EncryptedPrivateKeyInfo */
    private static final class PbeParams
    {
        int algorithmId;
        int schemeId = 15;
        byte[] salt;
        int iterationCount;
        byte[] iv;
        int algorithmIdStart;
        int algorithmIdEnd;
    }

    private static PbeParams pbeParams(byte[] epki) throws RSKSWException
    {
        PbeParams params = new PbeParams();
        KSPkcs8 pkcs8 = new KSPkcs8();
        params.algorithmIdStart = KSDer.dSEQUENCE(epki, 0).ret;
        params.algorithmIdEnd = params.algorithmIdStart + pkcs8.dEncryptionAlgorithmIdentifier(epki, params.algorithmIdStart);
        params.algorithmId = pkcs8.getAlgorithmId();

        int i = params.algorithmIdStart + KSDer.dSEQUENCE(epki, params.algorithmIdStart).ret;
        KSDerType oid = KSDer.dOBJECTIDENTIFIER(epki, i);
        i += oid.ret;
        if (params.algorithmId == 13 && oid.dest.length == 9 && oid.dest[0] == KSOid.biometricBasedEncryption[2]
                && KSDer.byteCompare(oid.dest, 0, KSOid.biometricBasedEncryption, 2, 8) == 0)
            i += KSDer.dSEQUENCE(epki, i).ret;
        if (params.algorithmId == 13) {
            i += KSDer.dSEQUENCE(epki, i).ret;
            KSDerType kdf = KSDer.dSEQUENCE(epki, i);
            int kdfEnd = i + kdf.ret + kdf.len;
            i += kdf.ret;
            i += KSDer.dOBJECTIDENTIFIER(epki, i).ret;
            i += KSDer.dSEQUENCE(epki, i).ret;
            KSDerType salt = KSDer.dOCTETSTRING(epki, i);
            params.salt = salt.dest;
            params.iterationCount = KSDer.dINTEGER(epki, i + salt.ret).num;
            i = kdfEnd + KSDer.dSEQUENCE(epki, kdfEnd).ret;
            KSDerType scheme = KSDer.dOBJECTIDENTIFIER(epki, i);
            params.schemeId = schemeId(scheme.dest);
            params.iv = KSDer.dOCTETSTRING(epki, i + scheme.ret).dest;
        } else {
            i += KSDer.dSEQUENCE(epki, i).ret;
            KSDerType salt = KSDer.dOCTETSTRING(epki, i);
            params.salt = salt.dest;
            params.iterationCount = KSDer.dINTEGER(epki, i + salt.ret).num;
        }
        return params;
    }

    private static boolean sameOid(byte[] content, byte[] tlv)
    {
        return content.length == tlv.length - 2 && KSDer.byteCompare(content, 0, tlv, 2, content.length) == 0;
    }

    private static int schemeId(byte[] oid)
    {
        if (sameOid(oid, KSOid.pbeWithSHA1AndARIA))
            return 20;
        if (sameOid(oid, KSOid.pbeWithSHA1AndSEED))
            return 4;
        if (sameOid(oid, KSOid.pbeWith3KeyTDES))
            return 3;
        return 15;
    }

    private static KSPkcs5 cipherFor(PbeParams params)
    {
        KSPkcs5 pkcs5 = params.algorithmId == 13 ? new KSPkcs5(params.iv) : new KSPkcs5();
        pkcs5.setAlgorithmId(params.algorithmId == 13 ? params.schemeId : params.algorithmId);
        return pkcs5;
    }

    private static int copyResult(byte[] result, byte[] out)
    {
        if (out == null || out.length < result.length)
            return RSKSWException.RSKSW_ERR_BUFFER_OVERFLOW;
        System.arraycopy(result, 0, out, 0, result.length);
        return result.length;
    }

    /* decrypts with the old password and encrypts again under the new one, with the same parameters */
    public int pkcs8UtilChangePassword(byte[] out, byte[] key, int keyLength, byte[] oldPwd, int oldPwdLength,
            byte[] newPwd, int newPwdLength)
    {
        try {
            byte[] epki = Arrays.copyOf(key, keyLength);
            byte[] oldPassword = Arrays.copyOf(oldPwd, oldPwdLength);
            byte[] newPassword = Arrays.copyOf(newPwd, newPwdLength);
            PbeParams params = pbeParams(epki);
            KSDerType data = KSDer.dOCTETSTRING(epki, params.algorithmIdEnd);
            byte[] plain;
            if (params.algorithmId == 13)
                plain = cipherFor(params).Pbes2Decrypt(data.dest, oldPassword, params.salt, params.iterationCount);
            else
                plain = cipherFor(params).Pbes1Decrypt(data.dest, oldPassword, params.salt, params.iterationCount);
            new KSPrivateKeyInfo(plain);

            byte[] encrypted;
            if (params.algorithmId == 13)
                encrypted = cipherFor(params).Pbes2Encrypt(plain, newPassword, params.salt, params.iterationCount);
            else
                encrypted = cipherFor(params).Pbes1Encrypt(plain, newPassword, params.salt, params.iterationCount);
            Arrays.fill(plain, (byte) 0);
            byte[] algorithmId = Arrays.copyOfRange(epki, params.algorithmIdStart, params.algorithmIdEnd);
            byte[] rest = Arrays.copyOfRange(epki, params.algorithmIdEnd + data.ret, epki.length);
            byte[] result = KSDer.concat(KSDer.SEQUENCE(KSDer.concat(algorithmId, KSDer.OCTETSTRING(encrypted))), rest);
            return copyResult(result, out);
        } catch (RSKSWException e) {
            return RSKSWException.RSKSW_ERR_INVALID_PASSWORD;
        } catch (RuntimeException e) {
            return RSKSWException.RSKSW_ERR_INVALID_KEY;
        }
    }

    private static byte[] pbes2Parameters(byte[] salt, int iterationCount, byte[] iv)
    {
        byte[] kdf = KSDer.SEQUENCE(KSDer.concat(KSOid.idPBKDF2,
                KSDer.SEQUENCE(KSDer.concat(KSDer.OCTETSTRING(salt), KSDer.INTEGER(iterationCount)))));
        byte[] scheme = KSDer.SEQUENCE(KSDer.concat(KSOid.seedCBC, KSDer.OCTETSTRING(iv)));
        return KSDer.SEQUENCE(KSDer.concat(kdf, scheme));
    }

    private static byte[] biometricOid(int oid)
    {
        byte[] tlv = KSOid.biometricBasedEncryption.clone();
        tlv[tlv.length - 1] = (byte) (oid & 0xff);
        return tlv;
    }

    /*
     * EncryptedPrivateKeyInfo of a PrivateKeyInfo: PBES1 for ids 4, 12, 15, 20; PBES2 (PBKDF2, SEED-CBC)
     * for id 13, under the biometric OID variant when bioOid is an authenticator (0x65xx) with the policy.
     */
    private byte[] encryptKeyInfo(byte[] keyInfo, byte[] pwd, int iterationCount, int algId, int bioOid,
            String policy) throws RSKSWException
    {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        byte[] algorithmId;
        byte[] encrypted;
        if (algId == 13) {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            byte[] params = pbes2Parameters(salt, iterationCount, iv);
            if ((bioOid & 0xffffff00) == 0x6500)
                algorithmId = KSDer.SEQUENCE(KSDer.concat(biometricOid(bioOid), KSDer.SEQUENCE(KSDer.concat(params,
                        KSDer.encode(KSDer.TAG_UTF8STRING, (policy == null ? "" : policy).getBytes())))));
            else
                algorithmId = KSDer.SEQUENCE(KSDer.concat(KSOid.idPBES2, params));
            encrypted = new KSPkcs5(iv).Pbes2Encrypt(keyInfo, pwd, salt, iterationCount);
        } else {
            byte[] oid;
            switch (algId) {
            case 4:
                oid = KSOid.pbeWithSHA1AndSEED;
                break;
            case 12:
                oid = KSOid.p12kdfWithSHA1AndSEED;
                break;
            case 15:
                oid = KSOid.pbeWithSHA1AndSEED1;
                break;
            case 20:
                oid = KSOid.pbes1WithSHA1AndARIA;
                break;
            default:
                throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS8_NOT_SUPPORTED_OID);
            }
            algorithmId = KSDer.SEQUENCE(KSDer.concat(oid,
                    KSDer.SEQUENCE(KSDer.concat(KSDer.OCTETSTRING(salt), KSDer.INTEGER(iterationCount)))));
            KSPkcs5 pkcs5 = new KSPkcs5();
            pkcs5.setAlgorithmId(algId);
            encrypted = pkcs5.Pbes1Encrypt(keyInfo, pwd, salt, iterationCount);
        }
        return KSDer.SEQUENCE(KSDer.concat(algorithmId, KSDer.OCTETSTRING(encrypted)));
    }

    /* the PKCS#1 key with its random encrypted as a key file; activeAlgorithm 0x65xx selects a biometric key */
    public int pkcs8PbesEncode(byte[] out, byte[] key, int keyLength, byte[] pwd, int pwdLength, byte[] random,
            int iterationCount, int algId, int activeAlgorithm, String keyfile)
    {
        try {
            byte[] keyInfo = new KSPrivateKeyInfo().EncodePrivateKeyInfo(Arrays.copyOf(key, keyLength), random);
            byte[] result = encryptKeyInfo(keyInfo, Arrays.copyOf(pwd, pwdLength), iterationCount, algId,
                    activeAlgorithm, keyfile);
            Arrays.fill(keyInfo, (byte) 0);
            return copyResult(result, out);
        } catch (RSKSWException e) {
            return e.errorCode;
        } catch (RuntimeException e) {
            return RSKSWException.RSKSW_ERR_INVALID_KEY;
        }
    }

    /*
     * A key file holds the password key's EncryptedPrivateKeyInfo followed by one per authenticator,
     * each under the biometric OID variant 0x6500 + n.
     */
    private static List<byte[]> entries(byte[] key) throws RSKSWException
    {
        if (key == null)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_KEY);
        List<byte[]> list = new ArrayList<byte[]>();
        int pos = 0;
        while (pos < key.length) {
            KSDerType entry = KSDer.dSEQUENCE(key, pos);
            int end = pos + entry.ret + entry.len;
            list.add(Arrays.copyOfRange(key, pos, end));
            pos = end;
        }
        return list;
    }

    private static int oidOf(byte[] epki) throws RSKSWException
    {
        int i = KSDer.dSEQUENCE(epki, 0).ret;
        i += KSDer.dSEQUENCE(epki, i).ret;
        byte[] oid = KSDer.dOBJECTIDENTIFIER(epki, i).dest;
        if (oid.length == 9 && KSDer.byteCompare(oid, 0, KSOid.biometricBasedEncryption, 2, 8) == 0)
            return 0x6500 | (oid[8] & 0xff);
        return 0;
    }

    public int[] getOidList(byte[] key) throws RSKSWException
    {
        List<Integer> oids = new ArrayList<Integer>();
        for (byte[] entry : entries(key)) {
            int oid = oidOf(entry);
            if (oid != 0)
                oids.add(oid);
        }
        int[] result = new int[oids.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = oids.get(i);
        return result;
    }

    public byte[] getEncryptedPrivateKeyInfoByOid(byte[] key, int oid) throws RSKSWException
    {
        for (byte[] entry : entries(key))
            if (oidOf(entry) == oid)
                return entry;
        throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS8_OID_NOT_EXIST);
    }

    /* the key file with keyInfo (a PrivateKeyInfo) added under pwd for authenticator oid, replacing its old key */
    public byte[] addEncryptedPrivateKeyInfo(byte[] key, byte[] keyInfo, int oid, byte[] pwd, int extMode,
            String policy) throws RSKSWException
    {
        if ((oid & 0xffffff00) != 0x6500 || keyInfo == null || pwd == null)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS8_NOT_SUPPORTED_OID);
        new KSPrivateKeyInfo(keyInfo);
        byte[] result = new byte[0];
        for (byte[] entry : entries(key))
            if (oidOf(entry) != oid)
                result = KSDer.concat(result, entry);
        return KSDer.concat(result, encryptKeyInfo(keyInfo, pwd, 2048, 13, oid, policy));
    }

    public byte[] delEncryptedPrivateKeyInfo(byte[] key, int oid) throws RSKSWException
    {
        if (oid == 0)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_SHOULD_LEFT_DEFAULT_KEY);
        byte[] result = new byte[0];
        boolean found = false;
        for (byte[] entry : entries(key)) {
            if (oidOf(entry) == oid)
                found = true;
            else
                result = KSDer.concat(result, entry);
        }
        if (!found)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS8_OID_NOT_EXIST);
        return result;
    }

    /* ---------------------------------------------------------------- CMP
     * The native CMP messages can't be had: this replacement and the CA stand-in (StandInCaServer) speak a small
     * CMP of their own. PKIMessage ::= SEQUENCE { INTEGER bodyType, OCTET STRING senderNonce, OCTET STRING
     * recipNonce, body, OCTET STRING protection }; protection = HMAC-SHA256 under the authorization code (the
     * issue's genm, genp, ir and certConf) or an RSA SHA-256 signature (the rest). Issue: genm { refNum } -> genp { CA cert },
     * ir { refNum, public key, POP } -> ip { cert }, certConf { SHA-256(cert) }. Update: genm { serial } -> genp,
     * kur { serial, public key, POP } (signed with the current key) -> kup { cert }, certConf. An error answer
     * { INTEGER status, OCTET STRING text (EUC-KR) } is not protected. An issue for the caller's own key pair sends
     * its public key (a SubjectPublicKeyInfo) and sign value (the POP) in the ir; the other external key pair steps
     * are not served.
     */
    static final int CMP_IR = 0, CMP_IP = 1, CMP_KUR = 7, CMP_KUP = 8, CMP_CONF = 19, CMP_GENM = 21, CMP_GENP = 22,
            CMP_ERROR = 23;

    private static final int CMP_NOT_SUPPORTED = RSKSWException.RSKSW_ERR_CMP_MSG_NOT_SUPPORTED;

    private String cmpRefNum;
    private byte[] cmpMacKey;
    private RSAPrivateCrtKeyParameters cmpSignKey;
    private Certificate cmpCurrentCert;
    private Certificate cmpCaCert;
    private byte[] cmpNonce;
    private AsymmetricCipherKeyPair cmpNewKeys;
    private byte[] cmpPassword;
    private byte[] cmpUserCert;
    private byte[] cmpUserKey;
    private byte[] cmpErrText = new byte[0];
    private byte[] cmpExPublicKey;
    private byte[] cmpExSignValue;

    static byte[] cmpMessage(int bodyType, byte[] senderNonce, byte[] recipNonce, ASN1Encodable body, byte[] macKey,
            RSAPrivateCrtKeyParameters signKey) throws java.io.IOException
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(bodyType));
        v.add(new DEROctetString(senderNonce));
        v.add(new DEROctetString(recipNonce));
        v.add(body);
        byte[] signed = new DERSequence(v).getEncoded(ASN1Encoding.DER);
        v.add(new DEROctetString(macKey != null ? cmpMac(macKey, signed) : cmpSign(signKey, signed)));
        return new DERSequence(v).getEncoded(ASN1Encoding.DER);
    }

    /* true when the message's protection verifies under the MAC key or the public key */
    static boolean cmpVerify(ASN1Sequence message, byte[] macKey, RSAKeyParameters publicKey) throws java.io.IOException
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (int i = 0; i < 4; i++)
            v.add(message.getObjectAt(i));
        byte[] signed = new DERSequence(v).getEncoded(ASN1Encoding.DER);
        byte[] protection = ASN1OctetString.getInstance(message.getObjectAt(4)).getOctets();
        if (macKey != null)
            return Arrays.equals(cmpMac(macKey, signed), protection);
        RSADigestSigner verifier = new RSADigestSigner(new SHA256Digest());
        verifier.init(false, publicKey);
        verifier.update(signed, 0, signed.length);
        return verifier.verifySignature(protection);
    }

    static int cmpBodyType(ASN1Sequence message)
    {
        return ASN1Integer.getInstance(message.getObjectAt(0)).getValue().intValue();
    }

    static byte[] cmpOctets(ASN1Sequence sequence, int index)
    {
        return ASN1OctetString.getInstance(sequence.getObjectAt(index)).getOctets();
    }

    static byte[] cmpMac(byte[] key, byte[] data)
    {
        HMac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    static byte[] cmpSign(RSAPrivateCrtKeyParameters key, byte[] data)
    {
        RSADigestSigner signer = new RSADigestSigner(new SHA256Digest());
        signer.init(true, key);
        signer.update(data, 0, data.length);
        try {
            return signer.generateSignature();
        } catch (org.spongycastle.crypto.CryptoException e) {
            throw new IllegalStateException(e);
        }
    }

    static RSAKeyParameters cmpPublicKey(SubjectPublicKeyInfo info) throws java.io.IOException
    {
        RSAPublicKey pub = RSAPublicKey.getInstance(info.parsePublicKey());
        return new RSAKeyParameters(false, pub.getModulus(), pub.getPublicExponent());
    }

    static SubjectPublicKeyInfo cmpPublicKeyInfo(RSAKeyParameters key) throws java.io.IOException
    {
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers
                .rsaEncryption, DERNull.INSTANCE), new RSAPublicKey(key.getModulus(), key.getExponent()));
    }

    /* the CA's answer of the expected type, verified; null (with the error text kept) when it is not one */
    private ASN1Sequence cmpAnswer(byte[] in, int length, int expected, byte[] macKey, RSAKeyParameters publicKey)
            throws java.io.IOException
    {
        ASN1Sequence message = ASN1Sequence.getInstance(Arrays.copyOf(in, length));
        if (cmpBodyType(message) == CMP_ERROR) {
            cmpErrText = cmpOctets(ASN1Sequence.getInstance(message.getObjectAt(3)), 1);
            return null;
        }
        if (cmpBodyType(message) != expected || !Arrays.equals(cmpOctets(message, 2), cmpNonce)) {
            cmpErrText = new byte[0];
            return null;
        }
        if (publicKey == null)
            publicKey = cmpPublicKey(Certificate.getInstance(ASN1Sequence.getInstance(message.getObjectAt(3))
                    .getObjectAt(0)).getSubjectPublicKeyInfo());
        return cmpVerify(message, macKey, publicKey) ? ASN1Sequence.getInstance(message.getObjectAt(3)) : null;
    }

    private byte[] cmpNextNonce()
    {
        cmpNonce = new byte[16];
        random.nextBytes(cmpNonce);
        return cmpNonce;
    }

    /* a new key pair (or the caller's) and its request body: [refNum or serial,] public key, POP (the key's signature) */
    private ASN1Encodable cmpRequest(ASN1Encodable sender) throws java.io.IOException
    {
        if (cmpExPublicKey != null) {
            SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(cmpExPublicKey);
            cmpNewKeys = new AsymmetricCipherKeyPair(cmpPublicKey(info), null);
            return new DERSequence(new ASN1Encodable[] { sender, info, new DEROctetString(cmpExSignValue) });
        }
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), random, 2048, 112));
        cmpNewKeys = generator.generateKeyPair();
        SubjectPublicKeyInfo info = cmpPublicKeyInfo((RSAKeyParameters) cmpNewKeys.getPublic());
        byte[] pop = cmpSign((RSAPrivateCrtKeyParameters) cmpNewKeys.getPrivate(), info.getEncoded(ASN1Encoding.DER));
        return new DERSequence(new ASN1Encodable[] { sender, info, new DEROctetString(pop) });
    }

    /* takes the certificate of ip/kup, if it holds the new key, and answers certConf */
    private int cmpConfirm(byte[] out, byte[] in, int length, int expected)
    {
        try {
            ASN1Sequence body = cmpAnswer(in, length, expected, null, cmpPublicKey(cmpCaCert.getSubjectPublicKeyInfo()));
            if (body == null)
                return RSKSWException.RSKSW_ERR_CMP_PKIERROR;
            Certificate cert = Certificate.getInstance(body.getObjectAt(0));
            if (!cert.getSubjectPublicKeyInfo().equals(cmpPublicKeyInfo((RSAKeyParameters) cmpNewKeys.getPublic())))
                return RSKSWException.RSKSW_ERR_CMP_INVALID_CERTMEM;
            cmpUserCert = cert.getEncoded(ASN1Encoding.DER);
            byte[] hash = new byte[32];
            hash(hash, cmpUserCert, cmpUserCert.length, KS_HASH_ID_SHA256);
            return copyOut(cmpMessage(CMP_CONF, cmpNextNonce(), new byte[0], new DERSequence(new DEROctetString(hash)),
                    cmpMacKey, (RSAPrivateCrtKeyParameters) cmpNewKeys.getPrivate()), out);
        } catch (java.io.IOException | RuntimeException e) {
            return RSKSWException.RSKSW_ERR_CMP_INVALID_TAG;
        }
    }

    public int SubjectPublicKeyInfo(byte[] out, byte[] subjectName, int length)
    {
        return CMP_NOT_SUPPORTED;
    }

    public int cmpPOPOSignSrc(byte[] out, byte[] subjectName, int length)
    {
        return CMP_NOT_SUPPORTED;
    }

    public int cmp_PKIMessage(byte[] out, int bodyType)
    {
        return CMP_NOT_SUPPORTED;
    }

    public int cmp_dPKIMessage(byte[] in, int length, int bodyType)
    {
        return CMP_NOT_SUPPORTED;
    }

    public int cmp_PKIProtectionSrc(byte[] out, int bodyType)
    {
        return CMP_NOT_SUPPORTED;
    }

    public int cmpGetRandom4Exkey(byte[] out)
    {
        return getRandom(out, out.length);
    }

    public int cmp_setPOPOSign(byte[] signValue, int length)
    {
        return CMP_NOT_SUPPORTED;
    }

    public int cmp_setPKIProtectionSign(byte[] signValue, int length, int bodyType)
    {
        return CMP_NOT_SUPPORTED;
    }

    /* the CA's last error text (EUC-KR) */
    public int cmpGetErrMsg(byte[] out)
    {
        Arrays.fill(out, (byte) 0);
        int length = Math.min(out.length, cmpErrText.length);
        System.arraycopy(cmpErrText, 0, out, 0, length);
        return length;
    }

    /* the request's state; the issued certificate and key stay for the getters until the next request starts */
    public void cmpInitCtx()
    {
        cmpRefNum = null;
        cmpMacKey = null;
        cmpSignKey = null;
        cmpCurrentCert = null;
        cmpCaCert = null;
        cmpNewKeys = null;
        cmpPassword = null;
        cmpExPublicKey = cmpExSignValue = null;
        cmpErrText = new byte[0];
    }

    public int cmpIssueInit(String refNum, String authCode, int caType, byte[] exPublicKey, int exPublicKeyLength,
            byte[] exSignValue, int exSignValueLength, int option, int issueFlag)
    {
        cmpInitCtx();
        cmpUserCert = cmpUserKey = null;
        if (refNum == null || authCode == null)
            return RSKSWException.RSKSW_ERR_CMP_INVALID_CONTEXT;
        cmpRefNum = refNum;
        cmpMacKey = authCode.getBytes();
        if (exPublicKey != null && exPublicKeyLength > 0) {
            cmpExPublicKey = Arrays.copyOf(exPublicKey, exPublicKeyLength);
            cmpExSignValue = exSignValue == null ? new byte[0] : Arrays.copyOf(exSignValue, exSignValueLength);
        }
        return 0;
    }

    public int cmpIssue1(byte[] out)
    {
        try {
            return copyOut(cmpMessage(CMP_GENM, cmpNextNonce(), new byte[0], new DERSequence(new DERUTF8String(cmpRefNum)),
                    cmpMacKey, null), out);
        } catch (java.io.IOException | RuntimeException e) {
            return RSKSWException.RSKSW_ERR_CMP_INVALID_CONTEXT;
        }
    }

    public int cmpIssue2(byte[] out, byte[] in, int length, int issueFlag)
    {
        try {
            ASN1Sequence body = cmpAnswer(in, length, CMP_GENP, cmpMacKey, null);
            if (body == null)
                return RSKSWException.RSKSW_ERR_CMP_PKIERROR;
            cmpCaCert = Certificate.getInstance(body.getObjectAt(0));
            return copyOut(cmpMessage(CMP_IR, cmpNextNonce(), new byte[0], cmpRequest(new DERUTF8String(cmpRefNum)),
                    cmpMacKey, null), out);
        } catch (java.io.IOException | RuntimeException e) {
            return RSKSWException.RSKSW_ERR_CMP_INVALID_TAG;
        }
    }

    public int cmpIssue3(byte[] out, byte[] in, int length, int issueFlag)
    {
        return cmpConfirm(out, in, length, CMP_IP);
    }

    /* pwd: the current key's password; userKey: the current encrypted key; caCert: not used */
    public int cmpUpdateInit(byte[] pwd, int pwdLength, byte[] userCert, int userCertLength, byte[] userKey,
            int userKeyLength, byte[] caCert, int caCertLength, int caType, int option)
    {
        cmpInitCtx();
        cmpUserCert = cmpUserKey = null;
        if (pwd == null || userCert == null || userKey == null)
            return CMP_NOT_SUPPORTED;
        try {
            cmpPassword = Arrays.copyOf(pwd, pwdLength);
            byte[] key = new KSPkcs8Util().getDecryptedPrivateKey(Arrays.copyOf(userKey, userKeyLength), cmpPassword);
            cmpSignKey = privateKey(key, key.length);
            cmpCurrentCert = Certificate.getInstance(Arrays.copyOf(userCert, userCertLength));
            return 0;
        } catch (RSKSWException e) {
            return e.errorCode;
        } catch (java.io.IOException | RuntimeException e) {
            return RSKSWException.RSKSW_ERR_CMP_USERCERTOPEN_FAIL;
        }
    }

    public int cmpUpdate1(byte[] out)
    {
        try {
            return copyOut(cmpMessage(CMP_GENM, cmpNextNonce(), new byte[0], new DERSequence(cmpCurrentCert
                    .getSerialNumber()), null, cmpSignKey), out);
        } catch (java.io.IOException | RuntimeException e) {
            return RSKSWException.RSKSW_ERR_CMP_INVALID_CONTEXT;
        }
    }

    public int cmpUpdate2(byte[] out, byte[] in, int length)
    {
        try {
            ASN1Sequence body = cmpAnswer(in, length, CMP_GENP, null, null);
            if (body == null)
                return RSKSWException.RSKSW_ERR_CMP_PKIERROR;
            cmpCaCert = Certificate.getInstance(body.getObjectAt(0));
            return copyOut(cmpMessage(CMP_KUR, cmpNextNonce(), new byte[0], cmpRequest(cmpCurrentCert.getSerialNumber()),
                    null, cmpSignKey), out);
        } catch (java.io.IOException | RuntimeException e) {
            return RSKSWException.RSKSW_ERR_CMP_INVALID_TAG;
        }
    }

    public int cmpUpdate3(byte[] out, byte[] in, int length)
    {
        return cmpConfirm(out, in, length, CMP_KUP);
    }

    /* the new key under the password, as the key file holds it; KSCmp.NEW, no KM pair being issued */
    public int cmpFinal(byte[] pwd, int pwdLength, int option, String refNum)
    {
        if (cmpUserCert == null || cmpNewKeys == null)
            return RSKSWException.RSKSW_ERR_CMP_NONEXIST_USERCERT;
        try {
            RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) cmpNewKeys.getPrivate();
            byte[] der = new RSAPrivateKey(k.getModulus(), k.getPublicExponent(), k.getExponent(), k.getP(), k.getQ(),
                    k.getDP(), k.getDQ(), k.getQInv()).getEncoded(ASN1Encoding.DER);
            byte[] vidRandom = new byte[20];
            random.nextBytes(vidRandom);
            cmpUserKey = new KSPkcs8().EncryptedPrivateKeyInfo(der, Arrays.copyOf(pwd, pwdLength), vidRandom);
            return KSCmp.NEW;
        } catch (RSKSWException e) {
            return e.errorCode;
        } catch (java.io.IOException e) {
            return RSKSWException.RSKSW_ERR_CMP_PRIKEYENCODE_FAIL;
        }
    }

    public int cmpFinal()
    {
        if (cmpPassword == null)
            return RSKSWException.RSKSW_ERR_CMP_INVALID_CONTEXT;
        return cmpFinal(cmpPassword, cmpPassword.length, 0, null);
    }

    public int cmpGetUserCert(byte[] out)
    {
        return cmpUserCert == null ? RSKSWException.RSKSW_ERR_CMP_NONEXIST_USERCERT : copyOut(cmpUserCert, out);
    }

    public int cmpGetUserKey(byte[] out)
    {
        return cmpUserKey == null ? RSKSWException.RSKSW_ERR_CMP_NONEXIST_USERKEY : copyOut(cmpUserKey, out);
    }

    public int cmpGetKmCert(byte[] out)
    {
        return RSKSWException.RSKSW_ERR_CMP_NONEXIST_KMCERT;
    }

    public int cmpGetKmKey(byte[] out)
    {
        return RSKSWException.RSKSW_ERR_CMP_NONEXIST_KMKEY;
    }

    /* the CA certificate of the last exchange */
    public int cmpGetCACert(byte[] out)
    {
        try {
            return cmpCaCert == null ? RSKSWException.RSKSW_ERR_CMP_CACERTOPEN_FAIL
                    : copyOut(cmpCaCert.getEncoded(ASN1Encoding.DER), out);
        } catch (java.io.IOException e) {
            return RSKSWException.RSKSW_ERR_CMP_CACERTOPEN_FAIL;
        }
    }
}
