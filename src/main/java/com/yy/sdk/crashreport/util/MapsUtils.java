/*
 * Reads a whole file into a String, and closes streams without passing on close errors.
 * readFileToString calls closeQuietly in its finally block, so both streams are released whether
 * reading succeeds or throws.
 */
package com.yy.sdk.crashreport.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapsUtils {
    /**
     * A null array or null elements are skipped; an IOException from one close is dropped so the
     * remaining ones still get closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException ignored) {

                    }
                }
            }
        }
    }

    public static String readFileToString(File file) throws IOException {
        // A missing file gives an empty string instead of an exception.
        if (!file.exists()) {
            return "";
        }
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            byte[] bytes = new byte[4096];
            outputStream = new ByteArrayOutputStream();
            while (true) {
                int count = inputStream.read(bytes);
                if (count == -1) {
                    break;
                }
                outputStream.write(bytes, 0, count);
            }
            // Bytes are decoded with the platform default charset.
            return new String(outputStream.toByteArray());
        } catch (IOException e) {
            throw e;
        } finally {
            closeQuietly(inputStream, outputStream);
        }
    }
}
