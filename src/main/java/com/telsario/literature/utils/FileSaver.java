package com.telsario.literature.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes text files.
 */
public class FileSaver {

    /** Writes content as UTF-8 to dir/fileName, creating dir and replacing the file. */
    public static void saveFile(String dir, String fileName, String content) throws IOException {
        new File(dir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes("UTF-8"));
        }
    }
}
