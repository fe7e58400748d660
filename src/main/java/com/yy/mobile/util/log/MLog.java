package com.yy.mobile.util.log;

import android.os.Looper;
import android.text.TextUtils;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.perf.SharedPreferencesUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.ILogConfig;
import tv.athena.klog.api.ILogService;
import tv.athena.klog.api.KLog;
import tv.athena.klog.hide.util.LogManager;

/**
 * Static logging facade that forwards to KLog. Call configure first: it sets options, the log
 * directory and the log service config that every other method here relies on.
 */
public class MLog {
    public static final int MAX_LOG_LEVEL = LogOptions.LEVEL_ERROR;

    public static final int LOG_LEVEL_LIMIT = MAX_LOG_LEVEL;
    /**
     * 32 * 1024 = 32,768 bytes.
     */
    public static final int BUFFER_SIZE = 32 * 1024 ;
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes. This is the default for LogOptions.logCacheMaxSize,
     * and the int product fits before widening to long.
     */
    public static final long MAX_LOG_CACHE_SIZE = 200 * 1024 * 1024;
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes. This caps the major log cache in configure.
     */
    public static final long MAX_MAJOR_LOG_SIZE = 30 * 1024 * 1024;


    /**
     * Pairs with BACKUP_TIME_REGEX. The regex finds this part of a .bak file name and this pattern
     * parses it. "kk" is hour 1-24, not 0-23.
     */
    private static final String BACKUP_TIME_FORMAT = "-yyyyMMdd-kkmmss.SSS";
    private static final String BACKUP_SUFFIX = ".bak";

    private static volatile LogOptions options = new LogOptions();
    private static volatile String logDirectory;

    public static final String LOGCAT_SETTING_KEY = "LOGCAT_SETTING";
    public static final String LOG_ENCRYPT_SETTING_KEY = "LOG_ENCRYPT_SETTING";

    /**
     * Shape is dash, 8 digits, dash, 6 digits, one character, 3 digits. The '.' is unescaped, so
     * it matches any character, not only a dot.
     */
    private static String BACKUP_TIME_REGEX = "-[0-9]{8}-[0-9]{6}.[0-9]{3}";
    private static Pattern backupTimePattern = Pattern.compile(BACKUP_TIME_REGEX);
    /**
     * Plain HashMap with no locking. getDateFormat only reads or writes it from the main thread.
     */
    private static HashMap<String, SimpleDateFormat> dateFormatCache = new HashMap<>();
    private static final String TAG = "MLog";

