package com.baidu.tts.client;

/**
 * Stand-in for the Baidu speech synthesis SDK's SpeechError (the SDK is not available here).
 */
public class SpeechError {
}
