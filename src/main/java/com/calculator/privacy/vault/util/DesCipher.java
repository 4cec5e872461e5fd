/*
 * Encrypts and decrypts strings with DES, turning the ciphertext into lowercase hex text and back.
 * The constructor derives one key and sets up a pair of ciphers from it. encrypt runs the string's
 * bytes through the encrypt cipher and then toHex, and decrypt reverses this with fromHex and the
 * decrypt cipher. Both ciphers are created once and reused for every call.
 */
package com.calculator.privacy.vault.util;

import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {
    private static String DEFAULT_KEY = "PLACEHOLDER_KEY";
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    public DesCipher() {
        this(DEFAULT_KEY);
    }

    private DesCipher(String strKey) {
        // Any failure here is only logged, leaving the ciphers null or uninitialised, so later
        // encrypt or decrypt calls fail.
        try {
            Key key = buildKey(strKey.getBytes());
            encryptCipher = Cipher.getInstance("DES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            decryptCipher = Cipher.getInstance("DES");
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            int value = buf[i];
            // Java bytes are signed, so negative values are lifted into 0..255: -1 becomes 255 and
            // prints as ff.
            while (value < 0) {
                value += 256;
            }
            // Pads single digits so every byte takes exactly two characters, e.g. 10 gives 0a.
            if (value < 16) {
                result.append("0");
            }
            result.append(Integer.toString(value, 16));
        }
        return result.toString();
    }

    private byte[] encryptBytes(byte[] buf) {
        try {
            return encryptCipher.doFinal(buf);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] fromHex(String input) {
        byte[] bytes = input.getBytes();
        final int len = bytes.length;
        // Input must hold an even number of hex characters; each pair becomes one byte, so "0aff"
        // yields {10, -1}.
        final byte[] out = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            String tmp = new String(bytes, i, 2);
            out[i / 2] = (byte) Integer.parseInt(tmp, 16);
        }
        return out;
    }

    private byte[] decryptBytes(byte[] buf) {
        try {
            return decryptCipher.doFinal(buf);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    // uses the first 8 bytes of the key, zero-padded
    private static Key buildKey(byte[] buf) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < buf.length && i < 8; i++) {
            bytes[i] = buf[i];
        }
        return new SecretKeySpec(bytes, "DES");
    }

    public final String encrypt(String s) {
        return toHex(encryptBytes(s.getBytes()));
    }

    public final String decrypt(String s) {
        return new String(decryptBytes(fromHex(s)));
    }
}
