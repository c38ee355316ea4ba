/*
 * encrypt and decrypt run DES in ECB mode with PKCS5 padding and build a new Cipher for each call.
 * encode and decode convert bytes to unwrapped Base64 text and back.
 */
package com.telsario.literature.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with the given key, and Base64 for storing the bytes as text.
 */
public class CryptoUtils {

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // PKCS5 padding rounds the output up to whole 8-byte blocks, e.g. 5 bytes encrypt to 8 and
        // 8 bytes to 16.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec takes the first 8 bytes of the key in the platform charset and throws when
        // there are fewer.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())));
        return cipher;
    }
}
