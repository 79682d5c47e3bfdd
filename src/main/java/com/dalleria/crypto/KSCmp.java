/*
 * Runs certificate issuance and update against a CA server over CMP. KSNative builds and parses
 * each protocol message and holds the session state, while KSNet carries length-prefixed TCP
 * frames. issueCert and update follow the same loop: a native step fills a buffer, writePacket
 * frames and sends it, readPacket returns the reply, and the next native step consumes it.
 * cmpFinal then returns a status that picks saveCert or saveKmCert, which copy the certificate and
 * keys out of native state into RSKSWCertManager, and cmpInitCtx resets the native context. The
 * external key pair paths return with net still open, so sendPKIMessage and recvPKIMessage can use
 * that connection. Results come back as Hashtables with error-code and message entries keyed by
 * KSSign.decryptString, and the fields net and caType hold the state of whichever exchange started
 * last.
 */
package com.dalleria.crypto;

import android.content.Context;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * <pre>
 * CMP 클래스<br>
 * 이 클래스는 CMP(Certificate Management Protocol) 기능을 제공한다.
 * <br>
 * </pre>
 * 
 */
public final class KSCmp {
	/**
	 * 최초 발급 시에 사용
	 */
	public static final int NEW = 1;
	/**
	 * 재발급 시에 사용
	 */
	public static final int RECOVERY = 2;

	/**
	 * Values for the fifth byte of each TCP frame header. writePacket always writes 0, which is
	 * the value of CMP_TCPFLAG_PKIMSG, and readPacket reads that byte but does not branch on it.
	 */
	public static final byte	CMP_TCPFLAG_PKIMSG	    = (byte)0;
	public static final byte	CMP_TCPFLAG_POLLREP	    = (byte)1;
	public static final byte	CMP_TCPFLAG_POLLREQ	    = (byte)2;
	public static final byte	CMP_TCPFLAG_NEGPOLLREP	= (byte)3;
	public static final byte	CMP_TCPFLAG_PARTIALMSGREP= (byte)4;
	public static final byte	CMP_TCPFLAG_FINALMSGREP = (byte)5;
	public static final byte	CMP_TCPFLAG_ERRORMSGREP = (byte)6;
	
	/**
	 * Body-type numbers passed to the native layer as bodyType. They are also the keys of
	 * cmpBodyType, boxed to Integer.
	 */
	public static final int CMP_BODYTYPE_IR     = 0;
	public static final int CMP_BODYTYPE_IP     = 1;
	public static final int CMP_BODYTYPE_KUR    = 7;
	public static final int CMP_BODYTYPE_KUP     = 8;
	public static final int CMP_BODYTYPE_KRR    = 9;
	public static final int CMP_BODYTYPE_KRP    = 10;
	public static final int CMP_BODYTYPE_RR	    = 11;
	public static final int CMP_BODYTYPE_RP	    = 12;
	public static final int CMP_BODYTYPE_CONF   = 19;
	public static final int CMP_BODYTYPE_GENM   = 21;
	public static final int CMP_BODYTYPE_GENP   = 22;
	public static final int CMP_BODYTYPE_ERROR  = 23;
	
	/**
	 * Values for caType. writePacket sends only when caType is 200, 400 or 600, or falls in the
	 * 300 to 399 band tested by IS_SIGNKOREA, which covers both 300 and 310.
	 */
	public static final int CMP_CA_YESSIGN			= 200;	//금결원
	public static final int CMP_CA_SIGNGATE			= 400;	//증권전산
	public static final int CMP_CA_SIGNKOREA		= 300;	//전자인증
	public static final int CMP_CA_SIGNKOREA_4BANK		= 310;	//전자인증 (은행용)
	public static final int CMP_CA_INITECH	        = 600; //이니텍

	/**
	 * Static, so every KSCmp instance shares it. Each constructor call puts the same twelve
	 * body-type keys again, and sendPKIMessage and recvPKIMessage read labels from it when
	 * building error messages.
	 */
	public static Hashtable cmpBodyType = new Hashtable();

	/**
	 * Half-open range test: 300, 310 and 399 pass and 400 fails, so CMP_CA_SIGNGATE is not counted
	 * here.
	 */
	public static final boolean IS_SIGNKOREA(int caType) {
		return 300 <= caType && caType < 400;
	};

	public static int BIO = 4096;
	public static int BIO_FINGERPRINT = 4128;
	public static int DEFAULT = 0;
	
	/**
	 * Signing key bytes last copied out of the native context by saveCert or saveKmCert. The array
	 * stays on the instance after the save.
	 */
	public byte[] key;
	/**
	 * saveCert and saveKmCert both set userCert, but only saveKmCert sets kmCert and kmKey below.
	 */
	private byte[] userCert;
	private byte[] kmCert;
	private byte[] kmKey;
	RSKSWCertManager certManager = null;
	public String certPath;
	/**
	 * Opened by issueCert, update or updateWithExkeypair_init, then read by writePacket and
	 * readPacket for every frame.
	 */
	private KSNet net;
	/**
	 * Set at the start of each exchange and checked by writePacket before every send. Until then
	 * it holds the default 0, which writePacket rejects.
	 */
	private int caType;
	private int lastError;

	public int getLastError(){
		return this.lastError;
	}

