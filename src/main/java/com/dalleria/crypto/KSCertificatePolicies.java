package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import java.io.UnsupportedEncodingException;

/**
 * certificatePolicies extension value: the first PolicyInformation's OID and the explicit text
 * of its user notice qualifier, if any.
 */
public final class KSCertificatePolicies
{
    private static final byte[] USER_NOTICE = { 0x2b, 0x06, 0x01, 0x05, 0x05, 0x07, 0x02, 0x02 };

    public String policyOid;
    public String explicitText;

    public KSCertificatePolicies(byte[] in) throws RSKSWException
    {
        KSDerType derType = KSDer.dSEQUENCE(in, 0);
        int offset = derType.ret;
        derType = KSDer.dSEQUENCE(in, offset);
        int end = offset + derType.ret + derType.len;
        offset += derType.ret;

        derType = KSDer.dOBJECTIDENTIFIER(in, offset);
        policyOid = KSDer.oidToString(derType.dest);
        offset += derType.ret;

        if (offset < end)
            explicitText = dQualifiers(in, offset);
    }

    private String dQualifiers(byte[] in, int pos) throws RSKSWException
    {
        KSDerType derType = KSDer.dSEQUENCE(in, pos);
        int end = pos + derType.ret + derType.len;
        int offset = pos + derType.ret;
        while (offset < end) {
            derType = KSDer.dSEQUENCE(in, offset);
            int next = offset + derType.ret + derType.len;
            int inner = offset + derType.ret;
            KSDerType oid = KSDer.dOBJECTIDENTIFIER(in, inner);
            if (KSDer.byteCompare(oid.dest, 0, USER_NOTICE, 0, USER_NOTICE.length) == 0
                    && oid.dest.length == USER_NOTICE.length) {
                // UserNotice ::= SEQUENCE { noticeRef OPTIONAL, explicitText OPTIONAL }
                inner += oid.ret;
                KSDerType notice = KSDer.dSEQUENCE(in, inner);
                int noticeEnd = inner + notice.ret + notice.len;
                inner += notice.ret;
                while (inner < noticeEnd) {
                    KSDerType item = KSDer.dANY(in, inner);
                    byte tag = in[inner];
                    if (tag != KSDer.TAG_SEQUENCE)
                        return text(tag, item.dest);
                    inner += item.ret;
                }
            }
            offset = next;
        }
        return null;
    }

    private static String text(byte tag, byte[] value)
    {
        try {
            if (tag == 0x1e)
                return new String(value, "UTF-16BE");
            return new String(value, tag == 0x0c ? "UTF-8" : "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return new String(value);
        }
    }
}
