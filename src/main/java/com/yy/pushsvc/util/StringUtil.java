/*
 * Small string helpers: null/empty checks, stack traces as text, and reading a stream into a
 * string.
 */
package com.yy.pushsvc.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for text that is blank or an empty JSON object/array. */
    public static boolean isNullJSON(String s) {
        // Besides blank, "{}" and "[]", the literal text "null" also counts as empty, and
        // surrounding spaces are ignored.
        if (s == null) return true;
        String trimmed = s.trim();
        return trimmed.isEmpty() || trimmed.equals("{}") || trimmed.equals("[]") || trimmed.equals("null");
    }

    public static String exception2String(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    /**
     * Reads until end of stream without closing it. Bytes are decoded only once at the end, so a
     * UTF-8 character split across two 4096-byte reads stays whole.
     */
    public static String inStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
