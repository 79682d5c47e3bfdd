/*
 * Encrypts a byte array with an RSA public key given as Base64 X.509 text, then packs the result
 * and a caller-supplied request string into one string. The static block runs when the class
 * loads, so the SpongyCastle provider is already installed before encryptWithEphemeralKey requests
 * it by name. The ciphertext is Base64-encoded, then padded with random text from randomPadding,
 * and framed by two zero-padded length fields.
 */
package com.quarira.transkey.crypto2;

import android.util.Base64;

import com.quarira.transkey.StringDecoder;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomBytes;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class EphemeralRsaEncoder {

    private static final String EMPTY_TEXT = "";

    static {
        // insertProviderAt counts positions from 1, so this makes SpongyCastle the most preferred
        // provider; if a provider with the same name is already installed, the list is left
        // unchanged.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    public static String encryptWithEphemeralKey(String publicKey, String request, byte[] byteSaveData) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(StringDecoder.decode("RSA"), StringDecoder.decode("SC"));
            PublicKey pub = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));

            // Get a Cipher instance for encryption
            Cipher cipher = Cipher.getInstance(StringDecoder.decode("RSA/ECB/PKCS1Padding"), StringDecoder.decode("SC"));
            // Initiate the Cipher, telling it that it is going to Encrypt, giving it the public key
            // Encrypt the plain text using the public key
            cipher.init(Cipher.ENCRYPT_MODE, pub);
            byte[] cipherText = cipher.doFinal(byteSaveData);

            String base64Encoded = String.format(StringDecoder.decode("%s"), Base64.encodeToString(cipherText, Base64.DEFAULT));

            // Base64.DEFAULT wraps its output, and every length computed below is taken from the
            // string left after this replacement.
            String encrypted = base64Encoded.replace(StringDecoder.decode("\n"), "");

            final int PAYLOAD_LENGTH = 256;
            String encodedPayload = encrypted;
            // A 1024-bit key yields 128 bytes, or 172 Base64 characters, which leaves 84 padding
            // characters; a 2048-bit key yields 344 characters, so length is negative and
            // randomPadding adds nothing.
            int length = PAYLOAD_LENGTH - encodedPayload.length();
            String randomPaddingText = randomPadding(length);

            String encodedPayloadLength = String.valueOf(encodedPayload.length());

            String tokenLength = String.valueOf(request.length());

            int payloadLengthDigits = encodedPayloadLength.length();
            int tokenLengthDigits = tokenLength.length();

            // prefix the payload length once for each digit short of 4
            for (int i = 0; i < 4 - payloadLengthDigits; i++) {
                encodedPayloadLength = StringDecoder.decode("0") + encodedPayloadLength;
            }
            // prefix the token length once for each digit short of 4
            for (int i = 0; i < 4 - tokenLengthDigits; i++) {
                tokenLength = StringDecoder.decode("0") + tokenLength;
            }

            // With 172 ciphertext characters and a 37-character request, the result is 0172, the
            // ciphertext, 84 padding characters, 0037, then the request; a length of five or more
            // digits is written whole.
            return encodedPayloadLength + encrypted + randomPaddingText + tokenLength + request;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("", StringDecoder.decode("") + e.getMessage());
            // Any failure, including an unparsable key, a null request or data too long for the
            // key, ends here, so callers must check for null.
            return null;
        }
    }

    private static String randomPadding(int length) {
        RandomBytes rand = RandomBytes.getInstance();

        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < length; i++) {
            if (rand.nextBoolean())
                buff.append((char) ((int) (rand.nextInt(26) + 97)));
            else
                buff.append(rand.nextInt(10));
        }
        return buff.toString();
    }
}
