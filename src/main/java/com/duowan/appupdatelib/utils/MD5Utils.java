/*
 * Computes MD5 digests of files, file paths, strings and byte arrays as lowercase hex text. File
 * hashing streams the file through computeFileMd5, string hashing goes through md5Bytes, and both
 * format the digest with toHexString. hashFile, hashFilePath and computeFileMd5 report failure as
 * an empty string. computeFileMd5ByPath returns null for a null or empty path, and md5String and
 * md5Bytes return null on failure.
 */
package com.duowan.appupdatelib.utils;

import android.text.TextUtils;

import com.duowan.appupdatelib.logs.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class MD5Utils {

    private static final String TAG = "MD5Utils";

    private static String toHexString(byte[] b) {
        if (b == null) {
            return null;
        }
        return toHexString(b, 0, b.length);
    }

    private static String toHexString(byte[] b, int off, int len) {
        // OR-ing off and len is negative whenever either one is negative, so one sign check covers
        // both.
        if ((b == null) || ((off | len) < 0))
            return null;
        StringBuilder sb = new StringBuilder(len * 2);
        int end = off + len;
        for (int i = off; i < end; i++) {
            // Masking gives a value from 0 to 255. For example, byte -1 becomes "ff", and byte 10
            // becomes "a", which is padded to "0a". The output is lowercase, unlike AesUtils.
            String s = Integer.toHexString(b[i] & 0xFF);
            if (s.length() == 1)
                s = "0" + s;
            sb.append(s);
        }
        return sb.toString();

    }

    public static String hashFile(File file) {
        if (file == null) return "";
        try {
            return computeFileMd5(file);
        } catch (Throwable e) {
            Logger.INSTANCE.e(TAG, e);
            return "";
        }
    }

    public static String hashFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        try {
            return computeFileMd5ByPath(filePath);
        } catch (Throwable e) {
            Logger.INSTANCE.e(TAG, e);
            return "";
        }
    }

    public static String computeFileMd5(File path) {
        String md5 = "";

        // A missing file returns an empty string without opening a stream.
        if ((path == null) || (!path.exists()))
            return md5;
        FileInputStream in = null;
        MessageDigest md = null;

        try {
            md = java.security.MessageDigest.getInstance("MD5");
        } catch (Throwable ex) {
            Logger.INSTANCE.e(TAG, "get message digest failed! ", ex);
            md = null;
        }

        try {
            if (md != null) {
                in = new FileInputStream(path);
                // Reads in 1024-byte blocks, so memory use does not grow with the file size.
                byte[] block = new byte[1024];
                int length;
                while ((length = in.read(block)) != -1) {
                    // Only the length bytes actually read go into the digest, which matters for
                    // the last, partial block.
                    md.update(block, 0, length);
                }
                md5 = toHexString(md.digest());
            }
        } catch (Throwable e) {
            Logger.INSTANCE.e(TAG, e);
            md5 = "";
        } finally {
            // Closing in finally releases the stream after a read failure too; a failed close is
            // only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.INSTANCE.e(TAG, "close FileInputStrean failed!", e);
                }
            }
        }

        // Keeps the contract of never returning null from this method.
        if (md5 == null)
            md5 = "";

        return md5;
    }

    public static String computeFileMd5ByPath(String path) throws IOException {
        if (path == null || path.length() == 0) {
            return null;
        }
        return computeFileMd5(new File(path));
    }

    public static String md5String(String sourceStr) {
        if (sourceStr == null) {
            return null;
        }
        // String.getBytes uses the platform default charset.
        return md5Bytes(sourceStr.getBytes());
    }

    public static String md5Bytes(byte[] bytes) {
        if (bytes == null) return null;
        String md5 = null;
        MessageDigest md = null;

        try {
            md = java.security.MessageDigest.getInstance("MD5");
        } catch (Throwable ex) {
            Logger.INSTANCE.e(TAG, "get message digest failed! ", ex);
            md = null;
        }

        try {
            if (md != null) {
                md.update(bytes);
                md5 = toHexString(md.digest());
            }
        } catch (Throwable e) {
            Logger.INSTANCE.e(TAG, e);
            md5 = null;
        }
        return md5;
    }
}
