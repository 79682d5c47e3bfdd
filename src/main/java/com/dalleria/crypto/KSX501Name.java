/*
 * Parses a DER-encoded X.501 Name from a byte array, starting at a given position, and keeps the
 * raw value bytes of each recognized attribute in a public field. The Name is a SEQUENCE of SETs,
 * each holding one attribute type and value. The constructor reads the outer SEQUENCE header, then
 * dRelativeDistinguishedName calls dRdnSequence repeatedly, each call consuming one SET and
 * returning its byte count, while dRdnVal extracts each string value. Afterwards nameLen holds the
 * total encoded size, and encodeDn builds a text form from cn, the ou entries, o and c.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSX501Name {

	/**
	 * Parses right away; nameLen ends up as header bytes plus content bytes, which KSX509 uses to
	 * copy and skip the whole Name.
	 */
	public KSX501Name(byte[] in, int pos) throws RSKSWException {

		KSDerType derType = KSDer.dSEQUENCE(in, pos);

		int len = derType.len;
		int offset = derType.ret;

		int start = pos + offset;
		// start points at the first SET; the helper returns the content bytes it consumed, so
		// adding start gives the absolute end offset.
		offset = start + dRelativeDistinguishedName(in, start, len);

		// Measured from pos, so it includes the SEQUENCE header: a 2-byte header and 50 content
		// bytes give 52.
		nameLen = (offset - pos);
		// Runs last so that all attribute fields are already set; if cn, o or c was not present,
		// dn ends up null.
		encodeDn();
	}

	/**
	 * Each known KSOid constant is compared in turn with the OID bytes at the start of the inner
	 * SEQUENCE content. On a match the constant's length is skipped and the value is read, and the
	 * +2 skips the value's tag and one-byte length that dRdnVal consumed. The return counts bytes
	 * from pos, so it equals the SET's full size only when the SET holds exactly that one
	 * attribute.
	 */
	public int dRdnSequence(byte[] in, int pos) throws RSKSWException {

		KSDerType derType = KSDer.dSET(in, pos);
		int start = pos + derType.ret;
		// end is used only for unrecognized attributes, to skip the whole SET.
		int end = pos + derType.ret + derType.len;

		derType = KSDer.dSEQUENCE(in, start);
		int offset = start + derType.ret;

		if (KSDer.byteCompare(KSOid.country, 0, in, offset,
				KSOid.country.length) == 0) {
			offset += KSOid.country.length;
			c = dRdnVal(in, offset);
			offset += c.length + 2;
		} else if (KSDer.byteCompare(KSOid.organizationName, 0, in, offset,
				KSOid.organizationName.length) == 0) {
			offset += KSOid.organizationName.length;
			o = dRdnVal(in, offset);
			offset += o.length + 2;
		} else if (KSDer.byteCompare(KSOid.organizationalUnit, 0, in, offset,
				KSOid.organizationalUnit.length) == 0) {
			offset += KSOid.organizationalUnit.length;
			// Repeated OUs are appended, while every other attribute keeps only the last value
			// seen.
			ou[ouCount] = dRdnVal(in, offset);
			offset += ou[ouCount].length + 2;

			ouCount++;
			// The check runs after storing, so the tenth OU brings ouCount to OUMAX and throws; at
			// most nine are accepted.
			if (ouCount >= OUMAX) {
				throw new RSKSWException(KSPkcs1PrivateKey.decode(""));
			}
		} else if (KSDer.byteCompare(KSOid.commonName, 0, in, offset,
				KSOid.commonName.length) == 0) {
			offset += KSOid.commonName.length;
			cn = dRdnVal(in, offset);
			offset += cn.length + 2;
		} else if (KSDer.byteCompare(KSOid.serialNumber, 0, in, offset,
				KSOid.serialNumber.length) == 0) {
			offset += KSOid.serialNumber.length;
			s = dRdnVal(in, offset);
			offset += s.length + 2;
		} else if (KSDer.byteCompare(KSOid.localityName, 0, in, offset,
				KSOid.localityName.length) == 0) {
			offset += KSOid.localityName.length;
			l = dRdnVal(in, offset);
			offset += l.length + 2;
		} else if (KSDer.byteCompare(KSOid.stateOrProvinceName, 0, in, offset,
				KSOid.stateOrProvinceName.length) == 0) {
			offset += KSOid.stateOrProvinceName.length;
			st = dRdnVal(in, offset);
			offset += st.length + 2;
		}
		else if (KSDer.byteCompare(KSOid.streetAddress, 0, in, offset,
				KSOid.streetAddress.length) == 0) {
			offset += KSOid.streetAddress.length;
			street = dRdnVal(in, offset);
			offset += street.length + 2;
		} else if (KSDer.byteCompare(KSOid.dnQualifier, 0, in, offset,
				KSOid.dnQualifier.length) == 0) {
			offset += KSOid.dnQualifier.length;
			rdn = dRdnVal(in, offset);
			offset += rdn.length + 2;
		} else if (KSDer.byteCompare(KSOid.domainComponent, 0, in, offset,
				KSOid.domainComponent.length) == 0) {
			offset += KSOid.domainComponent.length;
			dc = dRdnVal(in, offset);
			offset += dc.length + 2;
		} else if (KSDer.byteCompare(KSOid.emailAddress, 0, in, offset,
				KSOid.emailAddress.length) == 0) {
			offset += KSOid.emailAddress.length;
			e = dRdnVal(in, offset);
			offset += e.length + 2;
		} else {
			// Unknown attribute types are skipped without storing anything.
			offset = end;
		}
		return offset - pos;
	}

	/**
	 * Loops over SETs until the consumed byte count reaches len, the Name's content length; the
	 * offset >= 0 test stops the loop if the sum turns negative. The body runs at least once, so
	 * even an empty Name reads one SET.
	 */
	public int dRelativeDistinguishedName(byte[] in, int pos, int len)
			throws RSKSWException {

		int offset = 0;

		do {
			offset += dRdnSequence(in, pos + offset);
		} while (offset < len && offset >= 0);
		return offset;
	}

	public byte[] getO() {
		return o;
	}

	/**
	 * Accepts only the four string tags listed below and takes a single byte as the length, so
	 * values must use the short length form. The result holds just the value bytes, without tag or
	 * length.
	 */
	public byte[] dRdnVal(byte[] in, int pos) throws RSKSWException {

		int offset = pos;
		byte tag = 0;

		tag = in[offset++];

		if (tag != (byte) 0x13 && tag != (byte) 0x0c && tag != (byte) 0x16
				&& tag != (byte) 0x14) {
			throw new RSKSWException(KSPkcs1PrivateKey.decode(""));
		}

		int len = in[offset++];
		byte[] dest = new byte[len];
		System.arraycopy(in, offset, dest, 0, len);
		return dest;
	}

	public byte[] getDn() {
		return dn;
	}

	public byte[] getDc() {
		return dc;
	}

	public byte[] getL() {
		return l;
	}

	public byte[] getRdn() {
		return rdn;
	}

	public byte[] getE() {
		return e;
	}

	public byte[][] getOu() {
		return ou;
	}

	public byte[] getCn() {
		return cn;
	}

	public int getNameLen() {
		return nameLen;
	}

	public byte[] getS() {
		return s;
	}

	public byte[] getStreet() {
		return street;
	}

	public void setNameLen(int nameLen) {
		this.nameLen = nameLen;
	}

	public byte[] getC() {
		return c;
	}

	/**
	 * Builds cn=..,ou=..,o=..,c=.. in that order using the platform default charset. Any
	 * exception, including a NullPointerException when cn, o or c is null, sets dn to null instead
	 * of propagating.
	 */
	public void encodeDn() throws RSKSWException {

		try {
			StringBuffer d = new StringBuffer();

			d.append("cn=");
			d.append(new String(cn));
			d.append(',');

			for (int i = 0; i < ouCount; i++) {
				d.append("ou=");
				d.append(new String(ou[i]));
				d.append(',');
			}
			d.append("o=");
			d.append(new String(o));
			d.append(',');
			d.append("c=");
			d.append(new String(c));
			this.dn = d.toString().getBytes();
		} catch (Exception e) {
			this.dn = null;
		}
	}

	public byte[] getSt() {
		return st;
	}

	/**
	 * Size of the ou array and the bound that makes dRdnSequence throw.
	 */
	public static final int OUMAX = 10;
	public byte[] c;
	public byte[] o;
	public byte[] l;
	public byte[] st;
	public byte[] street;
	public byte[] cn;
	public byte[] rdn;
	public byte[] e;
	public byte[] s;
	public byte[] dc;
	/**
	 * Only the first ouCount slots are filled; later entries stay null.
	 */
	public byte[][] ou = new byte[OUMAX][];
	public int ouCount;

	private int nameLen;
	/**
	 * Text form built by encodeDn; null when building it failed.
	 */
	private byte[] dn;
}
