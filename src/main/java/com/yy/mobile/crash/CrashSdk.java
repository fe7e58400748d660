/*
 * Sets up the crash reporting library for a process and gathers local log file paths to attach to
 * crash, ANR and custom reports. Each of the three init methods fills a map of process, build and
 * ABI details and hands it to a different CrashSdkHelper setup call. It then registers a crash
 * callback and an ANR listener on CrashReport. Before a report, preCrashCallback or onANRDetected
 * builds the attachment list: the newest main log files, logcat files, and fixed file names in the
 * log and SDK log directories. crashCallback then records the crash type, appends native crash
 * details to uncaught_exception.txt, collects logcat and calls recordCrash. Custom reports reuse
 * the same list building in uploadCustomCrash before calling into CrashReport.
 */
package com.yy.mobile.crash;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yy.android.sniper.annotation.trace.TraceMethod;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.sdk.crashreport.CrashInfo;
import com.yy.sdk.crashreport.CrashReport;
import com.yy.sdk.crashreport.anr.ANRDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.ILogService;

/**
 * 初始化Crash SDK，创建 CrashReport
 */
public class CrashSdk {

    /**
     * Tag used by every MLog call in this class, so all crash setup and callback log lines can be
     * filtered together.
     */
    public static final String TAG = "CrashSdk";

    /**
     * Setup that goes through CrashSdkHelper.initCrashSdkWithVariant. Both boolean flags are
     * passed straight through to that call and are not read here. Unlike the other two init
     * methods, its ANR listener also lets CrashSdkHelper.collectAnrLogPaths add paths to the
     * attachment list.
     */
    @TraceMethod
    public static void initCrashSdk(Context context, String processName, boolean useCustomUncrashExceptionHandler, boolean supportExceptionHandlerBySelf) {
        // The values are computed here, once, at setup. For example, isOhos is probed now rather
        // than when a crash happens, and Build.DISPLAY is read now.
        Map<String, String> customMap = new HashMap<>();
        customMap.put("processName", processName);
        // Build identifier and branch are literal strings, identical in all three init methods, so
        // they must be kept in step by hand.
        customMap.put("build", "20260128-1928-r3b6ee25ab157090b16c5f5538a535f5617ba5d8a");

        customMap.put("branch", "3.3.0");

        // apkAbi comes from the app's configured ABI and deviceAbi from the device CPU. Both
        // appear side by side in the same map.
        customMap.put("apkAbi", BasicConfig.getInstance().getAbiType());
        customMap.put("deviceAbi", BasicConfig.getInstance().getDeviceCpuAbi());
        customMap.put("display", Build.DISPLAY);
        customMap.put("isOhos", String.valueOf(isOhos()));

        // Helper setup runs first, and the callback and ANR listener are registered on CrashReport
        // only after it returns.
        CrashSdkHelper.getInstance().initCrashSdkWithVariant(context, useCustomUncrashExceptionHandler, customMap, supportExceptionHandlerBySelf);

        CrashReport.setCrashCallback(new CrashReport.CrashCallback() {
            @Override
            public void afterCrashCallback(String crashId, boolean isNativeCrash,  String dumpFile, String dumpSymbolFile,String crashType) {
            }

            @Override
            public void crashCallback(String crashId, boolean isNativeCrash,  String dumpFile, String dumpSymbolFile,String crashType) {
                // Native crashes get a native-type dispatch plus a note appended to
                // uncaught_exception.txt. Every other crash gets a Java-type dispatch. Either way,
                // logcat collection and the frequency record follow in that order.
                MLog.logInfo(TAG, "crashCallback start crashId:" + crashId + " isNativeCrash:" + isNativeCrash + " dumpFile:" + dumpFile + " dumpSymbolFile:" + dumpSymbolFile);
                if(isNativeCrash) {
                    UncatchCrashReporter.dispatchReport(UncatchCrashReporter.TYPE_NATIVE_CRASH, null);
                    onNativeCrash(crashId, dumpFile);
                }else{
                    UncatchCrashReporter.dispatchReport(UncatchCrashReporter.TYPE_JAVA_CRASH, null);
                }

                // uploadCrashLogs only writes recent logcat into logcat_before_crash.txt through
                // LogcatCollector. That is the same path preCrashCallback puts in the attachment
                // list.
                uploadCrashLogs();

                // Each crash handled by this callback is recorded once with CrashFrequencyChecker,
                // after the dispatch and logcat steps.
                CrashFrequencyChecker.getInstance().recordCrash();
                MLog.logInfo(TAG, "crashCallback over");
            }

            @Override
            public void preCrashCallback(boolean isNativeCrash, String dumpFile, String dumpSymbolFile, String crashType) {
                // The attachment list is built in two independent try blocks. If the first fails
                // partway, paths already added are kept and the fixed file names from the second
                // block are still appended. Final order: main log files, then logcat files, then
                // fixed names.
                List<String> logList = new ArrayList<String>();
                try {
                    MLog.logInfo(TAG, "preCrashCallback isNativeCrash:" + isNativeCrash + " dumpFile:" + dumpFile + " dumpSymbolFile:" + dumpSymbolFile);

                    // With the log service available, files come from the service after a blocking
                    // flush. Without it, the log directory is scanned by CrashUtil, passing the
                    // main log file name and "__".
                    ILogService service = Axis.Companion.getService(ILogService.class);
                    File[] baseimFilesArr;

                    if (service != null) {
                        service.flushBlocking(1000); //先flush日志
                        // Listing comes after the flush, so the returned files include entries
                        // written just before the crash.
                        baseimFilesArr = service.fileLogList(MLog.getLogOptions().mainProcessLogFileName);
                    }else{
                        baseimFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), MLog.getLogOptions().mainProcessLogFileName, "__");
                    }

                    // Files whose names contain "restart" are dropped before the cap below, so
                    // they never take one of the MAX_LOG_FILES slots.
                    baseimFilesArr = filterFileNames("restart", baseimFilesArr);

                    // Cap is applied in the order the array was returned. With 6 files left after
                    // filtering, indexes 0 to 3 are attached and the last 2 are skipped. With an
                    // empty array, max is 0 and nothing is added.
                    int length = FP.sizeOf(baseimFilesArr);
                    int max = Math.min(length, MAX_LOG_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(baseimFilesArr[i].getAbsolutePath());
                    }

                    // Logcat files are listed with "logcat" and "-" and capped at
                    // MAX_LOGCAT_FILES. For example, 3 found means only the first 2 are attached.
                    File[] logcatFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), "logcat", "-");

                    length = FP.sizeOf(logcatFilesArr);
                    max = Math.min(length, MAX_LOGCAT_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(logcatFilesArr[i].getAbsolutePath());
                    }
                } catch (Throwable t) {
                    MLog.logErrorWithThrowable(TAG, "preCrashCallback 1", t);
                }

