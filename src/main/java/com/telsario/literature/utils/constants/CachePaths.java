package com.telsario.literature.utils.constants;

import com.telsario.literature.ReaderApplication;

import java.io.File;

/**
 * Where the app keeps its files: the shared (SD) cache, the internal files and their folders.
 */
public class CachePaths {

    public static final String SD_CACHE_DIR = dir(ReaderApplication.context.getExternalFilesDir(null));
    public static final String INTERNAL_DIR = dir(ReaderApplication.context.getFilesDir());
    public static final String USER_DIR = "user/";
    /** The chapter root: chapter text lives at chapterDir + isRead ("yes"/"no") + "/" + novelId + "/" + chapterCode. */
    public static final String chapterDir = SD_CACHE_DIR + "chapters/";

    /** A string resource of the app. */
    public static String getString(int resId) {
        return ReaderApplication.context.getString(resId);
    }

    private static String dir(File file) {
        return (file != null ? file : ReaderApplication.context.getFilesDir()).getAbsolutePath() + "/";
    }
}
