/*
 * Copies TTS model files from the app's assets into the directory from FileUtils.getStorageDir, so
 * the synthesizer can load them by file path. prepareModelFiles must run before the getters, which
 * return null until it has. It picks one speech model by speaker code and also copies the shared
 * text model.
 */
package com.telsario.literature.tts;

import android.content.res.AssetManager;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.utils.FileUtils;

import java.io.IOException;

public class TtsModelFiles {
    private AssetManager assets;
    private String baseDir;
    private String textModelFile;
    private String speechModelFile;

    public TtsModelFiles() {
        assets = ReaderApplication.instance.getAssets();
        baseDir = FileUtils.getStorageDir(ReaderApplication.instance);
    }

    /**
     * Returns baseDir/assetFile. If the copy throws, the caller's field keeps its previous path,
     * because assignment happens only after this returns.
     */
    private String copyAssetToDir(String assetFile) throws IOException {
        String targetFile = baseDir + "/" + assetFile;
        FileUtils.copyAssetFile(assets, assetFile, targetFile);
        return targetFile;
    }

    public String getSpeechModelFile() {
        return speechModelFile;
    }

    /**
     * Speaker codes "1", "0", "3" and "4" each pick their own file, and any other code, including
     * null, falls back to the file used for "3". copyAssetFile is called for both files on every
     * call.
     */
    public void prepareModelFiles(String speaker) throws IOException {
        // 根据发音人选择语音模型文件
        String speechModelFileName;
        if ("1".equals(speaker)) {
            speechModelFileName="bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";
        } else if ("0".equals(speaker)) {
            speechModelFileName="bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat";
        } else if ("3".equals(speaker)) {
            speechModelFileName="bd_etts_common_speech_yyjw_mand_eng_high_am-mix_v3.0.0_20170512.dat";
        } else if ("4".equals(speaker)) {
            speechModelFileName="bd_etts_common_speech_as_mand_eng_high_am_v3.0.0_20170516.dat";
        }else{
            speechModelFileName="bd_etts_common_speech_yyjw_mand_eng_high_am-mix_v3.0.0_20170512.dat";
        }
        textModelFile = copyAssetToDir("bd_etts_text.dat");
        speechModelFile = copyAssetToDir(speechModelFileName);
    }

    public String getTextModelFile() {
        return textModelFile;
    }
}
