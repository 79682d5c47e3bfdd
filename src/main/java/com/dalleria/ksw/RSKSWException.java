package com.dalleria.ksw;

import com.dalleria.crypto.KSNet;

import java.lang.reflect.Field;

/**
 * RSKSWException 클래스
 *
 *	RSKSW 에러 코드를 관리하기 위한 클래스이다.
 *
 */
public class RSKSWException extends Exception {

	/**
	 * 에러 코드를 저장한다.
	 */
	public int errorCode;
	
	private String message = "";

	private static final long serialVersionUID = 1L;

	
	/**
	 * generic error
	 */
	public final static int RSKSW_ERR				= -8000;
	
	/**
	 * 메모리 할당 에러
	 */
	public final static int RSKSW_ERR_MALLOC_FAILED	= -8001;
	
	/**
	 * 잘못된 입력
	 */
	public final static int RSKSW_ERR_INVALID_INPUT = -8002;
	
	/**
	 * 암호화 파일이 없는 경우
	 */
	public final static int RSKSW_ERR_CRYPTO_FILE_NOT_EXIST = -8004;
	
	/**
	 * 라이브러리 경로를 찾을 수 없다.
	 */
	public final static int RSKSW_ERR_GETLIBPATH_FAILED		= -8005;

	/**
	 * 경로명이 최대 길이보다 긴 경우
	 */
	public final static int RSKSW_ERR_LIBPATH_TOO_LONG		= -8006;
	
	/**
	 * 자가 진단 실패
	 */
	public final static int RSKSW_ERR_SELFTEST_FAILED		= -8007;
	
	/**
	 * 내부 버퍼 오버플로우
	 */
	public final static int RSKSW_ERR_BUFFER_OVERFLOW		= -8008;
	
	/**
	 * I/O 오류
	 */
	public final static int RSKSW_ERR_IO					= -8009;
	
	/**
	 * First license check is failed
	 */
	public final static int RSKSW_ERR_LICENSE_CHECK_FAILED			= -8010;
	
	
	/**
	 * Second license check is failed
	 */
	public final static int RSKSW_ERR_LICENSE_DBLCHECK_FAILED		= -8011;

	/**
	 * 허용되지 않은 옵션사용
	 */
	public final static int RSKSW_ERR_LICENSE_WRONG_OPTIONS		= -8012;
	
	/**
	 * 허용되지 않은 함수사용
	 */
	public final static int RSKSW_ERR_LICENSE_NOTALLOWED_FUNC		= -8013;

	/**
	 * Failed to load crypto library
	 */
	public final static int RSKSW_ERR_LOAD_CRYPTO_FAILED	= -8021;

	/**
	 * Failed to load KSWJNI library
	 */
	public final static int RSKSW_ERR_LOAD_KSWJNI_FAILED	= -8022;
	

	/**
	 * crypto library 의 자가 진단 오류
	 */
	public final static int RSKSW_ERR_SELFTEST_CRYPTO_FAILED	= -8023;
	

	/**
	 * KSWJNI 라이브러리의 자가진단 오류
	 */
	public final static int RSKSW_ERR_SELFTEST_KSWJNI_FAILED	= -8024;
	

	/**
	 * KSWJNI 라이브러리의 암호 라이브러리 함수 실행 오류
	 */
	public final static int RSKSW_ERR_EXECUTE_CRYPTO_FAILED		= -8025;

	public final static int RSKSW_ERR_INVALID_CERT          = -8041;
	public final static int RSKSW_ERR_INVALID_KEY           = -8042;


	/**
	 * 입력 인증서 형식이 잘못된 경우
	 */
	public final static int RSKSW_ERR_X509_INVALID_INPUT 		= -8223;

	public final static int RSKSW_ERR_X509_DECODE_ERROR			= -8226;

	public final static int RSKSW_ERR_QRRELAY_WRONG_QRCODE		= -8823;
	
	public final static int RSKSW_ERR_QRRELAY_NOT_SUPPORTED_ENCODING = -8835;
	

	public final static int RSKSW_SUCCESS = 0;

	public final static int RSKSW_ERR_UTIL = -8900;

	public final static int RSKSW_ERR_UTIL_NOT_SUPPORTED_ENCODING = -8907;

