/*
 * Dumps recent logcat output to a text file. createLogcatFile names a timestamped file in the app
 * log directory and hands it to collectLogcat. collectLogcat recreates the file, runs the logcat
 * command for the requested window through readLogcatSince and writes the text with writeToFile.
 * Any failure along the way is logged and yields a null file.
 */
package com.yy.mobile.crash;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.log.MLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatCollector {
    private static final String logTag = "LogcatCollector";

    /**
     * mills is how far back to collect, in milliseconds; the file name carries the current time
     * down to the millisecond.
     */
    public static File createLogcatFile(long mills) {
        SimpleDateFormat simpleDateFormat = CommonUtils.getSimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        String time = simpleDateFormat.format(new Date());
        return collectLogcat(BasicConfig.getInstance().getLogDirPath()
                + File.separator + "logcat-" + time + ".txt", mills);
    }

    public static File collectLogcat(String filePath,long durationInMillis) {
        CommonUtils2.logBuilderMessage(new StringBuilder("collectLogCat called with: filePath = [")
                        .append(filePath)
                        .append("], durationInMillis = [")
                        .append(durationInMillis),
                "]",
                logTag);
        try {
            File file = new File(filePath);
            // An existing file is deleted first so createNewFile can return true; if it still
            // returns false, the thrown exception lands in the catch below and the method returns
            // null.
            if(file.exists()){
                file.delete();
            }
            boolean crete = file.createNewFile();
            if(!crete){
                throw new RuntimeException("create logcat file failed");
            }
            // Example: a duration of 60000 asks for lines since one minute before now.
            long startTime = System.currentTimeMillis() - durationInMillis;
            String logcatInfo = readLogcatSince(startTime);
            writeToFile(filePath,logcatInfo);
            return file;
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(logTag,"collectLogCat failed: ",e);
        }
        return null;
    }


    private static String readLogcatSince(long timestamp) {
        SimpleDateFormat simpleDateFormat = CommonUtils.getSimpleDateFormat("MM-dd HH:mm:ss.SSS");
        // The time is formatted as "MM-dd HH:mm:ss.SSS", the form logcat's -t option takes for
        // printing lines since that moment, read from the main, events and system buffers.
        String sinceTimeStr = simpleDateFormat.format(timestamp);
        String[] cmds = { "logcat", "-b", "main", "-b", "events", "-b", "system", "-t",
                sinceTimeStr};
        StringBuilder sbLog = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(cmds);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 4 * 1024);
            BufferedReader errorReader = new BufferedReader(
                    new InputStreamReader(process.getErrorStream()), 1024);
            String line = null;
            String separator = System.getProperty("line.separator");
            while ((line = bufferedReader.readLine()) != null) {
                sbLog.append(line);
                sbLog.append(separator);
            }
            // 读空错误输出
            while ((line = errorReader.readLine()) != null) {
            }
            errorReader.close();
            bufferedReader.close();
        } catch (Exception e) {
            MLog.logErrorWithThrowable(logTag,"getLogCatSinceTime failed",e);
        }
        return sbLog.toString();
    }

    private static void writeToFile(String filePath,String logMsg) throws IOException{
        PrintWriter printWriter = new PrintWriter(new FileWriter(filePath));
        printWriter.write(logMsg);
        printWriter.close();
        // PrintWriter does not throw on write errors, so checking its error state after close is
        // the only way a failed write reaches collectLogcat, which then returns null.
        if (printWriter.checkError()) {
            throw new IOException("write logcat file failed");
        }
    }
}
