/*
 * Integer constants for a cryptographic module: algorithm, mode, padding, key, state, signature
 * and message selectors, plus a large table of negative error codes. The error codes are mostly
 * grouped in blocks by subsystem: -1000 common, -1500 random, -2000 big numbers, -2500 hash and
 * MAC, -3000 PKCS #1, -3500 ASN.1, -4000 symmetric, -4500 RSA and -5000 KCDSA, with -6000 holding
 * the state checks and the later CMVP and KSC_ codes. Selector values are non-negative. Nothing
 * here holds state or runs; every value is a compile-time constant.
 */
package com.dalleria.crypto;

/**
 * Fields of an interface are implicitly public, static and final, so any implementing class can
 * use these names unqualified. Because each is a compile-time constant, the compiler copies its
 * value into every class that references it, so changing a number here means those classes must be
 * recompiled too.
 */
public interface KSCryptoConst {

	/************************************************************************************************
	 * 
	 * KSCryptoConst.java
	 *
	 * This file defines constants used by the crypto module
	 * 
	 */

	public static final int KS_COM_ERR = -1000;

	/* Constants related to cryptographic algorithms */
	public static final int KS_SYM_ID_AES = 1;
	/**
	 * Symmetric algorithm IDs run 1 to 4, with AES at 1 on the line above. SEED has two IDs, 2 and
	 * 3, one for each key size named, and no symmetric ID is 0.
	 */
	public static final int KS_SYM_ID_SEED128 = 2;
	public static final int KS_SYM_ID_SEED256 = 3;
	public static final int KS_SYM_ID_ARIA = 4;

	/**
	 * Each symmetric key ID is 0x01000000 plus the matching KS_SYM_ID_ value. For example,
	 * KS_KEY_ID_SEED256 0x01000003 has low byte 0x03, which equals KS_SYM_ID_SEED256. The HMAC key
	 * IDs below put 0x02 in the top byte instead, so the top byte separates the two key families.
	 */
	public static final int KS_KEY_ID_AES = 0x01000001;
	public static final int KS_KEY_ID_SEED128 = 0x01000002;
	public static final int KS_KEY_ID_SEED256 = 0x01000003;
	public static final int KS_KEY_ID_ARIA = 0x01000004;

	/**
	 * RSA errors occupy -4500 to -4504, a half-thousand block inside the -4000 range whose
	 * symmetric codes stop at -4025. -4500 is the block's general code, and the others count down
	 * from it.
	 */
	public static final int KS_RSA_ERR = -4500;
	public static final int KS_RSA_INVALID_KEY_PAIR_ERR = -4501;
	public static final int KS_RSA_PRIVATE_KEYEXP_INPUT_TOO_LARGE_ERR = -4502;
	public static final int KS_RSA_PUBLICKEYEXP_INPUT_TOO_LARGE_ERR = -4503;
	public static final int KS_RSA_BLIND_MALLOC_FAILED_ERR = -4504;

	/******************************************************************************
	 * STATE ID, state management
	 ******************************************************************************/

	/**
	 * KSCrypto state ID definitions
	 */
	public static final int KS_STATE_ID_ERROR = 0x09;
	/**
	 * State IDs are LOADED 0x01, GENERAL 0x03, KCMVP 0x05, ERROR 0x09 (just above) and FINALIZED
	 * 0x0B, declared out of numeric order. All five values are distinct.
	 */
	public static final int KS_STATE_ID_FINALIZED = 0x0B;
	public static final int KS_STATE_ID_GENERAL = 0x03;
	public static final int KS_STATE_ID_KCMVP = 0x05;
	public static final int KS_STATE_ID_LOADED = 0x01;
	/**
	 * KS_CMVP_ERR heads the -6000 block, which holds the state-check codes here and the CMVP and
	 * KSC_ codes near the end. Codes in this block are declared in several places and not in
	 * numeric order, so adding one means checking the whole file for a free value.
	 */
	public static final int KS_CMVP_ERR = -6000;
	/**
	 * The state-check unsupported-ID codes take -6069 to -6072 and -6074, then -6149 for MGF.
	 * Their symmetric counterpart, KS_STATE_CHECKSYMID_UNSUPPORTED_ID_ERR, is -6067 in the CMVP
	 * group near the end.
	 */
	public static final int KS_STATE_CHECKHASHID_UNSUPPORTED_ID_ERR = -6069;
	public static final int KS_STATE_CHECKHMACID_UNSUPPORTED_ID_ERR = -6070;
	public static final int KS_STATE_CHECKASYMID_UNSUPPORTED_ID_ERR = -6071;
	public static final int KS_STATE_CHECHASYMEncID_UNSUPPORTED_ID_ERR = -6072;
	public static final int KS_STATE_CHECKSIGNID_UNSUPPORTED_ID_ERR = -6074;
	public static final int KS_SYM_CHECKPARAMS_IV_LENGTH_ERR = -6075;
	public static final int KS_SYM_CHECKPARAMS_KEY_SIZE_ERR = -6076;
	public static final int KS_SYM_CHECKPARAMS_UNKNOWN_PADDING_ERR = -6077;
	public static final int KS_STATE_CHECK_KEYID_INVALID_INPUT_ERR = -6078;
	/**
	 * -6114 is declared beside the other symmetric parameter checks, -6075 to -6077, though its
	 * value sits among the later KSC_ codes. The file groups constants by topic, not by value.
	 */
	public static final int KS_SYM_CHECKPARAMS_UNKNOWN_ALGID_ERR = -6114;
	public static final int KS_STATE_CHECKMGFID_UNSUPPORTED_ID_ERR = -6149;
	/**
	 * -6082 for an unknown HMAC ID falls between the secret-key encode and decode codes, -6079 to
	 * -6081, and the KSC_ key generation codes that start at -6083.
	 */
	public static final int KS_HMAC_GETINFO_UNKNOWN_ID_ERR = -6082;

	/* MAC IDs */
	public static final int KS_MAC_CLASS_HMAC = 0x0100;
	/**
	 * Each MAC ID is KS_MAC_CLASS_HMAC 0x0100 plus the HMAC ID of the same hash further down. For
	 * example, KS_MAC_ID_SHA384 0x0104 is 0x0100 + KS_HMAC_ID_SHA384 0x04, so the low byte carries
	 * the hash and the next byte the MAC class.
	 */
	public static final int KS_MAC_ID_HAS160 = 0x0101;
	public static final int KS_MAC_ID_SHA1 = 0x0102;
	public static final int KS_MAC_ID_SHA256 = 0x0103;
	public static final int KS_MAC_ID_SHA384 = 0x0104;
	public static final int KS_MAC_ID_SHA512 = 0x0105;
	/**
	 * The default is defined by reference, so it follows KS_MAC_ID_SHA256 and evaluates to 0x0103.
	 * The HMAC and hash defaults below use the same pattern.
	 */
	public static final int KS_MAC_ID_DEFAULT = KS_MAC_ID_SHA256;

