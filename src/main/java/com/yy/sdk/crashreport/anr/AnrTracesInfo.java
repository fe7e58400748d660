/*
 * Loads the nativeanr library and starts it with the API level and a save directory. Native code
 * later calls javaTraceCallback with the path of a raw trace file and optional stack text. The
 * callback moves that file to traces.txt in the same directory, or deletes it when traces.txt
 * already exists, and then appends the stack text. The result is kept in static fields that the
 * getters expose. init also stores the package name, which CatonChecker puts in its report
 * headers.
 */
package com.yy.sdk.crashreport.anr;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AnrTracesInfo {
    private static final String TAG = "CrashReport";

    /**
     * Null until the first javaTraceCallback that gets past the empty-path check.
     */
    private static String tracesPath;

    /**
     * Set true by a successful rename and false by a failed one. The branch where traces.txt
     * already exists leaves it as it was.
     */
    private static boolean tracesRenamed = false;

    private static String packageName;

    public static String getPackageName() {
        return packageName;
    }

    public static String getTracesPath() {
        return tracesPath;
    }

    public static void init(Context context, String savePath) {
        // The result of loadNative is not checked, so packageName is set even when the library or
        // nativeInit failed.
        AnrTracesInfo.loadNative(context, savePath, true, true, true);
        packageName = context.getPackageName();
    }

    /**
     * Returns 0 on success, or -1 when the library cannot load or nativeInit fails or throws.
     */
    private static int loadNative(Context context, String path, boolean needStartBlockSigcatch, boolean caughtBinderStackTrace, boolean printLog) {
        int api = Build.VERSION.SDK_INT;

        try {
            System.loadLibrary("nativeanr");
        } catch (Throwable e) {
            Log.e(TAG, "NativeHandler System.loadLibrary failed", e);
            return -1;
        }

        try {
            // init with api version, save path, block sigcatch, binder native stack.
            if (nativeInit(api, path, needStartBlockSigcatch, caughtBinderStackTrace, printLog) != 0) {
                Log.e(TAG, "nativeInit init failed");
                return -1;
            }
        } catch (Throwable e) {
            Log.e(TAG, "nativeInit init failed", e);
            return -1;
        }
        return 0;
    }


    private static native int nativeInit(int apiLevel, String savePath, boolean needStartBlockSigcatch, boolean caughtBinderStackTrace, boolean printLog);

    public static boolean isTracesRenamed() {
        return tracesRenamed;
    }

    /**
     * Appends the whole file data1 to the end of data2 and deletes data1. It returns false without
     * touching anything when data1 is null, data2 is empty or data1 does not exist. It returns
     * true only when the copy and both force calls succeed.
     */
    private static boolean appendAndDelete(String data1, String data2) {
        if (data1 != null && !TextUtils.isEmpty(data2)) {
            File file1 = new File(data1);
            if (!file1.exists()) {
                return false;
            }
            FileChannel channel1 = null;
            FileChannel channel2 = null;
            try {
                File file2 = new File(data2);
                channel1 = new FileOutputStream(file2, true).getChannel();
                channel2 = new FileInputStream(file1).getChannel();
                // The copy starts at the target's current size, so it appends. For example, with a
                // 100-byte target and a 40-byte source, the source lands at bytes 100 to 139.
                channel1.transferFrom(channel2, channel1.size(), channel2.size());
                // force(true) writes both content and metadata to storage before the channels
                // close.
                channel2.force(true);
                channel1.force(true);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (channel2 != null) {
                        channel2.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (channel1 != null) {
                        channel1.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs on every path through the try, so data1 is deleted even when the copy
                // failed.
                file1.delete();
            }
            return false;
        }
        return false;
    }

    /**
     * called from native
     * @param dataPath trace file, renamed to traces.txt in the same directory
     * @param stackTrace stack trace appended to the traces file
     */
    private static void javaTraceCallback(String dataPath, String stackTrace) {
        // A null or empty path returns at once and leaves tracesPath and tracesRenamed unchanged.
        if (TextUtils.isEmpty(dataPath)) return;

        FileWriter linewriter = null;
        try {
            File traceFile = new File(dataPath);
            // The target is traces.txt beside the raw file, e.g. /a/b/raw becomes /a/b/traces.txt.
            String nextPath = traceFile.getParent() + File.separator + "traces.txt";
            File nextTraceFile = new File(nextPath);

            // determine whether the file exists, then rename it.
            if (!nextTraceFile.exists()) {
                // rename
                boolean result = traceFile.renameTo(nextTraceFile);
                // On a failed rename the method returns before writing, so stackTrace is not
                // appended anywhere.
                if (!result) {
                    // The rename failed, so the raw data path is kept.
                    tracesRenamed = false;
                    tracesPath = dataPath;
                    return;
                }
                tracesRenamed = true;
                tracesPath = nextTraceFile.getAbsolutePath();
            } else {
                // The existing traces.txt is kept and the new raw file is discarded, so only
                // stackTrace is added to it.
                tracesPath = nextTraceFile.getAbsolutePath();

                traceFile.delete();
            }

            // write stack trace to file
            if (stackTrace != null) {
                // Opened in append mode so earlier traces stay in the file.
                linewriter = new FileWriter(nextTraceFile, true);
                linewriter.write(stackTrace);
            }
        } catch (Exception e) {
            // Any exception from the file steps lands here, and the method goes on to the null
            // check below.
            Log.e(TAG, "NullPointerException!", e);
        } finally {
            try {
                if (linewriter != null)
                    linewriter.close();
            } catch (Exception e) {
                Log.e(TAG, "javaTraceCallback: ", e);
            }
        }

        // If nothing has set tracesPath yet, for example when the first callback threw before
        // assigning it, the raw path is used.
        if (tracesPath == null) {
            tracesPath = dataPath;
        }
    }
}
