/*
 * Captures recent logcat output from the main, events and system buffers into a text file.
 * createLogcatFile builds a timestamped path under the configured log directory and passes it to
 * collectLogcat. collectLogcat recreates the file, runs logcat for the window from duration
 * milliseconds ago until now, and writes the captured text. Any failure is logged and reported as
 * a null return rather than a thrown exception.
 */
package com.yy.dorlania.utils;

import androidx.annotation.Nullable;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;

public class LogcatCollector {
    private static final String TAG = "LogcatCollector";

    @Nullable
    public static File createLogcatFile(long duration) {
        // The timestamp goes down to milliseconds, so calls made in different milliseconds get
        // distinct file names.
        String currentTimeMills = CommonUtils.getSimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date());
        String filePath = BasicConfig.getInstance().getLogDirPath() + File.separator + "logcat-" +
            currentTimeMills + ".txt";
        return collectLogcat(filePath, duration);
    }

    @Nullable
    public static File collectLogcat(String filePath, long duration) {
        CommonUtils2.logBuilderMessage(
            new StringBuilder("collectLogCat called with: filePath = [").append(filePath)
                .append("], durationInMillis = [").append(duration), "]", TAG);
        try {
            File logcatFile = new File(filePath);
            // Deleting first lets createNewFile return true for a reused path. If the delete
            // fails, createNewFile returns false and the RuntimeException sends control to the
            // catch, which yields null.
            if (logcatFile.exists()) {
                logcatFile.delete();
            }

            if (logcatFile.createNewFile()) {
                // The window start is now minus duration, e.g. a duration of 60000 asks for
                // entries from the last minute.
                String logCat = getLogcatSince(System.currentTimeMillis() - duration);
                writeToFile(filePath, logCat);
                return logcatFile;
            } else {
                throw new RuntimeException("create logcat file failed");
            }

        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "collectLogCat failed: ", e);
        }
        return null;
    }

    private static String getLogcatSince(long sinceTime) {
        // logcat's -t option with a timestamp prints the lines since that time and then exits. The
        // "MM-dd HH:mm:ss.SSS" pattern matches logcat's own time format, which has no year.
        String[] cmd = {
            "logcat",
            "-b",
            "main",
            "-b",
            "events",
            "-b",
            "system",
            "-t",
            CommonUtils.getSimpleDateFormat("MM-dd HH:mm:ss.SSS").format(sinceTime)
        };

        StringBuilder logcatBuilder = new StringBuilder();
        Process process = null;
        BufferedReader logReader = null;
        BufferedReader errReader = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            logReader = new BufferedReader(
                new InputStreamReader(process.getInputStream()), 4 * 1024);
            errReader =
                new BufferedReader(new InputStreamReader(process.getErrorStream()), 1024);

            String line;
            final String separator = System.getProperty("line.separator");
            // Standard output is read to its end before the error stream is drained. Each line
            // gets the platform line separator appended back, since readLine strips it.
            while ((line = logReader.readLine()) != null) {
                logcatBuilder.append(line);
                logcatBuilder.append(separator);
            }

            // drain the error stream
            while (errReader.readLine() != null) {

            }
        } catch (Exception e) {
            // If exec or reading fails, whatever text was collected so far is still returned,
            // possibly an empty string, and that text is written to the file.
            MLog.logErrorWithThrowable(TAG, "getLogCatSinceTime failed", e);
        } finally {
            FileUtil.closeSilently(errReader);
            FileUtil.closeSilently(logReader);
            if (process != null) {
                // destroy ends the logcat process whether or not it has already exited.
                process.destroy();
            }
        }
        return logcatBuilder.toString();
    }

    private static void writeToFile(String filePath, String data) throws IOException {
        PrintWriter printWriter = new PrintWriter(new FileWriter(filePath));
        printWriter.write(data);
        printWriter.close();
        // PrintWriter swallows IOExceptions, so checkError after close is the only way to see a
        // failed write or close. The error is turned into an IOException, which collectLogcat
        // catches.
        if (printWriter.checkError()) {
            throw new IOException("write logcat file failed");
        }
    }
}
