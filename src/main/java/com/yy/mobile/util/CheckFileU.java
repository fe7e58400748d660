/*
 * Decides whether a file or folder no longer matches an expected MD5 value. Computed file hashes
 * are cached by path in a YYLruCache that all callers share. checkFileModified either compares the
 * cached or freshly computed hash with the given value, or only checks that the file exists and is
 * non-empty. Paths found missing or mismatched are removed from the cache, so the next check
 * computes their hash again.
 */
package com.yy.mobile.util;

import android.text.TextUtils;

import com.yy.mobile.framework.revenuesdk.RevenueSdkLog;
import com.yy.mobile.util.log.MLog;

import java.io.File;

/**
 * 文件检查工具类。
 */
public class CheckFileU {
    private static final String TAG = "[下载器-CheckFileU]";
    private static final YYLruCache<String, String> md5Cache = new YYLruCache<String, String>(40);

    /**
     * 检查文件是否过期(文件是否被修改过)
     *
     * @param path      文件路径
     * @param srcMd5Val 文件服务器上的md5
     */
    public static boolean isFileModified(String path, String srcMd5Val) {
        return checkFileModified(path, srcMd5Val, true);
    }

    /**
     * @param path       文件路径
     * @param srcMd5Val  文件服务器上的md5
     * @param useMd5Tool 是否校验md5（计算出的md5会被缓存），否则只检查文件是否存在
     */

    public static boolean checkFileModified(String path, String srcMd5Val, boolean useMd5Tool) {
        // These early returns report false, meaning not modified, before any file is accessed.
        if (FP.isEmptyText(path)) {
            MLog.logInfo(TAG, "[xyj][文件路径为空]");
            return false;
        }
        if (FP.isEmptyText(srcMd5Val)) {
            MLog.logInfo(TAG, "[xyj][文件MD5为空]");
            return false;
        }
        if (useMd5Tool) {
            if (!RevenueSdkLog.isFileExists(path)) {
                md5Cache.remove(path);
                return true;
            }
            // A cached hash is used without reading the file again. A null or empty hash from
            // FileU.getFileMd5 is not stored, and a null hash never equals srcMd5Val, so it counts
            // as modified.
            String md5Val = md5Cache.get(path);
            if (FP.isEmptyText(md5Val)) {
                md5Val = FileU.getFileMd5(path);
                if (!TextUtils.isEmpty(md5Val)) {
                    md5Cache.put(path, md5Val);
                }
                md5Cache.getSize();
            }
            boolean isUnmatched = !srcMd5Val.equals(md5Val);
            if (isUnmatched) {
                md5Cache.remove(path);
                MLog.logPrintFormat(TAG, "remove md5cache file modify %s", path);
            }
            return isUnmatched;
        } else {
            // The only test here is that the file exists and is non-empty. An exception reports
            // the file as modified and leaves the cache unchanged.
            try {
                File file = new File(path);
                boolean fileExists = file.exists() && file.length() > 0;
                if (!fileExists) {
                    md5Cache.remove(path);
                    MLog.logPrintFormat(TAG, "remove md5cache file not exist %s", path);
                }
                return !fileExists;
            } catch (Exception e) {
                return true;
            }
        }
    }

    /**
     * 检查文件夹是否被修改过
     *
     * @param path         文件夹路径
     * @param srcDirMd5Val 服务器上记录的folderMd5
     */
    public static boolean isDirModified(String path, String srcDirMd5Val) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        // Compares the expected folder MD5 with FileU.getFilesMd5 over the directory's direct
        // listing. Unlike file hashes, this value is computed again on every call and is never
        // cached.
        return !srcDirMd5Val.equals(FileU.getFilesMd5(files));
    }
}
