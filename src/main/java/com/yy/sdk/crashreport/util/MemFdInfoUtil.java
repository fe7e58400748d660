package com.yy.sdk.crashreport.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads the small text files of /proc that the crash SDK samples.
 */
public final class MemFdInfoUtil {
    private MemFdInfoUtil() {
    }

    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
