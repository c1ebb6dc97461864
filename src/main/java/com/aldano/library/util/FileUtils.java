/*
 * Measures and empties the app's internal and external cache directories. sizeOf walks a tree
 * adding up file lengths, and deleteChildren walks it depth-first removing entries.
 * getTotalCacheSize and clearAllCache apply these to both directories.
 */
package com.aldano.library.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache directories (internal and external): their total size as text, and clearing them.
 */
public class FileUtils {

    public static String getTotalCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Below 1 MB the size is rounded to whole KB, so 512 bytes is 0.5 KB and becomes "1KB".
        // 5,242,880 bytes reaches the MB branch as "5.00MB".
        double kb = size / 1024.0;
        if (kb < 1024) {
            return Math.round(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }

    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children go first so that a directory is empty when it is deleted. The starting
            // directory itself is kept, and a failed delete is ignored.
            deleteChildren(child);
            child.delete();
        }
    }
}