    /**
     * Always returns true. A null opts falls back to a fresh LogOptions, so options is never null
     * after this call.
     */
    public static boolean configure(String directory, LogOptions opts) {
        options = opts != null ? opts : new LogOptions();
        // The prefix is the file name up to the first dot, so "logs.txt" becomes "logs". A
        // logFileName with no dot makes indexOf return -1, and substring then throws.
        options.mainProcessLogFileName = options.logFileName.substring(0, options.logFileName.indexOf("."));
        // Defaults: debuggable builds print to logcat and skip encryption, and other builds do the
        // reverse.
        boolean isLogcatPrint = BasicConfig.getInstance().isDebuggable();
        boolean isNeedEncrypt = !BasicConfig.getInstance().isDebuggable();
        android.util.Log.i(TAG, "directory:" + directory);
        if (BasicConfig.getInstance().isDebuggable()) {
            // Only for debuggable builds with version type above 1. Stored preferences can switch
            // printing off or encryption off. With no stored value both stay on, because the
            // defaults are "printable" and "logEncrypt".
            if(VersionUtil.getVersionType(BasicConfig.getInstance().getAppContext()) > 1){
                isLogcatPrint = !"nonprinting".equals(SharedPreferencesUtils.getDefaultPreferences().getString(LOGCAT_SETTING_KEY, "printable"));
                isNeedEncrypt = "logEncrypt".equals(SharedPreferencesUtils.getDefaultPreferences().getString(LOG_ENCRYPT_SETTING_KEY,
                        "logEncrypt"));
            }
        }
        android.util.Log.i(TAG, "isNeedEncrypt:" + isNeedEncrypt);
        // Test versions apply three overrides. A LOGCAT test level of 2 forces printing.
        // Encryption survives only if both the earlier decision and Log.isEncryptEnabled() agree. The
        // log level changes only when the override is within VERBOSE..ERROR (1..5).
        if (VersionUtil.getLocalVer(BasicConfig.getInstance().getAppContext()).isTestVersion) {
            if (Log.getTestLevel("LOGCAT") == 2) {
                isLogcatPrint = true;
            }

            if (isNeedEncrypt && Log.isEncryptEnabled()) {
                isNeedEncrypt = true;
            } else {
                isNeedEncrypt = false;
            }

            int overriddenLevel = Log.getLogLevel();
            if (overriddenLevel >= LogOptions.LEVEL_VERBOSE && overriddenLevel <= LogOptions.LEVEL_ERROR) {
                options.level = overriddenLevel;
            }
        }

        // Log.enabled follows the final logcat decision, whatever the build type.
        Log.enabled = isLogcatPrint;
        android.util.Log.i(TAG, String.format("isLogcatPrint: %b, isNeedEncrypt: %b, level: %d", isLogcatPrint, isNeedEncrypt, options.level));

        ILogConfig config = Axis.Companion.getService(ILogService.class).config();
        // Non-debuggable builds always start at INFO with logcat off, ignoring options.level and
        // the preference and test overrides above.
        if (!BasicConfig.getInstance().isDebuggable()) {
            config.logLevel(LogOptions.LEVEL_INFO).logcat(false);
        } else {
            config.logLevel(options.level).logcat(isLogcatPrint);
        }
        config.enableCrypt(isNeedEncrypt);
        config.enableMajorLog(true);
        // Major logs go to a "major" subdirectory of the given directory, capped at
        // MAX_MAJOR_LOG_SIZE.
        config.majorLogPath(directory + "/major");
        config.majorLogCacheMaxSiz(MAX_MAJOR_LOG_SIZE);
        // The public key is supplied only when encryption is enabled.
        config.processTag(options.mainProcessLogFileName)
                .publicKey(isNeedEncrypt ? "9f7af9d4f8e9210e5e9be21a56b8b4c7372612caeb494ba6abe9d58e4df816f448aa950ce3de9584d3592b8acafe2eeb8b63df9b1fd2df16eff80f08c38c0e3b" : "")
                .logPath(directory)
                .logCacheMaxSiz(options.logCacheMaxSize)
                .apply();
        // Set after apply(). Until configure runs, getLogDirectory returns null and
        // fillOutputPaths cannot build its File.
        logDirectory = directory;
        return true;
    }

    private static boolean isBackupFile(String name) {
        return name.endsWith(BACKUP_SUFFIX);
    }

    /**
     * Same result as isDebugMode. The *IfDebug methods use this one.
     */
    public static boolean isDebuggable() {
        return BasicConfig.getInstance().isDebuggable();
    }

    /**
     * @return true if debug mode, False on release mode.
     */
    public static boolean isDebugMode() {
        return BasicConfig.getInstance().isDebuggable();
    }

    /**
     * print the string content with the default INFO print level if the condition is true.
     *
     * @param tag     The tag
     * @param text    The text to be logged.
     * @param enabled logs or only ignored
     */
    private static void logInfoIf(String tag, String text, boolean enabled) {
        if (enabled) {
            logInfo(tag, text);
        }
    }

