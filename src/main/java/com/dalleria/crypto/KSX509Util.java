package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import java.io.UnsupportedEncodingException;

/**
 * Getters over a parsed certificate.
 */
public final class KSX509Util extends KSX509
{
    /* policy OID arc of the government PKI */
    private static final String GPKI_POLICY_PREFIX = "1.2.410.100001.";

    public KSX509Util(byte[] signedCert) throws RSKSWException
    {
        super(signedCert);
    }

    /* the virtualID of the KISA identifyData in subjectAltName, or null */
    public byte[] getVidMsg()
    {
        if (extension == null || extension.subjectAltName == null)
            return null;
        byte[] san = extension.subjectAltName;
        try {
            KSDerType names = KSDer.dSEQUENCE(san, 0);
            int offset = names.ret;
            int end = names.ret + names.len;
            while (offset < end) {
                KSDerType name = KSDer.dCONTEXTSPECIFIC(san, offset);
                int inner = offset + name.ret;
                int next = inner + name.len;
                if ((san[offset] & 0xff) == 0xa0) {
                    KSDerType oid = KSDer.dOBJECTIDENTIFIER(san, inner);
                    if (oid.dest.length == KSOid.identifyData.length - 2
                            && KSDer.byteCompare(oid.dest, 0, KSOid.identifyData, 2, oid.dest.length) == 0) {
                        return lastOctetString(san, inner + oid.ret, next);
                    }
                }
                offset = next;
            }
        } catch (RSKSWException e) {
            return null;
        }
        return null;
    }

    private static byte[] lastOctetString(byte[] in, int pos, int end) throws RSKSWException
    {
        byte[] found = null;
        while (pos < end) {
            KSDerType item = KSDer.dANY(in, pos);
            if ((in[pos] & 0x20) != 0) {
                int headerLen = item.ret - item.len;
                byte[] inner = lastOctetString(in, pos + headerLen, pos + item.ret);
                if (inner != null)
                    found = inner;
            } else if (in[pos] == KSDer.TAG_OCTETSTRING) {
                found = item.dest;
            }
            pos += item.ret;
        }
        return found;
    }

    public String getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    public String getPolicyOID()
    {
        if (extension == null || extension.certificatePolicies == null)
            return null;
        return extension.certificatePolicies.policyOid;
    }

    public String getPolicy()
    {
        if (extension == null || extension.certificatePolicies == null)
            return null;
        return extension.certificatePolicies.explicitText;
    }

    public boolean isGPKI()
    {
        String oid = getPolicyOID();
        return oid != null && oid.startsWith(GPKI_POLICY_PREFIX);
    }

    private static String dnText(KSX501Name name)
    {
        byte[] dn = name.getDn();
        return dn == null ? null : new String(dn);
    }

    public String getIssuerDn()
    {
        return dnText(issuer);
    }

    public String getSubjectDn()
    {
        return dnText(subject);
    }

    public String getIssuerOrg() throws UnsupportedEncodingException
    {
        byte[] org = issuer.getO();
        return org == null ? "" : new String(org, "UTF-8");
    }

    /* the subject CN without the "(...)" serial part of NPKI names */
    public String getSubjectNameOnly()
    {
        byte[] cn = subject.getCn();
        if (cn == null)
            return "";
        String name = new String(cn);
        int bracket = name.indexOf('(');
        return bracket > 0 ? name.substring(0, bracket) : name;
    }

    /* fmt 0: yyMMddHHmmssZ (KST), 1: yyyy-MM-dd, other: yyyy-MM-dd HH:mm:ss */
    private static String formatDate(byte[] date, int fmt)
    {
        String text = new String(date);
        if (fmt == 0)
            return text;
        String day = "20" + text.substring(0, 2) + "-" + text.substring(2, 4) + "-" + text.substring(4, 6);
        if (fmt == 1)
            return day;
        return day + " " + text.substring(6, 8) + ":" + text.substring(8, 10) + ":" + text.substring(10, 12);
    }

    public String getDateAfter(int fmt)
    {
        return formatDate(notAfter, fmt);
    }

    public String getDateBefore(int fmt)
    {
        return formatDate(notBefore, fmt);
    }

    public byte[] getSubjectPublicKey_ByteArray()
    {
        return subjectPublicKey;
    }

    public String getVersion()
    {
        return "V" + version;
    }

    public String getSerialNumberHex()
    {
        return KSHex.encodeLower(serialNumber);
    }
}