	/* HMAC key IDs */
	public static final int KS_KEY_ID_HMAC_HAS160 = 0x02000101;
	/**
	 * HMAC key IDs are 0x02000000 plus the matching MAC ID. For example, 0x02000102 = 0x02000000 +
	 * KS_MAC_ID_SHA1 0x0102, so the low 16 bits of each of the five HMAC key IDs equal a MAC ID.
	 */
	public static final int KS_KEY_ID_HMAC_SHA1 = 0x02000102;
	public static final int KS_KEY_ID_HMAC_SHA256 = 0x02000103;

	public static final int KS_KEY_ID_HMAC_SHA384 = 0x02000104;
	public static final int KS_KEY_ID_HMAC_SHA512 = 0x02000105;

	/* Big Number module */
	public static final int KS_Big_COMPOSITE_NUM_ERR = -2004;
	/**
	 * Big-number errors start at -2000, with -2001 to -2004 for the first checks; -2004 is on the
	 * line above, declared ahead of the group's general code. The rest of the group, -2005 to
	 * -2013, is in the big section lower down.
	 */
	public static final int KS_Big_ERR = -2000;
	public static final int KS_Big_GCD_IS_NOT_ONE_ERR = -2003;
	public static final int KS_Big_INPUT_TOO_LARGE_ERR = -2001;
	public static final int KS_Big_NOT_EQUAL_ERR = -2002;
	/**
	 * The DER decode code takes -3505, inside the ASN.1 block that starts at -3500, although it is
	 * declared with the big-number group. -3506 and -3507 follow in the KCDSA section.
	 */
	public static final int KS_BIG_DERDECODE_INVALID_INPUT_ERR = -3505;

	/******************************************************************************
	 * HMAC
	 ******************************************************************************/
	public static final int KS_HMAC_ID_HAS160 = 0x01;
	/**
	 * HMAC IDs use 1 to 5 in the same hash order as the hash IDs below: HAS160, SHA1, SHA256,
	 * SHA384, SHA512. An HMAC ID and a hash ID for the same digest are therefore numerically
	 * equal, though they are separate constants and nothing here ties one to the other.
	 */
	public static final int KS_HMAC_ID_SHA1 = 0x02;
	public static final int KS_HMAC_ID_SHA256 = 0x03;
	public static final int KS_HMAC_ID_SHA384 = 0x04;
	public static final int KS_HMAC_ID_SHA512 = 0x05;
	/**
	 * The default resolves to 0x03, the SHA256 value.
	 */
	public static final int KS_HMAC_ID_DEFAULT = KS_HMAC_ID_SHA256; /*
																	 * Default
																	 * ID for
																	 * HMAC
																	 */
	public static final int KS_HMAC_INIT_INVALID_INPUT_ERR = -2501;
	/**
	 * HMAC errors use -2501 to -2503 under KS_HASH_MAC_ERR -2500, the base they share with the
	 * hash codes that start at -2504.
	 */
	public static final int KS_HMAC_UPDATE_INVALID_INPUT_ERR = -2502;
	public static final int KS_HMAC_FINAL_INVALID_INPUT_ERR = -2503;

	/******************************************************************************
	 * HASH
	 ******************************************************************************/
	public static final int KS_HASH_ID_HAS160 = 0x01;
	/**
	 * Hash IDs follow the same 1-to-5 numbering and order as the HMAC IDs above, and 0 is not a
	 * hash ID.
	 */
	public static final int KS_HASH_ID_SHA1 = 0x02;
	public static final int KS_HASH_ID_SHA256 = 0x03;
	public static final int KS_HASH_ID_SHA384 = 0x04;
	public static final int KS_HASH_ID_SHA512 = 0x05;
	/**
	 * The default resolves to 0x03, so the hash, HMAC and MAC defaults all name SHA256.
	 */
	public static final int KS_HASH_ID_DEFAULT = KS_HASH_ID_SHA256; /*
																	 * Default
																	 * ID for
																	 * Hash
																	 */

	public static final int KS_HASH_MAC_ERR = -2500; /* HASH and MAC */
	/**
	 * Hash error codes run without gaps from -2504 to -2511. Each names an operation (GETINFO,
	 * INIT, UPDATE or FINAL) and a failure, either invalid input or an unknown hash ID.
	 */
	public static final int KS_HASH_GETINFO_INVALID_INPUT_ERR = -2504;
	public static final int KS_HASH_INIT_INVALID_INPUT_ERR = -2505;
	public static final int KS_HASH_INIT_UNKNOWN_HASHID_ERR = -2506;
	public static final int KS_HASH_UPDATE_INVALID_INPUT_ERR = -2507;
	public static final int KS_HASH_UPDATE_UNKNOWN_HASHID_ERR = -2508;
	public static final int KS_HASH_FINAL_INVALID_INPUT_ERR = -2509;
	public static final int KS_HASH_FINAL_UNKNOWN_HASHID_ERR = -2510;
	public static final int KS_HASH_GETINFO_UNKNOWN_HASHID_ERR = -2511;

	/******************************************************************************
	 * KEY
	 ******************************************************************************/
	public static final int KS_KEY_SECKEY_DECODE_INVALID_INPUT_ERR = -6080;
	/**
	 * Secret-key encode and decode errors sit at -6079 to -6081 in the -6000 block rather than in
	 * a block of their own; -6080 is on the line above.
	 */
	public static final int KS_KEY_SECKEY_DECODE_MALLOC_FAILED_ERR = -6081;
	public static final int KS_KEY_SECKEY_ENCODE_KEY_LENGTH_ERR = -6079;

	/******************************************************************************
	 * ASN1
	 ******************************************************************************/
	public static final int KS_ASN1_ERR = -3500;
	/**
	 * ASN.1 errors take -3500 to -3504 here. From other sections, -3505 adds big-number DER
	 * decoding, and -3506 and -3507 add KCDSA parameter encoding.
	 */
	public static final int KS_ASN1_BAD_DATA_ERR = -3501;
	public static final int KS_ASN1_INVALID_LENGTH_ERR = -3502;
	public static final int KS_PKCS1_PUBLICKEY_DECODE_INVALID_TAG_ERR = -3503;
	public static final int KS_PKCS1_PRIVATEKEY_DECODE_INVALID_TAG_ERR = -3504;

