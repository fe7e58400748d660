/*
 * Static helpers that build "prefix + value" messages and send them to a log sink under a tag.
 * Some take a caller-owned StringBuilder, append to it and then log. A caller can start a message
 * with startBuilder or its own builder and finish it with one of the append methods. Those methods
 * change the builder they receive, so it holds the full text afterwards.
 */
package app.log;

import com.huawei.secure.android.common.encrypt.utils.b;
import com.vivo.push.util.t_2;
import com.yy.mobile.util.log.MLog;

import java.util.List;

import kotlin.ResultKt;

import tv.athena.live.beauty.utils.LogWrapper;

public abstract class LogHelper {
    /**
     * throwOnFailure rethrows when result is a failed Kotlin Result, so no builder is created in that
     * case.
     */
    public static StringBuilder startBuilder(Object result, String prefix) {
        ResultKt.throwOnFailure(result);
        return new StringBuilder(prefix);
    }

    public static void logIntValue(int value, String prefix, String tag) {
        // For example, value 3 with prefix "count=" logs "count=3" at info level under the given
        // tag.
        LogWrapper.info(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Only fills sb with prefix, then value, then suffix; nothing is logged.
     */
    public static void appendLongValue(long value, String prefix, String suffix, StringBuilder sb) {
        sb.append(prefix);
        sb.append(value);
        sb.append(suffix);
    }

    /**
     * Appending to sb changes the caller's builder. If the exception has no message, StringBuilder
     * appends the text "null".
     */
    public static void logExceptionSecure(Exception exc, StringBuilder sb, String tag) {
        sb.append(exc.getMessage());
        b.b(tag, sb.toString());
    }

    /**
     * Unlike most helpers here, this one writes through MLog at error level.
     */
    public static void logError(String prefix, String value, String tag) {
        MLog.logError(tag, new StringBuilder(prefix).append(value).toString());
    }

    public static void logConcatInfo(String prefix, String value, String tag) {
        MLog.logInfo(tag, new StringBuilder(prefix).append(value).toString());
    }

    public static void logBooleanValue(String prefix, String tag, boolean value) {
        LogWrapper.info(tag, new StringBuilder(prefix).append(value).toString());
    }

    public static void logListValue(String prefix, List list, String tag) {
        LogWrapper.info(tag, new StringBuilder(prefix).append(list).toString());
    }

    /**
     * A null Integer is appended as the text "null" rather than throwing, because
     * StringBuilder.append(Object) accepts null.
     */
    public static void appendIntegerValue(StringBuilder sb, Integer num, String tag) {
        sb.append(num);
        LogWrapper.info(tag, sb.toString());
    }

    public static void appendStringValue(StringBuilder sb, String value, String tag) {
        sb.append(value);
        LogWrapper.info(tag, sb.toString());
    }

    public static void appendBooleanValue(StringBuilder sb, boolean value, String tag) {
        sb.append(value);
        LogWrapper.info(tag, sb.toString());
    }

    /**
     * Follows the same pattern as logExceptionSecure (append the message, then log) but hands the
     * text to a different sink.
     */
    public static void logExceptionPush(Exception exc, StringBuilder sb, String tag) {
        sb.append(exc.getMessage());
        t_2.a(tag, sb.toString());
    }

    /**
     * Goes through LogWrapper.info, the same sink and level as logBooleanValue and logListValue.
     */
    public static void logConcatError(String prefix, String value, String tag) {
        LogWrapper.info(tag, new StringBuilder(prefix).append(value).toString());
    }
}
