/*
 * Decodes a DER-encoded X.509 certificate into fields by walking the bytes with a running offset.
 * The constructor checks the ASN.1 prefix, then CerificateStructure reads the outer SEQUENCE and
 * calls dTBSCertificate, dSignatureAlgorithm and dSignatureValue in that order. dTBSCertificate in
 * turn calls the per-field decoders in the certificate's field order. Each d* decoder that returns
 * an int takes a position and returns the number of bytes it consumed, which the caller adds to
 * its offset, so a decoder must stop exactly where the next field starts. Names go to KSX501Name,
 * extensions to KSX509Extension, and validity times are rewritten by convertUtcTime before being
 * stored.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

public class KSX509 {

	public static final String SignatureAlgorithmShaRsa = "sha1WithRSAEncryption";
	public static final String SignatureAlgorithmMd5Rsa = "md5WithRSAEncryption";
	public static final String SignatureAlgorithmSha256Rsa = "sha256WithRSAEncryption";
	protected int version;
	protected byte[] serialNumber;
	public KSX501Name subject;
	protected KSX501Name issuer;
	protected byte[] notBefore;
	public byte[] notAfter;
	/**
	 * Set by dSignature to one of the three constants above, or to empty for any other algorithm.
	 */
	protected String signatureAlgorithm = "";
	protected byte[] serialNumberEncoding;
	protected int serialValue;
	protected byte[] subjectPublicKey;
	protected byte[] publicKeyAlgorithm;
	protected KSX509Extension extension;
	protected byte[] subjectName;
	protected byte[] issuerNameBytes;
	private byte[] signatureValue;
	private byte[] issuerUniqueId;
	private byte[] subjectUniqueId;

	/**
	 * Fields are filled as side effects. Each step starts where the previous one ended, after the
	 * outer SEQUENCE header is skipped by its header size ret.
	 */
	public void CerificateStructure(byte[] in) throws RSKSWException {

		int offset = 0;
		KSDerType tag = KSDer.dSEQUENCE(in, offset);
		offset += tag.ret;

		offset += dTBSCertificate(in, offset);
		offset += dSignatureAlgorithm(in, offset);
		offset += dSignatureValue(in, offset);
	}

	/**
	 * Requires context tag [0], and any other tag number throws. The stored version is the encoded
	 * integer plus one, so an encoded 2 gives version 3.
	 */
	public int dVersion(byte[] in, int pos) throws RSKSWException {

		int offset = pos;
		KSDerType derType = KSDer.dCONTEXTSPECIFIC(in, offset);

		int spec = derType.spec;
		if (spec != 0) {
			throw new RSKSWException(KSSha1.decode(""));
		}

		offset += derType.ret;
		derType = KSDer.dINTEGER(in, offset);
		version = derType.num + 1;
		offset += derType.ret;

		return offset - pos;
	}

	/**
	 * serialNumberEncoding copies the complete INTEGER element, tag and length included, because
	 * dINTEGER's ret spans the whole element here.
	 */
	public int dSerialNumber(byte[] in, int pos) throws RSKSWException {

		KSDerType derType = KSDer.dINTEGER(in, pos);

		serialNumber = derType.dest;
		serialValue = derType.num;

		int offset = pos + derType.ret;
		int len = offset - pos;

		serialNumberEncoding = new byte[len];
		System.arraycopy(in, pos, serialNumberEncoding, 0, len);
		return len;
	}

	/**
	 * Matches known algorithms by comparing KSOid constant bytes at pos, and the constant's length
	 * is what the caller skips, so the next field is read right after the compared bytes. Anything
	 * else leaves signatureAlgorithm empty and skips the entire SEQUENCE, header plus content.
	 */
	public int dSignature(byte[] in, int pos) throws RSKSWException {

		int slen = 0;

		if (KSDer.byteCompare(KSOid.SHA1WithRSAEncryption, 0, in, pos,
				KSOid.SHA1WithRSAEncryption.length) == 0) {
			slen = KSOid.SHA1WithRSAEncryption.length;
			signatureAlgorithm = SignatureAlgorithmShaRsa;

		} else if (KSDer.byteCompare(KSOid.SHA256WithRSAEncryption, 0, in, pos,
				KSOid.SHA256WithRSAEncryption.length) == 0) {
			slen = KSOid.SHA256WithRSAEncryption.length;
			signatureAlgorithm = SignatureAlgorithmSha256Rsa;
		} else if (KSDer.byteCompare(KSOid.MD5WithRSAEncryption, 0, in, pos,
				KSOid.MD5WithRSAEncryption.length) == 0) {
			slen = KSOid.MD5WithRSAEncryption.length;
			signatureAlgorithm = SignatureAlgorithmMd5Rsa;
		} else {
			signatureAlgorithm = "";
			KSDerType derType = KSDer.dSEQUENCE(in, pos);
			slen = derType.ret + derType.len;
		}

		return slen;
	}

	/**
	 * Decodes one context-tagged optional field: [1] is the issuer unique ID, [2] the subject
	 * unique ID and [3] the extensions, while any other tag throws. The returned count covers the
	 * context tag header plus the inner element.
	 */
	public int dOptional(byte[] in, int pos) throws RSKSWException {

		int offset = pos;
		KSDerType derType = KSDer.dCONTEXTSPECIFIC(in, offset);

		offset += derType.ret;
		int len = 0;

		if (derType.spec == 1) {
			len = dIssuerUniqueID(in, offset);
		} else if (derType.spec == 2) {
			len = dSubjectUniqueID(in, offset);
		} else if (derType.spec == 3) {
			extension = new KSX509Extension(in, offset);
			len = extension.ret;
		} else {
			throw new RSKSWException(KSSha1.decode(""));
		}
		offset += len;

		return offset - pos;

	}

	public int dTBSCertificate(byte[] in, int pos) throws RSKSWException {

		KSDerType derType = KSDer.dSEQUENCE(in, pos);

		int offset = pos + derType.ret;
		int len = derType.len;

		// 0xa0 is the constructed context tag [0]; when it is absent the version defaults to 1.
		if (in[offset] == (byte) 0xa0) {
			offset += dVersion(in, offset);
		} else {
			version = 1;
		}

		offset += dSerialNumber(in, offset);
		offset += dSignature(in, offset);
		offset += dIssuer(in, offset);
		offset += dValidity(in, offset);
		offset += dSubject(in, offset);
		offset += dSubjectPublicKeyInfo(in, offset);

		// Up to three optional fields may follow, and each is read only while the bytes consumed
		// from pos are below len.
		if (offset - pos < len) {
			offset += dOptional(in, offset);
		}
		if (offset - pos < len) {
			offset += dOptional(in, offset);
		}
		if (offset - pos < len) {
			offset += dOptional(in, offset);
		}

		return offset - pos;
	}

	public int dIssuer(byte[] in, int pos) throws RSKSWException {

		// The copy spans the whole encoded Name, SEQUENCE header included, using the length
		// KSX501Name measured.
		issuer = new KSX501Name(in, pos);
		int len = issuer.getNameLen();
		issuerNameBytes = new byte[len];
		System.arraycopy(in, pos, issuerNameBytes, 0, len);
		return issuer.getNameLen();
	}

	/**
	 * Input that fails RSKSWUtils.isAsnPrefix is rejected with RSKSW_ERR_INVALID_CERT before any
	 * parsing.
	 */
	public KSX509(byte[] signedCert) throws RSKSWException {

		if (!RSKSWUtils.isAsnPrefix(signedCert)) {
			throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_CERT);
		} else {
			CerificateStructure(signedCert);
		}

	}

	public KSX509() {

	}

	/**
	 * Adds 9 hours to a UTCTime value and carries the overflow into day, month and year, returning
	 * a new YYMMDDHHMMSSZ string of 13 bytes when every field fits in two digits. The input must
	 * start with twelve digits; anything else makes Integer.parseInt throw NumberFormatException.
	 */
	private byte[] convertUtcTime(byte[] utctime) {

		String pattern = new String(utctime);

		// The two-digit year gets a prefix so the leap-year test below works on a full year, and
		// only the last two digits survive into the result.
		String sYear = KSSha1.decode("20")
				+ pattern.substring(0, 2);
		int year = Integer.parseInt(sYear);
		int month = Integer.parseInt(pattern.substring(2, 4));
		int day = Integer.parseInt(pattern.substring(4, 6));
		int hour = Integer.parseInt(pattern.substring(6, 8));
		int minute = Integer.parseInt(pattern.substring(8, 10));
		int second = Integer.parseInt(pattern.substring(10, 12));

		String hyear;
		String hmonth;
		String hday;
		String hhour;
		String hminute;
		String hsecond;
		int addDay = 0;
		hour += 9;

		// For example, hour 20 becomes 29 and then 5, with one day carried.
		if (hour >= 24) {
			hour -= 24;
			addDay = 1;
		}

		// number of days in the month
		int nDay = 29;
		// 29 also stays as the February value for years divisible by 4 but not by 100, since none
		// of the branches below changes it.
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
				|| month == 10 || month == 12) {
			nDay = 31;

		} else if (month == 2) {
			// A year divisible by 400 keeps 29, one divisible by 100 but not by 400 gets 28, and
			// one not divisible by 4 gets 28.
			if (year % 4 == 0 && year % 100 == 0 && year % 400 == 0) {
				nDay = 29;
			} else if (year % 4 == 0 && year % 100 == 0) {
				nDay = 28;
			} else if (year % 4 != 0) {
				nDay = 28;
			}
		} else {
			nDay = 30;
		}

		int nMonth = month;

		day += addDay;
		int temp = day - nDay;

		// At most one day is carried, so day 31 of a 31-day month becomes day 1 of the next month.
		if (temp > 0) {
			day = temp;
			nMonth += 1;
		}

		int nYear = year;
		// Month 13 rolls over to month 1 of the next year.
		if ((nMonth - 12) > 0) {
			nYear += 1;
			nMonth = 1;
		}

		// Back to two digits; each field is zero-padded to width 2 below.
		nYear = nYear % 100;
		hyear = Integer.toString(nYear);
		if (hyear.length() == 1) {
			hyear = "0" + hyear;
		}
		hmonth = Integer.toString(nMonth);
		if (hmonth.length() == 1) {
			hmonth = "0" + hmonth;
		}
		hday = Integer.toString(day);
		if (hday.length() == 1) {
			hday = "0" + hday;
		}
		hhour = Integer.toString(hour);
		if (hhour.length() == 1) {
			hhour = "0" + hhour;
		}
		hminute = Integer.toString(minute);
		if (hminute.length() == 1) {
			hminute = "0" + hminute;
		}
		hsecond = Integer.toString(second);
		if (hsecond.length() == 1) {
			hsecond = "0" + hsecond;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(hyear);
		sb.append(hmonth);
		sb.append(hday);
		sb.append(hhour);
		sb.append(hminute);
		sb.append(hsecond);
		sb.append('Z');

		return sb.toString().getBytes();
	}

	public int dSubject(byte[] in, int pos) throws RSKSWException {

		// As in dIssuer, the whole encoded Name is copied and its full size returned.
		subject = new KSX501Name(in, pos);
		int len = subject.getNameLen();
		subjectName = new byte[len];
		System.arraycopy(in, pos, subjectName, 0, len);
		return subject.getNameLen();
	}

	/**
	 * Copies len bytes of dest as the signature and returns ret, the whole BIT STRING element
	 * size.
	 */
	public int dSignatureValue(byte[] in, int pos) throws RSKSWException {

		KSDerType derType = KSDer.dBITSTRING(in, pos);

		signatureValue = new byte[derType.len];
		System.arraycopy(derType.dest, 0, signatureValue, 0, derType.len);

		int offset = pos + derType.ret;
		int len = offset - pos;
		return len;
	}

	/**
	 * Skips the outer SEQUENCE header and reads the OID at the start of the AlgorithmIdentifier
	 * content. It then jumps past the whole AlgorithmIdentifier, so any parameters are ignored,
	 * and copies the BIT STRING content as the key.
	 */
	public int dSubjectPublicKeyInfo(byte[] in, int pos)
			throws RSKSWException {

		int offset = pos;
		KSDerType derType = KSDer.dSEQUENCE(in, offset);

		offset += derType.ret;

		derType = KSDer.dSEQUENCE(in, offset);
		int algorithmOffset = offset + derType.ret;
		offset += (derType.ret + derType.len);

		derType = KSDer.dOBJECTIDENTIFIER(in, algorithmOffset);
		publicKeyAlgorithm = new byte[derType.len];
		System.arraycopy(derType.dest, 0, publicKeyAlgorithm, 0, derType.len);

		derType = KSDer.dBITSTRING(in, offset);
		subjectPublicKey = new byte[derType.len];
		System.arraycopy(derType.dest, 0, subjectPublicKey, 0, derType.len);

		offset += derType.ret;

		return offset - pos;
	}

	/**
	 * Requires tag 0x17 and a single length byte, and returns only the value bytes.
	 */
	public byte[] dUTCTime(byte[] in, int pos) throws RSKSWException {

		int offset = pos;
		byte tag = 0;

		tag = in[offset++];
		if (tag != (byte) 0x17) {
			throw new RSKSWException(KSSha1.decode(""));
		}

		int len = in[offset++];
		byte[] dest = new byte[len];
		System.arraycopy(in, offset, dest, 0, len);

		return dest;
	}

	public int dValidity(byte[] in, int pos) throws RSKSWException {

		int offset = pos;
		KSDerType derType = KSDer.dSEQUENCE(in, offset);
		offset += derType.ret;

		notBefore = convertUtcTime(dUTCTime(in, offset));

		// Advances by the converted length plus the tag and length bytes. This matches the raw
		// element because convertUtcTime turns a 13-byte value into 13 bytes, giving 13 + 2 = 15.
		offset += notBefore.length + 2;

		notAfter = convertUtcTime(dUTCTime(in, offset));

		offset += notAfter.length + 2;

		return offset - pos;
	}

	/**
	 * Only consumes the trailing algorithm and stores nothing. A SHA1 match skips the constant's
	 * length, and anything else skips the whole SEQUENCE.
	 */
	public int dSignatureAlgorithm(byte[] in, int pos)
			throws RSKSWException {

		int slen = 0;

		if (KSDer.byteCompare(KSOid.SHA1WithRSAEncryption, 0, in, pos,
				KSOid.SHA1WithRSAEncryption.length) == 0) {

			slen = KSOid.SHA1WithRSAEncryption.length ;
		} else {
			KSDerType derType = KSDer.dSEQUENCE(in, pos);
			slen = derType.ret + derType.len;
		}

		return slen;
	}

	/**
	 * Copies the BIT STRING content and returns the full element size; dSubjectUniqueID below does
	 * the same for the subject.
	 */
	public int dIssuerUniqueID(byte[] in, int pos) throws RSKSWException {

		KSDerType derType = KSDer.dBITSTRING(in, pos);

		issuerUniqueId = new byte[derType.len];
		System.arraycopy(derType.dest, 0, issuerUniqueId, 0, derType.len);

		int offset = pos + derType.ret;
		int len = offset - pos;
		return len;
	}

	public int dSubjectUniqueID(byte[] in, int pos) throws RSKSWException {

		KSDerType derType = KSDer.dBITSTRING(in, pos);

		subjectUniqueId = new byte[derType.len];
		System.arraycopy(derType.dest, 0, subjectUniqueId, 0, derType.len);

		int offset = pos + derType.ret;
		int len = offset - pos;
		return len;
	}

}
