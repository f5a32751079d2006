/*
 * Derives a token by hashing the holder's name, then 32 fresh random bytes, with SHA-256, and
 * printing the 32-byte digest as 64 lowercase hex digits. One shared SecureRandom feeds every
 * call.
 */
package com.rennero.smart.api.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Makes access tokens (register keys and the like).
 */
public final class APITokenGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    private APITokenGenerator() {
    }

    /** A new random token (64 hex digits) for the named holder. */
    public static String generateToken(String name) throws NoSuchAlgorithmException {
        byte[] salt = new byte[32];
        RANDOM.nextBytes(salt);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // A null name is hashed as the text "null", so it does not throw.
        digest.update(String.valueOf(name).getBytes(StandardCharsets.UTF_8));
        digest.update(salt);
        StringBuilder token = new StringBuilder(64);
        for (byte b : digest.digest()) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }
}
