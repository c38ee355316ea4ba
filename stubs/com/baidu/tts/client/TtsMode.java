package com.baidu.tts.client;

/**
 * Stand-in for the Baidu speech synthesis SDK's TtsMode (the SDK is not available here).
 */
public enum TtsMode {
    MIX
}
