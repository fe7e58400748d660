/*
 * Initializes the crash reporting SDK in one of three setups. Each init method reads the Hiido
 * device id and builds a CrashReport configuration with an app id, market metadata and the
 * CrashSDKLogAdapter logger. It then sets the CatonChecker sample interval, enables SDK debug mode
 * in debuggable builds, starts ANR detection and adds any extra info map. Only
 * initCrashSdkWithVariant also reads the trace flag and installs CrashHandler. Every init wraps
 * its steps in a catch-all that logs the failure and returns normally.
 */
package com.yy.mobile.crash;

import android.content.Context;
import android.util.Log;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.AppMetaDataUtil;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonPref;
import com.yy.sdk.crashreport.CrashReport;
import com.yy.sdk.crashreport.anr.CatonChecker;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CrashSdkHelper {

    public static final String TAG = "CrashSdkHelper";
    public static final int maxLogFiles = 10;
    private static CrashSdkHelper instance = null;

    private CrashSdkHelper() {
    }

    /**
     * Builds the main log file name plus the local date and time, zero-padding month, day, hour
     * and minute to two digits: month 3 and minute 7 become "_03" and "_07", followed by ".txt".
     */
    private static String buildLogFileName() {
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1.
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        StringBuffer sb = new StringBuffer(MLog.getLogOptions().mainProcessLogFileName + "_" + y);
        if (m > 9) {
            sb.append("_").append(m);
        } else {
            sb.append("_0").append(m);
        }

        if (d > 9) {
            sb.append("_").append(d);
        } else {
            sb.append("_0").append(d);
        }

        if (h > 9) {
            sb.append("_").append(h);
        } else {
            sb.append("_0").append(h);
        }

        if (min > 9) {
            sb.append("_").append(min);
        } else {
            sb.append("_0").append(min);
        }

        sb.append(".txt");

        return sb.toString();
    }

    public static void collectAnrLogPaths(List<String> paths) {
        String anrLogDirPath = BasicConfig.getInstance().getAnrLogDirPath();
        File[] anrLogs = CrashUtil.INSTANCE.listCrashFiles(anrLogDirPath, MLog.getLogOptions().mainProcessLogFileName, "__");
        // Adds at most three paths, taken from the front of the array in the order listCrashFiles
        // returns them.
        int len = Math.min(FP.length(anrLogs), 3);
        for (int i = 0; i < len; ++i) {
            paths.add(anrLogs[i].getAbsolutePath());
        }
    }

    private static String getAppId() {
        // Debuggable builds report under a separate id with a "-snapshot" suffix, distinct from
        // the release id.
        if (BasicConfig.getInstance().isDebuggable()) {
            return "YOUR_CRASH_APP_ID-snapshot";
        }
        return "YOUR_CRASH_APP_ID";
    }

    private static String getVsAppId() {
        if (BasicConfig.getInstance().isDebuggable()) {
            return "YOUR_VS_CRASH_APP_ID-snapshot";
        }
        return "YOUR_VS_CRASH_APP_ID";
    }

    /**
     * Lazily creates the single instance; the method lock keeps two threads from each creating
     * one.
     */
    public static synchronized CrashSdkHelper getInstance() {
        if (CrashSdkHelper.instance == null) {
            CrashSdkHelper.instance = new CrashSdkHelper();
        }
        return CrashSdkHelper.instance;
    }

    private static final String traceOpenKey = "crash_report_trace_open";
    /**
     * Passed as the CatonChecker sample interval by all three init methods.
     */
    public static final long catonThresholdMs = 53L;

    public void initCrashSdkWithVariant(Context context, boolean rqdDebug, Map<String, String> map, boolean vs) {
        try {
            // crash sdk
            boolean openTrace = CommonPref.getInstance().getBoolean(traceOpenKey, false);
            String hdid = HiidoSDK.instance().getHdid(context);

            // vs selects the alternate id pair; both pairs follow the same debuggable rule.
            String appId = vs ? getVsAppId() : getAppId();
            // Native crash and ANR catching are switched off in the builder, while ANR detection
            // is started separately below through startANRDetecting.
            CrashReport.init(new CrashReport.CrashReportBuilder().setContext(context)
                    .setAppId(appId)
                    .setAppMarket(AppMetaDataUtil.getMetaData(context))
                    .setLogger(new CrashSDKLogAdapter())
                    .setCatchNativeAndAnr(false, false)
                    .setGuid(hdid)
                    .setTrace(openTrace));

            Log.i(TAG, "initCrashSDK hdid: " + hdid + " openTrace:" + openTrace + ", appid:" + appId);
            // Runs after CrashReport.init, so the handler passed on is whatever default handler is
            // set at that moment.
            new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
            CatonChecker.getInstance().setSampleInterval(catonThresholdMs);

            if (BasicConfig.getInstance().isDebuggable()) {
                CrashReport.setDebug(true);
            }
            CrashReport.startANRDetecting(context);
            if (map != null) {
                CrashReport.addExtInfo(map);
            }
        } catch (Throwable thr) {
            MLog.logExceptionError(TAG, thr);
        }
    }

    public void initRemoteWebviewCrashSdk(Context context, Map<String, String> map) {
        try {
            // crash sdk
            String hdid = HiidoSDK.instance().getHdid(context);
            // Uses a fixed webview app id regardless of build type, and does not install
            // CrashHandler or set trace or catch flags.
            CrashReport.init(new CrashReport.CrashReportBuilder().setContext(context)
                    .setAppId("YOUR_WEBVIEW_CRASH_APP_ID")
                    .setAppMarket(AppMetaDataUtil.getMetaData(context))
                    .setLogger(new CrashSDKLogAdapter())
                    .setGuid(hdid));

            Log.i(TAG, "initCrashSDK YOUR_WEBVIEW_CRASH_APP_ID hdid: " + hdid);
            CatonChecker.getInstance().setSampleInterval(catonThresholdMs);

            if (BasicConfig.getInstance().isDebuggable()) {
                CrashReport.setDebug(true);
            }
            CrashReport.startANRDetecting(context);
            if (map != null) {
                CrashReport.addExtInfo(map);
            }
        } catch (Throwable thr) {
            MLog.logExceptionError(TAG, thr);
        }
    }

    public void initDefaultCrashSdk(Context context, Map<String, String> map) {
        try {
            // crash sdk
            String hdid = HiidoSDK.instance().getHdid(context);
            // Follows the variant path without the vs choice, trace flag, catch flags or
            // CrashHandler.
            CrashReport.init(new CrashReport.CrashReportBuilder().setContext(context)
                    .setAppId(getAppId())
                    .setAppMarket(AppMetaDataUtil.getMetaData(context))
                    .setLogger(new CrashSDKLogAdapter())
                    .setGuid(hdid));

            Log.i(TAG, "initCrashSDK hdid: " + hdid);
            CatonChecker.getInstance().setSampleInterval(catonThresholdMs);

            if (BasicConfig.getInstance().isDebuggable()) {
                CrashReport.setDebug(true);
            }
            CrashReport.startANRDetecting(context);
            if (map != null) {
                CrashReport.addExtInfo(map);
            }
        } catch (Throwable thr) {
            MLog.logExceptionError(TAG, thr);
        }
    }
}
