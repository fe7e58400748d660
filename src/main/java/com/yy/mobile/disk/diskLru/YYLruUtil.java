/*
 * Static helpers for the disk LRU code: closing streams while swallowing errors, recursively
 * emptying a directory, reading a whole Reader into a String, and shared charset constants.
 */
package com.yy.mobile.disk.diskLru;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;

public class YYLruUtil {
    private YYLruUtil() {
    }

    /**
     * A null argument is ignored, and any exception from close is printed and not rethrown, so
     * this can be called from cleanup paths without masking an earlier error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes everything under dir but keeps dir itself; listFiles returns null when dir is
     * missing, not a directory or unreadable, and that case becomes an IOException.
     */
    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        } else {
            File[] children = files;
            int count = files.length;

            for (int i = 0; i < count; ++i) {
                File child = children[i];
                // Subdirectories are emptied first because File.delete fails on a non-empty
                // directory.
                if (child.isDirectory()) {
                    deleteContents(child);
                }

                // The first failed delete aborts the walk, so later siblings stay in place.
                if (!child.delete()) {
                    throw new IOException("failed to delete file: " + child);
                }
            }

        }
    }

    /**
     * The reader is always closed. A read failure is printed and rethrown, and a failure in close
     * still propagates.
     */
    public static String readFully(Reader reader) throws IOException {
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[1024];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            reader.close();
        }
    }

    /**
     * US_ASCII is the only charset YYStrictLineReader accepts.
     */
    public static final Charset US_ASCII = Charset.forName("US-ASCII");
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
