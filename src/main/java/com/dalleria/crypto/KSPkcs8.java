/*
 * Encodes and decodes a password-encrypted private key in a PKCS#8 style DER layout, SEQUENCE {
 * algorithm identifier, OCTET STRING of encrypted data }. On the decode path,
 * dEncryptedPrivateKeyInfo walks the bytes by offset, and each d-method returns how many bytes it
 * consumed. Along the way it records salt, iterationCount, algorithmId, schemeId and cipherParams
 * in fields, which dEncryptedData then reads to choose PBES1 or PBES2 decryption in KSPkcs5. On
 * the encode path, EncryptionAlgorithmIdentifier must run before EncryptedData, because it draws
 * the salt that encryption uses. Each call overwrites these fields rather than resetting them.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public class KSPkcs8
{
    /**
     * Salt and iteration count are filled by PBESParameter when encoding or by dPBESParam when
     * decoding, and both EncryptedData and dEncryptedData pass them to the cipher.
     */
    private byte[] salt;
    private int iterationCount;
    /**
     * Raw content of the encryption scheme's OCTET STRING, set only by dEncryptionScheme and
     * handed to the KSPkcs5 constructor on the PBES2 path.
     */
    private byte[] cipherParams;
    /**
     * Selects the cipher path: 4, 15, 20 and 12 decrypt with PBES1 and 13 with PBES2, while
     * encryption accepts only 4, 15 and 13.
     */
    private int algorithmId;

    /**
     * PBES2 encryption scheme id set by dEncryptionScheme, given to KSPkcs5 instead of algorithmId
     * when algorithmId is 13.
     */
    private int schemeId;
    private byte[] variant;
    private int variantCode;
    
    public void setAlgorithmId(int algId)
    {
        algorithmId = algId;
    }

    public int getAlgorithmId()
    {
        return algorithmId;
    }
    
    /**
     * Both constructors start at algorithm id 15, the id that EncryptionAlgorithmIdentifier
     * writes; the no-argument one uses 1024 iterations.
     */
    public KSPkcs8(int iterCount)
    {
    	algorithmId     = 15;
        iterationCount = iterCount;
    }
    
    public KSPkcs8()
    {
    	algorithmId = 15;
    	iterationCount = 1024;
    }

    public byte[] EncryptionAlgorithmIdentifier() throws RSKSWException
    {
    	// The OID constant is copied raw, so it already carries its own DER tag and length. The
    	// result is SEQUENCE { OID, PBES parameters }, and algorithmId is forced to 15 whatever
    	// was set before.
    	byte[] oid = KSOid.pbeWithSHA1AndSEED1;
    	algorithmId = 15;
    	
    	byte[] algParam = PBESParameter();
    	
    	byte[] encryptionAlgid = new byte[oid.length + algParam.length];
    	
    	System.arraycopy(oid, 0, encryptionAlgid, 0, oid.length);
    	System.arraycopy(algParam, 0, encryptionAlgid, oid.length, algParam.length);
    	
    	return KSDer.SEQUENCE(encryptionAlgid);
    }
    
    public byte[] PBESParameter() throws RSKSWException
    {
        // A fresh 8-byte salt is drawn and stored on every call, so calling this again changes the
        // salt EncryptedData uses. With 1024 iterations and short-form lengths, the output is 30
        // 0E, then 04 08 with the salt, then 02 02 04 00, 16 bytes in all.
        byte[] salt = new KSRand().getRand(8);
        this.salt = salt;
        
        byte[] encodedSalt = KSDer.OCTETSTRING(salt);
        byte[] encodedItr = KSDer.INTEGER(iterationCount);
        
        byte[] param = new byte[encodedSalt.length + encodedItr.length];
        
        System.arraycopy(encodedSalt, 0, param, 0, encodedSalt.length);
        System.arraycopy(encodedItr, 0, param, encodedSalt.length, encodedItr.length);
        
        return KSDer.SEQUENCE(param);
    }

    /**
     * Returns the bytes consumed from pos: the outer SEQUENCE header, the OID element, and
     * whatever the chosen parameter parser read.
     */
    public int dEncryptionAlgorithmIdentifier(final byte[] encryptedInfo, final int pos) throws RSKSWException
    {
    	int i = pos;
    	KSDerType derType = KSDer.dSEQUENCE(encryptedInfo, i);
        int ret = derType.ret;
        // dSEQUENCE's ret covers only the header, so parsing continues inside the sequence,
        // whereas element parsers such as dOBJECTIDENTIFIER report the whole element.
        i += ret;

        derType = KSDer.dOBJECTIDENTIFIER(encryptedInfo, i);
        byte[] oid = derType.dest;
        ret = derType.ret;
        i += ret;
        
        // Each KSOid constant includes two leading tag and length bytes, while dest holds only OID
        // content, so comparisons start at offset 2 of the constant and run over oid.length bytes.
        if(KSDer.byteCompare(oid, 0, KSOid.pbes1WithSHA1AndARIA, 2, oid.length) == 0) {
        	algorithmId = 20;
        	int len = dPBESParam(encryptedInfo, i);
        	ret = len;
        }
        else if (oid.length == KSOid.p12kdfWithSHA1AndSEED.length - 2 &&
		 		KSDer.byteCompare(oid, 0, KSOid.p12kdfWithSHA1AndSEED, 2, oid.length) == 0) {
		 	algorithmId = 12;
	        int len = dPBESParam(encryptedInfo, i);
	        ret = len;
		}
		else if (KSDer.byteCompare(oid, 0, KSOid.idPBES2, 2, oid.length) == 0) {
		 	algorithmId = 13;
	        int len = dPBES2Param(encryptedInfo, i);
	        ret = len;
		}
		else if (oid.length == 9 && 
		            KSDer.byteCompare(oid, 0, KSOid.biometricBasedEncryption, 2, oid.length-1) == 0) {
		 	algorithmId = 13;
		 	// the last OID byte selects the variant
		 	variantCode = oid[oid.length - 1] + 25856;
		 	String.format(QRByteDataBean.decryptString(""), Integer.valueOf(variantCode));
		 	
	        int len = dparameters(encryptedInfo, i);
	        ret = len;
		}
        else if (KSDer.byteCompare(oid, 0, KSOid.pbeWithSHA1AndSEED, 2, oid.length) == 0) {
            algorithmId = 4;
            int len = dPBESParam(encryptedInfo, i);
            ret = len;
        }
        else if (KSDer.byteCompare(oid, 0, KSOid.pbeWithSHA1AndSEED1, 2, oid.length) == 0) {
    		algorithmId = 15;
	        int len = dPBESParam(encryptedInfo, i);
	        ret = len;
    	}
        else {
            throw  new RSKSWException(KSSign.decryptString(""));
        }

    	// i already includes the OID, and ret is the parameter length, so this is the full span
    	// from pos.
    	return i + ret - pos;
    }

    /**
     * Parses SEQUENCE { PBES2 parameters, UTF8String }; the string is read only to step past it,
     * and its value is not kept.
     */
    public int dparameters(final byte[] encryptedInfo, final int pos)
    throws RSKSWException
    {
    	KSDerType derType;
    	int i = pos;
        int ret;

        derType = KSDer.dSEQUENCE(encryptedInfo, i);
        ret = derType.ret;
        i += ret;

        ret = dPBES2Param(encryptedInfo, i);
        i += ret;

        derType = KSDer.dUTF8STRING(encryptedInfo, i);
        ret = derType.ret;
        i += ret;
        
        return i - pos;
    }


	/**
	 * Reads SEQUENCE { OCTET STRING salt, INTEGER iterations, optional INTEGER } into salt and
	 * iterationCount; end marks the sequence boundary, so the third INTEGER is read only when
	 * bytes remain inside it.
	 */
	public int dPBESParam(final byte[] encryptedInfo, final int pos) throws RSKSWException {
		int i = pos;
		KSDerType derType;
		int len;
		int ret;

		derType = KSDer.dSEQUENCE(encryptedInfo, i);
		len = derType.len;
		ret = derType.ret;
		i += ret;
		int end = i + len;

		derType = KSDer.dOCTETSTRING(encryptedInfo, i);
		salt = derType.dest;
		ret = derType.ret;
		i += ret;

		derType = KSDer.dINTEGER(encryptedInfo, i);
		iterationCount = derType.num;
		ret = derType.ret;
		i += ret;

		// an optional trailing INTEGER inside the sequence is skipped
		if (end > i) {
			derType = KSDer.dINTEGER(encryptedInfo, i);
			ret = derType.ret;
			i += ret;

		}

		return i - pos;
	}

	/**
	 * Expects SEQUENCE { PBKDF2 OID, parameters } and reads the parameters with dPBESParam, so
	 * PBES2 keys also fill salt and iterationCount; any other derivation OID throws.
	 */
	public int dKeyDerivationFunc(final byte[] encryptedInfo, final int pos) throws RSKSWException {
		int i = pos;
		KSDerType derType;
		int ret;

		derType = KSDer.dSEQUENCE(encryptedInfo, i);
		ret = derType.ret;
		i += ret;

		derType = KSDer.dOBJECTIDENTIFIER(encryptedInfo, i);
		byte[] oid = derType.dest;
		ret = derType.ret;
		i += ret;

		if (KSDer.byteCompare(oid, 0, KSOid.idPBKDF2, 2, oid.length) != 0) {
			throw new RSKSWException(QRByteDataBean.decryptString(""));
		}

		ret = dPBESParam(encryptedInfo, i);
		i += ret;

		return i - pos;
	}


	/**
	 * Maps the scheme OID to schemeId (pbeWithSHA1AndARIA 20, pbeWithSHA1AndSEED 4,
	 * pbeWithSHA1AndSEED1 15, pbeWith3KeyTDES 3), then keeps the following OCTET STRING as
	 * cipherParams.
	 */
	public int dEncryptionScheme(final byte[] encryptedInfo, final int pos)
			throws RSKSWException {
		int i = pos;
		KSDerType derType;
		int ret;

		derType = KSDer.dSEQUENCE(encryptedInfo, i);
		ret = derType.ret;
		i += ret;

		derType = KSDer.dOBJECTIDENTIFIER(encryptedInfo, i);
		byte[] oid = derType.dest;
		ret = derType.ret;
		i += ret;

		if (KSDer.byteCompare(oid, 0, KSOid.pbeWithSHA1AndARIA, 2, oid.length) == 0) {
			schemeId = 20;
		} else if (KSDer.byteCompare(oid, 0, KSOid.pbeWithSHA1AndSEED, 2,
				oid.length) == 0) {
			schemeId = 4;
		} else if (KSDer.byteCompare(oid, 0, KSOid.pbeWithSHA1AndSEED1, 2,
				oid.length) == 0) {
			schemeId = 15;
		} else if (KSDer.byteCompare(oid, 0, KSOid.pbeWith3KeyTDES, 2, oid.length) == 0) {
			schemeId = 3;
		} else {
			throw new RSKSWException(KSSign.decryptString(""));
		}

		derType = KSDer.dOCTETSTRING(encryptedInfo, i);
		cipherParams = derType.dest;
		ret = derType.ret;
		i += ret;

		return i - pos;
	}
    
    /**
     * Parses SEQUENCE { key derivation function, encryption scheme }, leaving salt,
     * iterationCount, schemeId and cipherParams set for dEncryptedData.
     */
    public int dPBES2Param(final byte[] encryptedInfo, final int pos) throws RSKSWException {
		int i = pos;
		KSDerType derType;
		int ret;

		derType = KSDer.dSEQUENCE(encryptedInfo, i);
		ret = derType.ret;
		i += ret;

		ret = dKeyDerivationFunc(encryptedInfo, i);
		i += ret;

		ret = dEncryptionScheme(encryptedInfo, i);
		i += ret;

		return i - pos;
	}
    
    /**
     * Returns the ciphertext wrapped in an OCTET STRING, or null for any other algorithmId. Case
     * 13 needs cipherParams, which only dEncryptionScheme sets, so PBES2 encryption depends on
     * this instance having decoded a PBES2 key first.
     */
    public byte[] EncryptedData(byte[] data, byte[] pwd) throws RSKSWException {
		byte[] encrypted;

		switch (algorithmId) {
		case 4:
		case 15:
			encrypted = new KSPkcs5().Pbes1Encrypt(data, pwd, salt, iterationCount);
			break;
		case 13:
			KSPkcs5 pkcs5 = new KSPkcs5(cipherParams);
			encrypted = pkcs5.Pbes2Encrypt(data, pwd, salt, iterationCount);
			break;
		default:
			return null;
		}

		return KSDer.OCTETSTRING(encrypted);
	}
    
    public void setIteration(int iterationCount) {
        this.iterationCount = iterationCount;
    }
    
    
	/**
	 * Decrypts the OCTET STRING at i using the state left by dEncryptionAlgorithmIdentifier, so
	 * that method must run first on the same instance. The PBES2 path takes schemeId, not
	 * algorithmId, as the cipher choice.
	 */
	public byte[] dEncryptedData(byte[] encryptedInfo, int i, byte[] pwd) throws RSKSWException {
		int ret;
		KSDerType derType;

		derType = KSDer.dOCTETSTRING(encryptedInfo, i);
		byte[] encryptedData = derType.dest;
		ret = derType.ret;
		i += ret;

		KSPkcs5 pkcs5;
		switch (algorithmId) {
		case 4:
		case 15:
		case 20:
		case 12:
			pkcs5 = new KSPkcs5();
			pkcs5.setAlgorithmId(algorithmId);
			return pkcs5.Pbes1Decrypt(encryptedData, pwd, salt, iterationCount);
		case 13:
			pkcs5 = new KSPkcs5(cipherParams);
			pkcs5.setAlgorithmId(schemeId);
			return pkcs5.Pbes2Decrypt(encryptedData, pwd, salt, iterationCount);
		default:
			throw new RSKSWException(QRByteDataBean.decryptString(""));
		}

	}

	
    /**
     * Decodes from offset 0: it skips the outer SEQUENCE header, parses the algorithm identifier,
     * decrypts the data that follows and decodes the plaintext as a KSPrivateKeyInfo.
     */
    public KSPrivateKeyInfo dEncryptedPrivateKeyInfo(final byte[] encryptedInfo, final byte[] pwd)
    throws RSKSWException
    {
    	int i = 0;
    	int ret;
    	KSDerType derType;

        derType = KSDer.dSEQUENCE(encryptedInfo, i);
        ret = derType.ret;
        i += ret;

        ret = dEncryptionAlgorithmIdentifier(encryptedInfo, i);
        i += ret;
        
        byte[] decrypted = dEncryptedData(encryptedInfo, i, pwd);
        // A null plaintext is passed on as null; checkPwd and getDecryptedPrivateKey treat that as
        // a wrong password.
        if(decrypted == null) return null;

        return new KSPrivateKeyInfo(decrypted);
    }
	
	/**
	 * Draws a new salt through EncryptionAlgorithmIdentifier before encrypting, so each call gives
	 * different bytes for the same key and password, always with algorithm id 15 and the current
	 * iteration count.
	 */
	public byte[] EncryptedPrivateKeyInfo(byte[] der, byte[] pwd, byte[] random)
			throws RSKSWException {
		byte[] algId = this.EncryptionAlgorithmIdentifier();
		
		byte[] edata = this.EncryptedData(
				(new KSPrivateKeyInfo().EncodePrivateKeyInfo(der, random)), 
				pwd);
		
		byte[] priEnc = new byte[algId.length + edata.length];
		System.arraycopy(algId, 0, priEnc, 0, algId.length);
		System.arraycopy(edata, 0, priEnc, algId.length, edata.length);
		
		return KSDer.SEQUENCE(priEnc);
	}
    public byte[] EncryptedPrivateKeyInfo2(byte[] key, byte[] pwd, byte[] random, int nActiveAlgorithm, String keyfile) throws RSKSWException
    {
    	// The native library writes the whole encoding into a 4096-byte buffer; a negative return
    	// is an error code raised as RSKSWException, and the output is trimmed to the returned
    	// length.
    	int maxLen = 4*1024;
    	byte[] result = new byte[maxLen];    	
    	int nLen = KSNative.getInstance().pkcs8PbesEncode(result, key, key.length, pwd, pwd.length, random, iterationCount,
    														getAlgorithmId(), nActiveAlgorithm, keyfile);
    	if(nLen < 0)
    		throw new RSKSWException(nLen);
    	byte[] returnBytes = new byte[nLen];
    	System.arraycopy(result, 0, returnBytes, 0, nLen);
    	
        return returnBytes;
    }
}