	/**
	 * Frames buf as a 4-byte big-endian length, one flag byte, then the payload, with the flag
	 * byte counted in the length. A 300-byte buf goes out as 00 00 01 2D 00 followed by the 300
	 * bytes, because 301 = 0x12D.
	 */
	private void writePacket(byte buf[]) throws RSKSWException, IOException {
		int len = buf.length + 1;
		byte[] tempbuf = new byte[5];
		byte[] write = new byte[buf.length + 5];

		// The CA check runs before anything is written, so an unsupported caType sends nothing and
		// raises an RSKSWException whose message ends with the value.
		if (!(caType == CMP_CA_YESSIGN || caType == CMP_CA_SIGNGATE
				|| IS_SIGNKOREA(caType) || caType == CMP_CA_INITECH)) {
			throw new RSKSWException(KSSign.decryptString("") + caType);
		}

		// Unsigned shifts and 0xff masks take each byte from the high end down.
		tempbuf[0] = (byte) (len >>> 24 & 0x000000ff);
		tempbuf[1] = (byte) (len >>> 16 & 0x000000ff);
		tempbuf[2] = (byte) (len >>> 8 & 0x000000ff);
		tempbuf[3] = (byte) (len & 0x000000ff);

		tempbuf[4] = 0x00;

		System.arraycopy(tempbuf, 0, write, 0, 5);
		System.arraycopy(buf, 0, write, 5, buf.length);
		net.write(write);
	}

	/**
	 * Reads one frame in the same format that writePacket produces and returns only the payload,
	 * without the five header bytes.
	 */
	private byte[] readPacket() throws RSKSWException, IOException {
		int length = 0;

		byte[] tempbuf = new byte[5];

		net.readFully(tempbuf);

		// Java sign-extends each byte before the shift, so the masks are needed. A header byte
		// 0x80 is read as -128, -128 << 8 gives 0xFFFF8000, and the mask keeps only 0x8000.
		length = (tempbuf[0] << 24) & 0xff000000;
		length += (tempbuf[1] << 16) & 0x00ff0000;
		length += (tempbuf[2] << 8) & 0x0000ff00;
		length += tempbuf[3] & 0x000000ff;
		// The declared length includes the flag byte, so 1 is the smallest legal value (an empty
		// payload) and 32768 is the cap. For example, a header of 00 00 00 0A means 10, so nine
		// payload bytes are read next.
		if (length < 1 || length > 32768) {
			throw new RSKSWException(KSSign.decryptString("") + length);
		}

		byte[] read = new byte[length - 1];
		net.readFully(read);

		return read;

	}

	/**
	 * The native call writes a SubjectPublicKeyInfo for the subject name into a 4096-byte scratch
	 * buffer and returns its length. A negative length is thrown as the RSKSWException code;
	 * otherwise the first len bytes are copied out.
	 */
	public byte[] cmpSubjectPublicKeyInfo(byte[] subjectName)
			throws RSKSWException {

		int len = 0;
		byte[] buffer = new byte[4096];

		if (subjectName == null || subjectName.length == 0) {
			throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
		}

		len = KSNative.getInstance().SubjectPublicKeyInfo(buffer, subjectName,
				subjectName.length);
		if (len < 0)
			throw new RSKSWException(len);

		byte[] out = new byte[len];
		System.arraycopy(buffer, 0, out, 0, len);

		return out;
	}

	/**
	 * Same pattern as cmpSubjectPublicKeyInfo, returning the native POPO signing source for the
	 * subject. A null or empty subjectName is rejected before the native call.
	 */
	public byte[] cmpPOPOSignSrc(byte[] subjectName) throws RSKSWException {
		int len = 0;
		byte[] buffer = new byte[4096];

		if (subjectName == null || subjectName.length == 0) {
			throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
		}

		len = KSNative.getInstance().cmpPOPOSignSrc(buffer, subjectName,
				subjectName.length);
		if (len < 0)
			throw new RSKSWException(len);

		byte[] out = new byte[len];
		System.arraycopy(buffer, 0, out, 0, len);

		return out;
	}

	/**
	 * Native code builds the message for bodyType in a 6 KB buffer, and the method sends it on the
	 * current net connection. Success returns an empty table, so callers test for the absence of
	 * an error-code entry. A rejected caType gives the code from literal -8002, and a write I/O
	 * failure gives the code from literal -8039.
	 */
	public Hashtable sendPKIMessage(int bodyType) {
		int len = 0;
		byte[] gen = new byte[1024 * 6];
		byte[] write;
		Hashtable hashtable = new Hashtable();

		len = KSNative.getInstance().cmp_PKIMessage(gen, bodyType);

		if (len < 0) {
			hashtable.put(KSSign.decryptString("ErrorCode"), Integer.toString(len));
			// bodyType is boxed to Integer, so it matches the keys the constructor stored.
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					cmpErrMsg(len, (String) cmpBodyType.get(bodyType)
							+ KSSign.decryptString("")));
			return hashtable;
		}
		try {
			write = new byte[len];
			System.arraycopy(gen, 0, write, 0, len);
			writePacket(write);
		} catch (RSKSWException e) {

			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8002"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		} catch (IOException e) {

			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8039"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		}

		// Nothing has been added on success, so the returned table is empty.
		return hashtable;
	}

