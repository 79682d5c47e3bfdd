/*
 * Builds a bio or PIN key password by recovering a secret random value and joining it with the
 * user's password and a device ID. On enrolment a fresh secret is encrypted under the
 * certificate's subject DN hash and split into e1 and e2 halves, which are kept in fields for
 * getE1 and getE2. Later calls rebuild the ciphertext from a stored e1 and a supplied e2 and
 * decrypt it with the inherited decrypt.
 */
package com.dalleria.ksw;

import android.content.Context;

import java.io.IOException;

public final class RSKSWBioPinKey extends RSKSWKeystore{
	/**
	 * Set by each getSecureRandom call to the key ID of the certificate passed in, or null if that
	 * certificate failed to parse.
	 */
	String AuthNrKeyID = "";
	
	byte[] e1Data = new byte[32];
	byte[] e2Data = new byte[32];
	byte[] eData = new byte[64];
	byte[] PinCipher = null;
	byte[] wrappedkey = null;
	
	
	/**
	 * With a 32-byte e1, e1||e2 is split into iv and cipher: for 32-byte e1 and e2, iv gets
	 * e1[0..16) and the 48-byte cipher gets e1[16..32) plus all of e2. Otherwise iv is untouched
	 * and cipher takes the whole concatenation, so it must be at least e1.length + e2.length long.
	 */
	private void packKeyMaterial(byte[] e1, byte[] e2, byte[] iv, byte[] cipher) { 
	
		
		int len_e1;
		
		int packKeyLen = e1.length + e2.length;
		byte[] packKey = new byte[packKeyLen];
		
		len_e1 = e1.length;
		
		if (len_e1 == 32){
	
			System.arraycopy(e1, 0, packKey, 0, e1.length); 
			System.arraycopy(e2, 0, packKey, e1.length, e2.length);
			
			System.arraycopy(packKey, 0, iv, 0, iv.length);
			System.arraycopy(packKey, iv.length, cipher, 0, cipher.length);
			
		}else{
			System.arraycopy(e1, 0, packKey, 0, e1.length); 
			System.arraycopy(e2, 0, packKey, e1.length, e2.length);
			
			System.arraycopy(packKey, 0, cipher, 0, packKey.length);
		}
	} 
	
	
	/**
	 * Inverse of packKeyMaterial: iv||cipher, or cipher alone when iv is null, is cut into e1 then
	 * e2 by their preset lengths, e.g. a 16-byte IV and a 48-byte cipher fill a 32-byte e1 and a
	 * 32-byte e2.
	 */
	private void unpackKeyMaterial(byte[] cipher,  byte[] iv, byte[] e1, byte[] e2){
		if (iv != null){
			byte[] packKey = new byte[cipher.length + iv.length];
			System.arraycopy(iv, 0, packKey, 0, iv.length);
			System.arraycopy(cipher, 0, packKey, iv.length, cipher.length);
			
			System.arraycopy(packKey, 0, e1, 0, e1.length);
			System.arraycopy(packKey, e1.length, e2, 0, e2.length);
			
		}else{
			System.arraycopy(cipher, 0, e1, 0, e1.length);
			System.arraycopy(cipher, e1.length, e2, 0, e2.length);
		}
	}
	
	
	public RSKSWBioPinKey(Context context)
	{	
		this.context = context;
	}
	
	
	/**
	 * Returns the subject DN hash that serves as the key ID, or null if the certificate does not
	 * parse.
	 */
	public static String cert2KeyId(byte[] signCert)
	{	
		String ret = null;
		
		try {
			RSKSWCertificate oTmpCert = new RSKSWCertificate(signCert, null);
			ret = oTmpCert.getSubjectDnHash(); 
		} catch (RSKSWException ex) {
			RSKSWLog.printStackTrace(ex);
		}
		
		return ret;
	}

