package com.baidu.tts.auth;

import com.baidu.tts.aop.tts.TtsError;

/**
 * Stand-in for the Baidu speech synthesis SDK's AuthInfo (the SDK is not available here): every
 * authentication succeeds.
 */
public class AuthInfo {

    public boolean isSuccess() {
        return true;
    }

    public TtsError getTtsError() {
        return new TtsError();
    }
}