	public final static int RSKSW_ERR_ASN1 = -8210;

	public final static int RSKSW_ERR_PKCS10_INVALID_OPTVAL = -8182;
	
	/**
	 * 최대 패스(경로) 길이 크기
	 */
	public final static int MAX_PATH_LEN							= 64;

	/**
	 * CERT 버퍼의 크기
	 */
	public final static int CERT_SIZE_MAX							= 2048;
	
	/**
	 * AndroidErrs
	 */
	public final static int RSKSW_ERR_ANDROID = -8950;
	public final static int RSKSW_ERR_ANDROID_PERM_DENIAL = -8951;
	
	
	/**
	 * PKCS_10 Errors
	 */
	public final static int RSKSW_ERR_PKCS10 = -8180;
	public final static int RSKSW_ERR_PKCS10_INVALID_INPUT = -8181;
	public final static int RSKSW_ERR_PKCS10_WRONG_KEY_SIZE = -8183;
	public final static int RSKSW_ERR_PKCS10_OID_NOT_EXIST = -8184;
	public final static int RSKSW_ERR_PKCS10_NOT_SUPPORTED_OID = -8185;
	/**
	 * RSKKCDSA Errors.
	 */
	public final static int RSKSW_ERR_KCDSA_INVALID_PARAM = -8361; /** KCDSA 파라미터가 잘못 됨 */
	public final static int RSKSW_ERR_KCDSA_INVALID_INPUT = -8362; /** 입력 값이 잘못 됨 */
	public final static int RSKSW_ERR_KCDSA_INVALID_PUBKEY = -8363; /** 공개키 형식이 잘못 됨 */
	public final static int RSKSW_ERR_KCDSA_INVALID_KEYPAIR = -8364; /** keypair 형식이 잘못 됨 */
	public final static int RSKSW_ERR_KCDSA_INVALID_SIGNATURE = -8365; /** signature 형식이 잘못 됨 */

	/**
	 * Wrap Errors.
	 */
	public final static int RSKSW_ERR_WRAP = -8500; /** Wrap error base */
	public final static int RSKSW_ERR_INVALID_PASSWORD = -8501; /** 입력 암호가 잘못됨 */
	public final static int RSKSW_ERR_CHANGE_PASSWORD_FAILED = -8502; /** 암호 변경 요청에 실패 */
	public final static int RSKSW_ERR_GET_VIDRANDOM_FAILED = -8503; /** vid를 가져오는데 실패 */
	public final static int RSKSW_ERR_SELF_VERIFY_FAILED = -8504; /** 자가 점검 실패 */
	public final static int RSKSW_ERR_CRL_VERIFY_FAILED = -8505; /** 인증서폐지목록(CRL) 상태 확인 실패 */
	public final static int RSKSW_ERR_GET_RANDOM_FAILED = -8506; /** 랜덤 생성에 실패 */
	
	/**
	 * ASN1 에러
	 */
	public final static int RSKSW_ERR_ASN1_BAD_LENGTH = -8211; 
	public final static int RSKSW_ERR_ASN1_BAD_DATA = -8212;

	/**
	 * PKCS5 에러
	 */
	public final static int RSKSW_ERR_PKCS5 = -8120;
	public final static int RSKSW_ERR_PKCS5_NOT_SUPPORTED_ALGID = -8121;
	public final static int RSKSW_ERR_PKCS5_INVALID_DERTYPE = -8122;
	public final static int RSKSW_ERR_PKCS5_INVALID_PADDING = -8123;

	/**
	 * PKCS7 에러
	 */
	public final static int RSKSW_ERR_PKCS7 = -8140;
	public final static int RSKSW_ERR_PKCS7_NOT_SUPPORTED_ALGID = -8141;
	public final static int RSKSW_ERR_PKCS7_INVALID_CERT = -8142;

	
	/**
	 * PKCS8 에러
	 */
	public final static int RSKSW_ERR_PKCS8 = -8160;
	public final static int RSKSW_ERR_PKCS8_NOT_SUPPORTED_OID = -8161;
	public final static int RSKSW_ERR_PKCS8_OID_NOT_EXIST = -8162;
	
	
	/**
	 * PKCS1 에러
	 */
	public final static int RSKSW_ERR_PKCS1 = -8100;
	public final static int RSKSW_ERR_PKCS1_TOO_LARGE_INTEGER = -8101;
	public final static int RSKSW_ERR_PKCS1_WRONG_KEY_TYPE = -8102;

	
	public final static int RSKSW_ERR_DER = -8200;
	public final static int RSKSW_ERR_DER_INVALID_TAG = -8201;
	public final static int RSKSW_ERR_DER_INVALID_LENGTH = -8202;
	
