/*
 * Copies a fixed system jar to the root of external storage and returns true only when the whole
 * stream has been written. A missing source file or unmounted storage returns false before any
 * stream is opened. An IOException during the copy is logged and also gives false.
 */
package com.yy.dorlania.utils;

import android.os.Environment;

import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyUtil {
    private static final String TAG = "FileCopyUtil";

    public static boolean copyFrameworkToSdCard() {
        // 源文件路径
        File sourceFile = new File("/system/framework/framework.jar");

        // SD卡路径
        File sdCardDir = Environment.getExternalStorageDirectory();
        // The target always has the same name, and FileOutputStream truncates any existing file
        // there, so each call replaces the previous copy.
        File targetFile = new File(sdCardDir, "framework.jar");

        // 检查源文件是否存在
        if (!sourceFile.exists()) {
            MLog.logDebugMessage(TAG, "源文件不存在: " + sourceFile.getAbsolutePath());
            return false;
        }

        // 检查SD卡是否可用
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            MLog.logDebugMessage(TAG, "SD卡不可用");
            return false;
        }

        // 复制文件
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(targetFile)) {

            byte[] buffer = new byte[1024];
            int length;
            // read blocks until at least one byte is available, so the "> 0" test ends the loop
            // only at end of stream, when read returns -1.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();

            MLog.logInfo(TAG, "文件成功复制到: " + targetFile.getAbsolutePath());
            MLog.logInfo(TAG, "文件大小: " + targetFile.length() + " bytes");
            return true;
        } catch (IOException e) {
            MLog.logDebugMessage(TAG, "复制失败: " + e.getMessage());
            return false;
        }
    }
}
