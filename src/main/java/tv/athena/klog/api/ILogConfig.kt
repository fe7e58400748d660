package tv.athena.klog.api

/**
 * Settings of the log service; each setter returns the config for chaining, and apply() opens the files.
 */
interface ILogConfig {
    fun enableH5Log(enable: Boolean): ILogConfig
    fun enableCrypt(enable: Boolean): ILogConfig
    fun logPath(path: String?): ILogConfig
    fun enableMajorLog(enable: Boolean): ILogConfig
    fun majorLogPath(path: String?): ILogConfig
    fun logLevel(level: Int): ILogConfig
    fun logCacheMaxSiz(maxSize: Long): ILogConfig
    fun majorLogCacheMaxSiz(maxSize: Long): ILogConfig
    fun publicKey(key: String): ILogConfig
    fun logcat(visible: Boolean): ILogConfig
    fun singleLogMaxSize(maxSize: Int): ILogConfig
    fun setTimeZone(timeZone: Int): ILogConfig
    fun setLogThreadPriority(priority: Int): ILogConfig
    fun processTag(processTag: String): ILogConfig
    fun apply()
}