	public final static int RSKSW_ERR_X509 = -8220;
	public final static int RSKSW_ERR_X509_UNSUPPORTED_CERT = -8225;

	public final static int RSKSW_ERR_SYM = -8300;
	/** 복호화 실패 */
	public final static int RSKSW_ERR_SYM_DEC_FAILED = -8301;
	/** 패딩이 잘못된 경우 */
	public final static int RSKSW_ERR_SYM_WRONG_PADDING = -8302;
	
	public final static int RSKSW_ERR_ASYM = -8350;
	public final static int RSKSW_ERR_SIGN_FAILED = -8351;
	public final static int RSKSW_ERR_ENVELOPE_FAILED = -8352;
	
	public final static int RSKSW_ERR_SOCK_BUFFER_OVERFLOW = -8000-40; /** 소켓 버퍼 오버플로우 */

	public final static int RSKSW_ERR_ICRP_IMPORT_INVALID_CERT = -8841;
	

	public final static int RSKSW_ERR_QRRELAY_TIMEOUT = -8828;
	/**
	 * 인증서 또는 키 저장 실패
	 */
	public final static int RSKSW_ERR_SAVE_CERT_FAILED = -8051;

	/**
	 * 인증서 삭제 실패
	 */
	public final static int RSKSW_ERR_DELETE_CERT_FAILED = -8052;

	/**
	 * 키 삭제 실패
	 */
	public final static int RSKSW_ERR_DELETE_KEY_FAILED = -8053;
	
	/**
	 * 인증서 갱신 실패
	 */
	public final static int RSKSW_ERR_UPDATE_CERT_FAILED = -8054;

	
	/**
	 * 인증서 목록 읽기 실패
	 */
	public final static int RSKSW_ERR_GET_CERTLIST_FAILED = -8062;
	
	/**
	 * 통신 실패
	 */
	public final static int RSKSW_ERR_QRRELAY_FAILTOCOMM = -8825;
	
	/**
	 * 소켓 연결 실패
	 */
	public final static int RSKSW_ERR_SOCK_CONNECT_FAILED = -8033;
	
	/**
	 * 지원하지 않는 key store 사용중
	 */
	public final static int RSKSW_ERR_QRRELAY_NOT_SUPPORTED_KEYSOTRE = -8837;
	
	public final static int RSKSW_ERR_BIO_GET_RAND_FAIL = -8074;

	
	/**
	 * 입력 base64 string 형식 오류
	 */
	public final static int RSKSW_ERR_BASE64_INVALID_FORMAT = -8901;
	
	/**
	 * 패스워드 길이가 너무 짧음
	 */
	public final static int RSKSW_ERR_PWD_SHORT_LENGTH = -8911;
	
	/**
	 * 허용되지 않는 문자열 사용
	 */
	public final static int RSKSW_ERR_PWD_UNAVAILABLE_CHAR = -8915;
	
	public final static int RSKSW_ERR_QRRELAY_WRONG_DOMAIN = -8827;

	
	/**
	 * 보안데이터가 전달 되지 않았을 때
	 */
	public final static int RSKSW_ERR_INVALID_RSSECDATA = -8921;
	
	public final static int RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE = -8076;

	/**
	 * 내보내기 중 복호화 실패
	 */
	public final static int RSKSW_ERR_ICRP_EXPORT_FAIL_TO_DECRYPT = -8849;
	
	public final static int RSKSW_ERR_ICRP = -8840;
	
	/**
	 * Base64의 디코딩 에러
	 */
	public final static int RSKSW_ERR_BASE64_DECODE_FAIL = -8903;
	
