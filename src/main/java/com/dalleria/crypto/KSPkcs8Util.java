/*
 * Password operations on encrypted private key files, built on the inherited decode path: changing
 * a key's password, checking a password, reading the key's random value and verifying that value
 * against a signing certificate. getDecryptedPrivateKey caches the decoded key in
 * xcPrivateKeyInfo, which selfVerify and getPrivateKeyInfo read, so it must succeed before them.
 * changePwd and selfVerify report int status codes, 0 for success, instead of throwing.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWUtils;

import java.io.File;
import java.io.IOException;

final public class KSPkcs8Util extends KSPkcs8 {
    
	public static final String SEP = System.getProperty(KSPkcs1.decryptString("file.separator"));

	public KSPkcs8Util() 
    {
		xcPrivateKeyInfo = null;
	}

	/**
	 * Re-encrypts in Java: it decodes with the old password, then re-encodes key and random under
	 * the new one through EncryptedPrivateKeyInfo, which draws a fresh salt. Passwords become
	 * bytes in the platform default charset.
	 */
	public byte[] makeChangedPwdPrivateKey(final byte[] key, String oldpwd, String newpwd) 
	throws RSKSWException 
    {
		KSPrivateKeyInfo keyinfo = dEncryptedPrivateKeyInfo(key, oldpwd.getBytes());
		if (keyinfo == null)
		    return null;

		return EncryptedPrivateKeyInfo(keyinfo.getDerPrivateKey(), newpwd
				.getBytes(), keyinfo.getRandom());
	}

	/**
	 * Returns 0 on success, the code of a thrown RSKSWException, RSKSW_ERR_IO, or
	 * RSKSW_ERR_INVALID_PASSWORD when the old password does not decode the key.
	 */
	public int changePwd(String fileName, byte[] oldpwd, byte[] newpwd) 
    {
		byte[] retBytes = null;

		try 
        {
			byte[] given = RSKSWUtils.readFile(fileName);

			if (given == null)
				return RSKSWException.RSKSW_ERR_IO;

			retBytes = makeChangedBytePwdPrivateKey(given, oldpwd, newpwd);
		} 
        catch (RSKSWException e) 
        {
			return e.errorCode;
		}
        catch (IOException e) 
        {
			return RSKSWException.RSKSW_ERR_IO;
		}

		if (retBytes == null) 
        {
			return RSKSWException.RSKSW_ERR_INVALID_PASSWORD;
		}

		try 
        {
		    // the new key is saved beside the old one, which it replaces only once it is written
		    File saved = new File(fileName + ".new");
		    RSKSWUtils.saveFile(saved.getPath(), retBytes);

		    // The target is removed before renaming, because File.renameTo onto an existing file
		    // behaves differently across platforms.
		    new File(fileName).delete();
		    if (!saved.renameTo(new File(fileName)))
		        return RSKSWException.RSKSW_ERR_IO;
		} 
        catch (Exception e) 
        {
			return RSKSWException.RSKSW_ERR_IO;
		}

		return 0;
	}

	/**
	 * Compares the certificate's getVidMsg value with a double hash of the account and the key's
	 * random value, using SHA-256 or SHA-1 per the signature algorithm and checking the first 32
	 * or 20 bytes. Any exception, including the one getDecryptedPrivateKey throws for a wrong
	 * password, ends in RSKSW_ERR.
	 */
	public int selfVerify(String signCertFileName, String priKeyFileName,
			byte[] accountBytes, byte[] pwdBytes) 
    {
		try 
        {
			byte[] signCert = RSKSWUtils.readFile(signCertFileName);
			KSX509Util x509 = new KSX509Util(signCert);
			byte[] certvid = x509.getVidMsg();

			String signAlgorithm = x509.getSignatureAlgorithm();
			int hashlen = 0;

			if ("sha256WithRSAEncryption".equals(signAlgorithm)) {
				hashlen = 32;
			}
			else if ("sha1WithRSAEncryption".equals(signAlgorithm)) {
				hashlen = 20;
			}
			else 
            {
				return RSKSWException.RSKSW_ERR;
			}

			byte[] priKeyFile = null;
			priKeyFile = RSKSWUtils.readFile(priKeyFileName);

			if(getDecryptedPrivateKey(priKeyFile, pwdBytes) == null) 
            {
			    return RSKSWException.RSKSW_ERR_INVALID_PASSWORD;
			}

			byte[] random = xcPrivateKeyInfo.getRandom();

			// SEQUENCE { PrintableString account, BIT STRING random }
			byte[] inputVid = new byte[(2 + 1 + 1) + accountBytes.length
					+ (1 + 1 + 1) + random.length];
			int pos = 0;

			inputVid[pos++] = (byte) 0x30;
			// Lengths are single bytes, which is valid short-form DER only while content stays
			// under 128 bytes; a 10-byte account and 20-byte random give content 10+2+3+20 = 35
			// and a 37-byte array.
			inputVid[pos++] = (byte) (accountBytes.length + (1 + 1) + (1 + 1 + 1)
					+ random.length
					& 0xff);

			inputVid[pos++] = (byte) 0x13;
			inputVid[pos++] = (byte) (accountBytes.length & 0xff);
			System.arraycopy(accountBytes, 0, inputVid, pos, accountBytes.length);
			pos += accountBytes.length;

			inputVid[pos++] = (byte) 0x03;
			inputVid[pos++] = (byte) ((random.length + 1) & 0xff);
			// The BIT STRING's first content byte is the unused-bits count, 0, which is why its
			// length is random.length + 1.
			inputVid[pos++] = (byte) 0x00;
			System.arraycopy(random, 0, inputVid, pos, random.length);

			RSKSWUtils.removeBytes(accountBytes);

			byte hash[] = new byte[32];

			if ("sha256WithRSAEncryption".equals(signAlgorithm)) 
            {
				KSSha2 sha2 = new KSSha2();
				// The digest is applied twice, hashing the first digest again.
				hash = sha2.digest(sha2.digest(inputVid));
			}
			else if ("sha1WithRSAEncryption".equals(signAlgorithm)) 
            {
				KSSha1 sha1 = new KSSha1();
				hash = sha1.digest(sha1.digest(inputVid));
			}

			RSKSWUtils.removeBytes(inputVid);

			for (int i = 0; i < hashlen; i++) 
            {
				if (certvid[i] != hash[i]) 
                {
					return RSKSWException.RSKSW_ERR_SELF_VERIFY_FAILED;
				}
			}
			return 0;
		}
        catch (Exception e) 
        {
		}
		return RSKSWException.RSKSW_ERR;
	}

	/**
	 * Any decode failure, malformed input included, is reported as RSKSW_ERR_INVALID_PASSWORD; on
	 * success, the decoded key is cached in xcPrivateKeyInfo.
	 */
	public byte[] getDecryptedPrivateKey(final byte[] key, final byte[] pwd) 
	throws RSKSWException 
    {
		KSPrivateKeyInfo priKeyInfo;
		try
        {
			priKeyInfo = dEncryptedPrivateKeyInfo(key, pwd);
		} 
        catch (RSKSWException e) 
		{
			RSKSWLog.printStackTrace(e);
			throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);
		}

		if (priKeyInfo != null) 
        {
			xcPrivateKeyInfo = priKeyInfo;
			return priKeyInfo.getDerPrivateKey();
		}

		throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);
	}

	public byte[] makeChangedBytePwdPrivateKey(final byte[] key,
			final byte[] oldpwd, final byte[] newpwd) throws RSKSWException {

	    // This Java decode serves as the old-password check; the re-encryption itself happens
	    // natively in a 4096-byte buffer, and negative results are thrown as error codes.
	    KSPrivateKeyInfo keyInfo = dEncryptedPrivateKeyInfo(key, oldpwd);
		if (keyInfo == null) 
		{
			return null;
		}
		
		byte[] result = new byte[4 * 1024];
		int nLen = KSNative.getInstance().pkcs8UtilChangePassword(result, key, key.length, oldpwd, oldpwd.length,
				newpwd, newpwd.length);
		if (nLen < 0)
			throw new RSKSWException(nLen);
		byte[] returnBytes = new byte[nLen];
		System.arraycopy(result, 0, returnBytes, 0, nLen);

		return returnBytes;
	}

	/**
	 * Returns null instead of throwing on any failure, so a wrong password and a malformed key
	 * look the same.
	 */
	public byte[] getRandom(byte[] derPrivateKey, byte[] pwd) 
    {
		try 
        {
		    KSPrivateKeyInfo keyInfo = dEncryptedPrivateKeyInfo(derPrivateKey, pwd);
			if (keyInfo == null)
			    return null;
			else
                return keyInfo.getRandom();
		}
        catch (Exception e) 
        {
			return null;
		}
	}

	/**
	 * Exceptions from decoding propagate; only a null decode result gives false.
	 */
	public boolean checkPwd(final byte[] priKey, final byte[] pwd) throws RSKSWException {
		if(dEncryptedPrivateKeyInfo(priKey, pwd) == null)
			return false;
		else
			return true;
	}

	public KSPrivateKeyInfo getPrivateKeyInfo() throws RSKSWException {
		if (xcPrivateKeyInfo == null) {
			throw new RSKSWException(KSPkcs1.decryptString(""));
		}

		return xcPrivateKeyInfo;
	}
	
	/**
	 * Set only by getDecryptedPrivateKey, and null until that succeeds.
	 */
	public KSPrivateKeyInfo xcPrivateKeyInfo;
}
