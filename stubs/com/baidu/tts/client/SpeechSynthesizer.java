package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.auth.AuthInfo;

/**
 * Stand-in for the Baidu speech synthesis SDK's SpeechSynthesizer (the SDK is not available
 * here). It accepts the credentials, parameters and models, and for each text given to speak()
 * reports synthesis and speech start, progress and finish to its listener on the main thread, as
 * the engine would, without making a sound.
 */
public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI = "HIGH_SPEED_SYNTHESIZE_WIFI";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechSynthesizerListener listener;
    private int nextId;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo();
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int loadModel(String speechModelFile, String textModelFile) {
        return 0;
    }

    /** Reports the text as synthesized and spoken, one call after another, on the main thread. */
    public int speak(final String text) {
        final String id = String.valueOf(nextId++);
        final SpeechSynthesizerListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onSynthesizeStart(id);
                target.onSynthesizeFinish(id);
                target.onSpeechStart(id);
                target.onSpeechProgressChanged(id, text.length());
                target.onSpeechFinish(id);
            }
        });
        return 0;
    }

    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    /** Drops what was given to speak and not reported yet. */
    public int stop() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public void release() {
        stop();
        listener = null;
    }
}
