package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Messages of the certificate relay protocol.
 * Header (44 bytes): command (4 ASCII) | body length (4, big endian) | relay id (36 ASCII, zero padded).
 * Request body: payload. Response body: status (4 ASCII) | message length (2) | message (UTF-8) | data.
 * The relay id is the first 36 hex digits of SHA-256(SHA-256(number)); the certificate and key travel encrypted with
 * SEED-CBC under the first 16 bytes of SHA-256(number), as IV (16) | HMAC-SHA256 tag (16) | cipher text.
 */
public class KSICRProtocolTools
{
    public static final String RANDOM_NUMBER = "number";
    public static final String RANDOM_IV = "iv";
    public static final String RANDOM_TAG = "tag";

    protected static final int HEADER_LENGTH = 44;
    private static final int MAX_BODY = 1024 * 1024;

    private String number;

    public KSICRProtocolTools()
    {
    }

    /* a fresh 8-digit relay number and buffers for the received IV and tag */
    public Hashtable generateRandomValues()
    {
        SecureRandom random = new SecureRandom();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 8; i++)
            digits.append(random.nextInt(10));
        number = digits.toString();
        Hashtable values = new Hashtable();
        values.put(RANDOM_NUMBER, number);
        values.put(RANDOM_IV, new byte[16]);
        values.put(RANDOM_TAG, new byte[16]);
        return values;
    }

    /* the relay id of the number, as ASCII hex */
    public byte[] encodeRandomValues(Hashtable values)
    {
        return relayId((String) values.get(RANDOM_NUMBER)).getBytes();
    }

    private static byte[] sha256(byte[] data)
    {
        SHA256Digest digest = new SHA256Digest();
        byte[] out = new byte[32];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }

    private static String relayId(String number)
    {
        return KSHex.encodeLower(sha256(sha256(number.getBytes()))).substring(0, 36);
    }

    private static byte[] sessionKey(String number)
    {
        return Arrays.copyOf(sha256(number.getBytes()), 16);
    }

    private static byte[] tag(byte[] key, byte[] data, int off, int len)
    {
        HMac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, off, len);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return Arrays.copyOf(out, 16);
    }

    private static byte[] header(String command, int length, byte[] id) throws RSKSWException
    {
        byte[] cmd = command.getBytes();
        if (cmd.length > 4 || id.length > 36)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP);
        byte[] out = new byte[HEADER_LENGTH];
        Arrays.fill(out, 0, 4, (byte) ' ');
        System.arraycopy(cmd, 0, out, 0, cmd.length);
        out[4] = (byte) (length >>> 24);
        out[5] = (byte) (length >>> 16);
        out[6] = (byte) (length >>> 8);
        out[7] = (byte) length;
        System.arraycopy(id, 0, out, 8, id.length);
        return out;
    }

    public byte[] makeImportMessage(String command, byte[] sessionKey, byte[] payload) throws RSKSWException
    {
        if (command == null || sessionKey == null || payload == null)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        return KSDer.concat(header(command, payload.length, sessionKey), payload);
    }

    private static byte[] seal(String number, byte[] packed) throws RSKSWException
    {
        byte[] key = sessionKey(number);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        KSSeed seed = new KSSeed();
        byte[] cipher = new byte[packed.length + 16];
        seed.CBCEncryptInit(key, iv);
        int len = seed.CBCEncryptUpdate(cipher, packed, packed.length);
        byte[] last = new byte[16];
        seed.CBCEncryptFinal(last);
        System.arraycopy(last, 0, cipher, len, 16);
        cipher = Arrays.copyOf(cipher, len + 16);
        byte[] ivAndCipher = KSDer.concat(iv, cipher);
        return KSDer.concat(iv, tag(key, ivAndCipher, 0, ivAndCipher.length), cipher);
    }

    public byte[] makeExportMessage(String command, String number, byte[] packed) throws RSKSWException
    {
        if (command == null || number == null || packed == null)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        byte[] body = seal(number, packed);
        return KSDer.concat(header(command, body.length, relayId(number).getBytes()), body);
    }

    /* body: payload | flags (1) | DN length (2) | DN | sealed certificate and key */
    public byte[] makeExportMessageWithDn(String command, String number, byte[] payload, int flags, byte[] subjectDn,
            byte[] packed) throws RSKSWException
    {
        if (command == null || number == null || payload == null || subjectDn == null || packed == null)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        byte[] meta = { (byte) flags, (byte) (subjectDn.length >>> 8), (byte) subjectDn.length };
        byte[] body = KSDer.concat(payload, meta, subjectDn, seal(number, packed));
        return KSDer.concat(header(command, body.length, relayId(number).getBytes()), body);
    }

    private static void pack(ByteArrayOutputStream out, byte[] part)
    {
        int len = part == null ? 0 : part.length;
        out.write(len >>> 24);
        out.write(len >>> 16);
        out.write(len >>> 8);
        out.write(len);
        if (len > 0)
            out.write(part, 0, len);
    }

    public byte[] packCertAndKey(byte[] cert, byte[] key)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pack(out, cert);
        pack(out, key);
        return out.toByteArray();
    }

    public byte[] packCertsAndKeys(byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pack(out, cert);
        pack(out, key);
        pack(out, kmCert);
        pack(out, kmKey);
        return out.toByteArray();
    }

    private static byte[] unpack(byte[] packed, int index)
    {
        int pos = 0;
        for (int i = 0; packed != null && pos + 4 <= packed.length; i++) {
            int len = ((packed[pos] & 0xff) << 24) | ((packed[pos + 1] & 0xff) << 16)
                    | ((packed[pos + 2] & 0xff) << 8) | (packed[pos + 3] & 0xff);
            pos += 4;
            if (len < 0 || pos + len > packed.length)
                return null;
            if (i == index)
                return len == 0 ? null : Arrays.copyOfRange(packed, pos, pos + len);
            pos += len;
        }
        return null;
    }

    public byte[] extractCertificate(byte[] packed)
    {
        return unpack(packed, 0);
    }

    public byte[] extractKey(byte[] packed)
    {
        return unpack(packed, 1);
    }

    public byte[] extractKmCert(byte[] packed)
    {
        return unpack(packed, 2);
    }

    public byte[] extractKmKey(byte[] packed)
    {
        return unpack(packed, 3);
    }

    public String parseCommand(byte[] header)
    {
        return new String(header, 0, 4).trim();
    }

    public int readLength(byte[] header) throws RSKSWException
    {
        if (header == null || header.length < 8)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP);
        int len = ((header[4] & 0xff) << 24) | ((header[5] & 0xff) << 16) | ((header[6] & 0xff) << 8)
                | (header[7] & 0xff);
        if (len > MAX_BODY)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP);
        return len;
    }

    public String parseStatus(byte[] body)
    {
        if (body == null || body.length < 4)
            return "";
        return new String(body, 0, 4);
    }

    private static int messageLength(byte[] body)
    {
        if (body == null || body.length < 6)
            return -1;
        int len = ((body[4] & 0xff) << 8) | (body[5] & 0xff);
        return 6 + len <= body.length ? len : -1;
    }

    public String parseMessage(byte[] body)
    {
        int len = messageLength(body);
        if (len < 0)
            return "";
        try {
            return new String(body, 6, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(body, 6, len);
        }
    }

    /* opens the sealed data after the message; the received IV and tag are copied to iv and tag */
    public byte[] decryptPayload(byte[] body, byte[] iv, byte[] tag) throws RSKSWException
    {
        int len = messageLength(body);
        if (len < 0 || number == null)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP_EXPORT_FAIL_TO_DECRYPT);
        int pos = 6 + len;
        int cipherLen = body.length - pos - 32;
        if (cipherLen <= 0 || cipherLen % 16 != 0)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP_EXPORT_FAIL_TO_DECRYPT);
        byte[] key = sessionKey(number);
        System.arraycopy(body, pos, iv, 0, 16);
        System.arraycopy(body, pos + 16, tag, 0, 16);
        byte[] ivAndCipher = KSDer.concat(Arrays.copyOfRange(body, pos, pos + 16),
                Arrays.copyOfRange(body, pos + 32, body.length));
        if (!Arrays.equals(tag(key, ivAndCipher, 0, ivAndCipher.length), Arrays.copyOf(tag, 16)))
            throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP_EXPORT_FAIL_TO_DECRYPT);
        KSSeed seed = new KSSeed();
        byte[] plain = new byte[cipherLen];
        seed.CBCDecryptInit(key, iv);
        int plainLen = seed.CBCDecryptUpdate(plain, Arrays.copyOfRange(body, pos + 32, body.length), cipherLen);
        int pad = seed.CBCDecryptFinal();
        if (pad < 0)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP_EXPORT_FAIL_TO_DECRYPT);
        return Arrays.copyOf(plain, plainLen - pad);
    }
}