                try {
                    // Fixed paths are added whether or not the files exist; nothing here checks
                    // the disk. The first two live in the app log directory and the rest in the
                    // SDK log directory.
                    logList.add(BasicConfig.getInstance().getLogDirPath() + File.separator + "logcat_before_crash.txt");
                    logList.add(BasicConfig.getInstance().getLogDirPath() + File.separator + "uncaught_exception.txt");
                    //join sdk日志
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "mediaSdk-trans.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "push_jni_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "pushsvc_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "yysdk-yymand.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "baseimsdk-yymand.txt");

                } catch (Throwable t) {
                    MLog.logExceptionError(TAG, t);
                }

                Map<String, String> logMap = new HashMap<String, String>();
                // The boolean from CrashUtil.INSTANCE.getEnabled() is stored as the string "true"
                // or "false" under isSubProcess in the extra report info.
                boolean isSubProcess = CrashUtil.INSTANCE.getEnabled();
                MLog.logInfo(TAG, "[子进程]" + isSubProcess);
                logMap.put("isSubProcess", isSubProcess + "");
                // Extra info and the log list are handed to CrashReport outside both try blocks. A
                // failure in either block still leaves a partial list to attach.
                CrashReport.addExtInfo(logMap);
                CrashReport.setUserLogList(logList);
                MLog.logInfo(TAG, "preCrashCallback over logList " + logList);
            }
        });

        // Mirrors preCrashCallback with three differences. CrashSdkHelper.collectAnrLogPaths adds
        // paths between the main logs and logcat. uncaught_exception.txt is not attached. The info
        // argument is not read.
        CrashReport.setANRListener(new ANRDetector.ANRListener() {

            @Override
            public void onANRDetected(ActivityManager.ProcessErrorStateInfo info) {
                List<String> logList = new ArrayList<String>();
                try {
                    MLog.logInfo(TAG, "onANRDetected start");

                    ILogService service = Axis.Companion.getService(ILogService.class);
                    File[] baseimFilesArr;

                    if (service != null) {
                        // The same flush-then-list step as the crash path, so ANR reports also see
                        // the latest main log entries.
                        service.flushBlocking(1000); //先flush日志
                        baseimFilesArr = service.fileLogList(MLog.getLogOptions().mainProcessLogFileName);
                    }else{
                        baseimFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), MLog.getLogOptions().mainProcessLogFileName, "__");
                    }

                    // "restart" files are removed here too, before the MAX_LOG_FILES cap.
                    baseimFilesArr = filterFileNames("restart", baseimFilesArr);

                    int length = FP.sizeOf(baseimFilesArr);
                    int max = Math.min(length, MAX_LOG_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(baseimFilesArr[i].getAbsolutePath());
                    }

                    // Runs inside the first try block. If it throws, the logcat files are skipped,
                    // but the fixed SDK log names in the second block are still added.
                    CrashSdkHelper.collectAnrLogPaths(logList);

                    File[] logcatFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), "logcat", "-");

                    length = FP.sizeOf(logcatFilesArr);
                    max = Math.min(length, MAX_LOGCAT_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(logcatFilesArr[i].getAbsolutePath());
                    }
                } catch (Throwable t) {
                    MLog.logErrorWithThrowable(TAG, "onANRDetected 1 ", t);
                }

                try {
                    // From the app log directory only logcat_before_crash.txt is attached here.
                    // The remaining entries are SDK log files.
                    logList.add(BasicConfig.getInstance().getLogDirPath() + File.separator + "logcat_before_crash.txt");
                    //join sdk日志
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "mediaSdk-trans.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "push_jni_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "pushsvc_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "yysdk-yymand.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "baseimsdk-yymand.txt");

                } catch (Throwable t) {
                    MLog.logErrorWithThrowable(TAG, "onANRDetected 2 ", t);
                }

                Map<String, String> logMap = new HashMap<String, String>();
                boolean isSubProcess = CrashUtil.INSTANCE.getEnabled();
                MLog.logInfo(TAG, "[子进程]" + isSubProcess);
                logMap.put("isSubProcess", isSubProcess + "");
                // The same extra info and user log list calls as the crash path, so an ANR report
                // carries its own freshly built list.
                CrashReport.addExtInfo(logMap);
                CrashReport.setUserLogList(logList);
                MLog.logInfo(TAG, "onANRDetected over logList " + logList);
            }
        });

    }

    /**
     * Setup that goes through CrashSdkHelper.initRemoteWebviewCrashSdk with the same report map
     * fields. The callbacks match initCrashSdk's, except that this ANR listener does not call
     * collectAnrLogPaths.
     */
    @TraceMethod
    public static void initCrashSdkForProcess(Context context, String processName) {
        Map<String, String> customMap = new HashMap<>();
        customMap.put("processName", processName);
        customMap.put("build", "20260128-1928-r3b6ee25ab157090b16c5f5538a535f5617ba5d8a");
        customMap.put("branch", "3.3.0");

        customMap.put("processName", processName);
        customMap.put("apkAbi", BasicConfig.getInstance().getAbiType());
        customMap.put("deviceAbi", BasicConfig.getInstance().getDeviceCpuAbi());
        customMap.put("display", Build.DISPLAY);
        customMap.put("isOhos", String.valueOf(isOhos()));

        // Remote webview helper setup is used instead of initCrashSdkWithVariant, and no exception
        // handler flags are passed.
        CrashSdkHelper.getInstance().initRemoteWebviewCrashSdk(context, customMap);

        CrashReport.setCrashCallback(new CrashReport.CrashCallback() {
            @Override
            public void afterCrashCallback(String crashId, boolean isNativeCrash,  String dumpFile, String dumpSymbolFile,String crashType) {
            }

            @Override
            public void crashCallback(String crashId, boolean isNativeCrash,  String dumpFile, String dumpSymbolFile,String crashType) {
                MLog.logInfo(TAG, "crashCallback start crashId:" + crashId + " isNativeCrash:" + isNativeCrash + " dumpFile:" + dumpFile + " dumpSymbolFile:" + dumpSymbolFile);
                // Same order as in initCrashSdk: type dispatch, native note for native crashes,
                // logcat collection, then the frequency record.
                if(isNativeCrash) {
                    UncatchCrashReporter.dispatchReport(UncatchCrashReporter.TYPE_NATIVE_CRASH, null);
                    onNativeCrash(crashId, dumpFile);
                }else{
                    UncatchCrashReporter.dispatchReport(UncatchCrashReporter.TYPE_JAVA_CRASH, null);
                }

                uploadCrashLogs();

                CrashFrequencyChecker.getInstance().recordCrash();
                MLog.logInfo(TAG, "crashCallback over");
            }

            @Override
            public void preCrashCallback(boolean isNativeCrash, String dumpFile, String dumpSymbolFile, String crashType) {
                // Two try blocks, as in initCrashSdk. Main logs and logcat come first, then the
                // fixed names, so a failure in the first block still leaves the fixed names in the
                // list.
                List<String> logList = new ArrayList<String>();
                try {
                    MLog.logInfo(TAG, "preCrashCallback isNativeCrash:" + isNativeCrash + " dumpFile:" + dumpFile + " dumpSymbolFile:" + dumpSymbolFile);

                    ILogService service = Axis.Companion.getService(ILogService.class);
                    File[] baseimFilesArr;

                    if (service != null) {
                        service.flushBlocking(1000); //先flush日志
                        baseimFilesArr = service.fileLogList(MLog.getLogOptions().mainProcessLogFileName);
                    }else{
                        baseimFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), MLog.getLogOptions().mainProcessLogFileName, "__");
                    }

                    // Filtering happens before the cap. If only 2 main log files remain, both are
                    // attached, since min(2, 4) is 2.
                    baseimFilesArr = filterFileNames("restart", baseimFilesArr);

                    int length = FP.sizeOf(baseimFilesArr);
                    int max = Math.min(length, MAX_LOG_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(baseimFilesArr[i].getAbsolutePath());
                    }

                    File[] logcatFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), "logcat", "-");

                    length = FP.sizeOf(logcatFilesArr);
                    max = Math.min(length, MAX_LOGCAT_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(logcatFilesArr[i].getAbsolutePath());
                    }
                } catch (Throwable t) {
                    MLog.logErrorWithThrowable(TAG, "preCrashCallback 1", t);
                }

                try {

                    // Fixed names include uncaught_exception.txt, where native crash notes from
                    // writeNativeCrashToLog are appended.
                    logList.add(BasicConfig.getInstance().getLogDirPath() + File.separator + "logcat_before_crash.txt");
                    logList.add(BasicConfig.getInstance().getLogDirPath() + File.separator + "uncaught_exception.txt");
                    //join sdk日志
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "mediaSdk-trans.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "push_jni_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "pushsvc_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "yysdk-yymand.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "baseimsdk-yymand.txt");

                } catch (Throwable t) {
                    MLog.logExceptionError(TAG, t);
                }


                Map<String, String> logMap = new HashMap<String, String>();
                boolean isSubProcess = CrashUtil.INSTANCE.getEnabled();
                MLog.logInfo(TAG, "[子进程]" + isSubProcess);
                logMap.put("isSubProcess", isSubProcess + "");
                CrashReport.addExtInfo(logMap);
                // The list set here replaces nothing locally; it is built anew on every call, so
                // each report gets the files present at that moment.
                CrashReport.setUserLogList(logList);
                MLog.logInfo(TAG, "preCrashCallback over logList " + logList);
            }
        });

        // This ANR listener gathers main logs, then logcat, then fixed names, without any extra
        // ANR-specific paths.
        CrashReport.setANRListener(new ANRDetector.ANRListener() {
            @Override
            public void onANRDetected(ActivityManager.ProcessErrorStateInfo info) {
                List<String> logList = new ArrayList<String>();
                try {
                    MLog.logInfo(TAG, "onANRDetected start");

                    ILogService service = Axis.Companion.getService(ILogService.class);
                    File[] baseimFilesArr;

                    if (service != null) {
                        service.flushBlocking(1000); //先flush日志
                        baseimFilesArr = service.fileLogList(MLog.getLogOptions().mainProcessLogFileName);
                    }else{
                        baseimFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), MLog.getLogOptions().mainProcessLogFileName, "__");
                    }

                    baseimFilesArr = filterFileNames("restart", baseimFilesArr);

                    int length = FP.sizeOf(baseimFilesArr);
                    int max = Math.min(length, MAX_LOG_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(baseimFilesArr[i].getAbsolutePath());
                    }
                    // Logcat listing stays in the first try block, so an error here is logged
                    // under "onANRDetected 1".
                    File[] logcatFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), "logcat", "-");

                    length = FP.sizeOf(logcatFilesArr);
                    max = Math.min(length, MAX_LOGCAT_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(logcatFilesArr[i].getAbsolutePath());
                    }
                } catch (Throwable t) {
                    MLog.logErrorWithThrowable(TAG, "onANRDetected 1 ", t);
                }

                try {
                    // uncaught_exception.txt is not in the ANR list, matching the ANR listener in
                    // initCrashSdk.
                    logList.add(BasicConfig.getInstance().getLogDirPath() + File.separator + "logcat_before_crash.txt");
                    //join sdk日志
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "mediaSdk-trans.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "push_jni_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "pushsvc_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "yysdk-yymand.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "baseimsdk-yymand.txt");

                } catch (Throwable t) {
                    MLog.logErrorWithThrowable(TAG, "onANRDetected 2 ", t);
                }

                Map<String, String> logMap = new HashMap<String, String>();
                boolean isSubProcess = CrashUtil.INSTANCE.getEnabled();
                MLog.logInfo(TAG, "[子进程]" + isSubProcess);
                logMap.put("isSubProcess", isSubProcess + "");
                CrashReport.addExtInfo(logMap);
                CrashReport.setUserLogList(logList);
                MLog.logInfo(TAG, "onANRDetected over logList " + logList);
            }
        });
    }

    /**
     * Crash SDK setup through initDefaultCrashSdk, with the same callback set as
     * initCrashSdkForProcess.
     */
    @TraceMethod
    public static void initCrashSdkForOtherProcess(Context context, String processName) {
        // The seven keys match those built by the other two init methods.
        Map<String, String> customMap = new HashMap<>();
        customMap.put("processName", processName);
        customMap.put("build", "20260128-1928-r3b6ee25ab157090b16c5f5538a535f5617ba5d8a");
        customMap.put("branch", "3.3.0");

        customMap.put("apkAbi", BasicConfig.getInstance().getAbiType());
        customMap.put("deviceAbi", BasicConfig.getInstance().getDeviceCpuAbi());
        customMap.put("display", Build.DISPLAY);
        customMap.put("isOhos", String.valueOf(isOhos()));

        // Default helper setup is used here. The callbacks registered below repeat the crash and
        // ANR handling from initCrashSdkForProcess.
        CrashSdkHelper.getInstance().initDefaultCrashSdk(context, customMap);

        CrashReport.setCrashCallback(new CrashReport.CrashCallback() {
            @Override
            public void afterCrashCallback(String crashId, boolean isNativeCrash,  String dumpFile, String dumpSymbolFile,String crashType) {
            }

            @Override
            public void crashCallback(String crashId, boolean isNativeCrash,  String dumpFile, String dumpSymbolFile,String crashType) {
                MLog.logInfo(TAG, "crashCallback start crashId:" + crashId + " isNativeCrash:" + isNativeCrash + " dumpFile:" + dumpFile + " dumpSymbolFile:" + dumpSymbolFile);
                // Native crashes also get a note written to uncaught_exception.txt through
                // onNativeCrash. Java crashes only get the dispatch.
                if(isNativeCrash) {
                    UncatchCrashReporter.dispatchReport(UncatchCrashReporter.TYPE_NATIVE_CRASH, null);
                    onNativeCrash(crashId, dumpFile);
                }else{
                    UncatchCrashReporter.dispatchReport(UncatchCrashReporter.TYPE_JAVA_CRASH, null);
                }

                uploadCrashLogs();

                CrashFrequencyChecker.getInstance().recordCrash();
                MLog.logInfo(TAG, "crashCallback over");
            }

            @Override
            public void preCrashCallback(boolean isNativeCrash, String dumpFile, String dumpSymbolFile, String crashType) {
                // The list starts empty on each call. Entries come from the log service or
                // directory scan, then logcat, then fixed names.
                List<String> logList = new ArrayList<String>();
                try {
                    MLog.logInfo(TAG, "preCrashCallback isNativeCrash:" + isNativeCrash + " dumpFile:" + dumpFile + " dumpSymbolFile:" + dumpSymbolFile);

                    ILogService service = Axis.Companion.getService(ILogService.class);
                    File[] baseimFilesArr;

                    if (service != null) {
                        service.flushBlocking(1000); //先flush日志
                        baseimFilesArr = service.fileLogList(MLog.getLogOptions().mainProcessLogFileName);
                    }else{
                        baseimFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), MLog.getLogOptions().mainProcessLogFileName, "__");
                    }

                    // "restart" matching is a case-sensitive substring test done by
                    // filterFileNames.
                    baseimFilesArr = filterFileNames("restart", baseimFilesArr);

                    int length = FP.sizeOf(baseimFilesArr);
                    // For example, with 5 filtered files, max is min(5, 4) = 4.
                    int max = Math.min(length, MAX_LOG_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(baseimFilesArr[i].getAbsolutePath());
                    }

                    File[] logcatFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), "logcat", "-");

                    length = FP.sizeOf(logcatFilesArr);
                    max = Math.min(length, MAX_LOGCAT_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(logcatFilesArr[i].getAbsolutePath());
                    }
                } catch (Throwable t) {
                    MLog.logErrorWithThrowable(TAG, "preCrashCallback 1", t);
                }

                try {

                    logList.add(BasicConfig.getInstance().getLogDirPath() + File.separator + "logcat_before_crash.txt");
                    logList.add(BasicConfig.getInstance().getLogDirPath() + File.separator + "uncaught_exception.txt");
                    //join sdk日志
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "mediaSdk-trans.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "push_jni_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "pushsvc_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "yysdk-yymand.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "baseimsdk-yymand.txt");

                } catch (Throwable t) {
                    MLog.logExceptionError(TAG, t);
                }


                Map<String, String> logMap = new HashMap<String, String>();
                boolean isSubProcess = CrashUtil.INSTANCE.getEnabled();
                MLog.logInfo(TAG, "[子进程]" + isSubProcess);
                logMap.put("isSubProcess", isSubProcess + "");
                // Extra info is added before the log list is set, the same order as the other
                // callbacks.
                CrashReport.addExtInfo(logMap);
                CrashReport.setUserLogList(logList);
                MLog.logInfo(TAG, "preCrashCallback over logList " + logList);
            }
        });

        // This ANR listener has no call to collectAnrLogPaths, so its list holds main logs, logcat
        // and fixed names only.
        CrashReport.setANRListener(new ANRDetector.ANRListener() {
            @Override
            public void onANRDetected(ActivityManager.ProcessErrorStateInfo info) {
                List<String> logList = new ArrayList<String>();
                try {
                    MLog.logInfo(TAG, "onANRDetected start");

                    ILogService service = Axis.Companion.getService(ILogService.class);
                    File[] baseimFilesArr;

                    if (service != null) {
                        // The blocking flush runs on whatever thread delivers the ANR callback.
                        service.flushBlocking(1000); //先flush日志
                        baseimFilesArr = service.fileLogList(MLog.getLogOptions().mainProcessLogFileName);
                    }else{
                        baseimFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), MLog.getLogOptions().mainProcessLogFileName, "__");
                    }

                    baseimFilesArr = filterFileNames("restart", baseimFilesArr);

                    int length = FP.sizeOf(baseimFilesArr);
                    int max = Math.min(length, MAX_LOG_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(baseimFilesArr[i].getAbsolutePath());
                    }
                    File[] logcatFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), "logcat", "-");

                    length = FP.sizeOf(logcatFilesArr);
                    max = Math.min(length, MAX_LOGCAT_FILES);
                    for (int i = 0; i < max; i++) {
                        logList.add(logcatFilesArr[i].getAbsolutePath());
                    }
                } catch (Throwable t) {
                    MLog.logErrorWithThrowable(TAG, "onANRDetected 1 ", t);
                }

                try {
                    // Only one file from the app log directory is attached for ANRs; the rest come
                    // from the SDK log directory.
                    logList.add(BasicConfig.getInstance().getLogDirPath() + File.separator + "logcat_before_crash.txt");
                    //join sdk日志
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "mediaSdk-trans.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "push_jni_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "pushsvc_log.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "yysdk-yymand.txt");
                    logList.add(BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "baseimsdk-yymand.txt");

                } catch (Throwable t) {
                    MLog.logErrorWithThrowable(TAG, "onANRDetected 2 ", t);
                }

                Map<String, String> logMap = new HashMap<String, String>();
                boolean isSubProcess = CrashUtil.INSTANCE.getEnabled();
                MLog.logInfo(TAG, "[子进程]" + isSubProcess);
                logMap.put("isSubProcess", isSubProcess + "");
                CrashReport.addExtInfo(logMap);
                CrashReport.setUserLogList(logList);
                MLog.logInfo(TAG, "onANRDetected over logList " + logList);
            }
        });
    }

    /**
     * Returns true only when Class.forName finds the named class. Any Throwable, such as
     * ClassNotFoundException or a linkage error, leaves the result false. A warning is logged only
     * on the true path.
     */
    private static boolean isOhos() {
        boolean result = false;
        try {
            Class.forName("ohos.aafwk.ability.Ability");
            result = true;
            MLog.logWarn(TAG, "isOhos:true");
        }catch (Throwable ignored) {

        }
        return result;
    }


    /**
     * Per-report caps: at most 4 main log files and 2 logcat files are attached by every list
     * builder in this class.
     */
    public static final int MAX_LOG_FILES = 4;
    public static final int MAX_LOGCAT_FILES = 2;
    public static final int MAX_EXTRA_FILES = 3;

    /**
     * 收集日志文件路径，作为崩溃上报的附件
     */
    private static void uploadCustomCrash(String extraCrashFilePath) {

        // Builds the same list as preCrashCallback, plus extraCrashFilePath when it is non-null,
        // and passes it to setUserLogList. Here the fixed-name step is nested inside the outer
        // try. A failure while listing main or logcat files therefore skips the fixed names and
        // setUserLogList entirely, leaving CrashReport's list unchanged.
        List<String> logList = new ArrayList<String>();
        try {

            ILogService service = Axis.Companion.getService(ILogService.class);
            File[] baseimFilesArr;

            if (service != null) {
                service.flushBlocking(1000); //先flush日志
                baseimFilesArr = service.fileLogList(MLog.getLogOptions().mainProcessLogFileName);
            }else{
                baseimFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), MLog.getLogOptions().mainProcessLogFileName, "__");
            }

            // Same "restart" filter and MAX_LOG_FILES cap as the callbacks, so custom reports
            // attach the same main log files a crash would.
            baseimFilesArr = filterFileNames("restart", baseimFilesArr);

            int length = FP.sizeOf(baseimFilesArr);
            int max = Math.min(length, MAX_LOG_FILES);
            for (int i = 0; i < max; i++) {
                logList.add(baseimFilesArr[i].getAbsolutePath());
            }

            File[] logcatFilesArr = CrashUtil.INSTANCE.listCrashFiles(BasicConfig.getInstance().getLogDirPath(), "logcat", "-");

            length = FP.sizeOf(logcatFilesArr);
            max = Math.min(length, MAX_LOGCAT_FILES);
            for (int i = 0; i < max; i++) {
                logList.add(logcatFilesArr[i].getAbsolutePath());
            }

            try {

                String exception_file = BasicConfig.getInstance().getLogDirPath() + File.separator + "logcat_before_crash.txt";
                logList.add(exception_file);

                exception_file = BasicConfig.getInstance().getLogDirPath() + File.separator + "uncaught_exception.txt";
                logList.add(exception_file);

                String joinSdkLogPath = BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "mediaSdk-trans.txt";
                logList.add(joinSdkLogPath);

                String pushJniSdkLogPath = BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "push_jni_log.txt";
                logList.add(pushJniSdkLogPath);

                String pushSvcSdkLogPath = BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "pushsvc_log.txt";
                logList.add(pushSvcSdkLogPath);

                String yymandSdkLogPath = BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "yysdk-yymand.txt";
                logList.add(yymandSdkLogPath);

                String baseimSdkLogPath = BasicConfig.getInstance().getSDKLogDirPath() + File.separator + "baseimsdk-yymand.txt";
                logList.add(baseimSdkLogPath);

                // The caller's path goes last. A null value, as passed by reportCrashWithExtInfo,
                // adds nothing.
                if (extraCrashFilePath != null) {
                    logList.add(extraCrashFilePath);
                }
            } catch (Throwable t) {
                MLog.logErrorWithThrowable(TAG, "uploadCustomCrash1", t);
            }
            // Set even if the inner block failed partway, using whatever paths were added before
            // the failure.
            CrashReport.setUserLogList(logList);
        } catch (Throwable t) {
            MLog.logErrorWithThrowable(TAG, "uploadCustomCrash2", t);
        }
    }

    /**
     * The attachment list is set first, so it is in place when CrashReport.reportCustomCrash runs.
     * anrFilePath becomes the last attachment, and fileAttachType is passed through unchanged.
     */
    public static void reportCustomCrash(CrashInfo.CrashType crashType, String exception_name, int fileAttachType, String anrFilePath) {
        uploadCustomCrash(anrFilePath);
        CrashReport.reportCustomCrash(crashType, exception_name, fileAttachType);
    }

    @SuppressLint("CheckResult")
    private static void uploadLogcatOnCrash() {
        try {
            String logcatFilePath = BasicConfig.getInstance().getLogDirPath() + File.separator + "logcat_before_crash.txt";
            LogcatCollector.collectLogcat(logcatFilePath, 20000L);
        } catch (Throwable t) {
            MLog.logErrorWithThrowable(TAG, "uploadLogcatOnCrash", t);
        }
    }

    /**
     * Attachments are gathered with no extra path. Then a provider is set that returns the
     * caller's map object itself, so changes made later to that map show in what getExtInfo
     * returns. The custom exception is reported last.
     */
    public static void reportCrashWithExtInfo(String exceptionName, final Map<String, String> extraInfo) {
        uploadCustomCrash(null);
        CrashReport.setDynamicExtInfoProvider(new CrashReport.DynamicExtInfoProvider() {
            @Override
            public Map<String, String> getExtInfo() {
                return extraInfo;
            }
        });
        CrashReport.reportCustomException(exceptionName);
    }

    /**
     * 过滤掉文件名包含filterKey的文件
     * 数组为空、filterKey为空或出错时返回原数组
     */
    public static File[] filterFileNames(String filterKey, File[] baseimFilesArr) {
        try {
            // Returns the input unchanged when there is nothing to filter or the key is null or
            // empty. For an empty key this avoids every name matching, since contains("") is
            // always true.
            if (FP.empty(baseimFilesArr) || TextUtils.isEmpty(filterKey)) {
                return baseimFilesArr;
            }
            MLog.logInfo(TAG, "filterFileName files length " + baseimFilesArr.length);
            // The array is copied into an ArrayList because Arrays.asList gives a fixed-size list,
            // on which Iterator.remove throws UnsupportedOperationException.
            List<File> fileList = new ArrayList<File>(Arrays.asList(baseimFilesArr));
            Iterator<File> iterator = fileList.iterator();
            while (iterator.hasNext()) {
                File element = iterator.next();
                // Case-sensitive substring match. For example, with key "restart", the names
                // main__1.txt, main_restart__2.txt and main__3.txt leave main__1.txt and
                // main__3.txt, in their original order.
                if (element.getName().contains(filterKey)) {
                    iterator.remove();
                }
            }
            MLog.logInfo(TAG, "filterFileName fileList length " + fileList.size());
            // Returns a new array; the input array itself is not modified.
            return fileList.toArray(new File[fileList.size()]);
        } catch (Throwable t) {
            MLog.logErrorWithThrowable(TAG, "filterFileName", t);
        }
        // Reached only after a caught Throwable, in which case the unfiltered input is returned.
        return baseimFilesArr;
    }

    /**
     * Called from every crash callback in this class, after the type dispatch.
     */
    public static void uploadCrashLogs() {
        uploadLogcatOnCrash();
    }

    /**
     * Called from the crash callbacks only when isNativeCrash is true.
     */
    public static void onNativeCrash(String crashId,  String dumpFile)
    {
        writeNativeCrashToLog(crashId, dumpFile);
    }

    private static void writeNativeCrashToLog(String crashId,  String dumpFile) {
        // Starts empty so that if date formatting fails, the entry is still written, just without
        // a timestamp.
        String time = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            time = CommonUtils.getDateFormat("yyyy-MM-dd kk:mm:ss.SSS").format(c.getTime());
        } catch (Throwable t) {
            MLog.logErrorWithThrowable(TAG, "writeNativeCrashToLog", t);
        }

        try {
            if (time == null) {
                time = "";
            }

            // Entry layout: two blank lines, the time, then the text with crashId and dumpFile on
            // their own lines.
            String exception = " Exception occurs at java.lang.Throwable: NativeCrashException : \n"
                    + "crashId:" + crashId + "\n"
                    + "dumpFile:" + dumpFile;

            // 2 * 1024 * 1024 = 2,097,152 bytes. A file of 2,097,153 bytes is deleted before
            // writing, so the new entry starts a fresh file. A file of exactly 2,097,152 bytes is
            // kept and appended to.
            final long LOG_FILE_MAX_SIZE = 2 * 1024 * 1024;
            // Located through MLog.getLogDirectory(), while the attachment lists build this name
            // from BasicConfig's getLogDirPath(). The appended note reaches the attached file only
            // when both give the same directory.
            File file = new File(MLog.getLogDirectory(), "uncaught_exception.txt");
            if (file.exists() && file.length() > LOG_FILE_MAX_SIZE) {
                try {
                    file.delete();
                    file = new File(MLog.getLogDirectory(), "uncaught_exception.txt");
                } catch (Throwable t) {
                    MLog.logErrorWithThrowable(TAG, "writeNativeCrashToLog delete", t);
                }
            }
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            FileUtil.writeFileBytes(file, ("\n\n" + time + " " + exception).getBytes(), true, true);
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "writeNativeCrashToLog", e);
        }
    }
}
