package com.yy.mobile.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream-to-file copying.
 */
public class FileIOUtils {

    /**
     * Copies [is] into [file] (appended when [append]), making its folder if missing, and closes the stream;
     * false when the file could not be written.
     */
    public static boolean writeStream(File file, InputStream is, boolean append) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            try (InputStream ignored = is) {
                // closes the stream as promised
            } catch (IOException e) {
                // nothing more to do
            }
            return false;
        }
        try (InputStream in = is; OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
