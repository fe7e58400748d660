/*
 * Configures MLog file logging for the current process. initLogging chooses a path by process
 * type. The main process sets up the root, config and log directories once, then logs at DEBUG or
 * INFO with a size cap. Other processes write INFO logs into the log directory that BasicConfig
 * already reports.
 */
package com.yy.dorlania.utils

import android.util.Log
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

/**
 * 日志配置
 */
class LogConfig {
    // 日志的初始化以进程为维度，每个进程各初始化一份日志
    companion object {
        const val TAG = "LogConfig"
        //已初始化
        private var isInitialized: Boolean = false
        
        
        @JvmStatic
        fun initLogging(isMainProcess: Boolean) {
            if (isMainProcess) {
                initMainProcess()
            }else {
                initSubProcess()
            }
        }
        @JvmStatic
        private fun initSubProcess() {
            //子进程初始化一下日志路径
            try {
                val logFilePath = BasicConfig.getInstance().getLogDirPath()
                Log.i(TAG, " initMLog absolutePath = $logFilePath")
                val logConfig = MLog.LogOptions().apply {
                    level = 3
                    encryptEnabled = false  //子进程日志不加密
                    logFileName = "logs.txt"
                }
                MLog.configure(logFilePath, logConfig)
                MLog.logInfo(TAG, "init MLog logFilePath = $logFilePath logFileName = ${logConfig.logFileName}")
            } catch (e: Throwable) {
                // Any failure while configuring is caught here and reported through MLog instead
                // of reaching the caller.
                MLog.logErrorWithThrowable(TAG, " MLog.initialize", e)
            }
        }
        @JvmStatic
        private fun initMainProcess() {
            // isInitialized guards only this main-process path, and initSubProcess reconfigures
            // MLog on every call.
            if(isInitialized) {
                return
            }
            isInitialized = true
            BasicConfig.getInstance().setRootDir()
            BasicConfig.getInstance().setConfigDir()
            // These run before logDirPath is read for MLog.configure below.
            BasicConfig.getInstance().setLogDir()

            val logOpts = MLog.LogOptions()
            // 日志等级 LogLevels:DEBUG = 1;VERBOSE = 2;INFO = 3
            if (BasicConfig.getInstance().isDebuggable) {
                logOpts.level = 1
            } else {
                logOpts.level = 3
            }
            logOpts.encryptEnabled = false
            logOpts.logFileName = "logs.txt"
            // 设置本地日志存储的大小上限
            val cache = CommonPref.getInstance().getLong("auto_log_upload_log_cache_size", 200L * 1024 * 1024)// 默认200M
            // The cap defaults to 200 × 1024 × 1024 = 209,715,200 bytes when no value is stored
            // under this key.
            logOpts.logCacheMaxSize = cache

            //initMLogger
            MLog.configure(BasicConfig.getInstance().logDirPath, logOpts)
            MLog.logInfo(TAG, "initLogging logCacheSize:$cache")
        }
    }
}
