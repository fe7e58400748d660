/*
 * Declares a set of static native methods whose bodies are bound at run time from a loaded native
 * library, plus a constant naming the AES cipher; the class holds no state.
 */
package com.yy.sdk.crashreport.util;

@YYDTCProtect
public class AesUtils {
    /**
     * Standard Java algorithm name for AES.
     */
    private static final String AES_ALGORITHM = "AES";

    public static native String a(String str);

    public static native String b(String str, String str2) throws Exception;

    public static native String c(byte[] bArr, String str) throws Exception;

    public static native String d(String str);

    public static native String e(String str, String str2) throws Exception;

    public static native byte[] f(String str, String str2) throws Exception;

    public static native byte[] g(char[] cArr) throws IllegalArgumentException;

    public static native String h(byte[] bArr);

    public static native int i(char c, int i) throws IllegalArgumentException;
}
