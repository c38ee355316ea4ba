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

    private static String dir(File file) {
        return (file != null ? file : ReaderApplication.context.getFilesDir()).getAbsolutePath() + "/";
    }
}
