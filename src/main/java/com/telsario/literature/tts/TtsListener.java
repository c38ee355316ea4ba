package com.telsario.literature.tts;

import com.baidu.tts.client.SpeechError;

/**
 * What TtsSynthesizer reports while it reads a text aloud; the reader implements it.
 */
public interface TtsListener {

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError speechError);
}
