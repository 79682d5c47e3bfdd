/*
 * Holds mutable static settings for the certificate relay security level.
 */
package com.dalleria.ksw;

public class RSKSWCertRelay {

	public static int RSKSWConstCRSecLevel_SHA1;	//!<Gen SHA1 Mode
	public static int RSKSWConstCRSecLevel_SHA256 = 0x01;
	
	
	public static int securityLevel;
	
}
