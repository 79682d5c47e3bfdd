/*
 * Keeps one app-wide manager for certificate and private-key files on the device. It chooses the
 * folders to load from and save to, loads NPKI and GPKI certificate lists through
 * KSCertificateLoader and filters them by expiry, issuer, CN and policy OID, and writes or deletes
 * certificate files. The signing, verification, password-change and CMP issue/update methods pass
 * the user password through the inherited protectPassword, hand the result to the crypto helpers,
 * and clear it with RSKSWUtils.removeBytes in a finally block. The inherited certPwdMode (PIN,
 * biometric or multi-authenticator) decides which key file a call reads or writes. Several methods
 * switch certSavingMode to CERT_IN_APP for a while and then set it back, so certSavePath is shared
 * state that depends on call order.
 */
package com.dalleria.ksw;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.dalleria.crypto.KSCertificateDirectory;
import com.dalleria.crypto.KSCertificateLoader;
import com.dalleria.crypto.KSCmp;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSNet;
import com.dalleria.crypto.KSPkcs8Util;
import com.dalleria.crypto.KSSign;
import com.dalleria.crypto.KSX509Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Singleton built only through getInstance; it also serves as the KSCertificateDirectory for the
 * crypto package.
 */
public final class RSKSWCertManager
extends RSKSWShared
implements KSCertificateDirectory
{
	public static String InnerNativeLibraryPath;
	private static final String EMPTY_TEXT = "";
	private static RSKSWCertManager instance = null;

	protected static String rootPath = "";
	protected static String userPath = "";
	protected static String keyDir = "";
	protected static int pinBioMode = 16;
	/**
	 * Each of these constants is a separate bit, so they can be ORed together. The two FILTER bits
	 * choose which certificate kinds reloadCerts loads, and the two IN bits choose storage
	 * locations. For example, the default loading mode is 8|2|1 = 11.
	 */
	public static final int CERT_FILTER_NPKI = 1;
	public static final int CERT_FILTER_GPKI = 2;
	public static final int CERT_IN_APP = 4;
	public static final int CERT_IN_SDCARD = 8;
	protected static int defaultSavingFlag = CERT_IN_SDCARD;
	protected static int extraFlag = 32;
	protected static String certDir = "";
	protected static String suffix = "";
	protected static int gpkiFlag = CERT_FILTER_GPKI;
	protected static String prefix = "";
	protected static int npkiFlag = CERT_FILTER_NPKI;
	protected static int defaultState = 0;
	protected static int appFlag = CERT_IN_APP;

	/**
	 * 인증서 암호 비교 옵션
	 */
	public static final int KSW_OPT_CHKPWD_ISSAME = 1;
	/**
	 * 인증서 암호 비교 옵션
	 */
	public static final int KSW_OPT_CHKPWD_KISA = 2;

	/**
	 * 인증서 목록 필터 조건
	 */
	public String[] filterIssuer = null;
	/**
	 * reloadCerts passes each of these arrays straight to the matching KSCertificateLoader filter
	 * on every reload, so changes take effect at the next reload.
	 */
	public String[] filterIssuerCn = null;
	public String[] filterPolicyOid = null;
	/**
	 * Only when this is true does reloadCerts run FilterByExpiredTime; the other three filters
	 * always run.
	 */
	public boolean filterExpiredCert = false;
	public boolean filterBioPin = false;

	/**
	 * setCertSavingMode sets certSavingMode and certSavePath together. certSavePath is the folder
	 * that saveCert, savePinBioCert and saveCertToCurrentDir write into.
	 */
	private int certSavingMode = CERT_IN_SDCARD;
	private String certSavePath = null;

	/**
	 * A bit mask of the CERT_* flags. loadPaths is rebuilt from its IN bits each time
	 * setCertLoadingMode runs.
	 */
	private int certLoadingMode = CERT_IN_SDCARD | CERT_FILTER_GPKI | CERT_FILTER_NPKI;
	private ArrayList loadPaths = null;

	/**
	 * Null until the first reloadCerts. It is replaced with a new list on every reload, and
	 * count() returns 0 while it is null.
	 */
	ArrayList certList = null;

	/**
	 * The library state is checked before anything else, so no manager is ever built over a
	 * library that reported failure.
	 */
	private RSKSWCertManager(Context context) throws RSKSWException
	{
		// Must be assigned before the mode setters below, because they resolve their paths through
		// appContext.
		appContext = context;

		RSKSWLibrary library = RSKSWLibrary.getInstance(appContext);
		int result = library.getLibraryState(RSKSWLibrary.certTagFlag);

		// 라이브러리 상태 확인
		if(result < 0){
			throw new RSKSWException(result);
		}

		this.setCertLoadingMode(CERT_IN_SDCARD | CERT_FILTER_GPKI | CERT_FILTER_NPKI);
		this.setCertSavingMode(CERT_IN_SDCARD);			//기본 저장 모드는 SD카드
	}

	/**
	 * Lazy, synchronized singleton. If the constructor throws, the error is logged and null is
	 * returned; instance stays null, so the next call tries again. The context from the first
	 * successful call is kept, and later contexts are ignored.
	 */
	public static synchronized RSKSWCertManager getInstance(Context context){
		if(instance == null){
			try{
				instance = new RSKSWCertManager(context);
			}
			catch(RSKSWException ec)
			{
				instance = null;
				RSKSWLog.printStackTrace(ec);
			}
		}
		return instance;
	}

	/**
	 * Reads the flag from the KSNative singleton, so the setting is shared with every other user
	 * of that singleton.
	 */
	public boolean isOaep(){
		return KSNative.getInstance().getRSAOAEP();
	}

	/**
	 * 인증서 저장 위치 모드를 설정
	 * (4: 앱 내부 저장소, 그 외: 외부 저장소)
	 *
	 * @param p_nMode
	 */
	public void setCertSavingMode(int p_nMode)
	{
		// Only the exact value CERT_IN_APP selects app storage. Any other value, including
		// combined masks such as 4|8, selects the external-storage path, and the value is stored
		// as given.
		if(p_nMode == CERT_IN_APP){
			certSavePath = KSCertificateLoader.getAbsolutePath(KSNet.stringOf(""), appContext);
		}
		else{
			certSavePath = KSCertificateLoader.getAbsolutePath(Environment.getExternalStorageState(),
					RSKSWException.stringOf(""), appContext);
		}
		certSavingMode = p_nMode;
	}

	/**
	 * 암호모듈을 로딩하고 라이브러리 상태를 반환
	 *
	 * @param actContext
	 * @return int
	 */
	public static int getLibraryState(Context actContext)
	{
		// Runs the same library check as the constructor without creating a manager. The
		// constructor treats a negative result as failure.
		int ec = 0;
		RSKSWLibrary library = RSKSWLibrary.getInstance(actContext);
		ec = library.getLibraryState(RSKSWLibrary.certTagFlag);
		return ec;
	}

	/**
	 * 인증서 저장 위치 모드를 반환
	 * 
	 * @return
	 */
	public int getCertSavingMode()
	{
		return certSavingMode;
	}

	public boolean isPss(){
		return KSNative.getInstance().getRSAPSS();
	}

	public static String getLibraryDirAPI(Context targetContext  /*android.content.Context */)
	{
		// From API level 9 on, the application context's nativeLibraryDir is used; older levels
		// use the app's dataDir.
		if(Build.VERSION.SDK_INT >= 9)
			return targetContext.getApplicationContext().getApplicationInfo().nativeLibraryDir + KSNet.stringOf("");
		else
			return targetContext.getApplicationInfo().dataDir + RSKSWException.stringOf("");
	}

	/**
	 * Writes the OAEP flag on the shared KSNative singleton, so it affects later operations in the
	 * whole process.
	 */
	public void setIsOaep(boolean value){
		KSNative.getInstance().setRSAOAEP(value);
	}

	/**
	 * Every call re-scans the load paths and applies the filters again, so each call pays the full
	 * loading cost.
	 */
	public ArrayList getArrCert() throws RSKSWException
	{
		reloadCerts();
		return certList;
	}

	public void setCertLoadingMode(int p_nMode)
	{
		certLoadingMode = p_nMode;
		// A new list replaces the old one. When both bits are set, the app path is added before
		// the external one. When neither bit is set, the list stays empty and reloadCerts has no
		// folders to search.
		loadPaths = new ArrayList();

		if((certLoadingMode & CERT_IN_APP) > 0)
		{
			loadPaths.add(KSCertificateLoader.getAbsolutePath(KSNet.stringOf(""), appContext));
		}

		if((certLoadingMode & CERT_IN_SDCARD) > 0)
		{
			loadPaths.add(KSCertificateLoader.getAbsolutePath(Environment.getExternalStorageState(),
					RSKSWException.stringOf(""), appContext));
		}

	}

	/**
	 * 인증서 로딩 모드를 획득
	 *
	 * @return
	 */
	public int getCertLoadingMode()
	{
		return certLoadingMode;
	}

	public void setIsPss(boolean value){
		KSNative.getInstance().setRSAPSS(value);
	}

	/**
	 * Both passwords are protected against the same certificate, and the key file is changed in
	 * place. Failures come back as error codes rather than as RSKSWException: either the code from
	 * changePwd or the code carried by the exception.
	 */
	public int changePassword(RSKSWCertificate p_oCert, byte[] p_baOldPwd, byte[] p_baNewPwd)
	{
		String strKeyPath = p_oCert.getKeyPath();
		byte[] baOldPwd = null;
		byte[] baNewPwd = null;
		int ec;
		try
		{
			baOldPwd = protectPassword(p_oCert, p_baOldPwd);
			baNewPwd = protectPassword(p_oCert, p_baNewPwd);

			ec = new KSPkcs8Util().changePwd(strKeyPath, baOldPwd, baNewPwd);
		}
		catch(RSKSWException ec2)
		{
			ec = ec2.errorCode;
		}
		finally
		{
			RSKSWUtils.removeBytes(baOldPwd);
			RSKSWUtils.removeBytes(baNewPwd);
		}
		return ec;
	}

	/**
	 * 인증서 디렉토리의 인증서/키 파일 삭제 처리<br/>
	 * 
	 * @param p_sDir
	 * @return
	 */
	private int deleteCertFiles(String p_sDir)
	{
		// Starts as the cert-delete failure code and becomes 0 only when the certificate file is
		// deleted. A failed key delete then overrides it with the key-failure code. So both
		// deleted gives 0, a cert failure with a key success gives the cert code, and a key
		// failure gives the key code.
		int ec = RSKSWException.RSKSW_ERR_DELETE_CERT_FAILED;

		//
		// null 및 빈 경로 처리
		//
		if(p_sDir == null || p_sDir.equals(EMPTY_TEXT)) return ec;

		//
		// 인증서 디렉토리 경로 획득
		// 
		String strTemp = p_sDir;
		if(p_sDir.contains(RSKSWException.stringOf("")))
			strTemp = p_sDir.replace(KSNet.stringOf(""), "");
		else if(p_sDir.contains(RSKSWException.stringOf("")))
			strTemp = p_sDir.replace(KSNet.stringOf(""), "");
		else
			strTemp = p_sDir;
		String strCert = RSKSWUtils.makeCertFilePath(p_sDir);
		String strKey = RSKSWUtils.makeKeyFilePath(p_sDir);

		// 인증서 삭제
		File file = null;
		boolean bEc = false;
		file = new File(strCert);
		bEc = file.delete();
		if(bEc) ec = 0;

		// 키 삭제
		file = new File(strKey);
		bEc = file.delete();
		if(!bEc) ec = RSKSWException.RSKSW_ERR_DELETE_KEY_FAILED;

		// Two companion files under strTemp are removed if they exist; their delete results do not
		// change ec.
		file = new File(strTemp + RSKSWException.stringOf(""));
		if(file.exists()) file.delete();
		file = new File(strTemp + KSNet.stringOf(""));
		if(file.exists()) file.delete();

		if(p_sDir.contains("")) return ec;
		file = new File(strTemp);																//인증서 디렉토리 삭제
		if(file.exists()) file.delete();

		return ec;
	}

	/**
	 * 인증서 객체를 삭제
	 * 
	 * @param p_oCert
	 * @return
	 */
	public int delCert(RSKSWCertificate p_oCert)
	{
		// Certificates whose folder path contains "GPKI" have their own files deleted one by one
		// rather than the whole folder. The first failed delete returns its error code.
		String strDir = p_oCert.getDirPath();
		if(strDir.contains("GPKI"))
		{
			File filCert = new File(p_oCert.getCertPath());
			if(!filCert.delete()) return RSKSWException.RSKSW_ERR_DELETE_CERT_FAILED;

			File filKey = new File(p_oCert.getKeyPath());
			if(!filKey.delete()) return RSKSWException.RSKSW_ERR_DELETE_KEY_FAILED;

			// The KM pair is removed only when the certificate object holds both KM cert and KM
			// key data. The names use the subject CN with _env.cer/_env.key, as saveCertFilesQuiet
			// writes them, and their delete results are ignored.
			if(p_oCert.getKmCertData() != null && p_oCert.getKmKeyData() != null)
			{	// KM 인증서/키 삭제
				filCert = new File(strDir + KSNet.stringOf("") + p_oCert.getSubjectCn() + RSKSWException.stringOf("_env.cer"));
				filCert.delete();
				filKey = new File(strDir + KSNet.stringOf("") + p_oCert.getSubjectCn() + RSKSWException.stringOf("_env.key"));
				filKey.delete();
			}

			return 0;
		}
		else
		{
			// Other certificates: if either path is a folder, deleteCertFiles handles it.
			// Otherwise every file under the certificate folder is removed and then the folder
			// itself. File.delete succeeds on a folder only once it is empty.
			File cert = new File(p_oCert.getCertPath());
			File key = new File(p_oCert.getKeyPath());
			File dirPrt = new File(p_oCert.getDirPath());
			if(cert.isDirectory() || key.isDirectory())
				return deleteCertFiles(strDir);
			else
			{
				if(deleteRecursively(dirPrt))
				{
					if(dirPrt.delete()) return 0;
					else return RSKSWException.RSKSW_ERR_DELETE_KEY_FAILED;
				}
				else return RSKSWException.RSKSW_ERR_DELETE_KEY_FAILED;
			}
		}
	}

	/**
	 * Gathers every path below curDir, deepest first, then deletes the files among them. It
	 * returns false only if an exception is thrown.
	 */
	private boolean deleteRecursively(File curDir)
	{
		final List<String> stack = new LinkedList<String>();
		collectPaths(curDir, stack);
		return deleteFiles(stack);
	}

	/**
	 * 단말에 저장된 인증서를 다시 로딩하고 설정된 필터를 적용
	 * 
	 * @throws RSKSWException
	 */
	public void reloadCerts() throws RSKSWException
	{
		try
		{
			List listCertTemp;

			// A new list is built on each call so results do not pile up across reloads. NPKI
			// certificates come before GPKI ones.
			certList = new ArrayList();

			if ((certLoadingMode & CERT_FILTER_NPKI) != 0)
			{//-- NPKI
				listCertTemp = (List) KSCertificateLoader.getNPKICerts(appContext, loadPaths);
				if (listCertTemp != null && listCertTemp.size() > 0)
				{//Load된 인증서가 존재한다면
					certList.addAll(listCertTemp);
				}//if end
			}//if end

			if ((certLoadingMode & CERT_FILTER_GPKI) != 0)
			{//-- GPKI
				listCertTemp = (List) KSCertificateLoader.getGPKICerts(appContext, loadPaths);
				if (listCertTemp != null && listCertTemp.size() > 0)
				{//Load된 인증서가 존재한다면
					certList.addAll(listCertTemp);
				}//if end
			}//if end

			//
			// 만료 인증서 및 발급자/CN/정책 OID 필터 적용
			//
			if(filterExpiredCert)
				certList = KSCertificateLoader.FilterByExpiredTime(certList);
			certList = KSCertificateLoader.issuerCertFilter(certList, filterIssuer);
			certList = KSCertificateLoader.cnCertFilter(certList, filterIssuerCn);
			certList = KSCertificateLoader.policyOidCertFilter(certList, filterPolicyOid);
		}
		catch(Exception ec)
		{
			RSKSWLog.printStackTrace(ec);
			throw new RSKSWException(RSKSWException.RSKSW_ERR_GET_CERTLIST_FAILED);
		}
	}

	/**
	 * 목록의 경로 중 파일인 것들을 삭제
	 */
	private boolean deleteFiles(List<String> paths)
	{
		try
		{
			for (String curr : paths)
			{
				File f = new File(curr);
				if(f.isFile())
					f.delete();
			}
			return true;
		}
		catch (Exception e)
		{
		}

		return false;
	}

	/**
	 * Descends into each readable subfolder before adding that subfolder's own path, so a folder's
	 * contents always come before the folder in the list. When listFiles returns null, as for an
	 * unreadable folder or a plain file, nothing is added.
	 */
	private List<String> collectPaths(File curDir, List<String> inStack)
	{
		File[] children = curDir.listFiles();
		if (children != null)
		{
			for (File curr : children)
			{
				if (curr.isDirectory() && curr.canRead())
				{
					collectPaths(curr, inStack);
				}

				inStack.add(curr.getAbsolutePath());
			}
		}

		return inStack;
	}

	/**
	 * 로딩된 인증서 객체의 개수<br/>
	 * 목록이 없으면 0을 반환<br/>
	 * 
	 * @return certCount
	 */
	public int count()
	{
		if(certList == null)
			return 0;

		return certList.size();
	}

	/**
	 * 비밀번호의 복잡성을 검사<br/>
	 * PIN/생체 모드에서는 검사하지 않음<br/>
	 * 
	 * @param p_baPwd
	 * 입력된 문자열
	 * @return 0 또는 에러 코드
	 */
	public int checkComplexity(byte[] p_baPwd)
	{
		byte[] baPwdClone = null;
		int ec = 0;

		// In PIN or biometric mode no check runs and 0 is returned.
		if(!isPinMode(certPwdMode.getId()) && !isBioMode(certPwdMode.getId()))
		{
			try
			{
				// isValidPassword reports a rule failure by throwing, and the catch turns it into
				// the returned error code.
				baPwdClone = protectPassword(null, p_baPwd);
				RSKSWUtils.isValidPassword(baPwdClone);
			}
			catch(RSKSWException e)
			{
				ec = e.errorCode;
			}
			finally
			{
				RSKSWUtils.removeBytes(baPwdClone);
			}
		}

		return ec;
	}

	/**
	 * 선택한 인증서로 Koscom 서명 처리<br/>
	 * 
	 * @param p_oCert
	 * @param p_baIdn : identity 정보
	 * @param p_baPwd : 인증서 비밀번호
	 * 
	 * @return 서명값
	 */
	public byte[] koscomSign(RSKSWCertificate p_oCert, byte[] p_baIdn, byte[] p_baPwd) throws RSKSWException
	{
		byte[] baPwdClone = null;
		try
		{
			// The catch below only rethrows; the finally block is what clears the protected
			// password on every exit.
			baPwdClone = protectPassword(p_oCert, p_baPwd);
			return KSSign.koscomSign(p_oCert, p_baIdn, baPwdClone);
		}
		catch(RSKSWException ec1)
		{
			throw ec1;
		}
		finally
		{
			RSKSWUtils.removeBytes(baPwdClone);
		}
	}

	/**
	 * 선택한 인증서로 CMS 데이터를 서명한다
	 *
	 * @param p_oCert
	 * @param p_baIdn : 서명할 데이터
	 * @param p_baPwd : 인증서 비밀번호
	 *
	 * @return 서명값
	 */
	public byte[] cmsSign(RSKSWCertificate p_oCert, byte[] p_baIdn, byte[] p_baPwd)throws RSKSWException
	{
		byte[] baPwdClone = null;
		try
		{
			// An empty or null password is rejected before protectPassword runs. koscomSign does
			// not have this check.
			if (p_baPwd == null || p_baPwd.length == 0)
				throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);

			baPwdClone = protectPassword(p_oCert, p_baPwd);
			return KSSign.cmsSign(p_oCert, p_baIdn, baPwdClone);
		}
		catch(RSKSWException ec1)
		{
			throw ec1;
		}
		finally
		{
			RSKSWUtils.removeBytes(baPwdClone);
		}
	}

	/**
	 * CMP 프로토콜을 통해 CA에 인증서 발급을 요청<br/>
	 * PIN/생체 모드에서는 발급받은 인증서를 앱 내부에 저장<br/>
	 * 
	 * @param p_strRefNum
	 * @param p_strAuthCode
	 * @param p_baPwd
	 * 인증서의 비밀번호
	 * @param p_strCaAddr
	 * CA 서버의 IP 주소
	 * @param p_nCaPort
	 * @param p_nCaType
	 * @param p_bIsIssue
	 * true이면 재발급
	 * 
	 * @return 발급 결과
	 * @throws RSKSWException
	 */
	public Hashtable issue(String p_strRefNum, String p_strAuthCode, byte[] p_baPwd, String p_strCaAddr,
			int p_nCaPort, int p_nCaType, boolean p_bIsIssue) throws RSKSWException
			{
		// Every argument is checked before any network call. Any null or empty string or password,
		// or a port or type of 0 or less, throws the invalid-input code.
		if(p_strRefNum == null || p_strRefNum.length() == 0 || p_strAuthCode == null || p_strAuthCode.length() == 0
				|| p_baPwd == null || p_baPwd.length == 0 || p_strCaAddr == null || p_strCaAddr.length() == 0
				|| p_nCaPort <= 0 || p_nCaType <= 0)
			throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);

		Hashtable hsResult = null;
		byte[] baPwdClone = null;

		try
		{
			baPwdClone = protectPassword(null, p_baPwd);
			KSCmp cmp = new KSCmp();
			// When p_bIsIssue is true the request type is CERT_RECOVERY; otherwise it is CERT_NEW.
			hsResult = cmp.issue(p_strRefNum, p_strAuthCode, baPwdClone, p_strCaAddr, p_nCaPort, p_nCaType, 0x100,
					p_bIsIssue ? RSKSWDefine.CERT_RECOVERY : RSKSWDefine.CERT_NEW, appContext);

			if(hsResult != null)
			{
				String strCertPath = (String)hsResult.get(RSKSWException.stringOf(""));
				String strKeyPath = (String)hsResult.get(KSNet.stringOf(""));

				// PIN/생체 모드인 경우 cmp로부터 받은 인증서와 키를 바로 저장
				boolean isSaved = true;
				// PIN mode saves the re-encrypted key under key number 25865, and biometric mode
				// under its own mode id. In any other mode nothing is saved here and isSaved stays
				// true.
				if(isPinMode(certPwdMode.getId()))
					isSaved = savePinBioCert(cmp.getUserCertFromServer(), pinBioKey(cmp, baPwdClone, p_baPwd), pinBioE1, 25865);
				else if(isBioMode(certPwdMode.getId()))
					isSaved = savePinBioCert(cmp.getUserCertFromServer(), pinBioKey(cmp, baPwdClone, p_baPwd), pinBioE1, certPwdMode.getId());
				if(!isSaved)
					throw new RSKSWException(RSKSWException.RSKSW_ERR_SAVE_CERT_FAILED);
			}
		}
		catch(RSKSWException ec)
		{
			throw ec;
		}
		catch(IOException ec)
		{
			ec.printStackTrace();
			throw new RSKSWException(RSKSWException.RSKSW_ERR_SAVE_CERT_FAILED, ec.getMessage());
		}
		finally
		{
			RSKSWUtils.removeBytes(baPwdClone);
		}

		// May be null if cmp.issue returned null; no exception is thrown in that case.
		return hsResult;
			}

	/* the issued key, under the password as typed, again under the password bound to this device with new PIN/bio data */
	private byte[] pinBioKey(KSCmp cmp, byte[] p_baIssuePwd, byte[] p_baPwd) throws RSKSWException
	{
		pinBioData = null;
		// The certificate object is built from the server's newly issued certificate with null key
		// data, so the password is protected against that certificate.
		// makeChangedBytePwdPrivateKey then re-encrypts the server key from the issue password to
		// this one.
		byte[] baPinPwd = protectPassword(new RSKSWCertificate(cmp.getUserCertFromServer(), null), p_baPwd);
		return new KSPkcs8Util().makeChangedBytePwdPrivateKey(cmp.getUserKeyFromServer(), p_baIssuePwd, baPinPwd);
	}

	/**
	 * 저장된 인증서를 CMP 프로토콜로 갱신<br/>
	 * 
	 * @param p_oCert
	 * 인증서 객체
	 * @param p_baPwd
	 * 인증서의 비밀번호
	 * @param p_strCaAddr
	 * @param p_nCaPort
	 * @param p_nCaType
	 * @return 갱신 결과
	 * @throws RSKSWException
	 */
	public Hashtable update(RSKSWCertificate p_oCert, byte[] p_baPwd, String p_strCaAddr, int p_nCaPort,
			int p_nCaType) throws RSKSWException
			{
		// Uses the same input rules as issue, minus the reference number and auth code. The stored
		// certificate and key bytes are sent to cmp.update.
		if(p_baPwd == null || p_baPwd.length == 0 || p_strCaAddr == null || p_strCaAddr.length() == 0
				|| p_nCaPort <= 0 || p_nCaType <= 0)
			throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);

		byte[] baPwdClone = null;
		try
		{
			baPwdClone = protectPassword(p_oCert, p_baPwd);
			KSCmp cmp = new KSCmp();
			return cmp.update(p_oCert.getCertData(), p_oCert.getKeyData(), baPwdClone, p_strCaAddr, p_nCaPort,
					p_nCaType, 0x100, appContext);
		}
		catch(RSKSWException ec1)
		{
			throw ec1;
		}
		finally
		{
			RSKSWUtils.removeBytes(baPwdClone);
		}
			}

	/**
	 * 신원확인 정보(identity)와 개인키 랜덤값을 암호화<br/>
	 * identity가 비어 있으면 랜덤값만 암호화<br/>
	 * 
	 * @param p_oCert
	 * 인증서 객체
	 * @param p_baPwd
	 * 인증서의 비밀번호
	 * @param p_strIdentity
	 * identity 정보
	 * @param p_baEnv
	 * 암호화에 사용할 데이터
	 * @return 암호화된 데이터
	 * @throws RSKSWException
	 */
	public byte[] xwVid(RSKSWCertificate p_oCert, byte[] p_baPwd, String p_strIdentity, byte[] p_baEnv)
	throws RSKSWException
	{
		// getRandom protects and clears the password itself, so the raw password is passed here.
		byte[] baRandom = getRandom(p_oCert, p_baPwd);

		byte[] baOutDat = new byte[10000];
		int nOutLen = 0;
		// A null or empty identity selects the variant without IDN. Otherwise the identity's
		// bytes, in the platform default charset, are included. Results are written into the fixed
		// 10000-byte buffer.
		nOutLen = (p_strIdentity == null || p_strIdentity.equals(EMPTY_TEXT))
				? KSSign.envIDNandRandomWhitoutIDN(baOutDat, baRandom, baRandom.length, p_baEnv, p_baEnv.length)
						: KSSign.envIDNandRandom(baOutDat, p_strIdentity.getBytes(), p_strIdentity.getBytes().length,
								baRandom, baRandom.length, p_baEnv, p_baEnv.length);
		// A negative length is a native error code, thrown as the exception's message text.
		if(nOutLen < 0) throw new RSKSWException(Integer.toString(nOutLen));

		byte[] baViewDat = new byte[nOutLen];
		// Trims the buffer to the real output; for example, nOutLen 512 gives a 512-byte result.
		System.arraycopy(baOutDat, 0, baViewDat, 0, nOutLen);
		return baViewDat;
	}

	/**
	 * CMS 서명 처리 (추가 데이터 포함)
	 * 
	 * @param p_oCert
	 * @param p_baPul
	 * 서명할 데이터
	 * @param p_baPwd
	 * 인증서의 비밀번호
	 * @param p_baEnv
	 * 서명에 함께 전달되는 데이터
	 * @return CMS 서명값
	 * @throws RSKSWException
	 */
	public byte[] cmsSign(RSKSWCertificate p_oCert, byte[] p_baPul, byte[] p_baPwd, byte[] p_baEnv)throws RSKSWException
	{
		byte[] baPwdClone = null;
		try
		{
			// Same flow as the three-argument cmsSign, with p_baEnv also passed to KSSign.cmsSign.
			if (p_baPwd == null || p_baPwd.length == 0)
				throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);

			baPwdClone = protectPassword(p_oCert, p_baPwd);
			return KSSign.cmsSign(p_oCert, p_baPul, baPwdClone, p_baEnv);
		}
		catch(RSKSWException ec)
		{
			throw ec;
		}
		finally
		{
			RSKSWUtils.removeBytes(baPwdClone);
		}
	}

	/**
	 * 개인키에 저장된 랜덤값 획득<br/>
	 * 
	 * @param p_oCert
	 * 인증서 객체
	 * @param p_baPwd
	 * 인증서의 비밀번호
	 * @return 랜덤값
	 * @throws RSKSWException
	 */
	public byte[] getRandom(RSKSWCertificate p_oCert, byte[] p_baPwd) throws RSKSWException
	{
		KSPkcs8Util pkcs8 = new KSPkcs8Util();
		byte[] baPwdClone = null;
		try
		{
			baPwdClone = protectPassword(p_oCert, p_baPwd);
			// The random value is read from the certificate's key data, which is opened with the
			// protected password.
			return pkcs8.getRandom(p_oCert.getKeyData(), baPwdClone);
		}
		catch(RSKSWException ec1)
		{
			throw ec1;
		}
		finally
		{
			RSKSWUtils.removeBytes(baPwdClone);
		}
	}

	/**
	 * 인증서와 개인키의 자체 검증 처리
	 * 
	 * @param p_oCert
	 * @param p_baPwd
	 * 인증서의 비밀번호
	 * @param p_baPul
	 * identity 정보
	 * @return
	 */
	public int selfVerify(RSKSWCertificate p_oCert, byte[] p_baPwd, byte[] p_baPul)
	{
		String strCertPath = p_oCert.getCertPath();
		String strKeyPath = p_oCert.getKeyPath();
		KSPkcs8Util pkcs8 = new KSPkcs8Util();
		byte[] baInData = null;
		byte[] baPwdClone = null;
		int ec;
		try
		{
			// The identity data goes through protectPassword as well, with no certificate, and
			// both buffers are cleared in finally. The method returns 0 or an error code and never
			// throws RSKSWException.
			baInData = protectPassword(null, p_baPul);
			baPwdClone = protectPassword(p_oCert, p_baPwd);
			ec = pkcs8.selfVerify(strCertPath, strKeyPath, baInData, baPwdClone);
		}
		catch(RSKSWException ec1)
		{
			ec = ec1.errorCode;
		}
		finally
		{
			RSKSWUtils.removeBytes(baInData);
			RSKSWUtils.removeBytes(baPwdClone);
		}

		return ec;
	}

	/**
	 * CMS Detached 서명 처리
	 * 
	 * @param p_oCert 	
	 * @param p_baPul
	 * 인증서의 비밀번호
	 * @param p_baPwd
	 * 서명할 데이터
	 * @param p_baEnv
	 * @return
	 */
	public byte[] cmsSignDetached(RSKSWCertificate p_oCert, byte[] p_baPul, byte[] p_baPwd, byte[] p_baEnv)throws RSKSWException
	{
		byte[] baPwdClone = null;
		try
		{
			// Here p_baPul is the password: it is protected and passed in the password position.
			// p_baPwd is passed as the data to sign, matching the Javadoc above.
			baPwdClone = protectPassword(p_oCert, p_baPul);
			return KSSign.cmsSignDetached(p_oCert, p_baPwd, baPwdClone, p_baEnv);
		}
		catch(RSKSWException ec1)
		{
			throw ec1;
		}
		finally
		{
			RSKSWUtils.removeBytes(baPwdClone);
		}
	}

	/**
	 * 간단 서명 처리 
	 * 
	 * @param p_oCert
	 * @param baData
	 * @param p_baPwd
	 * @return
	 */
	public byte[] simpleSign(RSKSWCertificate p_oCert, byte[] baData,byte[] p_baPwd) throws RSKSWException
	{
		byte[] baPwdClone = null;
		try
		{
			baPwdClone = protectPassword(p_oCert, p_baPwd);
			// Protects the password and delegates to KSSign.briefSign; the protected copy is
			// cleared on every exit.
			return KSSign.briefSign(p_oCert, baData,baPwdClone);
		}
		catch(RSKSWException ec1)
		{
			throw ec1;
		}
		finally
		{
			RSKSWUtils.removeBytes(baPwdClone);
		}
	}

	/**
	 * Koscom 간단 서명 처리
	 * 
	 * @param p_oCert
	 * @param p_baPul
	 * 서명할 데이터
	 * @param p_baPwd
	 * 인증서의 비밀번호
	 * @return
	 */
	public byte[] koscomSimpleSign(RSKSWCertificate p_oCert, byte[] p_baPul, byte[] p_baPwd)throws RSKSWException
	{
		byte[] baPwdClone = null;
		try
		{
			baPwdClone = protectPassword(p_oCert, p_baPwd);
			// Same flow as simpleSign, but delegates to KSSign.koscomBriefSign.
			return KSSign.koscomBriefSign(p_oCert, p_baPul, baPwdClone);
		}
		catch(RSKSWException ec1)
		{
			throw ec1;
		}
		finally
		{
			RSKSWUtils.removeBytes(baPwdClone);
		}
	}

	/**
	 * 인증서의 비밀번호를 검증하는 로직
	 * 입력 받은 문자열이 사용자 인증서의 비밀번호와 일치하면 TRUE<br/>
	 * 
	 * @param p_oCert
	 * @param p_baPwd
	 * @return
	 */
	public boolean checkPassword(RSKSWCertificate p_oCert, byte[] p_baPwd)
	{
		byte[] baPwdProc = null;
		boolean bEc = true;
		try
		{
			// Any RSKSWException, from protection or from the check itself, gives false, so a
			// wrong password and other failures look the same to the caller.
			baPwdProc = protectPassword(p_oCert, p_baPwd);
			bEc = p_oCert.checkPassword(baPwdProc);
		}
		catch(RSKSWException e)
		{
			bEc = false;
		}
		finally
		{
			RSKSWUtils.removeBytes(baPwdProc);
		}
		return bEc;
	}

	/**
	 * 등록된 인증수단 키 OID 목록 리턴
	 *
	 * @param p_oCert
	 * @return int[]
	 */
	public int[] oidListOfAuthnrKey(RSKSWCertificate p_oCert) throws RSKSWException
	{
		// Only biometric or multi-authenticator mode is accepted; any other mode throws.
		if(!isBioMode(getCertPwdMode().getId()) && !isMultiAuthnrMode(getCertPwdMode().getId()))
			throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE);

		if(isMultiAuthnrMode(getCertPwdMode().getId()))
		{
			// Each file in the certificate folder whose name contains signPri_ma adds one entry.
			// The finger, PIN and pattern key file names map to 25858, 25865 and 25866, and any
			// other matching file, such as the base signPri_ma.key, maps to 0.
			int[] oidList = new int[4];
			int nCount = 0;

			File fileDir = new File(p_oCert.getDirPath());
			File[] files = fileDir.listFiles();
			for(File file : files)
			{
				if(file.getName().contains(KSNet.stringOf("signPri_ma")))
				{
					if(file.getName().contains(MULTI_AUTHNR_KEY_FILE(RSKSWConstCertPwdMode.MULTIAUTHNR_FINGER.getId())))
						oidList[nCount++] = 25858;
					else if(file.getName().contains(MULTI_AUTHNR_KEY_FILE(RSKSWConstCertPwdMode.MULTIAUTHNR_PIN.getId())))
						oidList[nCount++] = 25865;
					else if(file.getName().contains(MULTI_AUTHNR_KEY_FILE(RSKSWConstCertPwdMode.MULTIAUTHNR_PATTERN.getId())))
						oidList[nCount++] = 25866;
					else
						oidList[nCount++] = 0;
				}
			}
			// Copies only the filled entries; for example, two matching files give a two-element
			// array.
			int[] resultOidList = new int[nCount];
			System.arraycopy(oidList, 0, resultOidList, 0, nCount);
			return resultOidList;
		}
		else
		{
			// Biometric mode: the local-bio mode is reset to 0 before the certificate's own list
			// is read.
			setCertPwdModeLocalBio(0);

			return p_oCert.getAuthnrOidList();
		}
	}

	/**
	 * 인증수단 키 추가
	 *
	 * @param p_oCert
	 * @param p_nCurrentMode
	 * @param p_oPwd
	 * @param p_nNewAuthMode
	 * @param p_oNewPwd
	 * @param p_strCn
	 * @return
	 */
	public int addMultiAuthnrKey(RSKSWCertificate p_oCert, int p_nCurrentMode, byte[] p_oPwd, int p_nNewAuthMode, byte[] p_oNewPwd, String p_strCn) throws Exception
	{
		// Checks run in this order: mode, then passwords, then CN. Each failure returns its code
		// rather than throwing.
		if(!isBioMode(getCertPwdMode().getId()) && !isMultiAuthnrMode(getCertPwdMode().getId()))
			return RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE;

		if (p_oPwd == null || p_oPwd.length == 0 || p_oNewPwd == null || p_oNewPwd.length == 0)
			return RSKSWException.RSKSW_ERR_INVALID_PASSWORD;

		if(p_strCn == null || p_strCn.length() == 0)
			return RSKSWException.RSKSW_ERR_INVALID_INPUT;

		if(isMultiAuthnrMode(getCertPwdMode().getId()))
		{
			String strCertPath = p_oCert.getDirPath();

			// The shared mode is switched to p_nCurrentMode so that
			// MULTI_AUTHNR_KEY_FILE(getCertPwdMode().getId()) names the existing key file. It is
			// changed again below to name the new one and stays at p_nNewAuthMode after return.
			setCertPwdModeMultiAuthnr(p_nCurrentMode);

			File file = new File(strCertPath + MULTI_AUTHNR_KEY_FILE(getCertPwdMode().getId()));
			if(!file.exists())
				return RSKSWException.RSKSW_ERR_IO;

			byte[] baPriKey = RSKSWUtils.readFile(strCertPath + MULTI_AUTHNR_KEY_FILE(getCertPwdMode().getId()));

			byte[] baOldPwd = protectPassword(p_oCert, p_oPwd, p_nCurrentMode);
			byte[] baNewPwd = protectPassword(p_oCert, p_oNewPwd, p_nNewAuthMode);

			KSPkcs8Util pkcs8 = new KSPkcs8Util();

			// A null result means the old password did not open the key, so the invalid-password
			// code is returned.
			byte[] baNewPriKey = pkcs8.makeChangedBytePwdPrivateKey(baPriKey, baOldPwd, baNewPwd);

			if(baNewPriKey == null)
				return RSKSWException.RSKSW_ERR_INVALID_PASSWORD;

			setCertPwdModeMultiAuthnr(p_nNewAuthMode);
			// The new key file is written with append false, so an existing file for that mode is
			// replaced.
			RSKSWUtils.saveFileAppend(strCertPath + MULTI_AUTHNR_KEY_FILE(getCertPwdMode().getId()), baNewPriKey, false);
		}
		else if(isBioMode(getCertPwdMode().getId()))
		{
			// Both passwords are protected under their own mode ids before the local-bio mode is
			// reset. makeAuthnrCert then returns the new key, which is stored in app storage under
			// the new mode number.
			byte[] baOldPwd = protectPassword(p_oCert, p_oPwd, p_nCurrentMode);
			byte[] baNewPwd = protectPassword(p_oCert, p_oNewPwd, p_nNewAuthMode);

			setCertPwdModeLocalBio(0);

			byte[] baNewPriKey = p_oCert.makeAuthnrCert(p_nCurrentMode, baOldPwd, p_nNewAuthMode, baNewPwd, p_strCn);

			if(!saveCertToCurrentDir(p_oCert.getCertData(), baNewPriKey, pinBioE1, p_nNewAuthMode))
				return RSKSWException.RSKSW_ERR_SAVE_CERT_FAILED;
		}
		else
			return RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE;

		return 0;
	}

	/**
	 * PIN/생체 인증서를 앱 내부에 저장<br/>
	 * 기존 로컬 생체 인증서는 삭제
	 *
	 * @param p_baCert
	 * @param p_baKey
	 * @param pinBioBytes
	 * @param p_nMode
	 * @return
	 * @throws IOException
	 */
	public boolean savePinBioCert(byte[] p_baCert, byte[] p_baKey, byte[] pinBioBytes, int p_nMode) throws IOException, RSKSWException
	{
		//-- 임시로 저장 모드를 앱 내부로 변경해서 저장하고 이전 모드로 복원
		int nOldSavingMode = this.certSavingMode;
		// Switches to app storage for the save. Every certificate that the reload finds with
		// isLocalBio set is deleted before the new files are written, and the old saving mode is
		// set back afterwards.
		this.setCertSavingMode(CERT_IN_APP);

		for(int i = 0; i < getArrCert().size(); i++)
			if(((RSKSWCertificate)getArrCert().get(i)).isLocalBio())
				delCert((RSKSWCertificate)getArrCert().get(i));

		boolean isSaved = saveCertFilesWithExtra(certSavePath, p_baCert, p_baKey, pinBioBytes, p_nMode, appContext);
		this.setCertSavingMode(nOldSavingMode);
		return isSaved;
	}

	/**
	 * 외부 저장소 상태에 따른 인증서 루트 경로 구성
	 * 
	 * @param p_strUserDir
	 * 
	 */
	private static String resolveCertRoot(String p_strUserDir, Context targetContext  /*android.content.Context */)
	{
		String strCertRoot = null;
		// The root depends on the external-storage state: either the app's dataDir or SDCARD_ROOT,
		// with p_strUserDir added last. If the state matches neither comparison, null is returned.
		if(!Environment.getExternalStorageState().equals(RSKSWException.stringOf("")))
		{
			if(p_strUserDir.equals(""))
				strCertRoot = targetContext.getApplicationInfo().dataDir + KSNet.stringOf("") + ""
						+ RSKSWException.stringOf("") + "";
			else if(p_strUserDir.equals(""))
				strCertRoot = targetContext.getApplicationInfo().dataDir + KSNet.stringOf("") + ""
						+ RSKSWException.stringOf("") + "";
			else if(p_strUserDir.equals(""))
				strCertRoot = targetContext.getApplicationInfo().dataDir + KSNet.stringOf("") + ""
						+ RSKSWException.stringOf("") + "";
			else if(p_strUserDir.equals(""))
				strCertRoot = targetContext.getApplicationInfo().dataDir + KSNet.stringOf("") + ""
						+ RSKSWException.stringOf("") + "";
			else if(p_strUserDir.equals(""))
				strCertRoot = targetContext.getApplicationInfo().dataDir + KSNet.stringOf("") + ""
						+ RSKSWException.stringOf("") + "";
			else if(p_strUserDir.equals(""))
				strCertRoot = targetContext.getApplicationInfo().dataDir + KSNet.stringOf("") + ""
						+ RSKSWException.stringOf("") + "";
			else
				strCertRoot = targetContext.getApplicationInfo().dataDir + KSNet.stringOf("") + ""
						+ RSKSWException.stringOf("") + p_strUserDir;
		}
		else if(Environment.getExternalStorageState().equals(KSNet.stringOf("")))
		{
			if(p_strUserDir.equals(""))
				strCertRoot = SDCARD_ROOT + RSKSWException.stringOf("") + ""
						+ KSNet.stringOf("") + "";
			else if(p_strUserDir.equals(""))
				strCertRoot = SDCARD_ROOT + RSKSWException.stringOf("") + ""
						+ KSNet.stringOf("") + "";
			else if(p_strUserDir.equals(""))
				strCertRoot = SDCARD_ROOT + RSKSWException.stringOf("") + ""
						+ KSNet.stringOf("") + "";
			else if(p_strUserDir.equals(""))
				strCertRoot = SDCARD_ROOT + RSKSWException.stringOf("") + ""
						+ KSNet.stringOf("") + "";
			else if(p_strUserDir.equals(""))
				strCertRoot = SDCARD_ROOT + RSKSWException.stringOf("") + ""
						+ KSNet.stringOf("") + "";
			else if(p_strUserDir.equals(""))
				strCertRoot = SDCARD_ROOT + RSKSWException.stringOf("") + ""
						+ KSNet.stringOf("") + "";
			else
				strCertRoot = SDCARD_ROOT + RSKSWException.stringOf("") + ""
						+ KSNet.stringOf("") + p_strUserDir;
		}
		return strCertRoot;
	}

	/**
	 * 인증서 저장 핸들러
	 * 인증서/키와 추가 인증수단 키를 저장
	 * 
	 * @param p_strCertDestDir
	 * @param p_baCert
	 * @param p_baKey
	 * @param p_baInKey
	 * @param p_nKeyNumber
	 * @param targetContext
	 * @return
	 * @throws IOException
	 */
	private static boolean saveCertFilesWithExtra(String p_strCertDestDir, byte[] p_baCert, byte[] p_baKey, byte[] p_baInKey, int p_nKeyNumber, Context targetContext  /*android.content.Context */) throws IOException
	{
		// A null destination writes nothing and returns false.
		if(p_strCertDestDir == null) return false;

		try
		{
			File file = new File(p_strCertDestDir);
			if(!file.exists())
				file.mkdirs();

			// The trailing separator makes the later concatenations form child paths and gives
			// strBaseDir as the root for the containment checks.
			if(!p_strCertDestDir.endsWith(RSKSWException.stringOf("/"))) p_strCertDestDir += KSNet.stringOf("/");
			String strBaseDir = p_strCertDestDir;
			// --- 인증서 종류를 파악해 NPKI 및 GPKI 저장 구조를 결정 --- //
			KSX509Util kc = new KSX509Util(p_baCert);

			String strCN = null;
			// GPKI: the policy OID prefix chooses the class1 or class2 subfolder, and the files
			// are named after the subject CN with _sig.cer and _sig.key.
			if(kc.isGPKI())
			{
				String strDestDir = RSKSWException.stringOf("1.2.410.100001.2.1");
				// GPKI
				if((new String(kc.getPolicyOID())).startsWith(strDestDir)) p_strCertDestDir += KSNet.stringOf("GPKI/Certificate/class1/");
				else p_strCertDestDir += RSKSWException.stringOf("GPKI/Certificate/class2/");
				strCN = new String(kc.subject.getCn());

				// A CN that would resolve outside the base folder, for example one containing
				// "../", makes the save return false before anything is written.
				if(!isInsideDir(strBaseDir, p_strCertDestDir + strCN + KSNet.stringOf("_sig.cer"))
						|| !isInsideDir(strBaseDir, p_strCertDestDir + strCN + RSKSWException.stringOf("_sig.key")))
					return false;

				file = new File(p_strCertDestDir);
				if(!file.exists())
					file.mkdirs();
				RSKSWUtils.saveFileAppend(p_strCertDestDir + strCN + KSNet.stringOf("_sig.cer"), p_baCert, false);
				RSKSWUtils.saveFileAppend(p_strCertDestDir + strCN + RSKSWException.stringOf("_sig.key"), p_baKey, false);
			}
			else
			{
				// NPKI: the organisation and subject DN form the folder through buildUserCertDir.
				// That folder must stay inside the base before signCert.der and signPri.key are
				// written.
				String strOrg = new String(kc.subject.getO());
				String strCn = kc.getSubjectDn();

				KSCertificateLoader.initDir(p_strCertDestDir, targetContext);
				p_strCertDestDir = buildUserCertDir(p_strCertDestDir + "NPKI", strOrg, strCn);

				if(!isInsideDir(strBaseDir, p_strCertDestDir)) return false;

				file = new File(p_strCertDestDir);
				if(!file.exists()) file.mkdirs();

				RSKSWUtils.saveFileAppend(p_strCertDestDir + KSNet.stringOf("/signCert.der"), p_baCert, false);
				RSKSWUtils.saveFileAppend(p_strCertDestDir + RSKSWException.stringOf("/signPri.key"), p_baKey, false);

				// 추가 인증수단 키 저장
				if(p_baInKey != null)
				{
					String strInKeyForApp = p_strCertDestDir + KSNet.stringOf("/");
					// Key number 25865 writes e1_local.dat. Any other number writes e1_NN.dat,
					// where NN = p_nKeyNumber - LOCALBIO_BASE padded to two digits; for example, a
					// difference of 3 gives e1_03.dat.
					if(p_nKeyNumber != 25865)
					{
						strInKeyForApp += String.format(RSKSWException.stringOf("e1_%02d.dat"), p_nKeyNumber - LOCALBIO_BASE);
					}
					else
					{
						strInKeyForApp += KSNet.stringOf("e1_local.dat");
					}
					RSKSWLog.i("", (p_nKeyNumber&0x000000FF) + RSKSWException.stringOf("") + strInKeyForApp);
					RSKSWUtils.saveFileAppend(strInKeyForApp, p_baInKey, false);
				}
			}
			return true;
		}
		catch(Exception ec)
		{
			RSKSWLog.printStackTrace(ec);
		}
		return false;
	}

	/**
	 * 인증서 부가 저장 핸들러
	 * 
	 * @param p_strCertDestDir
	 * 저장 루트
	 * @param p_baCert
	 * @param p_baKey
	 * @param targetContext
	 * 컨텍스트
	 * @return
	 */
	private static boolean saveCertFilesQuiet(String p_strCertDestDir, byte[] p_baCert, byte[] p_baKey, Context targetContext  /*android.content.Context */)
	{
		// Writes a KM pair with the same layout rules: _env.cer and _env.key under the GPKI class
		// folder, or kmCert.der and kmPri.key in the NPKI user folder. Unlike
		// saveCertFilesWithExtra, it does not create the base folder first.
		if(p_strCertDestDir == null) return false;

		try
		{
			if(!p_strCertDestDir.endsWith(RSKSWException.stringOf("/"))) p_strCertDestDir += KSNet.stringOf("/");
			String strBaseDir = p_strCertDestDir;
			// --- 인증서 종류를 파악해 NPKI 및 GPKI 저장 구조를 결정 --- //
			KSX509Util kc = new KSX509Util(p_baCert);

			String strCN = null;
			File file = null;
			if(kc.isGPKI())
			{
				String strDestDir = RSKSWException.stringOf("1.2.410.100001.2.1");
				// GPKI
				if((new String(kc.getPolicyOID())).startsWith(strDestDir)) p_strCertDestDir += KSNet.stringOf("GPKI/Certificate/class1/");
				else p_strCertDestDir += RSKSWException.stringOf("GPKI/Certificate/class2/");
				strCN = new String(kc.subject.getCn());

				if(!isInsideDir(strBaseDir, p_strCertDestDir + strCN + KSNet.stringOf("_env.cer"))
						|| !isInsideDir(strBaseDir, p_strCertDestDir + strCN + RSKSWException.stringOf("_env.key")))
					return false;

				file = new File(p_strCertDestDir);
				if(!file.exists()) file.mkdirs();
				RSKSWUtils.saveFileAppend(p_strCertDestDir + strCN + KSNet.stringOf("_env.cer"), p_baCert, false);
				RSKSWUtils.saveFileAppend(p_strCertDestDir + strCN + RSKSWException.stringOf("_env.key"), p_baKey, false);
			}
			else
			{
				String strOrg = new String(kc.subject.getO());
				String strCn = kc.getSubjectDn();

				KSCertificateLoader.initDir(p_strCertDestDir, targetContext);
				p_strCertDestDir = buildUserCertDir(p_strCertDestDir + "NPKI", strOrg, strCn);

				if(!isInsideDir(strBaseDir, p_strCertDestDir)) return false;

				file = new File(p_strCertDestDir);
				if(!file.exists()) file.mkdirs();
				RSKSWUtils.saveFileAppend(p_strCertDestDir + KSNet.stringOf("/kmCert.der"), p_baCert, false);
				RSKSWUtils.saveFileAppend(p_strCertDestDir + RSKSWException.stringOf("/kmPri.key"), p_baKey, false);
			}
			return true;
		}
		catch(Exception ec)
		{
			ec.printStackTrace();
		}
		return false;
	}

	/**
	 * 인증서 저장 핸들러 (추가 키 없음)
	 * 
	 * @param p_strCertDestDir 
	 * @param p_baCert
	 * @param p_baKey
	 * @param targetContext 
	 * @return
	 * @throws IOException 
	 */
	private static boolean saveCertFiles(String p_strCertDestDir, byte[] p_baCert, byte[] p_baKey, Context targetContext  /*android.content.Context */) throws IOException
	{
		// Passes no extra key and key number 0, so only the certificate and key files are written.
		return saveCertFilesWithExtra(p_strCertDestDir, p_baCert, p_baKey, null, 0, targetContext);
	}

	public static String MULTI_AUTHNR_KEY_FILE(int p_nAuthMode)
	{
		// The base multi-authenticator mode maps to signPri_ma.key. Other modes use their offset
		// from the base as two digits; for example, base+2 gives signPri_ma02.key.
		if(p_nAuthMode == RSKSWShared.RSKSWConstCertPwdMode.MULTIAUTHNR.getId())
			return KSNet.stringOf("signPri_ma.key");

		return String.format(RSKSWException.stringOf("signPri_ma%02d.key"), p_nAuthMode - RSKSWShared.RSKSWConstCertPwdMode.MULTIAUTHNR.getId());
	}

	/**
	 * 인증수단 키 삭제
	 *
	 * @param p_oCert
	 * @param p_nAuthMode
	 *
	 * @return int
	 */
	public int delMultiAuthnrKey(RSKSWCertificate p_oCert, int p_nAuthMode) throws Exception
	{
		if(!isBioMode(getCertPwdMode().getId()) && !isMultiAuthnrMode(getCertPwdMode().getId()))
			return RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE;

		if(isMultiAuthnrMode(getCertPwdMode().getId()))
		{
			// Mode 0 is refused, so the default key always remains.
			if(p_nAuthMode == 0)
				return RSKSWException.RSKSW_ERR_BIO_SHOULD_LEFT_DEFAULT_KEY;

			// The shared mode is set to p_nAuthMode so the file name below resolves to that mode's
			// key. A missing file returns the nonexistent-keytype code, and the delete result is
			// ignored.
			setCertPwdModeMultiAuthnr(p_nAuthMode);

			File file = new File(p_oCert.getDirPath() + MULTI_AUTHNR_KEY_FILE(getCertPwdMode().getId()));

			if(!file.exists())
				return RSKSWException.RSKSW_ERR_BIO_NONEXIST_KEYTYPE;

			file.delete();
		}
		else
		{
			if(isBioMode(getCertPwdMode().getId()))
			{
				// Biometric mode: the key for p_nAuthMode is written back as the main key in app
				// storage. saveCert runs while the saving mode is temporarily CERT_IN_APP, and
				// only after it succeeds is that mode's e1 file removed.
				setCertPwdModeLocalBio(0);

				byte[] baPriKey = p_oCert.getAuthnrKeyData(p_nAuthMode);

				int nOldSavingMode = this.certSavingMode;
				setCertSavingMode(CERT_IN_APP);
				boolean isSaved = saveCert(p_oCert.getCertData(), baPriKey);
				setCertSavingMode(nOldSavingMode);
				if(!isSaved)
					return RSKSWException.RSKSW_ERR_SAVE_CERT_FAILED;

				File file = new File(p_oCert.getE1Path(p_nAuthMode));

				if(file.exists())
					file.delete();
			}
			else
				return RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE;
		}

		return 0;
	}

	/**
	 * 인증서를 앱 내부에 저장하고 저장 모드를 복원
	 *
	 * @param p_baCert
	 * @param p_baKey
	 * @param p_baInKey
	 * @param p_nMode
	 * @return
	 * @throws IOException
	 */
	protected boolean saveCertToCurrentDir(byte[] p_baCert, byte[] p_baKey, byte[] p_baInKey, int p_nMode) throws IOException, RSKSWException
	{
		//-- 임시로 저장 모드를 앱 내부로 변경해서 저장하고 이전 모드로 복원
		int nOldSavingMode = this.certSavingMode;
		// Same temporary switch to app storage as savePinBioCert, but existing local-bio
		// certificates are left in place.
		this.setCertSavingMode(CERT_IN_APP);

		boolean isSaved = saveCertFilesWithExtra(certSavePath, p_baCert, p_baKey, p_baInKey, p_nMode, appContext);
		this.setCertSavingMode(nOldSavingMode);
		return isSaved;
	}

	/**
	 * 기관 경로에서 사용자 경로를 얻고 주체 DN 디렉토리를 붙임
	 */
	private static String buildUserCertDir(String p_strRoot, String p_strOrg, String p_strDn)
	{
		// getUserPathFromOrgPath maps root/org to the user folder, and the subject DN is added as
		// the last path component.
		String strUserPath = KSCertificateLoader.getUserPathFromOrgPath(p_strRoot + KSNet.stringOf("/") + p_strOrg);
		return strUserPath + RSKSWException.stringOf("/") + p_strDn;
	}

	/**
	 * 경로가 기준 디렉토리 아래에 있는지 확인
	 */
	private static boolean isInsideDir(String p_strBase, String p_strPath) throws IOException
	{
		// Canonical paths resolve ".." and links. For example, base /data/x and target
		// /data/x/../y resolve to /data/y, which is rejected. The separator is appended so that
		// /data/xy does not count as inside /data/x.
		String strBase = new File(p_strBase).getCanonicalPath();
		String strTarget = new File(p_strPath).getCanonicalPath();
		return strTarget.equals(strBase) || strTarget.startsWith(strBase.endsWith(File.separator) ? strBase : strBase + File.separator);
	}

	/**
	 * Writes to the current certSavePath, so the result depends on the last setCertSavingMode
	 * call.
	 */
	public boolean saveCert(byte[] p_baCert, byte[] p_baKey) throws IOException
    {
    	return saveCertFiles(certSavePath, p_baCert, p_baKey, appContext);
    }

    /**
     * Uses the PIN key number 25865 for the extra key file name.
     */
    public boolean savePinBioCert(byte[] p_baCert, byte[] p_baKey, byte[] pinBioBytes) throws IOException, RSKSWException
    {
    	return savePinBioCert(p_baCert, p_baKey, pinBioBytes, 25865);
    }

    /**
     * The && means the KM pair is written only if the main certificate and key were saved.
     */
    public boolean saveCert(byte[] p_baCert, byte[] p_baKey, byte[] p_baExCert, byte[] p_baExKey) throws IOException
    {
    	return saveCertFiles(certSavePath, p_baCert, p_baKey, appContext) && saveCertFilesQuiet(certSavePath, p_baExCert, p_baExKey, appContext);
    }    
}
