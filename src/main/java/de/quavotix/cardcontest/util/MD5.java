/*
 * Turns a string into its MD5 digest written as 32 lowercase hex digits, two for each of the 16
 * digest bytes.
 */
package de.quavotix.cardcontest.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * @return the lowercase hex MD5 of the UTF-8 bytes of {@code text}
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0..255, so each byte prints as two digits, for example 0xF0 as
                // "f0".
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped unchecked so callers need no throws clause; a null text throws
            // NullPointerException at getBytes.
            throw new IllegalStateException(e);
        }
    }
}
