package app.log;

import com.huawei.secure.android.common.encrypt.utils.b;
import com.vivo.push.util.t_2;
import com.yy.mobile.util.log.MLog;

import java.util.List;

import kotlin.ResultKt;

import tv.athena.live.beauty.utils.LogWrapper;

public abstract class LogHelper {
    /**
     * throwOnFailure rethrows when obj is a failed Kotlin Result, so no builder is created in that
     * case.
     */
    public static StringBuilder startBuilder(Object obj, String str) {
        ResultKt.throwOnFailure(obj);
        return new StringBuilder(str);
    }

    /**
     * Argument order is value, prefix, tag. For example, (3, "n=", "T") logs "n=3" under tag T.
     */
    public static void logIntValue(int i, String str, String str2) {
        LogWrapper.e(str2, new StringBuilder(str).append(i).toString());
    }

    /**
     * Only fills sb with str, then j, then str2; nothing is logged.
     */
    public static void appendLongValue(long j, String str, String str2, StringBuilder sb) {
        sb.append(str);
        sb.append(j);
        sb.append(str2);
    }

    /**
     * A null exception message is appended as the text "null".
     */
    public static void logExceptionSecure(Exception exc, StringBuilder sb, String str) {
        sb.append(exc.getMessage());
        b.b(str, sb.toString());
    }

    public static void logError(String str, String str2, String str3) {
        MLog.logError(str3, new StringBuilder(str).append(str2).toString());
    }

    public static void logConcatInfo(String str, String str2, String str3) {
        MLog.logInfo(str3, new StringBuilder(str).append(str2).toString());
    }

    public static void logBooleanValue(String str, String str2, boolean z) {
        LogWrapper.e(str2, new StringBuilder(str).append(z).toString());
    }

    public static void logListValue(String str, List list, String str2) {
        LogWrapper.e(str2, new StringBuilder(str).append(list).toString());
    }

    /**
     * These mutate the caller's builder before logging, so it keeps the appended value afterwards.
     */
    public static void appendIntegerValue(StringBuilder sb, Integer num, String str) {
        sb.append(num);
        LogWrapper.e(str, sb.toString());
    }

    public static void appendStringValue(StringBuilder sb, String str, String str2) {
        sb.append(str);
        LogWrapper.e(str2, sb.toString());
    }

    public static void appendBooleanValue(StringBuilder sb, boolean z, String str) {
        sb.append(z);
        LogWrapper.e(str, sb.toString());
    }

    public static void logExceptionPush(Exception exc, StringBuilder sb, String str) {
        sb.append(exc.getMessage());
        t_2.a(str, sb.toString());
    }

    public static void logConcatError(String str, String str2, String str3) {
        LogWrapper.e(str3, new StringBuilder(str).append(str2).toString());
    }
}
