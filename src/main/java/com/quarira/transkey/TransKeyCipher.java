/*
 * Holds a 16-byte session key and decrypts hex-encoded keypad input one 16-byte block per
 * keystroke. In each block, the first two decrypted bytes are a 1-based row and column; these pick
 * a key code from the TransKeyActivity tables, which DEC_WORD then transforms. Global.useModule
 * selects the backend: 0 uses cipherEngine, while 1 passes keyHolder.secureKey to CMVP_Wrapper. A
 * key must be installed first, by the Serializable constructor, setSecureKey or generateSecureKey,
 * because only those create cipherEngine. The Ex variants first check a leading hex HMAC of the
 * rest of the input, and the PBKDF2 variants re-encrypt the decoded bytes and return lowercase
 * hex.
 */
package com.quarira.transkey;

import com.quarira.transkey.crypto.CipherEngine;
import com.quarira.transkey.crypto.HmacConstants;
import com.quarira.transkey.cmvp.CMVP_Wrapper;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public class TransKeyCipher
{
    /**
     * Static and shared by every instance; it is passed as the first argument of each CipherEngine
     * call in this class.
     */
    private static byte[] defaultKey = "".getBytes();
    /**
     * Carries the text and the 16-byte secureKey; the key array is read by every decrypt path and
     * by the HMAC checks.
     */
    SecureKeyHolder keyHolder;
    /**
     * Stays null until a key is installed, so in module 0 any decrypt or encrypt before that
     * throws NullPointerException.
     */
    CipherEngine cipherEngine;
    public final static String EMPTY_VALUE = "";
    /**
     * Static, so the reset in the no-argument constructor clears it for all instances.
     */
    static byte[] cachedKey = null;

    public TransKeyCipher()
    {
        // Leaves secureKey and cipherEngine unset; call generateSecureKey or setSecureKey before
        // decrypting.
        keyHolder = new SecureKeyHolder();
        keyHolder.text = EMPTY_VALUE;
        if (cachedKey != null)
            cachedKey = null;
    }

    public TransKeyCipher(Serializable obj) throws InvalidParameterException
    {
        // Accepts only a SecureKeyHolder and keeps the caller's object itself, so later key
        // changes on this instance are visible through that holder.
        if (obj instanceof SecureKeyHolder == false)
        {
            throw new InvalidParameterException(StringDecoder.decode(""));
        }
        keyHolder = (SecureKeyHolder)obj;
        cipherEngine = new CipherEngine();
        cipherEngine.setKey(keyHolder.secureKey);

    }

    public TransKeyCipher(String passwd)
    {
        // Only the text is stored; no key or engine exists until one is set.
        keyHolder = new SecureKeyHolder();
        keyHolder.text = passwd;
    }

    public byte[] getSecureKey()
    {
        return keyHolder.secureKey;
    }

    public void setSecureKey(byte[] keyhole)
    {
        // Stores the caller's array reference, then rebuilds the engine so module 0 decrypts with
        // the new key.
        keyHolder.secureKey = keyhole;
        cipherEngine = new CipherEngine();
        cipherEngine.setKey(keyHolder.secureKey);
    }

    /*
     * Hard coded KEY API
     */
    public byte[] decryptData(byte[] data, int len)
    {
        // In module 0 the result is this fresh 16-byte buffer handed to the engine as output; in
        // module 1 it is whatever array the wrapper returns; any other useModule value returns 16
        // zero bytes.
        byte[] plaintext = new byte[16];
        if(Global.useModule == 0)
        {
            cipherEngine.decrypt(defaultKey, data, len, plaintext);
        }
        else if(Global.useModule == 1)
        {
            plaintext = CMVP_Wrapper.getInstance().decryptData(data, len, keyHolder.secureKey);
        }
        return plaintext;
    }

    public byte[] encryptData(byte[] data, int len) throws NullPointerException
    {
        // Same backend choice as decryptData: a 16-byte output buffer in module 0, the wrapper's
        // array in module 1, zeros otherwise.
        byte[] encText = new byte[16];
        if (Global.useModule == 0)
        {
            cipherEngine.encrypt(defaultKey, data, len, encText);
        }
        else if (Global.useModule == 1)
        {
            encText = CMVP_Wrapper.getInstance().encryptData(data, len, keyHolder.secureKey);
        }
        return encText;
    }

    public void generateSecureKey()
    {
        // A new array is allocated each call, so holders or callers still holding the previous
        // array keep the old key bytes.
        keyHolder.secureKey = new byte[16];
        if(Global.useModule == 0)
        {
            try
            {
                SecureRandom secureRandom = SecureRandom.getInstance(StringDecoder.decode("SHA1PRNG"));
                byte [] rand = new byte[16];
                secureRandom.nextBytes(rand);
                // The key bytes come from generateSeed(16), copied into the fresh 16-byte array.
                System.arraycopy(secureRandom.generateSeed(16), 0 , keyHolder.secureKey, 0, 16);
            }
            catch (NoSuchAlgorithmException e)
            {
                // If that algorithm is unavailable, a default SecureRandom fills the key directly.
                new SecureRandom().nextBytes(keyHolder.secureKey);
            }
        }
        else if (Global.useModule  == 1)
        {
            try
            {
                // Copies the first 16 bytes of the wrapper's key; a null return makes arraycopy
                // throw NullPointerException, handled below.
                System.arraycopy(CMVP_Wrapper.getInstance().GenerateSecureKey(), 0, keyHolder.secureKey, 0, 16);
            }
            catch (NullPointerException e)
            {
                for (int i = 0; i < 16; i++)
                {
                    // Fallback fills the key one byte per getRandomIntData(256) call, keeping the
                    // low 8 bits of each value.
                    keyHolder.secureKey[i] = (byte) CMVP_Wrapper.getInstance().getRandomIntData(256);
                }
            }
        }
        // Both module branches end here, so after this call cipherEngine always exists and is
        // keyed with the new bytes.
        cipherEngine = new CipherEngine();
        cipherEngine.setKey(keyHolder.secureKey);

    }
    /*
     * Converts a hex string into its bytes
     */
    public static byte[] toByteArray(String s)
    {
        // Two hex digits make one byte, high digit first; for example "0aff" gives {0x0a,
        // (byte)0xff}. An odd-length string throws StringIndexOutOfBoundsException on the last
        // pair, and a non-hex character yields Character.digit -1 without any exception.
        int len = s.length();
        byte[] data = new byte[len/2];
        for(int i = 0; i< len; i +=2)
        {
            data[i/2] = (byte) ((Character.digit(s.charAt(i),16) << 4) + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static String asHexString(byte[] buf)
    {
        // Lowercase output, two characters per byte; a byte below 0x10, such as 0x0a, gets a
        // prefix from StringDecoder before its single digit "a".
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        for (int i = 0; i < buf.length; i++)
        {
            if ((buf[i] & 0xff) < 0x10)
                strbuf.append(StringDecoder.decode("0"));
            strbuf.append(Long.toString(buf[i] & 0xff, 16));
        }
        return strbuf.toString();
    }

    public String getDecryptCipherDataOld(String ciphData)
    {
        // The input must be whole 32-hex-character blocks (16 bytes each), at least one; otherwise
        // the result is the empty string.
        if (ciphData == null || ciphData.length() < 32)
        {
            return EMPTY_VALUE;
        }
        if (ciphData.length() % 32 != 0)
        {
            return EMPTY_VALUE;
        }
        byte[] bytes = toByteArray(ciphData);
        // For example, 64 characters give 2 blocks, read from byte offsets 0 and 16.
        int blockCount = ciphData.length() / 32;

        byte[] Chunk = new byte[16];
        String retval = EMPTY_VALUE;

        for (int i = 0; i < blockCount; ++i)
        {
            int index = i * 16;
            try
            {
                System.arraycopy(bytes, index, Chunk, 0, 16);
                byte[] decText = new byte[16];
                if(Global.useModule == 0)
                {
                    cipherEngine.decrypt(defaultKey, Chunk, 16, decText);
                }
                else if(Global.useModule == 1)
                {
                    decText = CMVP_Wrapper.getInstance().decryptData(Chunk, 16, keyHolder.secureKey);
                }
                // Bytes are signed, so a decrypted byte of 0x80 or more gives a negative row that
                // matches no case below.
                int row = decText[0] - 1;
                int col = decText[1] - 1;
                int temp = 0;

                // Only rows 4 to 9 (decrypted bytes 5 to 10) are looked up; any other row leaves
                // temp at 0, and DEC_WORD(0) is 0, so a NUL character is appended. A column
                // outside the table throws, and the catch returns the empty string.
                switch (row)
                {
                    case 4:
                        temp = TransKeyActivity.keyCodesRow4[col];
                        break;
                    case 5:
                        temp = TransKeyActivity.keyCodesRow5[col];
                        break;
                    case 6:
                        temp = TransKeyActivity.keyCodesRow6[col];
                        break;
                    case 7:
                        temp = TransKeyActivity.keyCodesRow7[col];
                        break;
                    case 8:
                        temp = TransKeyActivity.keyCodesRow8[col];
                        break;
                    case 9:
                        temp = TransKeyActivity.keyCodesRow9[col];
                        break;
                }

                // The cast keeps the 16 bits DEC_WORD produces as one char.
                retval += (char) DEC_WORD(temp);

            }
            catch (Exception ex)
            {
                return EMPTY_VALUE;
            }
        }

        return retval;
    }
    
    public boolean getDecryptCipherData(String ciphData, byte []decBytes)
    {
        // Same block-length rules as getDecryptCipherDataOld. Output goes into the caller's
        // decBytes from index 0, one byte per key, so decBytes needs at least blockCount slots.
        // Overflowing it throws, and the catch returns false after earlier bytes were already
        // written.
        if (ciphData == null || ciphData.length() < 32)
        {
            return false;
        }
        if (ciphData.length() % 32 != 0)
        {
            return false;
        }
        byte[] bytes = toByteArray(ciphData);
        int blockCount = ciphData.length() / 32;

        byte[] Chunk = new byte[16];
        int ndx = 0;
        for (int i = 0; i < blockCount; ++i)
        {
            int index = i * 16;
            try
            {
                System.arraycopy(bytes, index, Chunk, 0, 16);
                byte[] decText = new byte[16];
                if(Global.useModule == 0)
                {
                    cipherEngine.decrypt(defaultKey, Chunk, 16, decText);
                }
                else if(Global.useModule == 1)
                {
                    decText = CMVP_Wrapper.getInstance().decryptData(Chunk, 16, keyHolder.secureKey);
                }
                // Unlike the older method, row 10 is also accepted here.
                int row = decText[0] - 1;
                int col = decText[1] - 1;
                int temp = 0;
                
                // a (0, 0) block ends the input, a (-1, -1) block is skipped
                if (row == -1 && col == -1)
                    break;
                else if (row == -2 && col == -2)
                {
                    // Wipes the skipped block's plaintext before moving on.
                    decText[0] =0; decText[1]=0;
                    Arrays.fill(decText, (byte)0x00);
                    Arrays.fill(Chunk, (byte)0x00);
                    
                    continue;
                }

                switch (row)
                {
                    case 4:
                        temp = TransKeyActivity.keyCodesRow4[col];
                        break;
                    case 5:
                        temp = TransKeyActivity.keyCodesRow5[col];
                        break;
                    case 6:
                        temp = TransKeyActivity.keyCodesRow6[col];
                        break;
                    case 7:
                        temp = TransKeyActivity.keyCodesRow7[col];
                        break;
                    case 8:
                        temp = TransKeyActivity.keyCodesRow8[col];
                        break;
                    case 9:
                        temp = TransKeyActivity.keyCodesRow9[col];
                        break;
                    case 10:
                        temp = TransKeyActivity.keyCodesRow10[col];
                        break;
                }

                // Only the low 8 bits of DEC_WORD's result are stored.
                decBytes[ndx++] = (byte)DEC_WORD(temp);
                decText[0] =0; decText[1]=0;
                // Clears this block's plaintext and ciphertext before the next block reuses Chunk.
                Arrays.fill(decText, (byte)0x00);
                Arrays.fill(Chunk, (byte)0x00);

            }
            catch (Exception ex)
            {
                // A stack trace is printed only when Global.debug is set; the result is false
                // either way.
                if ( Global.debug ) {
                    ex.printStackTrace();
                }
                return false;
            }
        }
        return true;
    }

    public boolean getDecryptCipherDataEx(String ciphData, byte []decBytes)
    {
        // Input is a hex HMAC of HmacConstants.getKeyLength() characters followed by the cipher
        // blocks. Matching the total length modulo 32 against the prefix length modulo 32 ensures
        // the part after a prefix of k characters is a multiple of 32, so k + 32n passes.
        if (ciphData == null || ciphData.length() < 72 || ciphData.length() % 32 != HmacConstants.getKeyLength() % 32)
        {
            com.quarira.transkey.util.Logger.error(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return false;
        }

        String sHMACChiperText = ciphData.substring(0, HmacConstants.getKeyLength());
        String sChiperText = ciphData.substring(HmacConstants.getKeyLength());

        //HMAC 생성하기
        String sHMAC = asHexString(HmacConstants.hmacSha1(sChiperText.toLowerCase(), keyHolder.secureKey, 16));

        //HMAC 바이너리 검증하기 : 무결성 보장
        if (!sHMAC.equalsIgnoreCase(sHMACChiperText))
        {
            com.quarira.transkey.util.Logger.error(StringDecoder.decode(""),
                    StringDecoder.decode(""));

            return false;
        }

        // decBytes is touched only after the HMAC matches.
        return getDecryptCipherData(sChiperText, decBytes);
    }

    /**
     * Padding 시의 동작을 수행한다.
     */
    public boolean getDecryptCipherDataExWithPadding(String ciphData, byte []decBytes)
    {
        // Same HMAC and length checks as getDecryptCipherDataEx, but failures return false without
        // logging.
        if (ciphData == null || ciphData.length() < 72 || ciphData.length() % 32 != HmacConstants.getKeyLength() % 32)
        {
            return false;
        }

        String sHMACChiperText = ciphData.substring(0, HmacConstants.getKeyLength());
        String sChiperText = ciphData.substring(HmacConstants.getKeyLength());

        //HMAC 생성하기
        String sHMAC = asHexString(HmacConstants.hmacSha1(sChiperText.toLowerCase(), keyHolder.secureKey, 16));

        //HMAC 바이너리 검증하기 : 무결성 보장
        if (!sHMAC.equalsIgnoreCase(sHMACChiperText))
        {
            return false;
        }

        return getDecryptCipherData(sChiperText, decBytes);
    }

    public String getPBKDF2DataEncryptCipherDataExWithPadding(String ciphData)
    {
        // Applies the same HMAC check, then decodes the blocks and re-encrypts the resulting
        // bytes, returning them as hex, or null on any failure.
        if (ciphData == null || ciphData.length() < 72 || ciphData.length() % 32 != HmacConstants.getKeyLength() % 32)
        {
            return null;
        }

        String sHMACChiperText = ciphData.substring(0, HmacConstants.getKeyLength());
        String sChiperText = ciphData.substring(HmacConstants.getKeyLength());

        //HMAC 생성하기
        String sHMAC = asHexString(HmacConstants.hmacSha1(sChiperText.toLowerCase(), keyHolder.secureKey, 16));

        //HMAC 바이너리 검증하기 : 무결성 보장
        if (!sHMAC.equalsIgnoreCase(sHMACChiperText))
        {
            return null;
        }

        // A fresh zeroed local buffer, sized from the static field, is used on each call, so bytes
        // beyond the decoded count are zero when padded. More than its length of blocks throws,
        // and the method returns null.
        byte[] decodeBuffer = new byte[TransKeyCipher.decodeBuffer.length];

        byte[] bytes = toByteArray(sChiperText);
        int blockCount = sChiperText.length() / 32;

        byte[] Chunk = new byte[16];
        int ndx = 0;
        for (int i = 0; i < blockCount; ++i)
        {
            int index = i * 16;

            try
            {
                System.arraycopy(bytes, index, Chunk, 0, 16);
                byte[] decText = new byte[16];
                if(Global.useModule == 0)
                {
                    cipherEngine.decrypt(defaultKey, Chunk, 16, decText);
                }
                else if(Global.useModule == 1)
                {
                    decText = CMVP_Wrapper.getInstance().decryptData(Chunk, 16, keyHolder.secureKey);
                }
                int row = decText[0] - 1;
                int col = decText[1] - 1;
                int temp = 0;

                // a (0, 0) block marks the end of the padded input
                if (row == -1 && col == -1)
                    break;

                switch (row)
                {
                    case 4:
                        temp = TransKeyActivity.keyCodesRow4[col];
                        break;
                    case 5:
                        temp = TransKeyActivity.keyCodesRow5[col];
                        break;
                    case 6:
                        temp = TransKeyActivity.keyCodesRow6[col];
                        break;
                    case 7:
                        temp = TransKeyActivity.keyCodesRow7[col];
                        break;
                    case 8:
                        temp = TransKeyActivity.keyCodesRow8[col];
                        break;
                    case 9:
                        temp = TransKeyActivity.keyCodesRow9[col];
                        break;
                }

                temp = DEC_WORD(temp);
                decodeBuffer[ndx++] = (byte)temp;
                decText[0] = 0x00;
                decText[1] = 0x00;
            }
            catch (Exception ex)
            {
                return null;
            }
        }

        // Rounds the byte count up to whole 16-byte blocks: 5 becomes 16, 16 stays 16, and 17
        // becomes 32; a count of 0 stays 0.
        int outBufSize = ndx;
        if ( (outBufSize % 16) != 0){
            outBufSize = (outBufSize/16)*16 + 16;
        }

        byte []outBuf = new byte [outBufSize];

        // Re-keys the engine with the current secure key before encrypting.
        cipherEngine.setKey(getSecureKey());
        byte []inBuf = new byte [outBufSize + 0];
        System.arraycopy(decodeBuffer, 0, inBuf, 0, outBufSize + 0);
        // The padding bytes between ndx and outBufSize are the zeros left in the fresh local
        // buffer.
        cipherEngine.encryptBlocks(defaultKey, decodeBuffer, outBufSize, outBuf);

        // Zero-fills both plaintext buffers once encryption is done, so they no longer hold the
        // decoded key codes.
        Arrays.fill(inBuf, (byte)0x00);
        Arrays.fill(decodeBuffer, (byte)0x00);

        String hexCipher = bytesToHexString(outBuf);
        return hexCipher;
    }

    public String getPBKDF2DataEncryptCipherDataEx(String ciphData)
    {
        if (ciphData == null || ciphData.length() < 72 || ciphData.length() % 32 != HmacConstants.getKeyLength() % 32)
        {
            return null;
        }

        String sHMACChiperText = ciphData.substring(0, HmacConstants.getKeyLength());
        String sChiperText = ciphData.substring(HmacConstants.getKeyLength());

        //HMAC 생성하기
        String sHMAC = asHexString(HmacConstants.hmacSha1(sChiperText.toLowerCase(), keyHolder.secureKey, 16));

        //HMAC 바이너리 검증하기 : 무결성 보장
        if (!sHMAC.equalsIgnoreCase(sHMACChiperText))
        {
            return null;
        }
        
        // Delegates only after the HMAC matches; the delegate applies its own 32-character block
        // checks.
        return getPBKDF2DataEncryptCipherData(sChiperText);
    }
    
    /**
     * In this class only its length is read; each method allocates its own local array of that
     * size, so calls never share contents.
     */
    static byte []decodeBuffer = new byte [256];
    public String getPBKDF2DataEncryptCipherData(String ciphData)
    {
        // Decodes the blocks like getDecryptCipherData, then pads and encrypts the bytes like the
        // padding variant above.
        if (ciphData == null || ciphData.length() < 32)
        {
            return null;
        }

        if (ciphData.length() % 32 != 0)
        {
            return null;
        }

        byte[] decodeBuffer = new byte[TransKeyCipher.decodeBuffer.length];
        
        byte[] bytes = toByteArray(ciphData);
        int blockCount = ciphData.length() / 32;

        byte[] Chunk = new byte[16];
        int ndx = 0;
        for (int i = 0; i < blockCount; ++i)
        {
            int index = i * 16;

            try
            {
                System.arraycopy(bytes, index, Chunk, 0, 16);
                byte[] decText = new byte[16];
                if(Global.useModule == 0)
                {
                    cipherEngine.decrypt(defaultKey, Chunk, 16, decText);
                }
                else if(Global.useModule == 1)
                {
                    decText = CMVP_Wrapper.getInstance().decryptData(Chunk, 16, keyHolder.secureKey);
                }
                int row = decText[0] - 1;
                int col = decText[1] - 1;
                int temp = 0;
                
                // In this method a block whose decrypted row and column bytes are both 0 rejects
                // the whole input instead of ending it.
                if (row == -1 && col == -1)
                {
                    return null;
                }

                switch (row)
                {
                    case 4:
                        temp = TransKeyActivity.keyCodesRow4[col];
                        break;
                    case 5:
                        temp = TransKeyActivity.keyCodesRow5[col];
                        break;
                    case 6:
                        temp = TransKeyActivity.keyCodesRow6[col];
                        break;
                    case 7:
                        temp = TransKeyActivity.keyCodesRow7[col];
                        break;
                    case 8:
                        temp = TransKeyActivity.keyCodesRow8[col];
                        break;
                    case 9:
                        temp = TransKeyActivity.keyCodesRow9[col];
                        break;
                }

                temp = DEC_WORD(temp);
                decodeBuffer[ndx++] = (byte)temp;
                decText[0] = 0x00;
                decText[1] = 0x00;
            }
            catch (Exception ex)
            {
                return null;
            }
        }

        int outBufSize = ndx;
        if ( (outBufSize % 16) != 0){
            outBufSize = (outBufSize/16)*16 + 16;
        }
        
        byte []outBuf = new byte [outBufSize];
        
        cipherEngine.setKey(getSecureKey());
        byte []inBuf = new byte [outBufSize + 0];
        System.arraycopy(decodeBuffer, 0, inBuf, 0, outBufSize + 0);
        cipherEngine.encryptBlocks(defaultKey, decodeBuffer, outBufSize, outBuf);
        
        Arrays.fill(inBuf, (byte)0x00);
        Arrays.fill(decodeBuffer, (byte)0x00);
        
        String hexCipher = bytesToHexString(outBuf);
        return hexCipher;
    }
    
    
    private static String byteToHex(byte b)
    {
        char [] hexDigit = {'0', '1', '2', '3', '4', '5', '6', '7',
                            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
                            };

        // The byte is sign-extended when promoted, but masking each shifted nibble with 0x0f keeps
        // only 4 bits; for example (byte)0xa5 gives "a5".
        char [] array = {hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f]};

        return new String(array);
    }

    private static String bytesToHexString(byte [] buffer)
    {
        // Builds lowercase hex by concatenation, two characters per byte; an empty buffer gives
        // "".
        String s = "";
        for (int i=0; i<buffer.length; i++)
            s += byteToHex(buffer[i]);
        return s;
    }
    
    
    /**
     * Decrypts data made of an 8-character hex flag, a hex key up to offset 40
     * and the encrypted blocks that follow.
     */
    public static String decryptSecureData(String encryptData)
    {
        // The length must be 8 more than a multiple of 32, with at least 32 characters. Exactly 40
        // characters leaves no blocks, so the nested call returns the empty string; 72 characters
        // give one block.
        if (encryptData == null || encryptData.length() < 32)
        {
            return EMPTY_VALUE;
        }
        if (encryptData.length() % 32 != 8)
        {
            return EMPTY_VALUE;
        }
        String pkiFlag = encryptData.substring(0, 8);
        byte[] flagBytes = toByteArray(pkiFlag);
        // The four flag bytes become a String in the platform default charset before the
        // case-insensitive comparison.
        String pkiStr = new String(flagBytes);

        if (!pkiStr.equalsIgnoreCase(StringDecoder.decode("PKI1")))
        {
            System.out.println(StringDecoder.decode(""));
            return EMPTY_VALUE;
        }

        // Characters 8 to 39 are 32 hex digits, giving a 16-byte key for a new instance.
        String key = encryptData.substring(8, 40);
        byte[] keys = toByteArray(key);

        String encryptDataBlock = encryptData.substring(40);
        TransKeyCipher encryptContext = new TransKeyCipher(EMPTY_VALUE);
        encryptContext.setSecureKey(keys);

        return encryptContext.getDecryptCipherDataOld(encryptDataBlock);

    }

    static int unpermuteWord(int word)
    {
        // Each byte goes through unpermuteByte twice and the two bytes swap places: the input's
        // low byte ends up high. Bits above 16 in the argument do not reach the result, because
        // unpermuteByte masks within the low byte.
        int temp1 = unpermuteByte(unpermuteByte(word)) << 8;
        int temp2 = unpermuteByte(unpermuteByte(word >> 8));
        word = temp1 | temp2;
        word = word & 0xffff;
        return word;
    }

    static int permuteWord(int word)
    {
        // Mirror of unpermuteWord: each byte goes through permuteByte twice, and the bytes swap.
        // Because unpermuteByte undoes permuteByte bit for bit, unpermuteWord(permuteWord(w))
        // returns w for any 16-bit w.
        word = (permuteByte(permuteByte((byte) word)) << 8) | (permuteByte(permuteByte((byte) (word >> 8))));
        word = word & 0xffff;
        return word;
    }

    static int unscrambleWord(int word)
    {
        // Inverse of DEC_WORD: scrambleWord undoes itself, and unpermuteWord undoes permuteWord,
        // so unscrambleWord(DEC_WORD(w)) equals w for 16-bit w.
        return scrambleWord(unpermuteWord(word)) & 0xffff;
    }

    public static int DEC_WORD(int word)
    {
        // Reverses the nibble order, then permutes the bytes; for example 0x0001 becomes 0x1000,
        // then 0x0020.
        return permuteWord(scrambleWord(word)) & 0xffff;
    }

    static int scrambleWord(int sword)
    {
        // Reverses the four nibbles, for example 0x1234 becomes 0x4321; applying it twice gives
        // back the input.
        int word = ((sword & 0xf000) >> 12) | ((sword & 0xf) << 12) | (sword & 0xf0) << 4 | (sword & 0xf00) >> 4;
        word = word & 0xffff;
        return word;
    }

    static int permuteByte(int b)
    {
        int mask = 0xc0;
        // Bit moves: 0 to 7, 1 to 4, 2 to 5, 3 to 6, 4 to 2, 5 to 3, 6 to 0 and 7 to 1; for
        // example 0x10 gives 0x04, and 0x01 gives 0x80.
        int tmp1 = ((b & 0x1) << 7) | ((b & mask) >> 6) | ((b & (mask >> 2)) >> 2) | ((b & 0x6) << 3) | ((b & 0x8) << 3);
        tmp1 = tmp1 & 0xff;
        return tmp1;
    }

    static int unpermuteByte(int b)
    {
        // Bit moves: 7 to 0, 0 to 6, 1 to 7, 2 to 4, 3 to 5, 4 to 1, 5 to 2 and 6 to 3, which is
        // exactly the reverse of permuteByte; bit 6 reaches bit 3 through the 0x40 step below, not
        // through the shift by 7.
        int masked = b & 0xc0;
        masked = masked >> 7;
        int shifted = (b & 0x3) << 6;
        int or_var = masked | shifted;
        masked = b & 0xc;
        shifted = masked << 2;
        or_var = or_var | shifted;
        masked = b & 0x30;
        shifted = masked >> 3;
        or_var = or_var | shifted;
        masked = b & 0x40;
        shifted = masked >> 3;
        or_var = or_var | shifted;
        or_var = or_var & 0xff;
        return or_var;
    }


}
