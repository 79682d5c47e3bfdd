/*
 * Decodes the DER extensions block of an X.509 certificate, keeping the value of each recognized
 * extension and skipping the rest. The constructor runs dExtensions from the given position and
 * stores the bytes consumed in ret, which KSX509.dOptional adds to its offset. dExtensions calls
 * dExtension once per extension SEQUENCE until the outer SEQUENCE's header plus content has been
 * consumed.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSX509Extension {

	public KSX509Extension(byte[] in, int pos) throws RSKSWException {

		int len = 0;
		len = dExtensions(in, pos);
		// Callers read ret after construction to learn how many bytes were consumed.
		ret = len;
	}

	/**
	 * Matches the extension OID by comparing KSOid constant bytes at the start of the SEQUENCE
	 * content. It then reads an optional critical BOOLEAN (tag 0x01) and the OCTET STRING holding
	 * the value, and copies its content. The return assumes the extension holds nothing else, so
	 * the consumed bytes end where the OCTET STRING ends.
	 */
	public int dExtension(byte[] in, int pos) throws RSKSWException {

		KSDerType derType = KSDer.dSEQUENCE(in, pos);
		int offset = pos + derType.ret;

		// The two key identifier branches read the OCTET STRING directly, with no BOOLEAN check.
		if (KSDer.byteCompare(KSOid.authorityKeyIdentifier, 0, in, offset,
				KSOid.authorityKeyIdentifier.length) == 0) {
			offset += KSOid.authorityKeyIdentifier.length;

			derType = KSDer.dOCTETSTRING(in, offset);
			offset += derType.ret;
			authorityKeyId = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, authorityKeyId, 0,
					derType.dest.length);
		} else if (KSDer.byteCompare(KSOid.subjectKeyIdentifier, 0, in, offset,
				KSOid.subjectKeyIdentifier.length) == 0) {
			offset += KSOid.subjectKeyIdentifier.length;

			derType = KSDer.dOCTETSTRING(in, offset);
			offset += derType.ret;
			subjectKeyId = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, subjectKeyId, 0,
					derType.dest.length);

		} else if (KSDer.byteCompare(KSOid.keyUsage, 0, in, offset,
				KSOid.keyUsage.length) == 0) {
			offset += KSOid.keyUsage.length;

			if (in[offset] == 0x01) {
				derType = KSDer.dBOOLEAN(in, offset);
				offset += derType.ret;
			}

			derType = KSDer.dOCTETSTRING(in, offset);
			offset += derType.ret;
			keyUsage = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, keyUsage, 0, derType.dest.length);
		} else if (KSDer.byteCompare(KSOid.certificatePolicies, 0, in, offset,
				KSOid.certificatePolicies.length) == 0) {
			offset += KSOid.certificatePolicies.length;

			if (in[offset] == 0x01) {
				derType = KSDer.dBOOLEAN(in, offset);
				offset += derType.ret;
			}

			derType = KSDer.dOCTETSTRING(in, offset);
			offset += derType.ret;
			// The policies value is handed to KSCertificatePolicies rather than kept as raw bytes.
			certificatePolicies = new KSCertificatePolicies(derType.dest);
		} else if (KSDer.byteCompare(KSOid.subjectAltName, 0, in, offset,
				KSOid.subjectAltName.length) == 0) {
			offset += KSOid.subjectAltName.length;
			if (in[offset] == 0x01) {
				derType = KSDer.dBOOLEAN(in, offset);
				offset += derType.ret;
			}

			derType = KSDer.dOCTETSTRING(in, offset);
			offset += derType.ret;
			subjectAltName = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, subjectAltName, 0,
					derType.dest.length);
		} else if (KSDer.byteCompare(KSOid.issuerAltName, 0, in, offset,
				KSOid.issuerAltName.length) == 0) {
			offset += KSOid.issuerAltName.length;
			if (in[offset] == 0x01) {
				derType = KSDer.dBOOLEAN(in, offset);
				offset += derType.ret;
			}

			derType = KSDer.dOCTETSTRING(in, offset);
			offset += derType.ret;
			issuerAltNameBytes = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, issuerAltNameBytes, 0,
					derType.dest.length);
		} else if (KSDer.byteCompare(KSOid.crlDistributionPoint, 0, in, offset,
				KSOid.crlDistributionPoint.length) == 0) {
			offset += KSOid.crlDistributionPoint.length;
			if (in[offset] == 0x01) {
				derType = KSDer.dBOOLEAN(in, offset);
				offset += derType.ret;
			}

			derType = KSDer.dOCTETSTRING(in, offset);
			offset += derType.ret;
			crlDistributionPoints = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, crlDistributionPoints, 0,
					derType.dest.length);
		} else if (KSDer.byteCompare(KSOid.authorityInfoAccess, 0, in, offset,
				KSOid.authorityInfoAccess.length) == 0) {
			offset += KSOid.authorityInfoAccess.length;
			if (in[offset] == 0x01) {
				derType = KSDer.dBOOLEAN(in, offset);
				offset += derType.ret;
			}

			derType = KSDer.dOCTETSTRING(in, offset);
			offset += derType.ret;
			authorityInfoAccess = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, authorityInfoAccess, 0,
					derType.dest.length);
		} else {
			// derType still describes this extension's SEQUENCE here, so this skips the whole
			// extension unread.
			offset = pos + derType.len + derType.ret;
		}
		return offset - pos;
	}

	/**
	 * The loop body runs at least once, and the negative-offset check throws if the summed lengths
	 * turn negative.
	 */
	public int dExtensions(byte[] in, int pos) throws RSKSWException {

		KSDerType derType = KSDer.dSEQUENCE(in, pos);
		int len = derType.len;

		int offset = pos + derType.ret;
		int ret = 0;
		do {
			offset += dExtension(in, offset);
			// ret counts from pos, so it includes the header; with a 3-byte header and 200 content
			// bytes the loop stops once ret reaches 203.
			ret = offset - pos;

			if (offset < 0) {
				throw new RSKSWException(KSSha1.decode(""));
			}

		} while (ret < derType.ret + len);

		return ret;
	}

	private byte[] authorityKeyId;
	private byte[] subjectKeyId;
	private byte[] keyUsage;
	public KSCertificatePolicies certificatePolicies;
	public byte[] subjectAltName;
	private byte[] issuerAltNameBytes;
	private byte[] crlDistributionPoints;
	private byte[] authorityInfoAccess;
	/**
	 * Bytes consumed by the constructor, outer SEQUENCE header included.
	 */
	public int ret;
}
