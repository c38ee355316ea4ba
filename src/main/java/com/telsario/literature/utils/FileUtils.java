package com.telsario.literature.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FileUtils {

    /** Writes the map as an XML properties file dir/name, replacing what was there. */
    public static void writeMap(String dir, String name, Map<String, String> map) {
        Properties properties = new Properties();
        properties.putAll(map);
        new File(dir).mkdirs();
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
        if (!file.exists()) {
            return map;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.loadFromXML(in);
        } catch (Exception e) {
            return map;
        }
        for (String key : keys) {
            if (properties.getProperty(key) != null) {
                map.put(key, properties.getProperty(key));
            }
        }
        return map;
    }

    public static boolean deleteFile(String dir, String name) {
        return new File(dir, name).delete();
    }
}