	/**
	 * 이전 암호와 새 암호가 같음
	 */
	public final static int RSKSW_ERR_PWD_SAME_OLD_N_NEW = -8910;
	
	/**
	 * 카메라가 없음
	 */
	public final static int RSKSW_ERR_QRRELAY_CAMERA_NOTEXIST = -8822;

	public final static int RSKSW_ERR_BIO_SHOULD_LEFT_1KEY = -8077;
	
	/**
	 * 소켓 수신 실패
	 */
	public final static int RSKSW_ERR_SOCK_RECV_FAILED = -8038;
	
	/**
	 * 전화번호 조회 실패
	 */
	public final static int RSKSW_ERR_GET_PHONENUM_FAILED = -8061;
	
	/**
	 * 잘못된 e1
	 */
	public final static int RSKSW_ERR_BIO_INVALID_E1 = -8075;
	
	public final static int RSKSW_ERR_ICRP_IMPORT_INVALID_KEY = -8842;

	
	public final static int RSKSW_ERR_ICRP_IMPORT_INVALID_KMCERT = -8843;
	public final static int RSKSW_ERR_QRRELAY_NOT_TRUSTED_SVR = -8829;

	/**
	 * 생체 인증서 e1값이 없을 때
	 */
	public final static int RSKSW_ERR_BIO_E1_IS_NULL = -8071;
	
	/**
	 * 패스워드에 영문자가 없음
	 */
	public final static int RSKSW_ERR_PWD_NO_ALPHABET = -8912;
	
	/**
	 * 생체인증앱에서 사용할 수 있는 키 타입 없을 때
	 */
	public final static int RSKSW_ERR_BIO_NONEXIST_KEYTYPE = -8078;
	
	public final static int RSKSW_ERR_PWD_NO_NUMERIC = -8913;

	
	public final static int RSKSW_ERR_QRRELAY_WRONG_CACERT = -8830;
	
	
	public final static int RSKSW_ERR_FM_WRONG_HEADER_TYPE = -8864;

	public final static int RSKSW_ERR_FM_ENCRYPT_FAIL = -8866;

	
	/**
	 * Base64 인코딩 에러
	 */
	public final static int RSKSW_ERR_BASE64_ENCODE_FAIL = -8902;
	
	public final static int RSKSW_ERR_FM_FILE_NOTFOUND = -8862;

	
	public final static int RSKSW_ERR_BIO_FAIL_TO_DELETE_E1 = -8073;

	
	public final static int RSKSW_ERR_QRRELAY_WRONG_SVRCERT = -8826;


	public final static int RSKSW_ERR_QRRELAY_BACK_TO_PREV_STATE = -8824;

	
	public final static int RSKSW_ERR_FM_DECRYPT_FAIL = -8867;

	
	
	public final static int RSKSW_ERR_ICRP_IMPORT_INVALID_KMKEY = -8844;

	public final static int RSKSW_ERR_QRRELAY = -8820;
	
	/**
	 * 소켓 전송 실패
	 */
	public final static int RSKSW_ERR_SOCK_SEND_FAILED = -8039;
	
	public final static int RSKSW_ERR_BIO_SHOULD_LEFT_DEFAULT_KEY = -8079;

	/**
	 * 길이가 너무 짧음
	 */
	public final static int RSKSW_ERR_FM_WRONG_HEADER_LENGTH = -8863;

	
	/**
	 * HEX 인코딩 에러
	 */
	public final static int RSKSW_ERR_HEX_ENCODE_FAIL = -8905;

	/**
	 * HEX 디코딩 에러
	 */
	public final static int RSKSW_ERR_HEX_DECODE_FAIL = -8906;

	
	/**
	 * HEX 형식 오류
	 */
	public final static int RSKSW_ERR_HEX_INVALID_FORMAT = -8904;

	
	/**
	 * 파일 비어있음
	 */
	public final static int RSKSW_ERR_FM_EMPTY_FILE = -8869;

	
	public final static int RSKSW_ERR_QRRELAY_GET_KEYSTORE_FAILED = -8836;

	
	public final static int RSKSW_ERR_PWD_NO_SPECIAL_CHAR = -8914;
	
	
	public final static int RSKSW_ERR_FM_FILE_IO_FAIL = -8868;