	/**
	 * Reads one framed reply from net and passes it to the native decoder for bodyType. A rejected
	 * frame, such as one with an out-of-range length, gives the code from literal -8704, and I/O
	 * gives -8038. A negative native result is reported through cmpErrMsg, and success again
	 * returns an empty table.
	 */
	public Hashtable recvPKIMessage(int bodyType) {
		Hashtable hashtable = new Hashtable();
		byte[] response;

		try {
			response = readPacket();
		} catch (RSKSWException e) {

			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8704"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		} catch (IOException e) {

			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8038"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		}

		int nRet = KSNative.getInstance().cmp_dPKIMessage(response, response.length, bodyType);
		if (nRet < 0) {
			hashtable.put(KSSign.decryptString("ErrorCode"), Integer.toString(nRet));
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					cmpErrMsg(nRet, (String) cmpBodyType.get(bodyType)
							+ KSSign.decryptString("")));
		}
		return hashtable;
	}
	
	/**
	 * Fills the shared static label table used in error messages. Each label joins one common
	 * prefix with a per-type text, both from KSSign.decryptString.
	 */
	public KSCmp() {
        String prefix = KSSign.decryptString("");
        cmpBodyType.put(CMP_BODYTYPE_IR, prefix + KSSign.decryptString(""));
        cmpBodyType.put(CMP_BODYTYPE_IP, prefix + KSSign.decryptString(""));
        cmpBodyType.put(CMP_BODYTYPE_KUR, prefix + KSSign.decryptString(""));
        cmpBodyType.put(CMP_BODYTYPE_KUP, prefix + KSSign.decryptString(""));
        cmpBodyType.put(CMP_BODYTYPE_KRR, prefix + KSSign.decryptString(""));
        cmpBodyType.put(CMP_BODYTYPE_KRP, prefix + KSSign.decryptString(""));
        cmpBodyType.put(CMP_BODYTYPE_RR, prefix + KSSign.decryptString(""));
        cmpBodyType.put(CMP_BODYTYPE_RP, prefix + KSSign.decryptString(""));
        cmpBodyType.put(CMP_BODYTYPE_CONF, prefix + KSSign.decryptString(""));
        cmpBodyType.put(CMP_BODYTYPE_GENM, prefix + KSSign.decryptString(""));
        cmpBodyType.put(CMP_BODYTYPE_GENP, prefix + KSSign.decryptString(""));
        cmpBodyType.put(CMP_BODYTYPE_ERROR, prefix + KSSign.decryptString(""));
	}

	/**
	 * <pre>
	 * 인증서를 발급한다.
	 * 외부 키쌍 정보가 주어지면 서버와의 연결을 유지한 채 반환한다.
	 * </pre>
	 */
	private Hashtable issueCert(final String refNum, final String authCode,
			final byte[] password, final String caAddr, final int caPort,
			final int caType, final byte[] exPublicKey, final byte[] exSignValue,
			final int option, final int issueFlag, final Context context) {

		// Three request and reply rounds follow. cmpIssue1, cmpIssue2 and cmpIssue3 each write the
		// next message into the 3 KB outgenBuf, the bytes are trimmed to len and framed out, and
		// the reply read back feeds the next step. After cmpIssue3 there is only a write; no third
		// reply is read.
		Hashtable hashtable = new Hashtable();
		byte[] outgenBuf = new byte[1024 * 3];
		byte[] aucServerCert;

		// Set before any send, because writePacket checks it.
		this.caType = caType;

		// Lengths of 0 are passed when the external key or signature is null, which is always the
		// case when called from issue().
		int nRet = KSNative.getInstance().cmpIssueInit(refNum, authCode, caType,
				exPublicKey, exPublicKey != null ? exPublicKey.length : 0,
				exSignValue, exSignValue != null ? exSignValue.length : 0,
				option, issueFlag);
		if (nRet < 0) {
			hashtable.put(KSSign.decryptString("ErrorCode"), Integer.toString(nRet));
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					cmpErrMsg(nRet, KSSign.decryptString("")));
			return hashtable;
		}

		// Failures before this point return plain tables because no connection exists yet. From
		// here on, errors go through closeWithError so the socket is closed.
		try {
			net = new KSNet(caAddr, caPort);
		} catch (KSNetException e) {
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8033"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());
			return hashtable;
		}

		int len = KSNative.getInstance().cmpIssue1(outgenBuf);
		if (len < 0) {
			return closeWithError(Integer.toString(len),
					cmpErrMsg(len, KSSign.decryptString("")));
		}
		byte[] temp = new byte[len];
		System.arraycopy(outgenBuf, 0, temp, 0, len);

		try {
			writePacket(temp);
		} catch (RSKSWException e) {
			return closeWithError(KSSign.decryptString(""), e.getMessage());
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			return closeWithError(KSSign.decryptString(""), e.getMessage());
		}

		try {
			aucServerCert = readPacket();
		} catch (RSKSWException e) {
			return closeWithError(KSSign.decryptString(""), e.getMessage());
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			return closeWithError(KSSign.decryptString(""), e.getMessage());
		}

		// issueFlag goes to steps 2 and 3 as well as to the init call.
		len = KSNative.getInstance().cmpIssue2(outgenBuf, aucServerCert,
				aucServerCert.length, issueFlag);
		if (len < 0) {
			return closeWithError(Integer.toString(len),
					cmpErrMsg(len, KSSign.decryptString("")));
		}
		temp = new byte[len];
		System.arraycopy(outgenBuf, 0, temp, 0, len);

		try {
			writePacket(temp);
		} catch (RSKSWException e) {
			return closeWithError(KSSign.decryptString(""), e.getMessage());
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			return closeWithError(KSSign.decryptString(""), e.getMessage());
		}

		try {
			aucServerCert = readPacket();
		} catch (RSKSWException e) {
			return closeWithError(KSSign.decryptString(""), e.getMessage());
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			return closeWithError(KSSign.decryptString(""), e.getMessage());
		}

