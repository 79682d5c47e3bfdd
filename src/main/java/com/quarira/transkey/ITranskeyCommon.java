package com.quarira.transkey;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names shared by the keypads: key image names and the device's unique id.
 */
public final class ITranskeyCommon {
    static final String IMAGE_LOWER = "transkey_lower_";
    static final String IMAGE_UPPER = "transkey_upper_";
    static final String IMAGE_DIGIT = "transkey_digit_";
    static final String IMAGE_SYMBOL = "transkey_symbol_";
    static final String IMAGE_NUMPAD = "transkey_numpad_";
    static final String IMAGE_SPACE = "transkey_input_space";
    static final String IMAGE_BLANK = "transkey_key_blank";

    private ITranskeyCommon() {
    }

    /**
     * The drawable name of a key: letters by their letter, digits and symbols by their key index
     * (symbols of the second row take the digit images 10..20), the space key (-4) its own.
     */
    public static String getKeyImageName(int keyPadType, int keyCode) {
        if (keyCode == -4) {
            return IMAGE_SPACE;
        }
        int[] codes = TransKeyActivity.getKeyCodes(keyPadType);
        if (codes == null || keyCode < 0 || keyCode >= codes.length) {
            return IMAGE_BLANK;
        }
        char c = (char) TransKeyCipher.DEC_WORD(codes[keyCode]);
        if (Character.isLowerCase(c)) {
            return IMAGE_LOWER + (c - 'a');
        } else if (Character.isUpperCase(c)) {
            return IMAGE_UPPER + (c - 'A');
        } else if (Character.isDigit(c)) {
            return (keyPadType == 4 ? IMAGE_NUMPAD : IMAGE_DIGIT) + keyCode;
        } else if (keyCode >= 10 && keyCode < 21) {
            return IMAGE_DIGIT + keyCode;
        }
        return IMAGE_SYMBOL + (keyCode >= 21 ? keyCode - 11 : keyCode);
    }

    /** SHA-256 (hex) of the device's ANDROID_ID and the package name: stable per app and device. */
    public static String createUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = (androidId == null ? "" : androidId) + context.getPackageName();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Utils.byteArrayToHex(digest.digest(source.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
