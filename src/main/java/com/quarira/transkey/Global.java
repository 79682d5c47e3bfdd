package com.quarira.transkey;

/**
 * Process-wide switches of the keypad SDK.
 */
public class Global {
    /** 0: blocks go through {@link com.quarira.transkey.crypto.CipherEngine}, 1: through the CMVP module. */
    public static int useModule = 0;
    /** Turns on the SDK's log output and stack traces. */
    public static boolean debug = false;
}