	/******************************************************************************
	 * RANDOM
	 ******************************************************************************/
	public static final int KS_RANDOM_ERR = -1500;
	/**
	 * The RNG self-test code is -6110, in the -6000 block beside the CMVP and conditional-test
	 * codes, not in the -1500 random block that KS_RANDOM_ERR heads.
	 */
	public static final int KS_RNG_SELFTEST_KAT_FAILED_ERR = -6110;

	/* HDRBG */
	public static final int KS_HDRBG_INSTANTIATE_INVALID_REQ_INSTANTE_SECULEN_ERR = -1508;
	/**
	 * HDRBG codes fall between -1508 and -1530 under KS_RANDOM_ERR -1500. They are mostly declared
	 * in ascending magnitude, with -1519 for derive at the end; -1505 for big-number random
	 * allocation is declared in the big section.
	 */
	public static final int KS_HDRBG_INSTANTIATE_PERSONALSTR_LEN_TOO_LONG_ERR = -1509;
	public static final int KS_HDRBG_INSTANTIATE_MALLOC_FAILED_ERR = -1511;
	/**
	 * The generate step has two length codes here, -1515 and -1516. The reseed step has its own
	 * additional-input code at -1521.
	 */
	public static final int KS_HDRBG_GENERATE_TOO_MANYBYTES_REQUESTED_ERR = -1515;
	public static final int KS_HDRBG_GENERATE_ADDINFO_TOO_LONG_ERR = -1516;
	public static final int KS_HDRBG_RESEED_STATE_NOT_AVAILABLE_ERR = -1520;
	public static final int KS_HDRBG_RESEED_ADDINPUT_TOO_LONG_ERR = -1521;
	public static final int KS_HDRBG_GENERATE_INVALID_SECURITY_STRENGTH_ERR = -1522;
	public static final int KS_HDRBG_RESEED_MALLOC_FAILED_ERR = -1523;
	public static final int KS_HDRBG_GENERATE_INVALID_INPUT_ERR = -1524;
	public static final int KS_HDRBG_GENERATE_STATE_NOT_AVAILABLE_ERR = -1525;
	public static final int KS_HDRBG_INSTANTIATE_INVALID_INPUT_ERR = -1526;
	public static final int KS_HDRBG_UNINSTANTIATE_STATE_NOT_AVAILABLE_ERR = -1527;
	public static final int KS_HDRBG_UNINSTANTIATE_INVALID_INPUT_ERR = -1528;
	public static final int KS_HDRBG_HEALTHTEST_RAND_NOT_MATCH_ERR = -1529;
	public static final int KS_HDRBG_GENERATE_MALLOC_FAILED_ERR = -1530;
	/**
	 * Declared last but numbered -1519, between the generate code -1516 and the reseed codes that
	 * start at -1520.
	 */
	public static final int KS_HDRBG_DERIVE_INVALID_INPUT_ERR = -1519;

	/******************************************************************************
	 * PKCS01
	 ******************************************************************************/
	/* EME_OAEP */
	public static final int KS_PKCS1_ERR = -3000;
	/**
	 * PKCS #1 codes run without gaps from -3000 to -3045. The encoding-step codes -3001 to -3018
	 * include -3004 to -3009, and the operation codes include -3030; those values are declared at
	 * the end of this section.
	 */
	public static final int KS_PKCS1_EME_OAEP_ENCODE_UNKNOWN_ID_ERR = -3001;
	public static final int KS_PKCS1_EME_OAEP_ENCODE_MSG_TOO_LONG_ERR = -3002;
	public static final int KS_PKCS1_EME_OAEP_ENCODE_MALLOC_ERR = -3003;

	public static final int KS_PKCS1_EME_OAEP_DECODE_UNKNOWN_ID_ERR = -3010;
	public static final int KS_PKCS1_EME_OAEP_DECODE_DECODING_ERR = -3011;
	public static final int KS_PKCS1_EME_OAEP_DECODE_MALLOC_FAILED_ERR = -3012;
	public static final int KS_PKCS1_EMSA_PSS_ENCODE_UNKNOWN_HASHID_ERR = -3013;
	public static final int KS_PKCS1_EMSA_PSS_ENCODE_MALLOC_FAILED_ERR = -3014;
	public static final int KS_PKCS1_EMSA_PSS_ENCODE_ENCODING_ERR = -3015;
	public static final int KS_PKCS1_EMSA_PSS_VERIFY_UNKNOWN_HASHID_ERR = -3016;
	public static final int KS_PKCS1_EMSA_PSS_VERIFY_MALLOC_FAILED_ERR = -3017;
	public static final int KS_PKCS1_EMSA_PSS_VERIFY_INCONSISTENT_ERR = -3018;

	/**
	 * V1.5 encrypt and decrypt codes are -3019 to -3023. OAEP encrypt allocation follows at -3024,
	 * and OAEP decrypt takes -3025 and -3026.
	 */
	public static final int KS_PKCS1_V15_ENCRYPT_INVALID_INPUT_ERR = -3019;
	public static final int KS_PKCS1_V15_ENCRYPT_MALLOC_FAILED_ERR = -3020;
	public static final int KS_PKCS1_V15_DECRYPT_INVALID_INPUT_ERR = -3021;
	public static final int KS_PKCS1_V15_DECRYPT_MALLOC_FAILED_ERR = -3022;
	public static final int KS_PKCS1_V15_DECRYPT_DECRYPTION_ERR = -3023;
	public static final int KS_PKCS1_OAEP_ENCRYPT_MALLOC_ERR = -3024;

	public static final int KS_PKCS1_OAEP_DECRYPT_MALLOC_FAILED_ERR = -3025;
	public static final int KS_PKCS1_OAEP_DECRYPT_DECRYPTION_ERR = -3026;
	public static final int KS_PKCS1_V15_SIGN_INVALID_INPUT_ERR = -3027;
	public static final int KS_PKCS1_V15_SIGN_MALLOC_FAILED_ERR = -3028;
	/**
	 * MODULUS_TOO_SHORT is -3029 for sign and -3034 for verify. The value between them, -3030,
	 * belongs to the EMSA V1.5 encoding constant at the end of this section.
	 */
	public static final int KS_PKCS1_V15_SIGN_MODULUS_TOO_SHORT_ERR = -3029;
	public static final int KS_PKCS1_V15_VERIFY_INVALID_INPUT_ERR = -3031;
	public static final int KS_PKCS1_V15_VERIFY_MALLOC_FAILED_ERR = -3032;
	public static final int KS_PKCS1_V15_VERIFY_INVALID_SIGNATURE_ERR = -3033;

