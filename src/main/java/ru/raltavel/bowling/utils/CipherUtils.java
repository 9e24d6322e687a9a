/*
 * Wraps byte streams so that data written through one is DES-encrypted in CBC mode with PKCS5
 * padding, and data read through the other is decrypted the same way. Both factories build a fresh
 * Cipher from the same fixed key and IV constants. Output from the encrypt stream can therefore be
 * read back only through the decrypt stream, or with that same key and IV.
 */
package ru.raltavel.bowling.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

    private static final byte[] SECRET_KEY_BYTES = {0, 0, 0, 0, 0, 0, 0, 0};

    private static final byte[] IV_BYTES = {15, 86, -102, 119, -47, -6, -88, 53};

    /**
     * The returned CipherOutputStream writes the final padded block only when it is closed, so
     * callers must close it or the tail of the data is lost.
     */
    public static OutputStream getEncryptStreamInstance(OutputStream os) throws IOException {
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV_BYTES);
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY_BYTES, "DES"), paramSpec);
        } catch (Exception e) {
            // Checked crypto setup errors, such as a missing algorithm or a bad key or IV, are
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
        return new CipherOutputStream(os, cipher);
    }

    /**
     * Each call builds its own Cipher, so separate decrypt streams share no cipher state.
     */
    public static InputStream getDecryptStreamInstance(InputStream is) throws IOException {
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV_BYTES);
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SECRET_KEY_BYTES, "DES"), paramSpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new CipherInputStream(is, cipher);
    }

}
