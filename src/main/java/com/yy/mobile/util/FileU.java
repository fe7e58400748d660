package com.yy.mobile.util;

import android.net.Uri;
import android.text.TextUtils;

import com.yy.mobile.config.BasicConfig;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Paths and fingerprints of downloaded files: where a URL is saved and unpacked, and the MD5 of a file or a folder.
 */
public class FileU {
    /** The app's root folder (BasicConfig's), or the temporary folder before the app has a context. */
    public static final String ROOT_DIR = rootDir();

    private static String rootDir() {
        try {
            File root = BasicConfig.getInstance().getRootDir();
            if (root != null) return root.getAbsolutePath();
        } catch (Throwable ignored) {
        }
        return System.getProperty("java.io.tmpdir");
    }

    /** dir/&lt;md5 of the url&gt;&lt;extension of the url's last path segment&gt;. */
    public static String buildDownloadPath(String url, String dir) {
        String name = MD5Utils.md5OfString(url == null ? "" : url);
        String last = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (last != null && last.lastIndexOf('.') > 0) {
            name += last.substring(last.lastIndexOf('.'));
        }
        return new File(TextUtils.isEmpty(dir) ? ROOT_DIR : dir, name).getAbsolutePath();
    }

    public static String getDownloadFilePath(String url, String dir) {
        return buildDownloadPath(url, dir);
    }

    /** The folder a downloaded archive unpacks into: its path less the extension. */
    public static String getUnzipDirPath(String path) {
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf(File.separatorChar);
        return dot > slash ? path.substring(0, dot) : path + "_unzip";
    }

    public static String getFileMd5(String path) {
        return MD5Utils.md5OfPath(path);
    }

    /** MD5 over the entries in name order (a folder by its own entries); "" for no entries. */
    public static String getFilesMd5(File[] files) {
        if (files == null || files.length == 0) return "";
        File[] sorted = files.clone();
        Arrays.sort(sorted, Comparator.comparing(File::getName));
        StringBuilder all = new StringBuilder();
        for (File f : sorted) {
            all.append(f.getName()).append(':')
                    .append(f.isDirectory() ? getFilesMd5(f.listFiles()) : MD5Utils.md5OfFile(f)).append(';');
        }
        return MD5Utils.md5OfString(all.toString());
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static boolean deleteDir(String path) {
        return !TextUtils.isEmpty(path) && deleteDir(new File(path));
    }

    private static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) deleteDir(child); else child.delete();
            }
        }
        return dir.delete();
    }
}
