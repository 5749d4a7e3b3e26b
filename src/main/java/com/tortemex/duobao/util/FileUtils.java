package com.tortemex.duobao.util;

import java.io.File;

public class FileUtils {
    /**
     * Bytes held by a file, or by every file under a folder; 0 when it does not exist.
     */
    public static long getFileSize(File file) {
        long size = 0;
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