	public final static int RSKSW_ERR_MTRANKEY_RANDOM_IS_NULL = -8922;

		
	public final static int RSKSW_ERR_SOCK_SETFD_FAILED = -8037;
	
	/**
	 * 생체인 보안 키 복호화 실패
	 */
	public final static int RSKSW_ERR_MTRANKEY_DECRYPT_FAILED = -8923;

	
	public final static int RSKSW_ERR_FM_FILE_READ_FAIL = -8861;

	
	public final static int RSKSW_ERR_ICRP_EXPORT_INVALID_KEY = -8846;
	
	public final static int RSKSW_ERR_SOCK_GETSOCKOPT_FAILED = -8035;

	
	/**
	 * 소켓 생성 실패
	 */
	public final static int RSKSW_ERR_SOCK_CREATE_FAILED = -8032;

	
	public final static int RSKSW_ERR_FM = -8860;
	 
	/**
	 * 소켓 타임 아웃 에러
	 */
	public final static int RSKSW_ERR_SOCK_TIMEOUT = -8034;
	
	public final static int RSKSW_ERR_ICRP_EXPORT_INVALID_KMCERT = -8847;
	public final static int RSKSW_ERR_ICRP_EXPORT_INVALID_KMKEY = -8848;

	
	public final static int RSKSW_ERR_ICRP_EXPORT_INVALID_CERT = -8845;

	
	public final static int RSKSW_ERR_SOCK_GETADDR_FAILED = -8031;

	
	public final static int RSKSW_ERR_SOCK_SELECT_FAILED = -8036;
	
	
	/**
	 * CHE module wrapping errors
	 */
	public final static int RSKSW_ERR_CHE_BAD_MAC = -8805;
	public final static int RSKSW_ERR_CHE_INVALID_KEY = -8812;
	public final static int RSKSW_ERR_CHE_INVALID_IV = -8813;
	public final static int RSKSW_ERR_CHE_INVALID_MAC = -8814;
	public final static int RSKSW_ERR_CHE_INVALID_FORMAT = -8820;
	
	
	/**
	 * CHE SSL module wrapping errors
	 */
	public final static int RSKSW_ERR_CHE = -8800;

	
	public final static int RSKSW_ERR_FM_WRONG_HASH = -8865;
	
	
	public final static int RSKSW_ERR_BIO_FAIL_TO_SAVE_E1 = -8072;

	
	public final static int RSKSW_ERR_CMP = -8700;
	public final static int RSKSW_ERR_CMP_INVALID_TYPE = -8701;		/** 잘못된 content Type */
	public final static int RSKSW_ERR_CMP_INVALID_LENGTH = -8704;		/** 길이 값 (length)이 잘못 */
	public final static int RSKSW_ERR_CMP_INVALID_TAG = -8703;		/** 잘못된 tag 값 */
	public final static int RSKSW_ERR_CMP_KEYGENERATE_FAIL = -8717;		/** 키 생성 실패 */
	public final static int RSKSW_ERR_CMP_CLNTNONCE_MISMATCH = -8706;		/** 클라이언트 nonce가 다름 */
	public final static int RSKSW_ERR_CMP_SRVRNONCE_MISMATCH = -8707;		/** 서버 nonce가 다름 */
	public final static int RSKSW_ERR_CMP_INVALID_CONTEXT = -8708;		/** 체크 컨택스트가 다름 */
	public final static int RSKSW_ERR_CMP_INVALID_OPTMSG = -8728; 		/** 잘못된 OPT 메시지 */
	public final static int RSKSW_ERR_CMP_INVALID_CERTMEM = -8709;		/** 잘못된 인증서 메모리 */
	public final static int RSKSW_ERR_CMP_INVALID_CERTREQID = -8710;		/** 잘못된 인증서 요청 ID */
	public final static int RSKSW_ERR_CMP_PKIERROR = -8799;		/** PKI 에러 */
	public final static int RSKSW_ERR_CMP_SIGN_FAILED = -8705;		/** 서명 실패 */
	public final static int RSKSW_ERR_CMP_USERCERTOPEN_FAIL = -8723;		/** 사용자 인증서 열기 실패 */
	public final static int RSKSW_ERR_CMP_CACERTOPEN_FAIL = -8724;		/** 서버 인증서 열기 실패 */
	public final static int RSKSW_ERR_CMP_TBSCERTDECODE_FAIL = -8722;		/** TBSCERT 디코딩 실패 */
	public final static int RSKSW_ERR_CMP_PRIKEYENCODE_FAIL = -8720;		/** 개인키 인코딩 실패 */
	public final static int RSKSW_ERR_CMP_PUBKEYENCODE_FAIL = -8718;		/** 공개키 인코딩 실패 */
	public final static int RSKSW_ERR_CMP_PUBKEYDECODE_FAIL = -8719;		/** 공개키 디코딩 실패 */
	public final static int RSKSW_ERR_CMP_PRIKEYDECODE_FAIL = -8725;		/** 개인키 디코딩 실패 */
	public final static int RSKSW_ERR_CMP_SIGN_FAIL = -8726;		/** 서명 실패 */
	public final static int RSKSW_ERR_CMP_DESCBC_FAIL = -8727;		/** DES CBC 처리 실패 */
	public final static int RSKSW_ERR_CMP_INVALID_OPTVAL = -8729;	/** OPT 값이 바르지 않음 */
	public final static int RSKSW_ERR_CMP_BLOCKENCRYPT_FAIL = -8730;		/** 블록 암호화 실패 */
	public final static int RSKSW_ERR_CMP_BLOCKDECRYPT_FAIL = -8731;		/** 블록 복호화 실패 */
	public final static int RSKSW_ERR_CMP_CIPHERINIT_FAIL = -8732;		/** 암호 초기화 실패 */
	public final static int RSKSW_ERR_CMP_CIPHERUPDATE_FAIL = -8733;		/** 암호화 진입 실패 */
	public final static int RSKSW_ERR_CMP_CIPHERFINAL_FAIL = -8734;		/** 암호화 끝 실패 */
	public final static int RSKSW_ERR_CMP_CONNECT_FAIL = -8714;		/** 서버 연결 실패 */
	public final static int RSKSW_ERR_CMP_SEND_FAIL = -8715;		/** 서버 요청 메시지 전송 실패 */
	public final static int RSKSW_ERR_CMP_RECV_FAIL = -8716;		/** 서버 응답 메시지 수신 실패 */
	public final static int RSKSW_ERR_CMP_ERRBUF_OVERFLOW	= -8702;		/** 에러 버퍼의 길이 체크 실패 */
	public final static int RSKSW_ERR_CMP_INVALID_STATUS = -8713;		/** 상태값 에러 */
	public final static int RSKSW_ERR_CMP_MSG_NOT_SUPPORTED = -8711;		/** 지원하지 않는 메시지 처리 */

