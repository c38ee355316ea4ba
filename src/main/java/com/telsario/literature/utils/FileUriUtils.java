package com.telsario.literature.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * A content URI for one of the app's files that another app may read when granted
 * (FileProvider "<package>.fileprovider", paths in res/xml/file_paths.xml).
 */
public class FileUriUtils {

    /** Null when there is no file. */
    public static Uri getUriForFile(Context context, File file) {
        if (file == null) {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
