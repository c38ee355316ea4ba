/*
 * Wraps the SDK's SpeechSynthesizer singleton. The constructor allows only one instance until
 * release. initialize sets credentials, authenticates in MIX mode, applies speaker, volume, speed,
 * pitch and model-file parameters, and starts the engine. The class is its own SDK listener: it
 * forwards speech start, progress, finish and error events to a TtsListener and ignores synthesis
 * events. speak, pause, resume, stop, loadModel and release call synthesizer directly, so they
 * need initialize to have run first.
 */
package com.telsario.literature.tts;

import android.text.TextUtils;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.model.data.local.AppSettings;
import com.telsario.literature.utils.AppLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TtsSynthesizer implements SpeechSynthesizerListener {
    protected TtsListener listener;
    protected SpeechSynthesizer synthesizer;
    /**
     * Static, so it guards across all instances; the constructor sets it and only release clears
     * it.
     */
    private static boolean initialized = false;
    private TtsModelFiles modelFiles;

    /**
     * Keeps the listener, which may be null, and creates the model-file helper. Only one instance
     * may exist until release().
     */
    public TtsSynthesizer(TtsListener listener) {
        if (initialized) {
            throw new RuntimeException("MySynthesizer 类里面 SpeechSynthesizer还未释放，请勿新建一个新类");
        }
        this.listener = listener;
        initialized = true;
        modelFiles = new TtsModelFiles();
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        if (listener != null) listener.onSpeechStart(utteranceId);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        if (listener != null) listener.onSpeechProgressChanged(utteranceId, progress);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        if (listener != null) listener.onSpeechFinish(utteranceId);
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        if (listener != null) listener.onError(utteranceId, speechError);
    }

    /**
     * Speaker and speed level come from AppSettings, and the level is mapped through
     * TtsSpeeds.SPEEDS. Copying the current speaker's model files is the step that can throw
     * IOException.
     */
    private Map<String, String> buildParams() throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, AppSettings.getInstance().getSpeaker());
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
        params.put(SpeechSynthesizer.PARAM_SPEED, TtsSpeeds.SPEEDS.get(AppSettings.getInstance().getSpeedLevel()));
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI);
        modelFiles.prepareModelFiles(AppSettings.getInstance().getSpeaker());
        params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, modelFiles.getTextModelFile());
        params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, modelFiles.getSpeechModelFile());
        return params;
    }

    /**
     * Empty or null text becomes a single space, and text longer than 512 characters is cut to its
     * first 512, so a 600-character passage speaks only characters 0 to 511. Returns the SDK's
     * result code.
     */
    public int speak(String text) {
        AppLog.debug("MySyntherizer", "speak text:" + text);
        if (TextUtils.isEmpty(text)) {
            text = " ";
        } else if (text.length() > 512) {
            text = text.substring(0, 512);
        }
        return synthesizer.speak(text);
    }

    /**
     * Clamps the level to 0..4 before the SPEEDS lookup, so -1 becomes 0 and 7 becomes 4. Only the
     * engine parameter changes; AppSettings is not touched.
     */
    public void setSpeed(int speed) {
        if (speed < 0) {
            speed = 0;
        }
        if (speed > 4) {
            speed = 4;
        }
        Map<String, String> params = new HashMap<>();
        params.put(SpeechSynthesizer.PARAM_SPEED, TtsSpeeds.SPEEDS.get(speed));
        setParams(params);
    }

    /**
     * A null map does nothing; each entry is passed to setParam on its own.
     */
    public void setParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                synthesizer.setParam(e.getKey(), e.getValue());
            }
        }
    }

    public boolean initialize() {
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(ReaderApplication.instance);
        synthesizer.setSpeechSynthesizerListener(this);
        synthesizer.setAppId("YOUR_APP_ID");
        synthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");

        // Authentication has to succeed before parameters are applied and initTts runs. Each
        // failing step logs and returns false, and initialized stays true, so release() is still
        // needed before a new instance can be built.
        AuthInfo authInfo = synthesizer.auth(TtsMode.MIX);
        if (!authInfo.isSuccess()) {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            AppLog.print("鉴权失败 =" + errorMsg);
            return false;
        }
        AppLog.print("验证通过，离线正式授权文件存在。");

        try {
            setParams(buildParams());
        } catch (IOException e) {
            AppLog.print("合成的参数失败");
            return false;
        }

        // initTts returns 0 on success; any other value is logged as the error code.
        int result = synthesizer.initTts(TtsMode.MIX);
        if (result == 0) {
            AppLog.print("合成引擎初始化成功");
            return true;
        } else {
            AppLog.print("【error】initTts 初始化失败 + errorCode：" + result);
            return false;
        }
    }

    public int pause() {
        return synthesizer.pause();
    }

    /**
     * Sets the speaker first, copies that speaker's model files, then loads them, passing the
     * speech model before the text model.
     */
    public int loadModel(String speaker) throws IOException {
        Map<String, String> map = new HashMap<>();
        map.put(SpeechSynthesizer.PARAM_SPEAKER, speaker);
        setParams(map);
        modelFiles.prepareModelFiles(speaker);
        return synthesizer.loadModel(modelFiles.getSpeechModelFile(), modelFiles.getTextModelFile());
    }

    public int resume() {
        return synthesizer.resume();
    }

    public int stop() {
        return synthesizer.stop();
    }

    /**
     * Afterwards synthesizer is null, so the instance cannot be used again. Clearing initialized
     * allows a new TtsSynthesizer to be constructed.
     */
    public void release() {
        synthesizer.release();
        synthesizer = null;
        initialized = false;
    }
}
