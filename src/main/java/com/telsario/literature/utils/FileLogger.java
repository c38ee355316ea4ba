/*
 * Appends one line of text per call to a file in the app's files folder.
 */
package com.telsario.literature.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends lines to log files in the app's files folder.
 */
public class FileLogger {

    public static void log(Context context, String fileName, String text) {
        // true opens the file in append mode and creates it if it is missing; each call opens and
        // closes the file.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), fileName), true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            AppLog.e("FileLogger", e.toString());
        }
    }
}
