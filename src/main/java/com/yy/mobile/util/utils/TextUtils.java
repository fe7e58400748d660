package com.yy.mobile.util.utils;

/**
 * Text forms for the task executor's warnings.
 */
public class TextUtils {

    /**
     * One stack element per line; an empty text for no stack.
     */
    public static String formatStackTrace(StackTraceElement[] stackTrace) {
        if (stackTrace == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : stackTrace) {
            sb.append("\tat ").append(element).append('\n');
        }
        return sb.toString();
    }
}
