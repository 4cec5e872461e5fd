/*
 * Both directions use the same URL_SAFE flag, so decode reverses encode; input and output are raw
 * byte arrays, not strings.
 */
package com.calculator.privacy.vault.util;

import android.util.Base64;

/**
 * Base64 for the decoy vault's album folder names. The URL-safe alphabet holds no '/', so an
 * encoded name stays one folder.
 */
final class Base64Util {

    static byte[] encode(byte[] input) {
        return Base64.encode(input, Base64.URL_SAFE);
    }

    static byte[] decode(byte[] input) {
        return Base64.decode(input, Base64.URL_SAFE);
    }
}
