package com.quarira.transkey;

import java.io.Serializable;

/**
 * Holds the secure key (and its text) of a {@link TransKeyCipher}; it can cross an Intent.
 */
public class SecureKeyHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    public String text;
    public byte[] secureKey;

    public SecureKeyHolder() {
    }
}
