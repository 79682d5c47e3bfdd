package com.quarira.transkey.util;

import java.security.SecureRandom;

/**
 * The SDK's source of random bytes and numbers (one SecureRandom per process).
 */
public class RandomBytes {
    private static RandomBytes instance;

    private final SecureRandom random = new SecureRandom();

    private RandomBytes() {
    }

    public static synchronized RandomBytes getInstance() {
        if (instance == null) {
            instance = new RandomBytes();
        }
        return instance;
    }

    public void nextBytes(byte[] bytes) {
        random.nextBytes(bytes);
    }

    public boolean nextBoolean() {
        return random.nextBoolean();
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    /** The texts it decoded are stored plain now: it returns its argument. */
    public static String decode(String text) {
        return text;
    }
}
