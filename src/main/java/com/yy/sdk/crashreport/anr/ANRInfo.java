/*
 * Builds the ANRInfo report objects that ANRReport stores and uploads, each holding a crash id,
 * activity history, summary data and a list of files to send. The ANR and ANR-state builders
 * follow the same steps. They collect the business log and optional user logs, write the last ten
 * seconds of CatonChecker traces to main_stack.txt, write the error state's longMsg to
 * crash_<id>.log, pick the newest file under /data/anr, and dump recent logcat into the CrashLog
 * file. The memory builder only wraps the files it is given. clearFiles deletes the generated
 * files after a successful upload and keeps business logs.
 */
package com.yy.sdk.crashreport.anr;

import android.app.ActivityManager;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.CrashLog;
import com.yy.sdk.crashreport.CrashReport;
import com.yy.sdk.crashreport.Log;
import com.yy.sdk.crashreport.ReportInfo;
import com.yy.sdk.crashreport.ReportUtils;
import com.yy.sdk.crashreport.upload.BusinessUploadFile;
import com.yy.sdk.crashreport.upload.CrashUploadFile;
import com.yy.sdk.crashreport.upload.UpLoadFile;
import com.yy.sdk.crashreport.util.JavaStack;
import com.yy.sdk.crashreport.util.MapsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ANRInfo extends ReportInfo {
    private static final String TAG = "ANRInfo";
    public static String ANRBlock = "ANRBlock";

    /**
     * Static switch shared by every builder; when false, user log files are not attached to ANR or
     * ANR-state reports.
     */
    private static boolean sUploadWithUserLogs = true;

    public static void setANRUploadWithUserLog(boolean b) {
        sUploadWithUserLogs = b;
    }

    /**
     * The file name is fixed, so each call overwrites the previous report's main_stack.txt.
     */
    private static String generateANRFile() {
        String path = ReportUtils.getReportDir() + File.separator + "main_stack.txt";
        File file = new File(path);
        try {
            // 若文件或目录不存在，则创建
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Log.warn(TAG, "create file failed!");
                }
                if (!file.setWritable(true)) {
                    Log.warn(TAG, "file write failed!");
                }
            } else {
                if (!file.setWritable(true)) {
                    Log.warn(TAG, "file write failed!");
                }
            }

            // FileOutputStream truncates, so only this call's traces remain; failures are only
            // printed, and the path is returned even if nothing was written.
            FileOutputStream os = new FileOutputStream(file);
            // The window is the 10 000 ms before now: a call at t=50 000 asks CatonChecker for
            // traces between 40 000 and 50 000.
            String ret = CatonChecker.getInstance().getTraceReports(System.currentTimeMillis() - 10000, System.currentTimeMillis()).toString();
            os.write(ret.getBytes());
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /*
     * 1. 生成ANR日志文件
     * 2. 收集最近的ANR文件
     * 3. 收集系统日志（main、system、events）
     * 4. 收集自定义user log
     * 5. 构造上传数据
     * @param e ANR状态信息
     */
    public static ANRInfo generateANRInfo(ActivityManager.ProcessErrorStateInfo e) {
        // 信息初始化
        ANRInfo info = new ANRInfo();
        // The generated crash id also names crash_<id>.log and is passed to CrashLog, tying those
        // files to this report.
        info.crashId = ReportUtils.generateCrashId();
        info.history = ActivityHistory.INSTANCE.getHistory();
        info.nyyData = ReportUtils.buildNyyData(info.crashId, "ANR_CRASH", System.currentTimeMillis(), JavaStack.getMainThreadStack(), 0);

        // 收集业务日志
        String source = CrashReport.getBusinessLogFile();
        // An empty path is skipped; BusinessUploadFile entries are later spared by clearFiles.
        if (source.length() > 0) {
            info.fileList.add(new BusinessUploadFile(source));
        }

        // 收集自定义user log
        if (sUploadWithUserLogs && CrashReport.hasUserLogs()) {
            ArrayList<BusinessUploadFile> userLogFiles = new ArrayList<>();
            for (String filePath : CrashReport.getUserLogFiles()) {
                userLogFiles.add(new BusinessUploadFile(filePath));
            }
            info.fileList.addAll(userLogFiles);
        }

        // 生成主线程堆栈文件
        String mainStackFile = generateANRFile();

        // 收集主线程卡顿信息
        info.fileList.add(new CrashUploadFile(mainStackFile));

        // 生成报错信息
        String errorStateLog = generateErrorStateLogFile(info.crashId, e);
        // 收集错误信息
        info.fileList.add(new CrashUploadFile(errorStateLog));

        // 收集上一次ANR文件
        String lastAnrFile = getLastAnrFile();
        try {
            File file = new File(lastAnrFile);
            // When the newest /data/anr file is present and non-empty it is used alone; otherwise
            // the renamed traces path from AnrTracesInfo is attached as well. Either way,
            // lastAnrFile is added after this block, even if it does not exist.
            if (file.exists() && file.length() > 0) {
                Log.debug(TAG, "last anr file exist");
            } else {
                info.fileList.add(new CrashUploadFile(AnrTracesInfo.getTracesPath()));
            }
        } catch (Throwable t) {
            Log.error(TAG, "anr rename", t);
        }
        info.fileList.add(new CrashUploadFile(lastAnrFile));

        // 收集ANR log文件
        String crashLog = generateCrashLog(info.crashId);
        info.fileList.add(new CrashUploadFile(crashLog));

        Log.info("CrashReport", "generateANRInfo finished!");
        return info;
    }

    public static ANRInfo generateANRStateInfo(ActivityManager.ProcessErrorStateInfo e) {
        // 信息初始化
        ANRInfo info = new ANRInfo();
        // State reports use a random UUID rather than ReportUtils.generateCrashId, and tag the
        // summary ANR_STATE instead of ANR_CRASH.
        info.crashId = UUID.randomUUID().toString();
        info.history = ActivityHistory.INSTANCE.getHistory();
        info.nyyData = ReportUtils.buildNyyData(info.crashId, "ANR_STATE", System.currentTimeMillis(), JavaStack.getMainThreadStack(), 0);

        // 收集业务日志
        String source = CrashReport.getBusinessLogFile();
        if (source.length() > 0) {
            info.fileList.add(new BusinessUploadFile(source));
        }

        // 收集自定义user log
        if (sUploadWithUserLogs && CrashReport.hasUserLogs()) {
            List<BusinessUploadFile> userLogFiles = new ArrayList<>();
            for (String filePath : CrashReport.getUserLogFiles()) {
                userLogFiles.add(new BusinessUploadFile(filePath));
            }
            info.fileList.addAll(userLogFiles);
        }

        // 生成主线程堆栈文件
        String mainStackFile = generateANRFile();

        // 收集主线程卡顿信息
        info.fileList.add(new CrashUploadFile(mainStackFile));

        // 生成报错信息
        String errorStateLog = generateErrorStateLogFile(info.crashId, e);
        // 收集错误信息
        info.fileList.add(new CrashUploadFile(errorStateLog));

        String lastAnrFile = getLastAnrFile();

        info.fileList.add(new CrashUploadFile(lastAnrFile));

        // 生成Log文件
        String crashLog = generateCrashLog(info.crashId);
        // 收集ANR log文件
        info.fileList.add(new CrashUploadFile(crashLog));
        // Unlike generateANRInfo, the traces path is attached unconditionally, alongside the
        // newest /data/anr file.
        info.fileList.add(new CrashUploadFile(AnrTracesInfo.getTracesPath()));

        Log.info("CrashReport", "generateANRStateInfo finished!");
        return info;
    }

    public static String generateCrashLog(String crashId) {
        Process process = null;
        BufferedReader bufferedReader = null;
        BufferedReader errorBufferReader = null;
        try {
            // The crash id is registered with ReportUtils and passed to CrashLog before any log
            // text is written.
            ReportUtils.setCrashId(crashId);
            CrashLog.write(TAG, "\nCURRENT_LOGCAT:\n", false, crashId);
            StringBuilder logStringBuilder = new StringBuilder();
            String line = null;
            // Dumps (-d) the last 6000 lines of the main, system and events buffers at Info level
            // and above, in threadtime format, then exits.
            process = Runtime.getRuntime().exec("logcat -b main -b system -b events -v threadtime -t 6000 -d *:I");
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(reader, 4096);

            InputStreamReader errorReader = new InputStreamReader(process.getErrorStream());
            errorBufferReader = new BufferedReader(errorReader, 1024);

            logStringBuilder.append("anr syslog start\n");
            String separator = System.getProperty("line.separator");
            while ((line = bufferedReader.readLine()) != null) {
                logStringBuilder.append(line);
                logStringBuilder.append(separator);
            }

            line = null;
            // stderr is read only after stdout has ended, and its lines go to the SDK log, not
            // into the report.
            while ((line = errorBufferReader.readLine()) != null) {
                Log.warn(TAG, line);
            }

            bufferedReader.close();
            errorBufferReader.close();
            CrashLog.write(TAG, logStringBuilder.toString(), false, crashId);
            CrashLog.flush();
        } catch (Exception e) {
            Log.error(TAG, "generateCrashLog", e);
        } finally {
            MapsUtils.closeQuietly(bufferedReader, errorBufferReader);
            if (process != null) {
                process.destroy();
            }
        }
        // The CrashLog path is returned even if the dump failed, so the caller always gets a file
        // entry.
        return CrashLog.getLogFilePath();
    }

    private static String generateErrorStateLogFile(String crashId, ActivityManager.ProcessErrorStateInfo info) {
        String path = ReportUtils.getReportDir() + File.separator + "crash_" + crashId + ".log";
        File file = new File(path);
        try {
            // 若文件或目录不存在，则创建
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Log.warn(TAG, "create file failed!");
                }
                if (!file.setWritable(true)) {
                    Log.warn(TAG, "file write failed!");
                }
            } else {
                if (!file.setWritable(true)) {
                    Log.warn(TAG, "file write failed!");
                }
            }

            FileOutputStream os = new FileOutputStream(file);
            try {
                // A null longMsg makes this throw; the outer catch prints it, and the path is
                // still returned, possibly pointing to an empty file.
                os.write(info.longMsg.getBytes());
            } finally {
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static ANRInfo generateMemoryStateInfo(ActivityManager.ProcessErrorStateInfo e, String... files) {
        // 信息初始化
        ANRInfo info = new ANRInfo();
        info.crashId = UUID.randomUUID().toString();
        info.history = ActivityHistory.INSTANCE.getHistory();
        // The caller's shortMsg is used as the stack text, so e must not be null; files are
        // attached as given, and none are generated here.
        info.nyyData = ReportUtils.buildNyyData(info.crashId, "MEMORY_STATE", System.currentTimeMillis(), e.shortMsg, 0);

        // 收集传入的文件
        for (String file : files) {
            info.fileList.add(new CrashUploadFile(file));
        }

        Log.info("CrashReport", "generateMemoryStateInfo finished!");
        return info;

    }

    // 获取最后ANR文件路径
    private static String getLastAnrFile() {
        try {
            // The starting value of -1 lets any file win the first comparison. Example: traces_0
            // modified at 100 and traces_1 at 200 gives traces_1. An unlistable or empty folder
            // falls back to /data/anr/traces.txt.
            long lastTimestamp = -1L;
            String path = "/data/anr/traces.txt";
            File anrFolder = new File("/data/anr");
            File[] files = anrFolder.listFiles();
            if (files == null) {
                return path;
            }
            for (File file : files) {
                if (file.isFile() && file.lastModified() > lastTimestamp) {
                    lastTimestamp = file.lastModified();
                    path = file.getAbsolutePath();
                }
            }
            return path;
        } catch (Exception e) {
            Log.error(TAG, "AnrFile ", e);
        }
        return "/data/anr/traces.txt";
    }

    @Override
    public void clearFiles(List<UpLoadFile> files) {
        for (UpLoadFile f :
                files) {
            // Business logs are never deleted here; any file named traces.txt is kept too, and
            // null or empty paths are skipped.
            if (f instanceof BusinessUploadFile) continue;
            if (f == null || f.getFilePath() == null || f.getFilePath().isEmpty()) {
                continue;
            }
            File file = new File(f.getFilePath());
            if (file.exists() && !file.getName().equals("traces.txt")) {
                file.delete();
            }
        }
    }
}