	public static final int KS_PKCS1_V15_VERIFY_MODULUS_TOO_SHORT_ERR = -3034;
	/**
	 * PSS sign and verify codes take -3035 to -3041: invalid input, unknown hash ID and allocation
	 * for each operation, plus an invalid-signature code for verify at -3041.
	 */
	public static final int KS_PKCS1_PSS_SIGN_INVALID_INPUT_ERR = -3035;
	public static final int KS_PKCS1_PSS_SIGN_UNKNOWN_HASHID_ERR = -3036;
	public static final int KS_PKCS1_PSS_SIGN_MALLOC_FAILED_ERR = -3037;
	public static final int KS_PKCS1_PSS_VERIFY_INVALID_INPUT_ERR = -3038;
	public static final int KS_PKCS1_PSS_VERIFY_MALLOC_FAILED_ERR = -3039;
	public static final int KS_PKCS1_PSS_VERIFY_UNKNOWN_HASHID_ERR = -3040;
	public static final int KS_PKCS1_PSS_VERIFY_INVALID_SIGNATURE_ERR = -3041;
	/**
	 * Key encoding codes -3042 to -3045 close the PKCS #1 block. Decode tag errors for the same
	 * key kinds are in the ASN.1 block at -3503 and -3504.
	 */
	public static final int KS_PKCS1_PUBLICKEY_ENCODE_INVALID_INPUT_ERR = -3042;
	public static final int KS_PKCS1_PUBLICKEY_ENCODE_MALLOC_FAILED_ERR = -3043;
	public static final int KS_PKCS1_PRIVATEKEY_ENCODE_INVALID_INPUT_ERR = -3044;
	public static final int KS_PKCS1_PRIVATEKEY_ENCODE_MALLOC_ERR = -3045;
	/**
	 * -3004 to -3009 fill the gap between the OAEP encode codes -3001 to -3003 and the OAEP decode
	 * codes from -3010. The block's values stay contiguous even though its declarations do not.
	 */
	public static final int KS_PKCS1_I2OSP_INTEGER_TOO_LARGE_ERR = -3004;
	public static final int KS_PKCS1_MGF1_UNKNOWN_ID_ERR = -3005;
	public static final int KS_PKCS1_EME_V15_ENCODE_MSG_TOO_LONG_ERR = -3007;
	public static final int KS_PKCS1_EME_V15_ENCODE_INVALID_INPUT_ERR = -3006;
	public static final int KS_PKCS1_EME_V15_DECODE_INVALID_INPUT_ERR = -3008;
	public static final int KS_PKCS1_EME_V15_DECODE_DECODING_ERR = -3009;
	/**
	 * -3030 sits between the V1.5 sign code -3029 and the V1.5 verify code -3031.
	 */
	public static final int KS_PKCS1_EMSA_V15_ENCODE_INTENDED_ENC_MSG_LEN_TOO_SHORT_ERR = -3030;

	/******************************************************************************
	 * ASYM
	 ******************************************************************************/
	public static final int KS_ASYM_ID_RSA = 0x01;
	/**
	 * Asymmetric algorithm IDs are RSA 0x01, KCDSA 0x05 and ECDSA 0x0C, which are not consecutive.
	 */
	public static final int KS_ASYM_ID_KCDSA = 0x05;
	public static final int KS_ASYM_ID_ECDSA = 0x0C;

	/**
	 * Public-key encryption IDs are V1.5 0x01, OAEP 0x03, and OAEP with a named hash 0x0B to 0x0E
	 * for SHA224 through SHA512. These numbers overlap other families: 0x01 is also KS_ASYM_ID_RSA
	 * and 0x0B is also KS_ASYM_SIGNID_RSA_PSS, so a value's meaning depends on the family it is
	 * read as.
	 */
	public static final int KS_ASYM_PENCID_RSA_V15 = 0x01;
	public static final int KS_ASYM_PENCID_RSA_OAEP = 0x03;
	public static final int KS_ASYM_PENCID_RSA_OAEP_SHA224 = 0x0B;
	public static final int KS_ASYM_PENCID_RSA_OAEP_SHA256 = 0x0C;
	public static final int KS_ASYM_PENCID_RSA_OAEP_SHA384 = 0x0D;
	public static final int KS_ASYM_PENCID_RSA_OAEP_SHA512 = 0x0E;

	/**
	 * Signature IDs are declared interleaved: V1.5 with a hash 0x03 to 0x06, V1.5 OTHER 0x09, PSS
	 * 0x0B, KCDSA 0x10 to 0x12, ECDSA with SHA1 0x15, and PSS with a hash 0x1F to 0x22. For
	 * example, PSS_SHA384 0x21 is one above PSS_SHA256 0x20. All fourteen values are distinct.
	 */
	public static final int KS_ASYM_SIGNID_RSA_V15_OTHER = 0x09;
	public static final int KS_ASYM_SIGNID_RSA_PSS = 0x0B;
	public static final int KS_ASYM_SIGNID_RSA_PSS_SHA224 = 0x1F;
	public static final int KS_ASYM_SIGNID_RSA_V15_SHA1 = 0x03;
	public static final int KS_ASYM_SIGNID_RSA_V15_SHA256 = 0x04;
	public static final int KS_ASYM_SIGNID_RSA_PSS_SHA256 = 0x20;
	public static final int KS_ASYM_SIGNID_RSA_V15_SHA384 = 0x05;
	public static final int KS_ASYM_SIGNID_RSA_PSS_SHA384 = 0x21;
	public static final int KS_ASYM_SIGNID_RSA_V15_SHA512 = 0x06;
	public static final int KS_ASYM_SIGNID_RSA_PSS_SHA512 = 0x22;
	public static final int KS_ASYM_SIGNID_KCDSA_SHA1 = 0x10;
	public static final int KS_ASYM_SIGNID_KCDSA_HAS160 = 0x11;
	public static final int KS_ASYM_SIGNID_KCDSA_SHA256 = 0x12;
	public static final int KS_ASYM_SIGNID_ECDSA_SHA1 = 0x15;

	/**
	 * The message selector is 0 for a message and 1 for a hash. It is the only family in the file
	 * that uses 0.
	 */
	public static final int KS_ASYM_MSGID_MESSAGE = 0;
	public static final int KS_ASYM_MSGID_HASH = 1;

