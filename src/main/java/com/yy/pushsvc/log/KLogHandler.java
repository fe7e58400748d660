/*
 * Sets up the klog logging service from a LogConfig and forwards info messages to it under the
 * "PushLog" tag. The constructor does all the setup: it fills RuntimeInfo with the app context,
 * package name and process name, then configures the ILogService found through Axis and flushes
 * it, so i() relies on a handler built this way.
 */
package com.yy.pushsvc.log;

import android.content.Context;

import com.yy.pushsvc.CommonHelper;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.ILogService;
import tv.athena.klog.api.KLog;
import tv.athena.klog.api.LogLevel;
import tv.athena.util.FP;
import tv.athena.util.ProcessorUtils;
import tv.athena.util.RuntimeInfo;

public class KLogHandler implements ILogHandler {

    public KLogHandler(Context context, LogConfig config) {
        String packageName = context.getPackageName();
        // The main-process argument is evaluated only after the receiver chain before it has run,
        // so it compares the process and package names set just above.
        RuntimeInfo.INSTANCE.withAppContext(context).withPackageName(packageName).withProcessName(ProcessorUtils.INSTANCE.getProcessName()).withDebug(true).withMainProcess(FP.eq(RuntimeInfo.processName, RuntimeInfo.packageName));
        Axis.Companion companion = Axis.Companion;
        // The log level is debug only when CommonHelper.getTestFlag is true and info otherwise; a
        // public key is configured only when the config asks for encryption.
        companion.getService(ILogService.class).config().logCacheMaxSiz(config.getCacheMaxSize()).singleLogMaxSize(config.getSingleMaxSize()).logLevel(CommonHelper.getTestFlag(context) ? LogLevel.INSTANCE.getDebug() : LogLevel.INSTANCE.getInfo()).processTag("YYPushSDK").logPath(config.getLogpath()).publicKey(config.isNeedEncrypt() ? "9f7af9d4f8e9210e5e9be21a56b8b4c7372612caeb494ba6abe9d58e4df816f448aa950ce3de9584d3592b8acafe2eeb8b63df9b1fd2df16eff80f08c38c0e3b" : "").apply();
        companion.getService(ILogService.class).flush();
    }

    @Override
    public void i(String message) {
        KLog.info("PushLog", message);
    }
}
