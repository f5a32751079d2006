package com.rennero.raymedi.common.util;

import java.security.MessageDigest;

import com.rennero.raymedi.tomcat.auth.AuthUtil;

/**
 * Message digests as upper-case hex strings (the form the user tables keep
 * their passwords in).
 */
public final class DigestUtil {

    private DigestUtil() {
    }

    public static String getMD5(String input) {
        return AuthUtil.getMD5(input);
    }

    /** The digest in the named algorithm; on an unknown algorithm the input itself, as AuthUtil.getMD5 does. */
    public static String Digest(String input, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(input.getBytes());
            return AuthUtil.convertToString(md.digest()).toUpperCase();
        } catch (Exception ex) {
            return input;
        }
    }
}
