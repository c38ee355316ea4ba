package com.telsario.literature.utils;

import android.util.Base64;

/**
 * Build switches and the values the app signs its purchase and download requests with.
 */
public class AppConfig {

    public static boolean DEBUG = false;

    /** Secret appended to "UN|novelId|..." before DownloadRecorder.sign. */
    public static final String signSalt = "telsario-literature-sign";
    public static final String signKey = signSalt;
    public static final String keySuffix = signSalt;

    /** The UN value of signed requests: the user name in Base64. */
    public static String encodeUserName(String userName) {
        return userName == null ? "" : Base64.encodeToString(userName.getBytes(), Base64.NO_WRAP);
    }
}
