/*
 * Searches the app data directory for a WebView data lock file, in the standard and
 * package-suffixed webview folders plus the Huawei variants on Huawei ROMs. For the first existing
 * file found, it tries an exclusive lock. If another process holds the lock, or the check throws,
 * the file is deleted and then recreated empty. Errors are printed rather than thrown, and the
 * elapsed time is logged.
 */
package com.yy.mobile.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashSet;

public class WebviewDataOptUtils {

    /**
     * Callers pass the result of delete(), so the file is recreated only after a successful
     * deletion.
     */
    private static void createFileIfNeeded(File file, boolean needCreateFile) {
        try {
            if (needCreateFile && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void checkWebViewDataLock(Context context) {
        Log.i("WebviewDataOptUtils","begin to check dataUtil");
        if (context == null) {
            return;
        }
        Log.i("WebviewDataOptUtils","begin to check dataUtil");

        long startTime = System.nanoTime();
        try {
            HashSet<String> lockFilePathSet = new HashSet<String>();
            String parent = context.getDataDir().getAbsolutePath();
            String suffix = "_" + context.getPackageName();

            lockFilePathSet.add(parent + "/app_webview" + "/webview_data.lock");
            lockFilePathSet.add(parent + "/app_webview" + suffix + "/webview_data.lock");
            if (RomUtils.isHuaweiRom()) {
                lockFilePathSet.add(parent + "/app_hws_webview" + "/webview_data.lock");
                lockFilePathSet.add(parent + "/app_hws_webview" + suffix + "/webview_data.lock");
            }

            // only the first existing lock file is checked
            for (String path : lockFilePathSet) {
                File lockFile = new File(path);
                if (lockFile.exists()) {
                    checkAndDeleteLockFile(lockFile);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nanoseconds divided by 1000 give microseconds; for example, 2,500,000 ns logs 2500.
        Log.i("WebviewDataOptUtils","costtime = " + (System.nanoTime() - startTime) / 1000);
    }

    @TargetApi(28)
    private static void checkAndDeleteLockFile(File lockFile) {
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw")) {
            // tryLock returns null when another process holds an overlapping lock, and throws if
            // this process already holds one; that exception reaches the catch below.
            FileLock fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock != null) {
                // The lock is released at once, leaving the file free for the WebView.
                fileLock.close();
            } else {
                // 未获取到文件锁，说明文件是被占用的
                createFileIfNeeded(lockFile, lockFile.delete());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The file is deleted only if it still exists and is recreated only if that deletion
            // succeeded.
            createFileIfNeeded(lockFile,(lockFile.exists()) ? lockFile.delete() : false );
        }
    }
}
