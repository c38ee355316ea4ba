package com.baidu.tts.aop.tts;

/**
 * Stand-in for the Baidu speech synthesis SDK's TtsError (the SDK is not available here).
 */
public class TtsError {

    public String getDetailMessage() {
        return "";
    }
}
