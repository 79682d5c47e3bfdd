package com.quarira.transkey;

import android.content.Context;
import android.view.View;

/**
 * Helpers of the keypad SDK.
 */
public class Utils {
    /** No licence key given. */
    public static final int LICENSE_MISSING = -1;
    /** The licence key can't be verified: the vendor's verification key is not part of this build. */
    public static final int LICENSE_INVALID = -2;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** One slot per keypad type 5..9, filled when the keypad is first shown. */
    public static KeypadView[] getKeypadView(int keypadStyle) {
        return new KeypadView[5];
    }

    /** A keypad of options.keypadType; the blank keys are placed as in arrangement when one is given. */
    public static KeypadView getKeypadView(int keypadStyle, Context context, KeypadOptions options,
                                           boolean fixedLayout, StringBuffer arrangement) {
        return new KeypadView(context, options.keypadType, options, fixedLayout, arrangement);
    }

    public static String byteArrayToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /** The licence check: negative when refused. Every key is refused here, none can be verified. */
    public static int checkLicense(String licenseKey, Context context) {
        if (licenseKey == null || licenseKey.length() == 0) {
            return LICENSE_MISSING;
        }
        return LICENSE_INVALID;
    }

    public static void announceForAccessibility(View view, CharSequence text) {
        if (view != null && text != null && text.length() > 0) {
            view.announceForAccessibility(text);
        }
    }
}