	/**
	 * The file's first 16 bytes are the IV and its next 16 bytes open the 48-byte ciphertext;
	 * pinE2Data fills the remaining 32. Returns null on a read failure.
	 */
	public byte[] getSecureRandom(byte[] Cert, String cntExpireFile, byte[] pinE2Data){
		byte cipher[] = new byte[48];
		byte iv[] = new byte[16];

		try {
			byte[] temp = RSKSWUtils.readFile(cntExpireFile);
			System.arraycopy(temp, 0, iv,0, iv.length);
			System.arraycopy(temp, iv.length, cipher, 0, cipher.length/3);
			System.arraycopy(pinE2Data, 0, cipher, iv.length, 32);
			AuthNrKeyID = cert2KeyId(Cert);
			return decrypt(AuthNrKeyID,iv, cipher);
		} catch (IOException re) {
			re.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The file must hold at least 64 bytes: a 16-byte IV followed by a 48-byte ciphertext.
	 */
	public byte[] getSecureRandom(byte[] Cert, String cntExpireFile){
		byte cipher[] = new byte[48];
		byte iv[] = new byte[16];

		try {
			byte[] temp = RSKSWUtils.readFile(cntExpireFile);
			System.arraycopy(temp, 0, iv,0, iv.length);
			System.arraycopy(temp, iv.length, cipher, 0, cipher.length);
			AuthNrKeyID = cert2KeyId(Cert);
			return decrypt(AuthNrKeyID,iv, cipher);
		} catch (IOException re) {
			re.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A null pinE2Data means enrolment, so a new secret is created and its halves are left in
	 * e1Data and e2Data for the caller to store. Otherwise the stored e1 for localBioID_count and
	 * the given e2 are decrypted back into the secret.
	 */
	public byte[] getBioPinPassword(byte[] pwd, byte[] pinE2Data, RSKSWCertificate oCert, int localBioID_count) throws  RSKSWException{
		byte cipher[] = null;
		byte iv[] = new byte[16];
		byte[] secRandom = null;
		byte[] pinE1Data = null;
		String keyId = oCert.getSubjectDnHash();
		
		
		if (pinE2Data == null){
			
			secRandom = RSKSWUtils.getSecRandom(32);
				
			byte[] packKey = encrypt(keyId,iv, secRandom);
			// this.cipher is inherited from RSKSWKeystore; when it is set, its IV is put in front
			// so that IV||ciphertext splits into the two 32-byte fields, e.g. 16 + 48 bytes gives
			// 32 and 32.
			if (null != this.cipher){
				unpackKeyMaterial(packKey, this.cipher.getIV(), this.e1Data, this.e2Data);
			}else{
				// Without a cipher, the last 32 bytes go to e2Data and the rest to e1Data.
				this.e1Data = new byte[packKey.length-32];
				this.e2Data = new byte[32];
				unpackKeyMaterial(packKey, null, this.e1Data, this.e2Data);
			}
		}else{   
			pinE1Data = oCert.getE1Data(localBioID_count);
			this.e1Data = pinE1Data;
			this.e2Data = pinE2Data;
			
			if (pinE1Data == null){
				throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_E1_IS_NULL);
			}
			
			if (pinE1Data.length == 32){
				cipher = new byte[48];
				
			}else{
				cipher = new byte[pinE1Data.length + pinE2Data.length];
			}
		
			packKeyMaterial(pinE1Data, pinE2Data, iv, cipher);
			
			secRandom = decrypt(keyId, iv, cipher);
			if (secRandom==null){
				throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_GET_RAND_FAIL);
			}
		}
		
		

		byte[] devKey = RSKSWKeystore.generateDeviceId(this.context);
		byte[] keyPin = new byte[pwd.length + secRandom.length + devKey.length]; 
		System.arraycopy(pwd, 0, keyPin, 0, pwd.length);
		System.arraycopy(secRandom, 0, keyPin, pwd.length, secRandom.length);
		System.arraycopy(devKey, 0, keyPin, pwd.length+secRandom.length, devKey.length);
		// pwd, secRandom and devKey, including the caller's pwd array, go to removeBytes only
		// after they have been copied into keyPin.
		RSKSWUtils.removeBytes(pwd);
		RSKSWUtils.removeBytes(secRandom);
		RSKSWUtils.removeBytes(devKey);
		return keyPin;
	}

	/**
	 * Meaningful after getBioPinPassword, which fills both halves.
	 */
	public byte[] getE2(){
		return e2Data;
	}
	public byte[] getE1(){
		return e1Data;
	}
		
	public byte[] getE(){
		return eData;
	}
}