	/**
	 * This code is -1001, one below KS_COM_ERR -1000 in the common block. Every other asymmetric
	 * code in this section is in the -6000 block.
	 */
	public static final int KS_ASYM_INVALID_INPUT_ERR = -1001;
	/**
	 * Asymmetric codes here run from -6002 to -6060 by operation: param copy, encode and decode,
	 * key copy, encode and decode, generation, verification, encrypt, decrypt, and sign and verify
	 * with their init, update and final steps. Each operation has invalid-input, allocation or
	 * unknown-ID variants.
	 */
	public static final int KS_ASYM_PARAM_COPY_UNKNOWN_ASYMID_ERR = -6004;
	public static final int KS_KCDSA_PARAM_COPY_INVALID_INPUT_ERR = -6002;
	public static final int KS_ASYM_PARAM_ENCODE_INVALID_INPUT_ERR = -6005;
	public static final int KS_ASYM_PARAM_ENCODE_UNKNOWN_ASYMID_ERR = -6006;
	public static final int KS_ASYM_PARAM_DECODE_INVALID_INPUT_ERR = -6007;
	public static final int KS_ASYM_PARAM_DECODE_MALLOC_FAILED_ERR = -6008;
	public static final int KS_ASYM_PARAM_DECODE_UNKNOWN_ASYMID_ERR = -6009;
	/**
	 * The RSA key copy codes, -6010 here and -6016 below, carry RSA in the name but sit in the
	 * -6000 block, not the -4500 RSA block.
	 */
	public static final int KS_RSA_PRIVKEY_COPY_INVALID_INPUT_ERR = -6010;
	public static final int KS_ASYM_PRIVKEY_ENCODE_INVALID_INPUT_ERR = -6011;
	public static final int KS_ASYM_PRIVKEY_ENCODE_UNKNOWN_ASYM_ID_ERR = -6012;
	public static final int KS_ASYM_PRIVKEY_DECODE_INVALID_INPUT_ERR = -6013;
	public static final int KS_ASYM_PRIVKEY_DECODE_UNKNOWN_ASYM_ID_ERR = -6014;
	public static final int KS_ASYM_PRIVKEY_DECODE_MALLOC_FAILED_ERR = -6015;
	public static final int KS_ASYM_PUBKEY_ENCODE_INVALID_INPUT_ERR = -6018;
	public static final int KS_ASYM_PUBKEY_ENCODE_UNKNOWN_ASYMID_ERR = -6019;
	public static final int KS_RSA_PUBKEY_COPY_INVALID_INPUT_ERR = -6016;
	public static final int KS_ASYM_PUBKEY_COPY_UNKNOWN_ASYMID_ERR = -6017;
	public static final int KS_ASYM_PUBKEY_DECODE_INVALID_INPUT_ERR = -6020;
	public static final int KS_ASYM_PUBKEY_DECODE_MALLOC_ERR = -6021;
	public static final int KS_ASYM_PUBKEY_DECODE_UNKNOWN_ASYMID_ERR = -6022;
	public static final int KS_ASYM_GENPARAM_INVALID_INPUT_ERR = -6023;
	public static final int KS_ASYM_GENPARAM_MALLOC_ERR = -6024;
	public static final int KS_ASYM_GENPARAM_UNKNOWN_ASYMID_ERR = -6025;
	public static final int KS_ASYM_VERIFYPARAM_INVALID_INPUT_ERR = -6026;
	public static final int KS_ASYM_VERIFYPARAM_UNKNOWN_ASYMID_ERR = -6027;
	public static final int KS_ASYM_GENKEYPAIR_INVALID_INPUT_ERR = -6028;
	public static final int KS_ASYM_GENKEYPAIR_MALLOC_ERR = -6029;
	public static final int KS_ASYM_GENKEYPAIR_UNKNOWN_ASYMID_ERR = -6030;
	public static final int KS_ASYM_VERIFYPUBKEY_INVALID_INPUT_ERR = -6031;
	public static final int KS_ASYM_VERIFYPUBKEY_UNKNOWN_ASYMID_ERR = -6032;
	public static final int KS_ASYM_PROVE_KEYPAIR_INVALID_INPUT_ERR = -6033;
	public static final int KS_ASYM_PROVE_KEYPAIR_UNKNOWN_ASYMID_ERR = -6034;
	public static final int KS_ASYM_ENCRYPT_INVALID_INPUT_ERR = -6035;
	/**
	 * The unknown-ID codes for encrypt and decrypt, -6036 and -6038, have no _ERR suffix, and
	 * neither do -6040 and -6044 below, so a search for _ERR misses them.
	 */
	public static final int KS_ASYM_ENCRYPT_UNKNOWN_ASYMID = -6036;
	public static final int KS_ASYM_DECRYPT_INVALID_INPUT_ERR = -6037;
	public static final int KS_ASYM_DECRYPT_UNKNOWN_ASYMID = -6038;
	public static final int KS_ASYM_SIGN_INVALID_INPUT_ERR = -6039;
	public static final int KS_ASYM_SIGN_UNKNOWN_MSGID = -6040;
	public static final int KS_ASYM_SIGN_MALLOC_ERR = -6041;
	/**
	 * -6042 is a KCDSA hash-init code placed by value among the asymmetric sign codes. The -5000
	 * block has a separate KCDSA hash code, KS_KCDSA_Hash_INVALID_INPUT_ERR at -5022.
	 */
	public static final int KS_KCDSA_HASH_INIT_INVALID_INPUT_ERR = -6042;
	public static final int KS_ASYM_SIGNVERIFY_INIT_INVALID_INPUT_ERR = -6043;
	public static final int KS_ASYM_SIGNVERIFY_INIT_UNKNOWN_SIGNID = -6044;
	public static final int KS_ASYM_SIGN_INIT_INVALID_INPUT_ERR = -6045;
	public static final int KS_ASYM_SIGN_INIT_MALLOC_ERR = -6046;
	public static final int KS_ASYM_SIGN_UPDATE_INVALID_INPUT_ERR = -6047;
	public static final int KS_ASYM_SIGN_FINAL_INVALID_INPUT_ERR = -6048;
	public static final int KS_ASYM_SIGN_FINAL_MALLOC_ERR = -6049;
	public static final int KS_ASYM_SIGN_FINAL_UNKNOWN_SIGNID_ERR = -6050;
	public static final int KS_ASYM_VERIFY_INVALID_INPUT_ERR = -6051;
	public static final int KS_ASYM_VERIFY_UNKNOWN_MSGID_ERR = -6052;
	public static final int KS_ASYM_VERIFY_MALLOC_ERR = -6053;
	public static final int KS_ASYM_VERIFY_INIT_INVALID_INPUT_ERR = -6054;
	public static final int KS_ASYM_VERIFY_INIT_MALLOC_ERR = -6055;
	public static final int KS_ASYM_VERIFY_UPDATE_INVALID_INPUT_ERR = -6056;
	public static final int KS_ASYM_VERIFY_FINAL_INVALID_INPUT_ERR = -6057;
	public static final int KS_ASYM_VERIFY_FINAL_MALLOC_ERR = -6058;
	public static final int KS_ASYM_VERIFY_FINAL_UNKNOWN_SIGNID_ERR = -6059;
	public static final int KS_ASYM_SELFTEST_MALLOC_ERR = -6060;
	/**
	 * -6096 is a different value from KS_ASYM_GENPARAM_MALLOC_ERR -6024, despite the similar name.
	 * It, -6102, -6103, -6109 and -6113 interleave in value with the KSC_ codes; -6096 falls
	 * between -6095 and -6097.
	 */
	public static final int KS_ASYM_GENPARAM_MALLOC_FAILED_ERR = -6096;
	public static final int KS_ASYM_SIGNPARAM_CONVERT_INVALID_INPUT_ERR = -6102;
	public static final int KS_ASYM_SIGNPARAM_CONVERT_MALLOC_FAILED_ERR = -6103;
	public static final int KS_ASYM_PRIVKEY_COPY_MALLOC_ERR = -6109;
	public static final int KS_ASYM_PRIVKEY_COPY_UNKNOWN_ASYMID_ERR = -6113;

