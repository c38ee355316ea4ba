package com.telsario.literature.utils;

import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.utils.constants.CachePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader's chapters in memory, by chapter code, and where chapter text is kept on disk.
 */
public class ChapterStore {

    public static Map<String, Chapter> chapterMap = Collections.synchronizedMap(new HashMap<String, Chapter>());
    /** Whether each chapter in memory was readable ("yes") when it came. */
    public static Map<String, Boolean> readStates = Collections.synchronizedMap(new HashMap<String, Boolean>());
    public static String currentChapterCode;

    /** The text file of a chapter: chapter root + isRead folder ("yes"/"no") + "/" + novelId + "/" + code. */
    public static String getChapterPath(String novelId, String chapterCode, String isRead) {
        return CachePaths.chapterDir + isRead + "/" + novelId + "/" + chapterCode;
    }

    /** The saved text of a chapter (see getChapterPath), or null when it has none. */
    public static String getChapter(String novelId, String chapterCode, String isRead) {
        return readText(getChapterPath(novelId, chapterCode, isRead));
    }

    /** The text of a chapter file, or null when there is none. */
    public static String readText(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
