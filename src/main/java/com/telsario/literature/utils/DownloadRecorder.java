/*
 * sign turns UTF-8 text into its MD5 as 32 lowercase hex characters, and encode and record return
 * that same hash. decode reads Base64 text back into a string.
 */
package com.telsario.literature.utils;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * Signs requests ("UN|novelId|...|secret" → MD5 hex) and reads the Base64 values the server sends.
 */
public class DownloadRecorder {

    public static String sign(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // %02x keeps the leading zero, e.g. byte 0x0a gives "0a", and prints negative
                // bytes as two hex digits, so the result is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // The Java platform must provide both MD5 and UTF-8, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String text) {
        return sign(text);
    }

    public static String record(String text) {
        return sign(text);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP));
    }
}
