/*
 * Stores string maps as XML properties files and reads back only the keys asked for; it also
 * copies assets and deletes files. writeMap and readMap work as a pair on the same dir/name. Write
 * errors are logged, and read errors give an empty map.
 */
package com.telsario.literature.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FileUtils {

    /** Writes the map as an XML properties file dir/name, replacing what was there. */
    public static void writeMap(String dir, String name, Map<String, String> map) {
        Properties properties = new Properties();
        // Properties refuses null keys or values, so such a map throws here and is caught below,
        // before the file is opened, which leaves any old file as it was.
        properties.putAll(map);
        new File(dir).mkdirs();
        // The stream truncates the file, so keys missing from the new map are gone.
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            properties.storeToXML(out, null);
        } catch (Exception e) {
            AppLog.e("FileUtils", "writeMap " + e);
        }
    }

    /** Reads the given keys of dir/name; an empty map when the file is missing or unreadable. */
    public static Map<String, String> readMap(String dir, String name, String[] keys) {
        Map<String, String> map = new HashMap<>();
        File file = new File(dir, name);
        // A missing file gives an empty map, as malformed XML does below.
        if (!file.exists()) {
            return map;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.loadFromXML(in);
        } catch (Exception e) {
            return map;
        }
        // Keys absent from the file are left out instead of being mapped to null, e.g. keys {a, b}
        // with only a stored give a map holding just a.
        for (String key : keys) {
            if (properties.getProperty(key) != null) {
                map.put(key, properties.getProperty(key));
            }
        }
        return map;
    }

    /** Where the app keeps its own files. */
    public static String getStorageDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** Copies the asset to target, replacing it. */
    public static void copyAssetFile(AssetManager assets, String asset, String target) throws IOException {
        // target needs a folder part; with none, getParentFile returns null.
        new File(target).getParentFile().mkdirs();
        try (InputStream in = assets.open(asset); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    public static boolean deleteFile(String dir, String name) {
        // False when the file is missing or could not be deleted.
        return new File(dir, name).delete();
    }
}
