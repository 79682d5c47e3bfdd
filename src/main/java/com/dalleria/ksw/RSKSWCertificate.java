/*
 * Wraps one DER certificate, parsed once by KSX509Util, together with the directory that holds its
 * key files. Paths for the signing key, the signing certificate, the KM certificate and key, and
 * the per-authenticator e1 files are derived from dirPath; GPKI certificates use KM file names
 * built from the subject CN. getKeyData chooses the key file and entry from RSKSWCertManager's
 * current password mode. getOidList, addKeyInfo, deleteKeyInfo and makeAuthnrCert pass that data
 * to KSNative to list, add or drop encrypted private key entries by OID, and they return new bytes
 * without writing them.
 */
package com.dalleria.ksw;

import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSNet;
import com.dalleria.crypto.KSPkcs8Util;
import com.dalleria.crypto.KSPrivateKeyInfo;
import com.dalleria.crypto.KSSha1;
import com.dalleria.crypto.KSSha2;
import com.dalleria.crypto.KSX509Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class RSKSWCertificate  {
	
	protected int certType = 0;
	
	
	KSX509Util x509Util = null;
	
	private String notAfterDate = null;
	private String subjectCn = null;
	private String issuerCn = null;
	private String policy;
	private byte[] certHash = null;
	public RSKSWPrivateKey[] keys = null;
	

	
	/**
	 * x509Util and certHash are built from the bytes given to the constructor and are not
	 * refreshed when getCertData replaces this field, while isGPKI reparses whatever the field
	 * holds.
	 */
	private byte[] certData = null;
	private String dirPath;
	private String certPath;
	private String keyPath;

	/**
	 * Takes the three paths as given; certHash is the KSSha1 digest of certData, computed once
	 * here.
	 */
	public RSKSWCertificate(byte[] certData, String dirPath, String certPath, String keyPath) throws RSKSWException{
		this.certData = certData;
		this.x509Util = new KSX509Util(certData);
		this.dirPath = dirPath;
		this.certPath = certPath;
		this.keyPath = keyPath;
		this.certHash = new KSSha1().digest(certData);
	}
	/**
	 * For a non-GPKI certificate with a directory, the path is rebuilt from dirPath and the sign
	 * key file name. An RSKSWException from isGPKI, which reparses certData on each call, falls
	 * back to the stored keyPath.
	 */
	public String getKeyPath() {
		if (keyPath==null||keyPath.contains("")){
			try {
				if (!isGPKI()&&dirPath!=null){
					return dirPath+(KSNet.decode("signPri.key"));
				}
			} catch (RSKSWException e) {
				return keyPath;
			}
		}
		return keyPath;
	}
	public String getPolicyOid()
	{
		return x509Util.getPolicyOID();
	}

	/**
	 * Overwrites the cached policy field on every call; a null policy or any parser exception is
	 * replaced by a fixed fallback instead of propagating.
	 */
	public String getPolicy()
	{
		
		try {
			policy = x509Util.getPolicy();
			if (policy == null)
				throw new Exception();
			
		}catch(Exception ex) {
			if (dirPath.indexOf("")!=-1){
				this.policy = "";
			}else{
				this.policy = "";
			}			
		}
		return policy;
	}
	/*---------------------------------------------------------
	 * @brief   Creates the object from certificate data; when a directory
	 *          is given, the key and certificate paths are derived from it.
	 *---------------------------------------------------------*/
	public RSKSWCertificate(byte[] certData, String dirPath) throws RSKSWException{
		
		this.certData = certData;
		this.x509Util = new KSX509Util(certData);
		if (dirPath!=null){
			this.dirPath = dirPath;
			// keyPath and certPath are still unset here, so a non-null dirPath sets both.
			if(this.keyPath==null)
				this.keyPath = dirPath+KSNet.decode("signPri.key");
			if(this.certPath==null)
				this.certPath = dirPath+KSNet.decode("signCert.der");
		}
		this.certHash = new KSSha1().digest(certData);
	}
	
	/**
	 * Follows the same rule as getKeyPath, but for the signing certificate file.
	 */
	public String getCertPath(){
		if (certPath==null||certPath.contains("")){
			try {
				if (!isGPKI()&&dirPath!=null){
					return dirPath+(KSNet.decode("signCert.der"));
				}
			} catch (RSKSWException e) {
				return certPath;
			}
		}
		return certPath;
	}
	
	/**
	 * Returns false both for a wrong password and for an RSKSWException. The key bytes come from
	 * getKeyData, so the entry checked follows the current password mode.
	 */
	public boolean checkPassword(byte[] signPwd)
	{
		boolean ret = false;
		
		try {
			ret = (new KSPkcs8Util()).checkPwd(this.getKeyData(), signPwd);
		} catch (RSKSWException e) {
			RSKSWLog.printStackTrace(e);
		}
		
		return ret;
	}
	
	public String getDirPath()
	{
		return this.dirPath;
	}
	
	public static final int RSKSWConstCertExpModeALMOST = 0;
	public static final int RSKSWConstCertExpModeEXPIRED = -1;
	public static final int RSKSWConstCertExpModeNORMAL = 1;
	
	
	/*
	 * Returns EXPIRED after the expiry time, ALMOST when less than 31 days
	 * remain, NORMAL otherwise.
	 */
	public int isExpired() {
		int year, month, date, hour, min, sec, remainDay;
		// The not-after date is read as two-digit fields at offsets 0, 2, 4, 6, 8 and 10 for year,
		// month, day, hour, minute and second, with a decoded prefix added to the year.
		String cDate = new String(this.x509Util.getDateAfter(0));
		String tmp = KSNet.decode("20") + cDate.substring(0, 2);
		year = Integer.parseInt(tmp);
		// GregorianCalendar months start at 0, hence the minus one.
		month = Integer.parseInt(cDate.substring(2, 4)) - 1;
		date = Integer.parseInt(cDate.substring(4, 6));
		hour = Integer.parseInt(cDate.substring(6, 8));
		min = Integer.parseInt(cDate.substring(8, 10));
		sec = Integer.parseInt(cDate.substring(10, 12));

		GregorianCalendar expiry = new GregorianCalendar(year, month, date);
		expiry.set(Calendar.HOUR_OF_DAY, hour);
		expiry.set(Calendar.MINUTE, min);
		expiry.set(Calendar.SECOND, sec);

		long timeMil = expiry.getTimeInMillis();
		// Expiry times before hour 9 are pushed one day later before the comparison.
		if (hour < 9)
			timeMil += 24 * 60 * 60 * 1000;

		GregorianCalendar now = new GregorianCalendar();
		long nowMil = now.getTimeInMillis();

		nowMil -= timeMil;
		if (nowMil > 0)
			return RSKSWCertificate.RSKSWConstCertExpModeEXPIRED;

		// The expiry is floored to a whole day in epoch milliseconds and moved to 14:59:59.999 of
		// that day. Integer division then counts whole days left, e.g. 30.9 days gives 30 and
		// ALMOST, while 31 gives NORMAL.
		timeMil = ((timeMil / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24))
				+ (14 * 1000 * 60 * 60) + (59 * 1000 * 60) + (59 * 1000) + 999;
		remainDay = (int) (((timeMil - now.getTimeInMillis()) / (1000 * 60 * 60 * 24)));
		if (remainDay < 31)
			return RSKSWCertificate.RSKSWConstCertExpModeALMOST;
		else
			return RSKSWCertificate.RSKSWConstCertExpModeNORMAL;

	}
	/**
	 * Only checks that these parser getters run without throwing.
	 */
	public boolean isValidFormat() {

		try {
			getIssuerDn();
			getSubjectDn();
			getVersion();
			getSignatureAlgorithm();
			getPolicy();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * Lower-case hex of the KSSha2 digest of the subject DN, encoded with the platform default
	 * charset. RSKSWBioPinKey uses it as the key ID for bio-PIN secrets. Returns null when
	 * certData is null.
	 */
	public String getSubjectDnHash()
	{
		String ret = null;
		
		if (this.certData != null) {
			KSSha2 sha = new KSSha2();
			try {
				ret = KSHex.encodeLower(sha.digest(this.getSubjectDn().getBytes()));
			} catch (RSKSWException e) {
				RSKSWLog.printStackTrace(e);
			}
		}
		
		return ret;
	}	
	
	/**
	 * Splits the issuer DN with the two decoded separators and returns the second piece of its
	 * first part; a first part without the second separator makes the index throw.
	 */
	public String getIssuerCn(){
		issuerCn = this.x509Util.getIssuerDn();
		return issuerCn.split(KSNet.decode(","))[0].split(KSNet.decode("="))[1];
	}	
	
	/**
	 * Shares the issuerCn field with getIssuerCn, so the field holds whichever value was fetched
	 * last; an encoding failure gives a fixed fallback.
	 */
	public String getIssuerOrg(){
		try{
			issuerCn = this.x509Util.getIssuerOrg();
		}catch(UnsupportedEncodingException e){
			issuerCn = "";
		}
		return issuerCn;
	}	
	
	/**
	 * Reads getKeyPath's file, or in multi-authenticator key mode a per-mode file in the
	 * directory. Returns null if the file is missing or unreadable.
	 */
	public byte[] getKeyData(){
		String keyFullPath = null;
		byte[] keyData 	= null;
		keyFullPath = this.getKeyPath();
		
		if(RSKSWCertManager.isMultiAuthnrKeyMode(RSKSWCertManager.getCertPwdMode().getId())) {
			keyFullPath = this.getDirPath() + RSKSWCertManager.MULTI_AUTHNR_KEY_FILE(RSKSWCertManager.getCertPwdMode().getId());
		}
		
		if( RSKSWUtils.existFile(keyFullPath) ) {			
			try { 
				keyData = RSKSWUtils.readFile(keyFullPath); 
			} catch(IOException e) { 
				RSKSWLog.printStackTrace(e); 
				keyData = null;
			}
		}
		
		/* Multi Passwd 는 따로 변환을 한다 */
		if(RSKSWCertManager.isMultiPasswordMode(
				RSKSWCertManager.getCertPwdMode().getId()) && 
				RSKSWCertManager.getOidByCertPwdMode(RSKSWCertManager.getCertPwdMode()) > 0) {
			// In multi-password mode with a positive OID, only that OID's entry is returned. A
			// null or empty extraction is still returned by the last line, and an RSKSWException
			// gives null.
			try {
				keyData = KSNative.getInstance().getEncryptedPrivateKeyInfoByOid(keyData, RSKSWCertManager.getOidByCertPwdMode(RSKSWCertManager.getCertPwdMode()));
				if(keyData != null &&
						keyData.length > 0) {
					return keyData;
				}
			} catch (RSKSWException e) {
				return null;
			}
		}

		return keyData;
	}
	
	public String getIssuerDn() {
		return this.x509Util.getIssuerDn();
	}
	
	public String getSubjectCn() {
		// Caches the name in subjectCn and returns a copy re-encoded through the platform default
		// charset.
		subjectCn = this.x509Util.getSubjectNameOnly();
		return new String(subjectCn.getBytes());
	}	
	
	public String getSignatureAlgorithm()
	{
		return this.x509Util.getSignatureAlgorithm();
	}	
	
	public String getNotBefore()
	{
		return this.x509Util.getDateBefore(3);
	}	

	public byte[] getVid()
	{
		byte[] ret = null;
		ret = this.x509Util.getVidMsg();		

		return ret;
	}	

	/*---------------------------------------------------------
	 * @brief   return encoded User public key(DER) Hex String. Not hashed
	 *---------------------------------------------------------*/
	public String getPublicKeyHex()
	{
		String ret = null;
		byte[] bData = this.x509Util.getSubjectPublicKey_ByteArray();
		ret = KSHex.encodeLower(bData);
		return ret;
	}
	
	public String getNotAfterDate(){
		return this.notAfterDate = this.x509Util.getDateAfter(1);
	}
	
	/**
	 * Rereads the certificate file on each call and overwrites certData. A read failure sets it to
	 * null, after which getSubjectDnHash returns null; with no path the existing bytes are
	 * returned.
	 */
	public byte[] getCertData() {
		// get CertData
		String certPath = getCertPath();
		if(certPath!=null)
			try {
				this.certData = RSKSWUtils.readFile(certPath);
			} catch (IOException e) {
				this.certData = null;
			}
		return this.certData;
	}
	

	public String getSubjectDn() {
		return this.x509Util.getSubjectDn();
	}
	

	public String getNotAfter() {
		return this.x509Util.getDateAfter(3);
	}
	

	public String getVersion() {
		return this.x509Util.getVersion();
	}
	

	public byte[] getPublicKey() {
		return this.x509Util.getSubjectPublicKey_ByteArray();
	}
	

	public String getSerialNumber() {
		return this.x509Util.getSerialNumberHex();
	}
	
	public String getCertHashHex(){
		return KSHex.encodeLower(this.certHash);
	}
	
	/**
	 * If isGPKI throws, kmCertPath stays null and is still passed to existFile; read failures
	 * return null.
	 */
	public byte[] getKmCertData(){
		byte[] cert = null;
		String kmCertPath = null;
		try {
			if(isGPKI()){
				kmCertPath = dirPath+(KSNet.decode(""))+getSubjectCn()+(KSNet.decode("_env.cer"));
			}else{
				kmCertPath = dirPath+(KSNet.decode("kmCert.der"));
			}
		} catch (RSKSWException e) {
			e.printStackTrace();
		}
		if(RSKSWUtils.existFile(kmCertPath))
			try {
				cert = RSKSWUtils.readFile(kmCertPath);
			} catch (IOException e) {
			}
		return cert;
	}
	
	/**
	 * True as soon as any entry name starts with the decoded e1 prefix, whether it belongs to a
	 * PIN or to local bio; a directory that cannot be listed gives false.
	 */
	public boolean isLocalBio(){
		File dir = new File(dirPath);
		File[] flist = dir.listFiles();
		if(flist == null) return false;
		for(int i=0; i<flist.length; i++){
			if(flist[i].getName().startsWith(KSNet.decode("e1_"))){
				return true;
			}
		}
		return false;
	}
	
	public boolean isKeyFileExist(){
		String keyfile = getKeyPath();
		
		if(keyfile == null) return false;
		return new File(keyfile).isFile();
	}
	
	/**
	 * Checks only the local-bio e1 file.
	 */
	public boolean isBioPin(){
		String e1Data_fileName = getPinBioDataPath(25865);
		
		if(e1Data_fileName != null)
			return (new File(e1Data_fileName)).exists();
		else
			return false;
	}
	
	public byte[] getKmKeyData(){
		byte[] key = null;
		String kmKeyPath = null;
		try {
			if(isGPKI()){
				kmKeyPath = dirPath+(KSNet.decode(""))+getSubjectCn()+(KSNet.decode("_env.key"));
			}else{
				kmKeyPath = dirPath+(KSNet.decode("kmPri.key"));
			}
		} catch (RSKSWException e) {
			e.printStackTrace();
		}
		if(RSKSWUtils.existFile(kmKeyPath))
			try {
				key = RSKSWUtils.readFile(kmKeyPath);
			} catch (IOException e) {
			}
		return key;
	}
		
	public final class RSKSWPrivateKey {
		byte[] keyData;
		int keyType;
	}
	
	public String getPinBioDataPath(int type){
		
		String temp = dirPath+(KSNet.decode(""));
		String fileName = null;
		// Keeps the low 8 bits of the offset from LOCALBIO_BASE, so index runs from 0 to 255 and
		// types 256 apart share a file; e.g. LOCALBIO_BASE + 258 gives index 2.
		int index = (type - RSKSWShared.LOCALBIO_BASE) & 0xff;
		// Logs the type, the base, their difference and the derived index.
		RSKSWLog.e("",KSNet.decode("")+String.format(KSNet.decode(""), type, RSKSWShared.LOCALBIO_BASE, type-RSKSWShared.LOCALBIO_BASE, index));
		
		switch(type){
		// local bio
		case 25865:
			fileName = temp + (KSNet.decode("e1_local.dat"));
		break;
		//pin
		default:
			fileName = temp + String.format(KSNet.decode("e1_%02d.dat"), index);
		break;
		}
		return fileName;
	}
	
	/**
	 * Lists the OIDs of the encrypted key entries in the key data chosen by getKeyData.
	 */
	protected int[] getOidList() throws RSKSWException{		
		return KSNative.getInstance().getOidList(getKeyData());
	}
	


	
	/**
	 * Returns null when the file is missing or unreadable; only type 0 throws, through getE1Path.
	 */
	public byte[] getE1Data(int type) throws RSKSWException {
		byte[] ret = null;
		String e1DataFile = getE1Path(type);
		if (RSKSWUtils.existFile(e1DataFile)) {
			try {
				ret = RSKSWUtils.readFile(e1DataFile);
			} catch (IOException e) {
				RSKSWLog.printStackTrace(e);
			}
		}
		return ret;
	}
	public String getE1Path(int type) throws RSKSWException{
		if (type == 0)
			throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE);
		return getPinBioDataPath(type);
	}
	
	/**
	 * Returns the whole key file with the new entry added and encrypted under signPwd; nothing is
	 * written to disk here.
	 */
	protected byte[] addKeyInfo(int oid, byte[] keyBuffer, int extenmode, byte[] signPwd, String policy) throws RSKSWException {
		return KSNative.getInstance().addEncryptedPrivateKeyInfo(getKeyData(), keyBuffer, oid, signPwd, extenmode, policy);
	}
	/**
	 * Parses the current certData on every call, which getCertData may have replaced.
	 */
	public boolean isGPKI() throws RSKSWException{
		return new KSX509Util(certData).isGPKI();
	}
	/**
	 * Returns the key file bytes without the entry for oid, leaving the file itself unchanged.
	 */
	protected byte[] deleteKeyInfo(int oid) throws RSKSWException{

		return KSNative.getInstance().delEncryptedPrivateKeyInfo(getKeyData(), oid);
	}
	
	/**
	 * False when the issuer organisation is not a substring of dirPath, or on any exception, such
	 * as a null dirPath.
	 */
	public boolean isInIssuerPath() {
		try {
			return dirPath.contains(getIssuerOrg());
		} catch (Exception e) {
		}
		return false;
	}

	/* the biometric OID variants of the authenticator keys held in the key file */
	public int[] getAuthnrOidList() throws RSKSWException {
		return getOidList();
	}

	/* the key file without the key of the given authenticator */
	public byte[] getAuthnrKeyData(int authMode) throws RSKSWException {
		return deleteKeyInfo(RSKSWShared.getOidByCertPwdMode(new RSKSWShared.RSKSWConstCertPwdMode(authMode)));
	}

	/* the key file with a key for newMode added under newPwd, opened with curPwd of curMode */
	public byte[] makeAuthnrCert(int curMode, byte[] curPwd, int newMode, byte[] newPwd, String cn) throws RSKSWException {
		// Both modes are mapped to OIDs through RSKSWShared. Missing key data, or a new mode
		// without an OID, is rejected before any decryption.
		byte[] keyData = getKeyData();
		int curOid = RSKSWShared.getOidByCertPwdMode(new RSKSWShared.RSKSWConstCertPwdMode(curMode));
		int newOid = RSKSWShared.getOidByCertPwdMode(new RSKSWShared.RSKSWConstCertPwdMode(newMode));
		if (keyData == null || newOid == 0)
			throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE);
		// A current OID of 0 means the whole key file is the PKCS#8 source; otherwise only that
		// mode's entry is decrypted with curPwd.
		byte[] source = curOid == 0 ? keyData : KSNative.getInstance().getEncryptedPrivateKeyInfoByOid(keyData, curOid);
		KSPkcs8Util pkcs8 = new KSPkcs8Util();
		byte[] derKey = pkcs8.getDecryptedPrivateKey(source, curPwd);
		// Re-encodes the decrypted key with the random value taken from the same KSPkcs8Util
		// instance after decryption.
		byte[] keyInfo = new KSPrivateKeyInfo().EncodePrivateKeyInfo(derKey, pkcs8.getPrivateKeyInfo().getRandom());
		// The finally block hands the plain key and its encoding to removeBytes whether addKeyInfo
		// succeeds or throws; cn is passed as the policy argument.
		try {
			return addKeyInfo(newOid, keyInfo, 0, newPwd, cn);
		} finally {
			RSKSWUtils.removeBytes(derKey);
			RSKSWUtils.removeBytes(keyInfo);
		}
	}
}