    /**
     * print the string content with INFO print level.
     *
     * @param tag  The tag
     * @param text The text to be logged.
     */
    public static void logInfo(String tag, String text) {
        // A null tag or text is replaced by an error under this class's tag. logError does the
        // same, and its recursive call passes non-null values, so it ends after one step.
        if (tag == null || text == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.info(tag, text);
    }
    /**
     * print the string content using the format with INFO print level.
     *
     * @param tag  The tag
     * @param text The format to be logged.
     */
    @Deprecated
    public static void logInfoFormat(Object tag, String text, Object... objs) {
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.infoFormat(String.valueOf(tag), text, objs);
    }

    public static void logTextFormat(Object tag, String text, Object... objs) {
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.infoFormat(String.valueOf(tag), text, objs);
    }

    public static void logText(String tag, String text) {
        if (tag == null || text == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.info(tag, text);
    }

    /**
     * Passes the stack elements through logFilteredStack, filtered by the default tag; logging is switched off.
     *
     * @param elms The stack elements.
     * @param tag  The tag to log with.
     */
    public static void logStackElements(StackTraceElement[] elms, String tag) {
        logFilteredStack(elms, tag, getDefaultTag(), com.yy.mobile.util.log.logger.Utils.isEmpty(options.defaultTag), false);
    }

    /**
     * log the stack track as long as its stack element string contains the filter string.
     *
     * @param elms     The stack track elements.
     * @param tag      The tag to log with.
     * @param filter   The filter to consider if the stack element should be logged.s
     * @param logAll   whether or not log all the stack elements, prior to checking the filter string
     * @param logOrNot whether to log the stack track or simply skip.
     */
    private static void logFilteredStack(StackTraceElement[] elms, String tag, String filter, boolean logAll, boolean logOrNot) {
        logInfoIf(tag, "------------------------------------", logOrNot);
        for (StackTraceElement elm : elms) {
            String elmString = elm.toString();
            // Precedence is logAll || (filter non-empty && element contains filter). With logAll
            // true every element passes, even when the filter is empty.
            if (logAll || !com.yy.mobile.util.log.logger.Utils.isEmpty(filter) && elmString.indexOf(filter) != -1) {
                logInfoIf(tag, elmString, logOrNot);
            }
        }
        logInfoIf(tag, "------------------------------------", logOrNot);
    }

    /**
     * Passes the current stack trace through logFilteredStack with the call stack tag; logging is switched off.
     */
    public static void logCallStack() {
        String tag;
        // Falls back to "CallStack" until setCallStackTag supplies a tag.
        if (options.callStackTag == null) {
            tag = "CallStack";
        } else {
            tag = options.callStackTag;
        }
        logCurrentStack(tag, getDefaultTag(), false, false);
    }

    /**
     * Passes the current stack trace through logFilteredStack with the given tag; logging is switched off.
     */
    public static void logCallStackTagged(String tag) {
        logCurrentStack(tag, getDefaultTag(), com.yy.mobile.util.log.logger.Utils.isEmpty(getDefaultTag()), false);
    }

    public static String getLoggerTag() {
        return com.yy.mobile.util.log.logger.Utils.getTag();
    }

    /**
     * Filters the current stack trace with the given tag and filter; logging is switched off.
     *
     * @param tag    The tag for the log.
     * @param filter The filter for checking if the stack trace element should be logged.
     */
    public static void logStackWith(String tag, String filter) {
        logCurrentStack(tag, filter, false, false);
    }

    /**
     * Print the current stack trace with the given tag and the given filter to screen with the INFO print level
     *
     * @param tag             The tag for the log entry
     * @param stackMustConfirm Whether to log every stack element regardless of the filter
     * @param filter          The filter which should be present in the stack ele
     * @param logOnly         Whether to log the stack trace
     */
    public static void logCurrentStack(String tag, String filter, boolean stackMustConfirm, boolean logOnly) {
        StackTraceElement[] currentStackTrace = Thread.currentThread().getStackTrace();
        logFilteredStack(currentStackTrace, tag, filter, stackMustConfirm, logOnly);
    }

    /**
     * Passes the stack trace of the throwable to logStackElements.
     *
     * @param throwable throwable to log.
     */
    public static void logThrowable(Throwable throwable, String tag) {
        StackTraceElement[] elms = throwable.getStackTrace();
        logStackElements(elms, tag);
    }

    /**
     * Sets the call stack tag.
     *
     * @param tag The tag to be set for the stack
     */
    public static void setCallStackTag(String tag) {
        // Null or empty tags are ignored, so the previous callStackTag stays in effect.
        if (tag == null || tag.length() == 0) {
            return;
        } else {
            options.callStackTag = tag;
        }
    }

    /**
     * get the current thread's stack trace elements in a string concatenated with \n
     *
     * @return The string of the stack trace.
     */
    public static String getCallStackText() {
        return TextUtils.join("\n", Thread.currentThread().getStackTrace());
    }

    /**
     * get the stack trace of a throwable as a string
     *
     * @return The string of the stack trace.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // If printing the trace fails, the failure is logged at debug level. Whatever was already
        // written to the buffer is still returned.
        try {
            e.printStackTrace(pw);
        } catch (Throwable ex) {
            MLog.logDebugMessage(TAG, "stackTraceOf:" + ex);
        }

        return sw.toString();
    }

    /**
     * Updates the log level. Levels below LEVEL_VERBOSE are ignored; in debuggable builds
     * levels above LEVEL_DEBUG are ignored as well.
     *
     * @param level The desired log level.
     */
    public static void setLogLevel(int level) {
        if (level < MLog.LogOptions.LEVEL_VERBOSE) {
            return;
        }
        if (BasicConfig.getInstance().isDebuggable()) {
            if (level > MLog.LogOptions.LEVEL_DEBUG) {
                return;
            }
        }
        // options is updated before the service, so getLogLevel reports the new level right away.
        if (options != null) {
            options.level = level;
        }

        android.util.Log.i(TAG, "updateLogLevel:" + level);

        // Unlike configure, this applies to non-debuggable builds too, so it can replace the INFO
        // level configure forced there.
        Axis.Companion.getService(ILogService.class).config().logLevel(level).apply();
    }

    public static int getLogLevel() {
        return options != null ? options.level : MLog.LogOptions.LEVEL_VERBOSE;
    }

    public static void logDebugFormat(Object tag, String text, Object... objs) {
        if (!isDebugMode()) {
            return;
        }
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.debugFormat(String.valueOf(tag), text, objs);

    }

    /**
     * print the string content with DEBUG print level.
     *
     * @param tag  The tag.
     * @param format The text to be logged.
     */
    public static void logDebug(String tag, String format) {
        if (!isDebugMode()) {
            return;
        }
        if (tag == null || format == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.debug(tag, format);
    }

    /**
     * print the string content using the format with DEBUG print level.
     *
     * @param tag  The tag.
     * @param text The text to be logged.
     * @param objs The optional string replacement parameters.
     */
    @Deprecated
    public static void logDebugArgs(Object tag, String text, Object... objs) {
        if (!isDebugMode()) {
            return;
        }
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.debugFormat(String.valueOf(tag), text, objs);
    }

    /**
     * print the string content using the format.
     *
     * @param tag  The tag.
     * @param text The text to be logged.
     * @param objs The optional string replacement parameters.
     */
    public static void logTraceFormat(Object tag, String text, Object... objs) {
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.verboseFormat(String.valueOf(tag), text, objs);
    }

    /**
     * print the string content with ERROR print level.
     *
     * @param tag  The tag.
     * @param text The text to be logged.
     */
    public static void logError(String tag, String text) {
        if (tag == null || text == null ) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.e(tag, text);

    }

    /**
     * print the string content using the format.
     *
     * @param tag  The tag.
     * @param text The text to be logged.
     * @param objs The optional string replacement parameters.
     */
    @Deprecated
    public static void logTraceArgs(Object tag, String text, Object... objs) {
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.verboseFormat(String.valueOf(tag), text, objs);
    }

    /**
     * print the string content using the format with VERBOSE print level.
     *
     * @param tag  The tag.
     * @param text The text to be logged.
     * @param objs The optional string replacement parameters.
     */
    public static void logVerbose(Object tag, String text, Object... objs) {
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.v(String.valueOf(tag), text, objs);
    }

    /**
     * print a text with VERBOSE level.
     *
     * @param tag  The tag
     * @param text The text to be logged.
     */
    public static void logVerboseText(String tag, String text) {
        if (tag == null || text == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.verbose(tag, text);
    }

    /**
     * Does nothing.
     */
    public static void placeholder() {
    }

    public static void logDebugFormatIfDebug(Object tag, String text, Object... objs) {
        if (!isDebuggable()) {
            return;
        }
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.debugFormat(String.valueOf(tag), text, objs);
    }

    @Deprecated
    public static void logDebugArgsIfDebug(Object tag, String text, Object... objs) {
        if (!isDebuggable()) {
            return;
        }
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.debugFormat(String.valueOf(tag), text, objs);
    }

    /**
     * print the string content with DEBUG print level if we are debuggable.
     *
     * @param tag  The tag.
     * @param text The text to be logged.
     */
    public static void logDebugMessageIfDebug(String tag, String text) {
        if (!isDebuggable()) {
            return;
        }
        if (tag == null || text == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.debug(tag, text);
    }

    @Deprecated
    public static void logErrorArgs(Object tag, String text, Object... objs) {
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        // No throwable accompanies this message; null is passed in its place.
        KLog.e(String.valueOf(tag), text, null, objs);
    }

    public static void logErrorFormat(Object tag, String text, Object... objs) {
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.e(String.valueOf(tag), text, null, objs);
    }

    public static void logExceptionError(Object tag, Throwable tr) {
        if(tag == null) {
            logError(TAG,"param is null error!!!");
            return;
        }
        // Logs only the throwable with an empty message. Only tag is checked for null; tr is not.
        KLog.e(String.valueOf(tag), "", tr);
    }

    public static void logDebugMessage(String tag, String text) {
        if (tag == null || text == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.d(tag, text);
    }

    @Deprecated
    public static void logErrorWithCause(Object tag, String text, Throwable tr, Object... objs) {
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.e(String.valueOf(tag), text, tr, objs);
    }
    public static void logErrorWithThrowable(Object tag, String text, Throwable tr, Object... objs) {
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.e(String.valueOf(tag), text, tr, objs);
    }

    public static void flushLogs() {
        // Blocks the calling thread on the log service. The wait is bounded by the 1000L argument.
        Axis
                .Companion
                .getService(ILogService.class)
                .flushBlocking(1000L);
    }
    /**
     * Walks the service's file list from the end and returns the first entry LogManager accepts as
     * a log file. Returns an empty string when the list is null, empty or has no match.
     */
    public static String getLatestLogPath() {
        File[] logFiles = Axis.Companion.getService(ILogService.class).fileLogList();
        String logPath = "";
        if (logFiles != null && logFiles.length > 0) {
            for (int i = logFiles.length-1; i >= 0; i--) {
                if (LogManager.isLogFile(logFiles[i])) {
                    logPath = logFiles[i].getAbsolutePath();
                    break;
                }
            }
        }
        return logPath;
    }

    /**
     * Returns 0 for an empty collection, so callers can log sizes without their own null checks.
     */
    public static <T> int collectionSize(Collection<T> collection) {
        if (FP.isEmpty(collection)) {
            return 0;
        }
        return collection.size();
    }

    /**
     * Returns 0 for an empty map, matching collectionSize.
     */
    public static <T, V> int mapSize(Map<T, V> map) {
        if (FP.isEmptyMap(map)) {
            return 0;
        }
        return map.size();
    }

    /**
     * Mutable settings shared through the static options field. Changes to level or callStackTag
     * affect every later call.
     */
    public static class LogOptions {
        /**
         * Some predefined logging levels.
         */
        public static final int LEVEL_VERBOSE = 1;
        public static final int LEVEL_DEBUG = 2;
        public static final int LEVEL_INFO = 3;
        public static final int LEVEL_WARN = 4;
        public static final int LEVEL_ERROR = 5;

        /**
         * The log level.
         */
        public int level = LEVEL_INFO;

        /**
         * Encryption flag. The default value is false
         */
        public boolean encryptEnabled = false;


        public int maxLogCount = 25;

        public int maxLogSize = 32 * 1024;

        public String defaultTag;
        public String logFileName = "logs.txt";
        public String mainProcessLogFileName = "logs";
        public long logCacheMaxSize = MAX_LOG_CACHE_SIZE;

        public String callStackTag;
    }

    public static class LogOutputPaths {
        public String logDirectory;
        public String backupPath;
        public String latestLogPath;
    }

    /**
     * Returns 0 for null, missing or non-.bak files. For .bak files it uses the time parsed from
     * the name, falling back to lastModified when the name has no match or parsing throws.
     */
    private static long getBackupTime(File file) {
        // The suffix check uses the absolute path, which ends with the file name, so the result is
        // the same as checking the name.
        if (file == null || !file.exists() || !isBackupFile(file.getAbsolutePath())) {
            return 0;
        }
        long backupTime = 0;
        try {
            String name = file.getName();
            Matcher m = backupTimePattern.matcher(name);
            boolean find = m.find();
            if (find) {
                String timeText = name.substring(m.start(), m.end());
                backupTime = getDateFormat(BACKUP_TIME_FORMAT).parse(timeText).getTime();
                android.util.Log.i(TAG, ".bak name:" + timeText + ", time" + backupTime + ", str:" + timeText);
            } else {
                backupTime = file.lastModified();
                String text = ".bak find time format wrong, filename:"+name+", lastModified:"+backupTime;
                PerfLog.postEmptyTask("mlog", text);
                android.util.Log.i(TAG, text);
            }
        } catch (Throwable t) {
            logError(TAG, "getLogFileBackupTime error" + t);
            backupTime = file.lastModified();
            android.util.Log.i(TAG, ".bak lastModified:" + backupTime);
        }
        return backupTime;
    }

    public static LogOutputPaths getLogOutputPaths() {
        LogOutputPaths paths = new LogOutputPaths();
        if (!fillOutputPaths(paths)) {
            logDebugMessage(TAG, "failed to get log output paths.");
        }
        return paths;
    }

    /**
     * Requires configure to have set logDirectory; new File(null) throws. backupPath stays null
     * when the directory cannot be listed.
     */
    public static boolean fillOutputPaths(LogOutputPaths paths) {
        paths.latestLogPath = getLatestLogPath();
        paths.logDirectory = logDirectory;
        File dir = new File(logDirectory);
        File[] files = dir.listFiles();
        if (files != null) {
            long recentBackupTime = 0;
            String backupPath = "";
            for (File file : files) {
                long backupTime = getBackupTime(file);
                if (backupTime > recentBackupTime) {
                    backupPath = file.getAbsolutePath();
                    recentBackupTime = backupTime;
                }
            }
            paths.backupPath = backupPath;
        }
        return true;
    }

    public static String getLogDirectory() {
        return logDirectory;
    }

    public static LogOptions getLogOptions() {
        return options;
    }

    public static SimpleDateFormat getDateFormat(String formatStr) {
        // Only the main thread uses the cached instance per pattern. Other threads get a new one,
        // because neither SimpleDateFormat nor the HashMap has locking.
        if(Looper.myLooper() == Looper.getMainLooper()){
            SimpleDateFormat dateFormat = dateFormatCache.get(formatStr);
            if(dateFormat == null){
                dateFormat = new SimpleDateFormat(formatStr);
                dateFormatCache.put(formatStr, dateFormat);
            }
            return dateFormat;
        }
        return new SimpleDateFormat(formatStr);//防止多线程操作同一个全局的SimpleDateFormat导致数据混乱和崩溃
    }

    private static String getDefaultTag() {
        return options.defaultTag;
    }
    public static void logWarn(String tag, String text) {
        if (tag == null || text == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.w(tag, text);
    }

    public static void logWarnFormat(Object tag, String text, Object... objs) {
        if (tag == null || text == null || objs == null) {
            logError(TAG, "param is null error!!!");
            return;
        }
        KLog.w(String.valueOf(tag), text, objs);
    }

    public static void logPrintFormat(Object tag, String text, Object... objs) {
        if(tag == null || text == null || objs == null){
            logError(TAG,"param is null error!!!");
            return;
        }
        KLog.infoFormat(String.valueOf(tag), text, objs);
    }
}
