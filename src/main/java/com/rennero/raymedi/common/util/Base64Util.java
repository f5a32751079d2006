/*
 * Converts bytes to standard Base64 text and back, through java.util.Base64.
 */
package com.rennero.raymedi.common.util;

import java.util.Base64;

/**
 * Base64 conversions (standard alphabet, with padding).
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String byteArrayToBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64ToByteArray(String s) {
        // The MIME decoder skips line breaks and other characters outside the alphabet, so wrapped
        // input still decodes.
        return Base64.getMimeDecoder().decode(s);
    }
}
