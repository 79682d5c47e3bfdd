/*
 * Builds and parses an unencrypted private key structure: SEQUENCE { INTEGER version, algorithm
 * identifier, OCTET STRING key }, followed by a fixed attribute prefix and random bytes when
 * random data is given. EncodePrivateKeyInfo returns its encoding without storing it, while
 * DecodePrivateKeyInfo fills the fields the getters return.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

final public class KSPrivateKeyInfo
{
    public KSPrivateKeyInfo(final byte[] privateKeyInfo) throws RSKSWException
    {
    	DecodePrivateKeyInfo(privateKeyInfo);
    }

    public KSPrivateKeyInfo()
    {
    }

    public KSPrivateKeyInfo(byte[] privateKey, byte[] randomData) throws RSKSWException
    {
    	EncodePrivateKeyInfo(privateKey, randomData);
    }

    public byte[] EncodePrivateKeyInfo(byte[] privateKey, byte[] randomData)
    {
    	byte[] integer = KSDer.INTEGER(0);
    	// KSOid constants are copied raw as complete encodings, and randomData is appended
    	// unwrapped right after vidAttribute.
    	byte[] algIden = KSOid.RSAEncryption;
    	byte[] octets  = KSDer.OCTETSTRING(privateKey);
    	byte[] attr    = null;
    	
    	byte[] retBytez = null;
    	int attrLen = 0;
    	
    	// With null randomData, the structure ends at the key OCTET STRING.
    	if(randomData != null) {
    		attr = KSOid.vidAttribute;
    		attrLen = attr.length + randomData.length;
    	}
    	
    	retBytez = new byte[integer.length + 
    	                    algIden.length + 
    	                    octets.length  +
    	                    attrLen];
    	
    	int start = 0;
    	System.arraycopy(integer, 0, retBytez, start, integer.length);
    	start += integer.length;
    	System.arraycopy(algIden, 0, retBytez, start, algIden.length);
    	start += algIden.length;
    	System.arraycopy(octets, 0, retBytez, start, octets.length);
    	start += octets.length;
    	
    	if(attrLen != 0) {
    		System.arraycopy(attr, 0, retBytez, start, attr.length);
    		start += attr.length;
    		System.arraycopy(randomData, 0, retBytez, start, randomData.length);
    		start += randomData.length;
    	}

    	return KSDer.SEQUENCE(retBytez);
    }


    public void DecodePrivateKeyInfo(final byte[] encryptdKeyInfo) 
    throws RSKSWException
    {
        int ret;
        int len;
        KSDerType derType;

        int pos = 0;
        derType = KSDer.dSEQUENCE(encryptdKeyInfo, pos);
        ret = derType.ret;
        pos += ret;

        {
        	derType = KSDer.dINTEGER(encryptdKeyInfo, pos);
            ret = derType.ret;
            pos += ret;
            this.version = derType.num;

            derType = KSDer.dSEQUENCE(encryptdKeyInfo, pos);
            len = derType.len;
            ret = derType.ret;
            pos += ret;

            // The algorithm identifier is kept whole, header included: ret header bytes plus len
            // content bytes copied from pos - ret, after which pos skips the contents.
            privateKeyAlgId = new byte[len + ret];
            System.arraycopy(encryptdKeyInfo, pos - ret, privateKeyAlgId, 0, privateKeyAlgId.length);
            pos += len;

            derType = KSDer.dOCTETSTRING(encryptdKeyInfo, pos);

            ret = derType.ret;
            pos += ret;
            DerPrivateKey = derType.dest;
            
            // the random value is the trailing 20 bytes of the structure
            random = new byte[20];
            // The offset is fixed from the end, not parsed, so this relies on the key having been
            // encoded with 20 random bytes last.
            System.arraycopy(encryptdKeyInfo, encryptdKeyInfo.length - 20, random, 0, 20);
        }
    }

    public byte[] getDerPrivateKey(){
    	return this.DerPrivateKey;
    }
    
    public byte[] getRandom()
    {
        return random;
    }

    public byte[] getPrivateKeyAlgorithmId() 
    { 
        return privateKeyAlgId; 
    }

    public int getVersion()
    {
        return version;
    }

    private int version;

    private byte[] privateKeyAlgId;

    private byte[] DerPrivateKey;

    private byte[] random;
}