	/******************************************************************************
	 * SYM
	 ******************************************************************************/
	public static final int KS_SYM_ERR = -4000; /* SYM */
	/**
	 * Symmetric errors from -4001 to -4020 cover info lookup, init, padding length, and the
	 * encrypt and decrypt init, update and final steps. The AES codes continue the sequence at
	 * -4021 to -4025.
	 */
	public static final int KS_SYM_GETINFO_UNKNOWN_ID_ERR = -4001;
	public static final int KS_SYM_INIT_UNKNOWN_MODE_ERR = -4002;
	public static final int KS_SYM_INIT_IV_LEN_ERR = -4003;
	public static final int KS_SYM_INIT_MODE_SIZE_ERR = -4004;
	public static final int KS_SYM_INIT_UNKNOWN_PADDING_ERR = -4005;
	public static final int KS_SYM_MAIN_UNKNOWN_ID_ERR = -4006;
	public static final int KS_SYM_GETPADLEN_INVALID_HASH_PADDING_ERR = -4007;
	public static final int KS_SYM_GETPADLEN_INVALID_PKCS_PADDING_ERR = -4008;

	public static final int KS_SYM_ENCINIT_INVALID_INPUT_ERR = -4009;
	public static final int KS_SYM_ENCINIT_KEY_LENGTH_ERR = -4010;
	public static final int KS_SYM_ENCUPDATE_INVALID_INPUT_ERR = -4011;
	public static final int KS_SYM_ENCFINAL_INVALID_INPUT_ERR = -4012;
	public static final int KS_SYM_ENCFINAL_ENCRYPT_FAILED_ERR = -4013;
	/**
	 * The allocation failures for encrypt and decrypt are -6135 here and -6136 below. They sit in
	 * the -6000 block next to the KSC_ allocation codes, which end at -6134, not in the -4000
	 * symmetric block.
	 */
	public static final int KS_SYM_ENC_MALLOC_FAILED_ERR = -6135;

	public static final int KS_SYM_DECINIT_INVALID_INPUT_ERR = -4014;
	public static final int KS_SYM_DECINIT_KEY_LENGTH_ERR = -4015;
	public static final int KS_SYM_DECUPDATE_INVALID_INPUT_ERR = -4016;
	public static final int KS_SYM_DECFINAL_INVALID_INPUT_ERR = -4017;
	public static final int KS_SYM_DECFINAL_DECRYPT_FAILED_ERR = -4018;
	/**
	 * Decrypt final gives a failed decryption (-4018) and bad padding (-4019) distinct codes, so
	 * the two cases can be told apart by value.
	 */
	public static final int KS_SYM_DECFINAL_INVALID_PADDING_ERR = -4019;
	public static final int KS_SYM_DEC_INVALID_INPUT_ERR = -4020;
	public static final int KS_SYM_DEC_MALLOC_FAILED_ERR = -6136;

	/* Symmetric Encryption Mode */
	public static final int KS_SYM_MODE_ECB = 0x01; /* Electronic Code Book */
	/**
	 * Modes are numbered 1 to 5 in the order ECB, CBC, CFB, OFB, CTR, and 0 is not a mode.
	 */
	public static final int KS_SYM_MODE_CBC = 0x02; /* Cipher Block Chaining */
	public static final int KS_SYM_MODE_CFB = 0x03; /* Cipher Feed Back */
	public static final int KS_SYM_MODE_OFB = 0x04; /* Output Feed Back */
	public static final int KS_SYM_MODE_CTR = 0x05; /* Counter */

	/* Symmetric Padding */
	public static final int KS_SYM_PADDING_NO = 0x01; /* No Padding */
	public static final int KS_SYM_PADDING_ZERO = 0x02; /* Zero Padding */
	public static final int KS_SYM_PADDING_HASH = 0x03; /* Hash Padding */
	public static final int KS_SYM_PADDING_PKCS = 0x04; /* PKCS Padding */

	/******************************************************************************
	 * AES
	 ******************************************************************************/
	public static final int KS_AES_MAKEKEY_INVALID_INPUT_ERR = -4021;
	/**
	 * AES errors -4021 to -4025 give one invalid-input code to key setup and one to each of ECB,
	 * CBC, CFB and OFB.
	 */
	public static final int KS_AES_ECB_INVALID_INPUT_ERR = -4022;
	public static final int KS_AES_CBC_INVALID_INPUT_ERR = -4023;
	public static final int KS_AES_CFB_INVALID_INPUT_ERR = -4024;
	public static final int KS_AES_OFB_INVALID_INPUT_ERR = -4025;