	public final static int RSKSW_ERR_CMP_EME_ENCRYPT_FAIL = -8721;		/** RSA 암호화 실패 */

	public final static int RSKSW_ERR_CMP_NONEXIST_USERCERT = -8751;		/** 사용자 인증서가 없음 */
	public final static int RSKSW_ERR_CMP_NONEXIST_USERKEY = -8752;		/** 사용자 개인키가 없음 */
	public final static int RSKSW_ERR_CMP_NONEXIST_KMCERT = -8753;		/** KM(Key Management) 인증서가 없음 */
	public final static int RSKSW_ERR_CMP_NONEXIST_KMKEY = -8754;		/** KM(Key Management) 개인키가 없음 */

	
	public final static int RSKSW_ERR_CHE_CACERT_EXPIRED = -8803;	/** SSL CA 인증서가 만료됨 */
	public final static int RSKSW_ERR_CHE_SERVERCERT_EXPIRED = -8802;		/** SSL 서버 인증서가 만료됨 */
	public final static int RSKSW_ERR_CHE_SERVERCERT_UPDATE = -8804;		/** SSL 서버 인증서가 업데이트 필요 */
	public final static int RSKSW_ERR_CHE_INVALID_SERVERCERT = -8801; /** SSL 서버 인증서에 문제가 있음 */
	public final static int RSKSW_ERR_CHE_CHAINVERIFY_FAIL = -8806; /** 인증서 체인 과정에서 오류 발생 */
	public final static int RSKSW_ERR_CHE_INVALID_SID = -8811; /** SID 가 잘못 됨 */
	public final static int RSKSW_ERR_CHE_GETSID_FAILED = -8815; /** SID 를 가져오는데 실패 */

