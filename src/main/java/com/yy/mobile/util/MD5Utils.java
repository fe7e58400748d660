/*
 * Computes MD5 digests of byte arrays, strings and files, returning lowercase hex, or Base64 text
 * for md5Base64. Most failures are logged through MLog instead of thrown. computeFileMd5 and
 * computeMd5ForPath let IOException from opening or closing the file escape, and md5OfFile and
 * md5OfPath catch it and return "". A missing file or unavailable digest gives null from
 * computeFileMd5, which md5OfFile and md5OfPath pass on unchanged.
 */
package com.yy.mobile.util;

import android.text.TextUtils;

import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public class MD5Utils {
    private static final String TAG = "MD5Utils";

    private static String toHex(byte[] bytes) {
        return bytes == null ? null : toHexRange(bytes, 0, bytes.length);
    }

    /**
     * Masking with 255 treats each byte as unsigned, and single digits get a leading zero, so each
     * byte becomes two characters: -1 gives "ff" and 10 gives "0a".
     */
    private static String toHexRange(byte[] bytes, int offset, int count) {
        if (bytes == null || offset < 0 || count < 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder((count * 2));
        int end = offset + count;
        while (offset < end) {
            String hexString = Integer.toHexString(bytes[offset] & 255);
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }
            stringBuilder.append(hexString);
            offset++;
        }
        return stringBuilder.toString();
    }

    public static String md5OfFile(File file) {
        if (file == null) {
            return "";
        }
        try {
            return computeFileMd5(file);
        } catch (Throwable e) {
            MLog.logWarnFormat(TAG, "get file [%s] md5 error", file.getAbsoluteFile());
            MLog.logExceptionError(TAG, e);
            return "";
        }
    }

    public static String md5OfPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try {
            return computeMd5ForPath(path);
        } catch (Throwable e) {
            MLog.logErrorFormat(TAG, "get file [%s] md5 error", path);
            MLog.logExceptionError(TAG, e);
            return "";
        }
    }

    /**
     * Returns null for null input but "" when hashing fails, because stripWhitespace turns a null
     * result into "".
     */
    public static String md5Base64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        MessageDigest messageDigest = null;
        String result = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "get message digest failed! ", e);
        }
        if (messageDigest != null) {
            try {
                messageDigest.update(bytes);
                result = Base64Utils.encodeToString(messageDigest.digest(), 0);
            } catch (Throwable e) {
                MLog.logExceptionError(TAG, e);
            }
        }
        return stripWhitespace(result);
    }

    /**
     * Returns null when the file is null or missing. The stream is opened before the digest is
     * fetched, so both branches close it. Read errors are logged and leave result null, while an
     * open or close failure propagates as IOException.
     */
    public static String computeFileMd5(File file) throws IOException {
        String result = null;
        byte[] digest = null;
        if (file != null && file.exists()) {
            FileInputStream fileInputStream = new FileInputStream(file);
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
            } catch (Throwable e) {
                MLog.logErrorWithThrowable(TAG, "get message digest failed! ", e);
            }
            if (messageDigest != null) {
                try {
                    // Hashes the file in 1 KB chunks and feeds only the bytes actually read, so
                    // memory use does not grow with file size.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = fileInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        messageDigest.update(buffer, 0, read);
                    }
                    digest = messageDigest.digest();
                    result = toHex(digest);
                } catch (Throwable e) {
                    MLog.logExceptionError(TAG, e);
                } finally {
                    fileInputStream.close();
                }
            } else {
                fileInputStream.close();
            }
        }
        return result;
    }

    public static String computeMd5ForPath(String path) throws IOException {
        String result = null;
        if (!(path == null || path.length() == 0)) {
            result = computeFileMd5(new File(path));
        }
        return result;
    }

    public static String md5OfString(String text) {
        if (text == null) {
            return null;
        }
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // that encoding.
        return md5OfBytes(text.getBytes());
    }

    public static String md5OfBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        MessageDigest messageDigest = null;
        String result = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "get message digest failed! ", e);
        }
        if (messageDigest != null) {
            try {
                messageDigest.update(bytes);
                result = toHex(messageDigest.digest());
            } catch (Throwable e) {
                MLog.logExceptionError(TAG, e);
            }
        }
        return result;
    }


    public static String stripWhitespace(String text) {
        // Returns "" for null. The \s* alternative also matches empty stretches, which replaceAll
        // replaces with nothing, so the net effect is to remove all whitespace. The pattern is
        // compiled again on each call.
        return text != null ? Pattern.compile("\\s*|\t|\r|\n").matcher(text).replaceAll("") : "";
    }
}
