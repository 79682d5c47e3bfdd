/*
 * Defines a java.security.Provider whose constructor fills its property map through
 * registerServices, which runs inside AccessController.doPrivileged by way of
 * ProviderRegistrationAction. registerProvider builds one instance and installs it in the Security
 * provider list, either just ahead of a provider matched by name or at the end. A class-wide lock
 * and the static registered flag keep later calls from installing it again. decodeString is a
 * standalone helper that XORs a string's characters with two alternating keys.
 */
package com.quarira.transkey.crypto2;

import java.security.AccessController;
import java.security.Provider;
import java.security.Security;

import com.quarira.transkey.StringDecoder;

/**
 * Security provider whose service entries are registered at construction.
 */
public final class TranskeyProvider extends Provider {

    private static final String PROVIDER_TAG = "";

    public static final String EMPTY_TEXT = "";

    /**
     * Internally set when the provider get inserted
     */
    private static boolean registered = false;

    /**
     * Method called by the constructor.<br>
     * Registers the available services.
     */
    final void registerServices() {
        // Each put stores a property in this provider's map; a later put with an equal key
        // overwrites the earlier one, so only the last value for each key remains.
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
        put(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * Registers this provider once, placed at the position of a provider
     * matched by name, or appended when none matches.
     */
    public static void registerProvider() {
        // The lock makes the check and the setting of registered atomic across threads; registered
        // is set only after an install succeeds, so a call that hit a SecurityException can be
        // retried later.
        synchronized (TranskeyProvider.class) {
            if (!registered) {
                try {
                    Provider provider = new TranskeyProvider();
                    final Provider[] providers = java.security.Security.getProviders();
                    for (int i = 0; i < providers.length; i++) {
                        if (providers[i].getName().equals(StringDecoder.decode(""))) {
                            // providers is indexed from 0 and insertProviderAt counts from 1, so
                            // position i + 1 is the matched provider's own slot, which places this
                            // one just ahead of it.
                            java.security.Security.insertProviderAt(provider, i + 1);
                            registered = true;
                            return;
                        }
                    }
                    // addProvider appends to the list, so without a name match this provider gets
                    // the lowest preference.
                    java.security.Security.addProvider(provider);
                    registered = true;
                } catch (SecurityException e) {
                    System.out.println(StringDecoder.decode("") + e);
                }
            }
        }
    }

    /**
     * Creates a new instance of this class.
     */
    public TranskeyProvider() {
        super("", 0.1, "");
        // Registration runs on every construction, so every instance carries the entries, not only
        // the one that registerProvider installs.
        AccessController.doPrivileged(new ProviderRegistrationAction(this));
    }

    public static String decodeString(String content) {
        int length = content.length();
        char[] contentChars = new char[length];
        // Key parity is counted from the end: for "abcd", indexes 3 and 1 use 0x44 and indexes 2
        // and 0 use 0x1d; an empty string skips the loop and returns empty.
        int i = length - 1;
        // walk from the end, alternating between the two XOR keys
        while (i >= 0) {
            contentChars[i] = (char) (content.charAt(i) ^ 0x44);
            int next = i - 1;
            if (next < 0) {
                break;
            }
            // Steps back by two, because both i and next were filled in this round.
            i = next - 1;
            contentChars[next] = (char) (content.charAt(next) ^ 0x1d);
        }
        return new String(contentChars);
    }
}