	/************************************************************************************************
	 * kcdsa
	 ************************************************************************************************/
	public static final int KS_KCDSA_ERR = -5000;
	/**
	 * KCDSA errors run from -5001 to -5024, with -5021 declared in the big section. The two
	 * parameter-encoding codes at the end of this section take -3506 and -3507 in the ASN.1 block
	 * instead.
	 */
	public static final int KS_KCDSA_VALIDATION_FAIL_ERR = -5001;
	public static final int KS_KCDSA_GENPRIME_PARAM_VALIDATION_FAIL_ERR = -5002;
	public static final int KS_KCDSA_PROVE_KEYPAIR_INVALID_INPUT_ERR = -5003;
	public static final int KS_KCDSA_PROVE_KEYPAIR_INVALID_KEY_PAIR_ERR = -5004;
	public static final int KS_KCDSA_GEN_KEYPAIR_INVALID_INPUT_ERR = -5005;
	public static final int KS_KCDSA_SIGN_INVALID_INPUT_ERR = -5006;
	public static final int KS_KCDSA_SIGN_DATA_OVERFLOW_ERR = -5007;
	public static final int KS_KCDSA_VERIFY_INVALID_INPUT_ERR = -5008;
	/**
	 * The prime checks report p and q separately, at -5009 and -5010, with -5011 for an invalid
	 * parameter.
	 */
	public static final int KS_KCDSA_VERIFYPQPRIME_P_ISNOT_PRIME_ERR = -5009;
	public static final int KS_KCDSA_VERIFYPQPRIME_Q_ISNOT_PRIME_ERR = -5010;
	public static final int KS_KCDSA_VERIFYPQPRIME_INVALID_PARAMETER_ERR = -5011;
	public static final int KS_KCDSA_VERIFY_BASE_INVALID_INPUT_ERR = -5012;
	public static final int KS_KCDSA_VERIFY_BASE_INVALID_PARAMETER_ERR = -5013;
	public static final int KS_KCDSA_VERIFY_PARAM_INVALID_INPUT_ERR = -5014;
	public static final int KS_KCDSA_VERIFY_PARAM_INVALID_PARAMETER_ERR = -5015;
	public static final int KS_KCDSA_VERIFY_PUBKEY_INVALID_INPUT_ERR = -5016;
	public static final int KS_KCDSA_VERIFY_PUBKEY_INVALID_KEY_ERR = -5017;
	public static final int KS_KCDSA_SIGN_ENCODE_MALLOC_ERR = -5018;
	public static final int KS_KCDSA_VALIDATIONPARAM_ENCODE_MALLOC_FAILED_ERR = -5019;
	public static final int KS_BIG_KCDSA_PRNG_MALLOC_FAILED_ERR = -5020;
	public static final int KS_KCDSA_Hash_INVALID_INPUT_ERR = -5022;
	public static final int KS_KCDSA_PUBLICKEY_ENCODE_INVALID_INPUT_ERR = -5023;
	public static final int KS_KCDSA_PUBLICKEY_DECODE_INVALID_INPUT_ERR = -5024;
	public static final int KS_KCDSA_PARAMS_ENCODE_MALLOC_FAILED_ERR = -3506;
	public static final int KS_KCDSA_PARAMS_ENCODE_INVALID_INPUT_ERR = -3507;
	/************************************************************************************************
	 * big
	 ************************************************************************************************/

	public static final int KS_BIG_HEXU8TOBIG_BUFFER_OVERFLOW_ERR = -2011;
	/**
	 * Big-number errors continue from -2005 to -2013 after the -2000 to -2004 group near the top,
	 * and are declared out of numeric order. -1505 and -5021 here are random allocation codes
	 * whose values place them in the random and KCDSA blocks.
	 */
	public static final int KS_BIG_U8TOBIG_BUFFER_OVERFLOW_ERR = -2010;
	public static final int KS_BIG_U8TOBIG_INVALID_INPUT_ERR = -2009;
	public static final int KS_BIG_ABSINC_MEMORY_OVERFLOW_ERR = -2008;
	/**
	 * Unlike the rest of this group, this name has no _ERR suffix.
	 */
	public static final int KS_BIG_ABSDEC_INVALID_INPUT = -2012;
	public static final int KS_BIG_DIV_INVALID_INPUT_ERR = -2013;
	public static final int KS_BIG_DIVBYWORD_INVALID_INPUT_ERR = -2007;
	public static final int KS_BIG_RANDOM_MALLOC_FAILED_ERR = -1505;
	public static final int KS_BIG_RANDOM_KCDSA_MALLOC_FAILED_ERR = -5021;
	public static final int KS_BIG_MODEXP_WINDOW2_MALLOC_FAILED_ERR = -2006;
	public static final int KS_BIG_MODEXP_WINDOWSMONT_MALLOC_FAILED_ERR = -2005;

	/* CMVP state errors */
	public static final int KS_CMVP_RAND_GETRAND_SELFTEST_FAILED_ERR = -6001;
	/**
	 * CMVP state codes -6061 and -6063 to -6066 cover an uninitialised module, a disallowed state,
	 * an unknown state ID, and being in the finalized or error state. The last two match
	 * KS_STATE_ID_FINALIZED and KS_STATE_ID_ERROR by name only; nothing here links the values.
	 */
	public static final int KS_CMVP_NOT_INITIALIZED_ERR = -6061;
	public static final int KS_CMVP_STATE_NOT_ALLOWED_ERR = -6063;
	public static final int KS_CMVP_UNKNOWN_STATEID_ERR = -6064;
	public static final int KS_CMVP_STATE_IN_FINALIZED_ERR = -6065;
	public static final int KS_CMVP_STATE_IN_ERROR_ERR = -6066;
	/**
	 * The symmetric member of the state-check ID family near the top, declared here at -6067.
	 */
	public static final int KS_STATE_CHECKSYMID_UNSUPPORTED_ID_ERR = -6067;
	/**
	 * There are two self-test failure codes with different values: KS_CMVP_SELFTEST_FAILED_ERR
	 * -6089 here and KSC_CMVP_SELFTEST_FAILED_ERR -6062 below.
	 */
	public static final int KS_CMVP_SELFTEST_FAILED_ERR = -6089;
	/**
	 * -6150 follows KS_STATE_CHECKMGFID_UNSUPPORTED_ID_ERR -6149 and comes before the key-size
	 * codes -6151 to -6153 at the end of the file.
	 */
	public static final int KS_CMVP_MOVESTATE_ERR = -6150;

	/**
	 * The conditional-test codes -6111 and -6112 sit next to the RNG self-test code -6110 in
	 * value.
	 */
	public static final int KS_ASYM_CONDTEST_UNKNOWN_ASYMID_ERR = -6111;
	public static final int KS_ASYM_CONDTEST_FAILED_ERR = -6112;
	/**
	 * -6148 falls between the KSC_ HMAC state codes, which end at -6147, and the MGF code -6149.
	 */
	public static final int KS_ASYM_SIGN_CTX_SET_MALLOC_FAILED_ERR = -6148;