		len = KSNative.getInstance().cmpIssue3(outgenBuf, aucServerCert,
				aucServerCert.length, issueFlag);
		if (len < 0) {
			return closeWithError(Integer.toString(len),
					cmpErrMsg(len, KSSign.decryptString("")));
		}
		temp = new byte[len];
		System.arraycopy(outgenBuf, 0, temp, 0, len);

		try {
			writePacket(temp);
		} catch (RSKSWException e) {
			return closeWithError(KSSign.decryptString(""), e.getMessage());
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			return closeWithError(KSSign.decryptString(""), e.getMessage());
		}

		// 외부 키쌍으로 발급하는 경우 이후 단계는 호출 측에서 진행한다.
		if (exPublicKey != null && exPublicKey.length > 0) {
			// Reached only with a non-empty external public key. The table reports success while
			// net stays open, and the native session is neither finalized nor reset. This return
			// must stay ahead of cmpFinal, because issueWithExKeypair passes a null password and
			// password.length would throw.
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("0"));
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					KSSign.decryptString(""));
			return hashtable;
		}

		// A non-negative result is a status. KSCmp.NEW (1) leads to saveCert, KSCmp.RECOVERY (2)
		// leads to saveKmCert, and any other value leads to an invalid-status error.
		nRet = KSNative.getInstance().cmpFinal(password, password.length, 0, null);
		if (nRet < 0) {
			return closeWithError(Integer.toString(nRet),
					cmpErrMsg(nRet, KSSign.decryptString("")));
		}

		// The connection is closed before saving, because saving reads only native state. If close
		// fails, the method returns the literal code -8000 without saving or resetting the native
		// context.
		try {
			net.close();
		} catch (KSNetException e) {
			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"), "-8000");
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					KSSign.decryptString(""));
			return hashtable;
		}

		Hashtable result;
		if (nRet == KSCmp.NEW) {
			result = saveCert(context);
		} else {
			hashtable.put(KSSign.decryptString("ErrorCode"),
					Integer.toString(RSKSWException.RSKSW_ERR_CMP_INVALID_STATUS));
			hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString("") + nRet);
			// For RECOVERY, the error entries written just above are discarded, because result
			// becomes the fresh table from saveKmCert. They reach the caller only for an unknown
			// status.
			result = nRet == KSCmp.RECOVERY ? saveKmCert(context) : hashtable;
		}
		// The reset runs whether saving succeeded or not, so the next issue or update starts from
		// a fresh native context.
		cmpInitCtx();

		// Normalizes the outcome. A success code is rewritten with the standard success message,
		// and any other code and message are put back as found.
		String errCodeForChecking = (String) result.get(KSSign.decryptString("ErrorCode"));
		String errMsgForChecking = (String) result.get(KSSign.decryptString("ErrorMessage"));
		if ((errCodeForChecking == null) || !errCodeForChecking.equals(KSSign.decryptString("0"))) {
			result.put(KSSign.decryptString("ErrorCode"), errCodeForChecking);
			result.put(KSSign.decryptString("ErrorMessage"), errMsgForChecking);
			return result;
		}
		result.put(KSSign.decryptString("ErrorCode"),
				KSSign.decryptString("0"));
		result.put(KSSign.decryptString("ErrorMessage"),
				KSSign.decryptString(""));
		return result;
	}

	/**
	 * Issues with a key pair generated inside the native layer. With no external key or signature,
	 * issueCert runs on through cmpFinal and saves the certificate.
	 */
	public Hashtable issue(final String refNum, final String authCode,
			final byte[] password, final String caAddr, final int caPort,
			final int caType, final int option, final int issueFlag, final Context context) {
		return issueCert(refNum, authCode, password, caAddr, caPort, caType,
				null, null, option, issueFlag, context);
	}

	/**
	 * 서버 연결을 닫고 주어진 에러 코드와 메시지를 담아 반환한다.
	 */
	private Hashtable closeWithError(final String errorCode, final String errorMessage) {
		// Called only after net has been opened. Closing comes first so the reported code and
		// message describe the original failure. If close itself fails, both strings get a suffix
		// from KSSign.decryptString.
		Hashtable hashtable = new Hashtable();
		try {
			net.close();
			hashtable.put(KSSign.decryptString("ErrorCode"), errorCode);
			hashtable.put(KSSign.decryptString("ErrorMessage"), errorMessage);
			return hashtable;
		} catch (KSNetException e) {
			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					errorCode + KSSign.decryptString(""));
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					errorMessage + KSSign.decryptString(""));
			return hashtable;
		}
	}

	/**
	 * Passes null as the password, so issueCert returns right after the third message is sent and
	 * leaves the connection open.
	 */
	public Hashtable issueWithExKeypair(final String refNum, final String authCode,
			final String caAddr, final int caPort, final int caType,
			final byte[] exPublicKey, final byte[] exSignValue,
			final int option, final int issueFlag, final Context context) {
		return issueCert(refNum, authCode, null, caAddr, caPort, caType,
				exPublicKey, exSignValue, option, issueFlag, context);
	}

	
	/**
	 * (개별 API)</br>
	 * <pre>
	 * 서버로 부터 사용자 인증서를 수신한다.</br>
	 * </pre>
	 * 
	 * @return 사용자 인증서
	 * @exception RSKSWException
	 * 사용자 인증서를 수신하지 못하였을 경우 발생된다.
	 */
    public byte[] getUserCertFromServer() throws RSKSWException{
    	// Copies from the native CMP context, not from the network. The native call fills the
    	// 2048-byte buffer and returns the length, where a negative value is an error code.
    	// saveCert and saveKmCert call it after cmpFinal and before cmpInitCtx.
    	byte[] bResult = new byte[2048];
    	int nUserCertLen = KSNative.getInstance().cmpGetUserCert(bResult);
    	
    	if(nUserCertLen<0)throw new RSKSWException(nUserCertLen) ;
    	
		byte[] temp = new byte[nUserCertLen];
		System.arraycopy(bResult,0,temp,0, nUserCertLen );
    	return temp;
    }
    
    /**
	 * (개별 API)</br>
	 * <pre>
	 * 서버로 부터 사용자 키를 수신한다.</br>
	 * </pre>
	 * 
	 * @return 사용자 서명키
	 * @exception RSKSWException
	 * 사용자 서명키를 수신하지 못하였을 경우 발생된다.
	 */
    public byte[] getUserKeyFromServer() throws RSKSWException{
    	// Same copy-out pattern as getUserCertFromServer, for the user's signing key.
    	byte[] bResult = new byte[2048];
    	int nUserKeyLen = KSNative.getInstance().cmpGetUserKey(bResult);
    	
    	if(nUserKeyLen<0)throw new RSKSWException(nUserKeyLen) ;
    	
		byte[] temp = new byte[nUserKeyLen];
		System.arraycopy(bResult,0,temp,0, nUserKeyLen );
    	return temp;
    }
    
    /**
	 * (개별 API)</br>
	 * <pre>
	 * 서버로 부터 관리자 인증서를 수신한다.</br>
	 * </pre>
	 * 
	 * @return 관리자 인증서
	 * @exception RSKSWException
	 * 관리자 인증서를 수신하지 못하였을 경우 발생된다.
	 */
    public byte[] getKmCertFromServer() throws RSKSWException{
    	
    	// Same copy-out pattern, for the km certificate. saveKmCert is the only caller in this
    	// class.
    	byte[] bResult = new byte[2048];
    	int nKmCertLen = KSNative.getInstance().cmpGetKmCert(bResult);
    	
    	if(nKmCertLen<0)throw new RSKSWException(nKmCertLen) ;
    	
		byte[] temp = new byte[nKmCertLen];
		System.arraycopy(bResult,0,temp,0, nKmCertLen );
    	return temp;
    }

    /**
  	 * (개별 API)</br>
  	 * <pre>
  	 * 서버로 부터 관리자 키를 수신한다.</br>
  	 * </pre>
  	 * 
  	 * @return 관리자키
  	 * @exception RSKSWException
  	 * 관리자키를 수신하지 못하였을 경우 발생된다.
  	 */
    public byte[] getKmKeyFromServer() throws RSKSWException{
    	
    	// Same copy-out pattern, for the km key, with the same 2048-byte limit.
    	byte[] bResult = new byte[2048];
    	int nKmKeyLen = KSNative.getInstance().cmpGetKmKey(bResult);
    	if(nKmKeyLen<0)throw new RSKSWException(nKmKeyLen) ;
    	
		byte[] temp = new byte[nKmKeyLen];
		System.arraycopy(bResult,0,temp,0, nKmKeyLen );
    	return temp;
    }
	
    /**
     * Returns the native PKIProtection source bytes for bodyType, trimmed from a 4 KB buffer. A
     * negative length is thrown as its code.
     */
    public byte[] cmpPKIProtectionSrc(int bodyType) throws RSKSWException {
		int len;
		byte[] bResult = new byte[1024 * 4];

		len = KSNative.getInstance().cmp_PKIProtectionSrc(bResult, bodyType);

		if(len<0)throw new RSKSWException(len) ;
		byte[]temp = new byte[len];
		System.arraycopy(bResult,0,temp,0, len );

    	return temp;
    }


    /**
  	 * <pre>
  	 * Sign POP, Protection에서 Rand를 생성한다.
  	 * </pre>
  	 * 
  	 * @return 생성된 난수
  	 */
	public byte[] random4Exkey(){
		// The native call's return value is not read; the 20-byte buffer is returned as filled.
		byte[] buffer = new byte[20];
		KSNative.getInstance().cmpGetRandom4Exkey(buffer);
		return buffer;
    }


	/**
	 * <pre>
	 * 외부 영역에서 생성한 POPO 서명값을 모듈 영역에 저장한다.
	 * </pre>
	 * 
	 * @param signValue
	 *            POPO-SIGN 값
	 */
	public void cmpSetPOPOSign(byte[] signValue) {
		// signValue must be non-null, because its length is read here.
		KSNative.getInstance().cmp_setPOPOSign(signValue,signValue.length);
	}

	/**
	 * <pre>
	 * 외부 영역에서 생성한 PKIProtection 서명값을 모듈 영역에 저장한다.
	 * </pre>
	 * 
	 * @param signValue
	 *            PKIProtection 서명값
	 * @param bodyType
	 *            body_type
	 * @exception RSKSWException
	 *                정상적으로 값을 입력 하지 않았을 경우 발생한다.
	 */
	public void cmpSetPKIProtectionSign(byte[] signValue, int bodyType)
			throws RSKSWException {
		// signValue must be non-null, because its length is read here. bodyType is passed through
		// unchanged.
		KSNative.getInstance().cmp_setPKIProtectionSign(signValue,
				signValue.length, bodyType);

	}

	/**
	 * <pre>
	 * 외부 키쌍을 사용한 갱신을 위해 초기화하고 CA 서버에 연결한다.
	 * </pre>
	 * 
	 * @param userCert
	 *            사용자 인증서
	 * @param caSignCert
	 *            CA 서명 인증서
	 * @param caAddr
	 *            CA 서버의 IP 주소
	 * @param caPort
	 *            CA 서버의 포트번호
	 * @param caType
	 *            CA 종류
	 * @param option
	 *            옵션
	 * 
	 * @return 결과 코드와 메시지
	 */
	
	public Hashtable updateWithExkeypair_init(final byte[] userCert,
			final byte[] caSignCert, final String caAddr, final int caPort, final int caType, final int option) {
		byte[] aucServerCert = null;
		int len = 0;
		Hashtable hashtable = new Hashtable();

		// Only the two certificates are null-checked. caAddr must be non-null because equals is
		// called on it, and an empty address is rejected. Each of these failures uses the code
		// from literal -8002.
		if(userCert==null){
			hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("-8002"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString(""));
			return hashtable;
		}
		if(caSignCert==null){
			hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("-8002"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString(""));
			return hashtable;
		}
		if(caAddr.equals("")){
			hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("-8002"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString(""));
			return hashtable;
		}

		this.caType = caType;

		int nRet;
		// No password and no user key are passed. The key slot gets aucServerCert, still null with
		// length 0, and the CA signing certificate fills the slot that update leaves empty.
		nRet = KSNative.getInstance().cmpUpdateInit(null, 0,
				userCert, userCert.length, aucServerCert, len,
				caSignCert, caSignCert.length, caType, option);
		if (nRet < 0) {
			hashtable.put(KSSign.decryptString("ErrorCode"), Integer.toString(nRet));
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					cmpErrMsg(nRet, KSSign.decryptString("")));
			return hashtable;
		}

		try {
			// On success the table is empty and net stays open for writePacket, readPacket,
			// sendPKIMessage and recvPKIMessage. updateWithExkeypair_final closes it.
			net = new KSNet(caAddr, caPort);
		} catch (KSNetException e) {
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8033"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());
			return hashtable;
		}

		return hashtable;
	}

	public Hashtable updateWithExkeypair_final() {
		Hashtable hashtable = new Hashtable();

		int nRet;
		// Uses the no-argument cmpFinal and then closes net. Unlike update, it saves nothing and
		// does not call cmpInitCtx.
		nRet = KSNative.getInstance().cmpFinal();
		if (nRet < 0) {
			hashtable.put(KSSign.decryptString("ErrorCode"), Integer.toString(nRet));
			hashtable.put(KSSign.decryptString("ErrorMessage"), cmpErrMsg(nRet,
					KSSign.decryptString("")));
			return hashtable;
		}
		try {
			net.close();
		} catch (KSNetException e) {
			
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8000"));
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					KSSign.decryptString(""));
			return hashtable;
		}

		// The cmpFinal status (NEW or RECOVERY) is returned in the error-code entry after a
		// KSSign.decryptString prefix, so the caller can act on it.
		hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("")
				+ nRet);
		hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString(""));

		return hashtable;
	}

	/**
	 * <pre>
	 * 기존 사용자키 교환을 통한 교환진단 용도로 사용됨.
	 * </pre>
	 * 
	 * @param userCert
	 *            사용자 인증서
	 * @param userKey
	 *            서명키
	 * @param password
	 *            인증서의 비밀번호
	 * @param serverip
	 *            CA 서버의 IP 주소
	 * @param serverport
	 *            CA 서버의 포트번호
	 * @param caType
	 *            CA 종류
	 * @param option
	 *            옵션
	 * @param context
	 * 
	 * @return 결과 코드와 메시지
	 */
	public Hashtable update(final byte[] userCert, final byte[] userKey,
			final byte[] password, final String serverip,
			final int serverport, final int caType, final int option, final Context context) {

		// Three rounds as in issueCert, using a 6 KB outgenBuf. After the connection opens, errors
		// map as in sendPKIMessage and recvPKIMessage: -8002 and -8039 for writes, -8704 and -8038
		// for reads.
		Hashtable hashtable = new Hashtable();
		byte[] outgenBuf = new byte[1024 * 6];
		byte[] aucServerCert = null;

		// userCert, userKey and password must be non-null, and serverip must be non-null and
		// non-empty. Each failure uses the code from literal -8002.
		if(userCert==null || userKey==null){
			hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("-8002"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString(""));
			return hashtable;
		}
		if(password==null){
			hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("-8002"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString(""));
			return hashtable;
		}
		if(serverip.equals("")){
			hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("-8002"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString(""));
			return hashtable;
		}

		this.caType = caType;

		
		// Passes the password, the current certificate and the current key, while the CA signing
		// certificate slot is null with length 0.
		int nRet = KSNative.getInstance().cmpUpdateInit(password, password.length,
				userCert,  userCert.length, userKey, userKey.length,
				null, 0, caType, option);
		if (nRet < 0) {
			hashtable.put(KSSign.decryptString("ErrorCode"), Integer.toString(nRet));
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					cmpErrMsg(nRet, KSSign.decryptString("")));
			return hashtable;
		}

		// The first request is built before the socket is opened, so a native failure here opens
		// no connection.
		int len = KSNative.getInstance().cmpUpdate1(outgenBuf);
		if (len < 0) {
			hashtable.put(KSSign.decryptString("ErrorCode"), Integer.toString(len));
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					KSSign.decryptString("")
							+ cmpErrMsg(len, KSSign.decryptString("")));
			return hashtable;
		}

		byte[] temp = new byte[len];
		System.arraycopy(outgenBuf, 0, temp, 0, temp.length);

		try {
			net = new KSNet(serverip, serverport);
		} catch (KSNetException e) {
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8033"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		}

		try {
			writePacket(temp);
		} catch (RSKSWException e) {
			
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8002"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		} catch (IOException e) {
			
			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8039"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		}

		try {
			aucServerCert = readPacket();
		} catch (RSKSWException e) {
			
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8704"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		} catch (IOException e) {
			
			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8038"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		}
		// Step 2 consumes the first reply and, unlike issueCert, gets no issueFlag.
		len = KSNative.getInstance().cmpUpdate2(outgenBuf, aucServerCert,
				aucServerCert.length);

		if (len < 0) {
			hashtable.put(KSSign.decryptString("ErrorCode"), Integer.toString(len));
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					cmpErrMsg(len, KSSign.decryptString("")));
			return hashtable;
		}
		
		temp = new byte[len];
		System.arraycopy(outgenBuf, 0, temp, 0, len);

		try {
			writePacket(temp);
		} catch (RSKSWException e) {
			
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8002"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		} catch (IOException e) {
			
			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8039"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		}

		try {

			aucServerCert = readPacket();

		} catch (RSKSWException e) {
			
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8704"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		} catch (IOException e) {
			
			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8038"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		}

		len = KSNative.getInstance().cmpUpdate3(outgenBuf, aucServerCert,
				aucServerCert.length);

		if (len < 0) {
			hashtable.put(KSSign.decryptString("ErrorCode"), Integer.toString(len));
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					cmpErrMsg(len, KSSign.decryptString("")));
			return hashtable;
		}
		temp = new byte[len];
		System.arraycopy(outgenBuf, 0, temp, 0, len);

		try {
			writePacket(temp);
		} catch (RSKSWException e) {
			
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8002"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		} catch (IOException e) {
			
			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8039"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		}

		// The no-argument cmpFinal, not issueCert's password form. Its non-negative result is the
		// same NEW or RECOVERY status.
		nRet = KSNative.getInstance().cmpFinal();
		if (nRet < 0) {
			hashtable.put(KSSign.decryptString("ErrorCode"), Integer.toString(nRet));
			hashtable.put(KSSign.decryptString("ErrorMessage"), cmpErrMsg(nRet,
					KSSign.decryptString("")));
			return hashtable;
		}

		try {
			net.close();
		} catch (KSNetException e) {
			
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8000"));
			hashtable.put(KSSign.decryptString("ErrorMessage"),
					KSSign.decryptString(""));
			return hashtable;
		}

		// The status selects the save. NEW stores the certificate and key, and RECOVERY also
		// stores the km certificate and km key. Any other status is logged and reported as
		// RSKSW_ERR_CMP_INVALID_STATUS with the status appended.
		if (nRet == KSCmp.NEW) {
			hashtable = saveCert(context);
			
		} else if (nRet == KSCmp.RECOVERY) {
			 hashtable = saveKmCert(context);
			
		}else {
			RSKSWLog.e("",KSSign.decryptString("")+ nRet);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					Integer.toString(RSKSWException.RSKSW_ERR_CMP_INVALID_STATUS));
			hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString("") + nRet);
		}
		// The reset follows every save outcome, as in issueCert.
		cmpInitCtx();

		// Same normalization as issueCert: success gets the standard message, and any other
		// outcome keeps its code and message.
		String errCodeForChecking = (String) hashtable.get(KSSign.decryptString("ErrorCode"));
		String errMsgForChecking = (String) hashtable.get(KSSign.decryptString("ErrorMessage"));
		if (errCodeForChecking != null && errCodeForChecking.equals(KSSign.decryptString("0"))) {
			hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("0"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString(""));
			return hashtable;
		}else{
			hashtable.put(KSSign.decryptString("ErrorCode"), errCodeForChecking);
			hashtable.put(KSSign.decryptString("ErrorMessage"), errMsgForChecking);
			return hashtable;
		}
	}

	/**
  	 * (개별 API)</br>
  	 * <pre>
  	 * 이니셜 발급/재발급 인증서 저장 api</br>
  	 * </pre>
  	 * @param context
  	 * 
  	 */
	public Hashtable saveCert(final Context context) {
		// Copies the certificate and then the key out of the native context into userCert and key,
		// and writes both through RSKSWCertManager. The first failure stops the sequence.
		// Certificate errors use literal -8709, key errors -8725, storage I/O -8009, and success
		// reports the code from literal 0.
		Hashtable hashtable = new Hashtable();


		try {
			userCert = getUserCertFromServer();
			// getUserCertFromServer never returns null, but a zero length from the native call
			// produces an empty array, which this check catches.
			if (userCert == null || userCert.length == 0) {
				hashtable.put(KSSign.decryptString("ErrorCode"),
						KSSign.decryptString("-8709"));
				hashtable.put(KSSign.decryptString("ErrorMessage"),
						KSSign.decryptString(""));
				return hashtable;
			}
		} catch (RSKSWException e) {
			
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8709"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());
			return hashtable;
		}

		try {
			key = getUserKeyFromServer();
			if (key == null || key.length == 0) {
				hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("-8725"));
				hashtable.put(KSSign.decryptString("ErrorMessage"),
						 KSSign.decryptString(""));
				return hashtable;
			}
		} catch (RSKSWException e) {

			hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("-8725"));
			hashtable
					.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		}

		try {
			RSKSWCertManager.getInstance(context).saveCert(userCert, key);

		} catch (IOException e) {

			
			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8009"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());

			return hashtable;
		}

		hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("0"));
		hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString(""));

		return hashtable;

	}
	
	/**
  	 * (개별 API)</br>
  	 * <pre>
  	 * 이니셜 발급/재발급 인증서 저장 api(복구키/관리자키 포함)</br>
  	 * </pre>
  	 * @param context
  	 * 
  	 */
	public Hashtable saveKmCert(final Context context) {
		// Same flow as saveCert with two more items: the user certificate, km certificate, user
		// key and km key are fetched in that order, then saved in one four-argument call. This
		// method has no empty-length checks. The km certificate shares -8709 and the km key shares
		// -8725 with their user counterparts.
		Hashtable hashtable = new Hashtable();
		byte[] serverUserCert;

		try {
			serverUserCert = getUserCertFromServer();
			// this.userCert gets its own copy, while serverUserCert is the array passed to the
			// save below.
			this.userCert = new byte[serverUserCert.length];
			System.arraycopy(serverUserCert, 0, this.userCert, 0, serverUserCert.length);

		} catch (RSKSWException e) {
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8709"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());
			return hashtable;
		}

		try {
			kmCert = getKmCertFromServer();
		} catch (RSKSWException e) {
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8709"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());
			return hashtable;
		}

		try {
			key = getUserKeyFromServer();
		} catch (RSKSWException e) {
			hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("-8725"));
			hashtable
					.put(KSSign.decryptString("ErrorMessage"), e.getMessage());
			return hashtable;

		}

		try {
			kmKey = getKmKeyFromServer();
		} catch (RSKSWException e) {
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8725"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());
			return hashtable;

		}

		try {

			RSKSWCertManager.getInstance(context).saveCert(
					serverUserCert, key, kmCert, kmKey);

		} catch (IOException e) {

			
			RSKSWLog.printStackTrace(e);
			hashtable.put(KSSign.decryptString("ErrorCode"),
					KSSign.decryptString("-8009"));
			hashtable.put(KSSign.decryptString("ErrorMessage"), e.getMessage());


			return hashtable;
		}

		hashtable.put(KSSign.decryptString("ErrorCode"), KSSign.decryptString("0"));
		hashtable.put(KSSign.decryptString("ErrorMessage"), KSSign.decryptString(""));

		return hashtable;
	}

	/**
  	 * <pre>
  	 * 이니셜 발급 시 CMPLib 에러 메시지를 확인한다.
  	 * </pre>
  	 * 
  	 * @return CA서버에서 전송 받은 에러 메시지
  	 */
	public String cmpErrMsg(final int errorCode, final String filed) {

		// The message comes from one of two sources. If IS_RSKSW_CMP_ERR classifies errorCode as a
		// CMP error, the text is read from the native error buffer. Otherwise it is assembled from
		// errorCode and filed, joined by KSSign.decryptString pieces.
		String msg = null;
		if (RSKSWException.IS_RSKSW_CMP_ERR(errorCode)) {
			byte[] errbuffer = new byte[1024];
			KSNative.getInstance().cmpGetErrMsg(errbuffer);
			try {
				// trim strips the zero padding left in the 1024-byte buffer, because String.trim
				// removes characters up to U+0020, NUL included, from both ends. If the charset is
				// unsupported, the method returns null.
				msg = new String(errbuffer, KSSign.decryptString("EUC-KR")).trim();
			} catch (UnsupportedEncodingException e) {
				RSKSWLog.printStackTrace(e);
				return null;
			}
		} else {
			msg = KSSign.decryptString("") + Integer.toString(errorCode)
					+ KSSign.decryptString("") + filed;
		}
		return msg;
	}
	
	/**
	 * Decodes the native error buffer the same way as cmpErrMsg but skips the error-code test, so
	 * it returns whatever text the native layer currently holds.
	 */
	public String getCmpError(){
		String msg = null;
	
		byte[]	errbuffer = new byte[1024];
		KSNative.getInstance().cmpGetErrMsg(errbuffer);
		try {
			msg = new String(errbuffer, KSSign.decryptString("EUC-KR")).trim();
		} catch (UnsupportedEncodingException e) {
			RSKSWLog.printStackTrace(e);
			return null;
		}
		
		return msg;
		
		
	}
	
	/**
	 * 
	 * 서버로 부터 인증서를 수신한다.
	 * 
	 * @return  인증서
	 * @throws RSKSWException 
	 */
	public byte[] getCACertFromServer() throws RSKSWException {

		// Same copy-out pattern as the other getters, for the CA certificate held in the native
		// context.
		byte[] bResult = new byte[2048];
		
    	int nKmCertLen = KSNative.getInstance().cmpGetCACert(bResult);
		
    	if(nKmCertLen<0)throw new RSKSWException(nKmCertLen) ;
    	
		byte[] temp = new byte[nKmCertLen];
		System.arraycopy(bResult,0,temp,0, nKmCertLen );
    	return temp;
	}
   
	/**
	 * 
	 * CMP 초기화를 수행한다. 
	 * 
	 */
    public void cmpInitCtx(){
        // issueCert and update call this after saving. issueWithExKeypair's early return and
        // updateWithExkeypair_final do not.
        KSNative.getInstance().cmpInitCtx();
        return;
    }


}