	/**
	 * message가 어떤 형태로 들어오느냐에 따른 생성자
	 *
	 */
	public RSKSWException() {
		super();
	}

	public RSKSWException(int _code) {
		errorCode = _code;
	}

	public RSKSWException(int _code, String _message) {
		super(_message);
		message = _message;
		errorCode = _code;
	}

	public RSKSWException(String _message) {
		super(_message);
		message = _message;
	}

	public RSKSWException(Throwable _t) {
		super(_t);
	}

	@Override
	public String getMessage() {
		if (message == null)
			return super.getMessage();

		if (message.length() > 0)
			return message;

		String errInfo = RSKSWUtils.getTranslator().TranslateKSExceptionErrorMessage(errorCode);

		// 아래 코드들은 번역된 메시지를 그대로 사용하고, 그 외에는 일치하는 필드명을 찾는다.
		switch (errorCode) {
			case RSKSWException.RSKSW_ERR_CMP_CONNECT_FAIL:
			case RSKSWException.RSKSW_ERR_PKCS7_NOT_SUPPORTED_ALGID:
			case RSKSWException.RSKSW_ERR_BUFFER_OVERFLOW:
			case RSKSWException.RSKSW_ERR:
			case RSKSWException.RSKSW_ERR_ENVELOPE_FAILED:
			case RSKSWException.RSKSW_ERR_SIGN_FAILED:
			case RSKSWException.RSKSW_ERR_DELETE_KEY_FAILED:
			case RSKSWException.RSKSW_ERR_DELETE_CERT_FAILED:
			case RSKSWException.RSKSW_ERR_PWD_UNAVAILABLE_CHAR:
			case RSKSWException.RSKSW_ERR_PWD_NO_SPECIAL_CHAR:
			case RSKSWException.RSKSW_ERR_PWD_NO_NUMERIC:
			case RSKSWException.RSKSW_ERR_PWD_NO_ALPHABET:
			case RSKSWException.RSKSW_ERR_PWD_SHORT_LENGTH:
			case RSKSWException.RSKSW_ERR_GET_RANDOM_FAILED:
			case RSKSWException.RSKSW_ERR_CRL_VERIFY_FAILED:
			case RSKSWException.RSKSW_ERR_SELF_VERIFY_FAILED:
			case RSKSWException.RSKSW_ERR_GET_VIDRANDOM_FAILED:
			case RSKSWException.RSKSW_ERR_CHANGE_PASSWORD_FAILED:
			case RSKSWException.RSKSW_ERR_INVALID_PASSWORD:
				break;
			default:
				for (Field field : RSKSWException.class.getDeclaredFields()) {
					if (field == null)
						continue;

					try {
						String enc = "";
						String plain = KSNet.unscramble(enc);

						if (plain.equals(field.getName())) {
							int value = field.getInt(this);
							if (value == errorCode) {
								errInfo = field.getName();
								break;
							}
						}
					} catch (IllegalArgumentException e) {

					} catch (IllegalAccessException e) {

					}
				}

		}

		StringBuilder builder = new StringBuilder();
		builder.append(errInfo).append(KSNet.unscramble("")).append(String.valueOf(errorCode))
			.append(KSNet.unscramble(""));
		
		return builder.toString();
	}

	public static final boolean IS_RSKSW_CMP_ERR(int _code) {
		return ((_code < RSKSWException.RSKSW_ERR_CMP) && (_code > RSKSWException.RSKSW_ERR_CHE));
	}

	public static  String unscramble(String value) {
		final char[] chars = value.toCharArray();
		for (int i = chars.length -1; i >= 0; i--) {
			chars[i]  = (char) (chars[i] ^ 59);
			if (i -1 < 0)
				break;
			else {
				i--;
				chars[i] = (char) (chars[i] ^ 28);
			}
		}

		return new String(chars);
	}

	public static String text(String value) {
		return value;
	}

	public static String stringOf(String value) {
		return value;
	}
}
