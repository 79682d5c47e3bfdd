package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSDer
{
    public static final byte TAG_BOOLEAN = 0x01;
    public static final byte TAG_INTEGER = 0x02;
    public static final byte TAG_BITSTRING = 0x03;
    public static final byte TAG_OCTETSTRING = 0x04;
    public static final byte TAG_OBJECTIDENTIFIER = 0x06;
    public static final byte TAG_UTF8STRING = 0x0c;
    public static final byte TAG_SEQUENCE = 0x30;
    public static final byte TAG_SET = 0x31;

    public static int byteCompare(byte[] a, int aOff, byte[] b, int bOff, int len)
    {
        if (a == null || b == null || aOff < 0 || bOff < 0 || len < 0
                || aOff + len > a.length || bOff + len > b.length)
            return -1;
        for (int i = 0; i < len; i++) {
            int diff = (a[aOff + i] & 0xff) - (b[bOff + i] & 0xff);
            if (diff != 0)
                return diff;
        }
        return 0;
    }

    /* reads tag and length at pos; fills ret (header length) and len */
    private static KSDerType header(byte[] in, int pos, byte tag) throws RSKSWException
    {
        if (in == null || pos < 0 || pos + 2 > in.length)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_DER_INVALID_LENGTH);
        if (tag != 0 && in[pos] != tag)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_DER_INVALID_TAG);

        KSDerType derType = new KSDerType();
        int offset = pos + 1;
        int first = in[offset++] & 0xff;
        int len;
        if (first < 0x80) {
            len = first;
        } else {
            int count = first & 0x7f;
            if (count == 0 || count > 4 || offset + count > in.length)
                throw new RSKSWException(RSKSWException.RSKSW_ERR_DER_INVALID_LENGTH);
            len = 0;
            for (int i = 0; i < count; i++)
                len = (len << 8) | (in[offset++] & 0xff);
        }
        if (len < 0 || offset + len > in.length)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_DER_INVALID_LENGTH);
        derType.ret = offset - pos;
        derType.len = len;
        derType.spec = in[pos] & 0x1f;
        return derType;
    }

    private static KSDerType constructed(byte[] in, int pos, byte tag) throws RSKSWException
    {
        return header(in, pos, tag);
    }

    private static KSDerType primitive(byte[] in, int pos, byte tag) throws RSKSWException
    {
        KSDerType derType = header(in, pos, tag);
        derType.dest = new byte[derType.len];
        System.arraycopy(in, pos + derType.ret, derType.dest, 0, derType.len);
        derType.ret += derType.len;
        return derType;
    }

    public static KSDerType dSEQUENCE(byte[] in, int pos) throws RSKSWException
    {
        return constructed(in, pos, TAG_SEQUENCE);
    }

    public static KSDerType dSET(byte[] in, int pos) throws RSKSWException
    {
        return constructed(in, pos, TAG_SET);
    }

    public static KSDerType dCONTEXTSPECIFIC(byte[] in, int pos) throws RSKSWException
    {
        if (in == null || pos < 0 || pos >= in.length || (in[pos] & 0xc0) != 0x80)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_DER_INVALID_TAG);
        return constructed(in, pos, (byte) 0);
    }

    public static KSDerType dINTEGER(byte[] in, int pos) throws RSKSWException
    {
        KSDerType derType = primitive(in, pos, TAG_INTEGER);
        int num = 0;
        for (int i = 0; i < derType.dest.length; i++)
            num = (i == 0 ? (int) derType.dest[0] : num << 8 | (derType.dest[i] & 0xff));
        derType.num = num;
        return derType;
    }

    public static KSDerType dOCTETSTRING(byte[] in, int pos) throws RSKSWException
    {
        return primitive(in, pos, TAG_OCTETSTRING);
    }

    /* dest and len hold the bits without the unused-bits byte */
    public static KSDerType dBITSTRING(byte[] in, int pos) throws RSKSWException
    {
        KSDerType derType = primitive(in, pos, TAG_BITSTRING);
        if (derType.dest.length == 0)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_DER_INVALID_LENGTH);
        byte[] bits = new byte[derType.dest.length - 1];
        System.arraycopy(derType.dest, 1, bits, 0, bits.length);
        derType.dest = bits;
        derType.len = bits.length;
        return derType;
    }

    public static KSDerType dBOOLEAN(byte[] in, int pos) throws RSKSWException
    {
        KSDerType derType = primitive(in, pos, TAG_BOOLEAN);
        derType.num = (derType.len > 0 && derType.dest[0] != 0) ? 1 : 0;
        return derType;
    }

    public static KSDerType dOBJECTIDENTIFIER(byte[] in, int pos) throws RSKSWException
    {
        return primitive(in, pos, TAG_OBJECTIDENTIFIER);
    }

    public static KSDerType dUTF8STRING(byte[] in, int pos) throws RSKSWException
    {
        return primitive(in, pos, TAG_UTF8STRING);
    }

    /* any tag: the whole TLV is skipped by ret */
    public static KSDerType dANY(byte[] in, int pos) throws RSKSWException
    {
        return primitive(in, pos, (byte) 0);
    }

    public static byte[] encode(byte tag, byte[] content)
    {
        int len = content.length;
        int lenBytes = len < 0x80 ? 0 : len < 0x100 ? 1 : len < 0x10000 ? 2 : len < 0x1000000 ? 3 : 4;
        byte[] out = new byte[2 + lenBytes + len];
        out[0] = tag;
        if (lenBytes == 0) {
            out[1] = (byte) len;
        } else {
            out[1] = (byte) (0x80 | lenBytes);
            for (int i = 0; i < lenBytes; i++)
                out[2 + i] = (byte) (len >>> (8 * (lenBytes - 1 - i)));
        }
        System.arraycopy(content, 0, out, 2 + lenBytes, len);
        return out;
    }

    public static byte[] SEQUENCE(byte[] content)
    {
        return encode(TAG_SEQUENCE, content);
    }

    public static byte[] OCTETSTRING(byte[] content)
    {
        return encode(TAG_OCTETSTRING, content);
    }

    public static byte[] INTEGER(int value)
    {
        int size = 4;
        while (size > 1) {
            int top = value >> (8 * (size - 1) - 1);
            if (top != 0 && top != -1)
                break;
            size--;
        }
        byte[] content = new byte[size];
        for (int i = 0; i < size; i++)
            content[i] = (byte) (value >>> (8 * (size - 1 - i)));
        return encode(TAG_INTEGER, content);
    }

    /* dotted text of OID content bytes */
    public static String oidToString(byte[] content)
    {
        StringBuilder sb = new StringBuilder();
        long value = 0;
        for (int i = 0; i < content.length; i++) {
            value = (value << 7) | (content[i] & 0x7f);
            if ((content[i] & 0x80) != 0)
                continue;
            if (sb.length() == 0) {
                int first = value < 80 ? (int) (value / 40) : 2;
                sb.append(first).append('.').append(value - 40L * first);
            } else {
                sb.append('.').append(value);
            }
            value = 0;
        }
        return sb.toString();
    }

    /* concatenates encoded parts */
    public static byte[] concat(byte[]... parts)
    {
        int total = 0;
        for (byte[] part : parts)
            total += part == null ? 0 : part.length;
        byte[] out = new byte[total];
        int pos = 0;
        for (byte[] part : parts) {
            if (part == null)
                continue;
            System.arraycopy(part, 0, out, pos, part.length);
            pos += part.length;
        }
        return out;
    }
}