	/* KSC error codes */
	public static final int KSC_CMVP_SELFTEST_FAILED_ERR = -6062;
	/**
	 * The KSC_ codes are -6062 and values from -6083 to -6147, interleaved with KS_ codes declared
	 * elsewhere such as -6089 and -6096. The KSC_ or KS_ prefix therefore does not mark a separate
	 * numeric range.
	 */
	public static final int KSC_KEY_GENSECKEY_INVALID_INPUT_ERR = -6083;
	public static final int KSC_KEY_GENSECKEY_KEY_LENGTH_ERR = -6084;
	public static final int KSC_KEY_GENSECKEY_MALLOC_FAILED_ERR = -6085;
	/**
	 * The ENCBLOB mismatch codes pair each operation with its init step: encrypt -6086 and -6087,
	 * HMAC -6088 and -6092, and decrypt -6090 and -6091.
	 */
	public static final int KSC_SYM_ENCRYPT_MISMATCH_ENCBLOB_ERR = -6086;
	public static final int KSC_SYM_ENCRYPT_INIT_MISMATCH_ENCBLOB_ERR = -6087;
	public static final int KSC_HMAC_MISMATCH_ENCBLOB_ERR = -6088;
	public static final int KSC_SYM_DECRYPT_MISMATCH_ENCBLOB_ERR = -6090;
	public static final int KSC_SYM_DECRYPT_INIT_MISMATCH_ENCBLOB_ERR = -6091;
	public static final int KSC_HMAC_INIT_MISMATCH_ENCBLOB_ERR = -6092;
	public static final int KSC_ASYM_PARAM_COPY_MALLOC_FAILED_ERR = -6093;
	public static final int KSC_KEY_PRIKEY_COPY_MALLOC_FAILED_ERR = -6094;
	public static final int KSC_KEY_PUBKEY_COPY_MALLOC_FAILED_ERR = -6095;
	public static final int KSC_KEY_GENKEYPAIR_INVALID_INPUT_ERR = -6097;
	public static final int KSC_KEY_CHECK_KEYPAIR_INVALID_INPUT_ERR = -6098;
	public static final int KSC_ASYM_ENCRYPT_INVALID_INPUT_ERR = -6099;
	public static final int KSC_ASYM_DECRYPT_INVALID_INPUT_ERR = -6100;
	public static final int KSC_ASYM_SIGNPARAM_COPY_INVALID_INPUT_ERR = -6101;
	public static final int KSC_ASYM_SIGN_INVALID_INPUT_ERR = -6104;
	public static final int KSC_ASYM_SIGN_MALLOC_FAILED_ERR = -6105;
	public static final int KSC_ASYM_VERIFY_INVALID_INPUT_ERR = -6106;
	public static final int KSC_ASYM_VERIFY_MALLOC_FAILED_ERR = -6107;
	public static final int KSC_ASYM_VERIFY_FINAL_MALLOC_FAILED_ERR = -6108;
	public static final int KSC_SYM_PARAM_COPY_INVALID_INPUT_ERR = -6115;
	public static final int KSC_SYM_CTX_COPY_INVALID_INPUT_ERR = -6116;
	public static final int KSC_ASYM_GENPARAMPARAM_COPY_INVALID_INPUT_ERR = -6117;
	public static final int KSC_ASYM_PENEPARAM_COPY_MALLOC_FAILED_ERR = -6118;
	public static final int KSC_ASYM_ENCRYPT_MALLOC_FAILED_ERR = -6119;
	public static final int KSC_ASYM_DECRYPT_MALLOC_FAILED_ERR = -6120;
	public static final int KSC_KEY_GENKEYPAIR_MALLOC_FAILED_ERR = -6121;
	/**
	 * Each streaming step has its own allocation code: symmetric encrypt init, update and final
	 * -6122 to -6124, and decrypt -6125 to -6127. Hash init is -6128, with update and final at
	 * -6130 and -6131 around the param copy code -6129, and HMAC takes -6132 to -6134.
	 */
	public static final int KSC_SYM_ENCRYPT_INIT_MALLOC_FAILED_ERR = -6122;
	public static final int KSC_SYM_ENCRYPT_UPDATE_MALLOC_FAILED_ERR = -6123;
	public static final int KSC_SYM_ENCRYPT_FINAL_MALLOC_FAILED_ERR = -6124;
	public static final int KSC_SYM_DECRYPT_INIT_MALLOC_FAILED_ERR = -6125;
	public static final int KSC_SYM_DECRYPT_UPDATE_MALLOC_FAILED_ERR = -6126;
	public static final int KSC_SYM_DECRYPT_FINAL_MALLOC_FAILED_ERR = -6127;
	public static final int KSC_HASH_INIT_MALLOC_FAILED_ERR = -6128;
	public static final int KSC_SYM_PARAM_COPY_MALLOC_FAILED_ERR = -6129;
	public static final int KSC_HASH_UPDATE_MALLOC_FAILED_ERR = -6130;
	public static final int KSC_HASH_FINAL_MALLOC_FAILED_ERR = -6131;
	public static final int KSC_HMAC_INIT_MALLOC_FAILED_ERR = -6132;
	public static final int KSC_HMAC_UPDATE_MALLOC_FAILED_ERR = -6133;
	public static final int KSC_HMAC_FINAL_MALLOC_FAILED_ERR = -6134;
	public static final int KSC_HASH_CTX_COPY_INVALID_INPUT_ERR = -6137;
	public static final int KSC_HMAC_CTX_COPY_INVALID_INPUT_ERR = -6138;
	public static final int KSC_ASYM_PENCPARAM_COPY_INVALID_INPUT_ERR = -6139;
	public static final int KSC_KEY_CHECK_KEYPAIR_MALLOC_FAILED_ERR = -6140;
	public static final int KSC_ASYM_SIGNPARAM_COPY_MALLOC_FAILED_ERR = -6141;
	/**
	 * The context-state checks come in pairs for symmetric, hash and HMAC contexts, one for
	 * invalid input and one for a state ID that does not match, from -6142 to -6147.
	 */
	public static final int KSC_STATE_CHECKSYMCTXSTATE_INVALID_INPUT_ERR = -6142;
	public static final int KSC_STATE_CHECKSYMCTXSTATE_NOTMATCH_STATEID_ERR = -6143;
	public static final int KSC_STATE_CHECKHASHCTXSTATE_INVALID_INPUT_ERR = -6144;
	public static final int KSC_STATE_CHECKHASHCTXSTATE_NOTMATCH_STATEID_ERR = -6145;
	public static final int KSC_STATE_CHECKHMACCTXSTATE_INVALID_INPUT_ERR = -6146;
	public static final int KSC_STATE_CHECKHMACCTXSTATE_NOTMATCH_STATEID_ERR = -6147;

	/* key size check */
	public static final int KSC_CMVP_State_CheckGenSize_UNSUPPORTED_KEYSIZE_ERR = -6151;
	/**
	 * The key-size codes, -6151 on the line above through -6153, close the -6000 block and are the
	 * most negative values in the file.
	 */
	public static final int KSC_CMVP_State_CheckPrimeSize_UNSUPPORTED_KEYSIZE_ERR = -6152;
	public static final int KSC_CMVP_State_CheckKCDSAPrivateKeySize_UNSUPPORTED_KEYSIZE_ERR = -6153;

}
