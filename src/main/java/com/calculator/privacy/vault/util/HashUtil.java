/*
 * Produces lowercase hex digests of strings; sha1 hashes the text's platform-default-charset
 * bytes.
 */
package com.calculator.privacy.vault.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {

    public static String sha1(String text) {
        return digest("SHA-1", text.getBytes());
    }

    private static String digest(String algorithm, byte src[]) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Returns null rather than throwing when the platform lacks the algorithm.
            return null;
        }
        digest.update(src);
        byte[] md = digest.digest();
        StringBuilder builder = new StringBuilder();
        for (byte b : md) {
            // Each byte becomes two hex digits, high nibble first, masked so negative bytes don't
            // sign-extend; SHA-1's 20 bytes give 40 characters.
            builder.append(Integer.toHexString((b >> 4) & 0xF));
            builder.append(Integer.toHexString((b >> 0) & 0xF));
        }
        return builder.toString();
    }
}
