/*
 * Small helpers for the logging code: printf-style formatting that falls back to the raw text,
 * null-tolerant string comparison, a tag taken from the calling class and a readable thread name.
 * formatMessage and logFormatted call each other only on the error path. That loop ends because
 * the error report passes no format arguments.
 */
package com.yy.mobile.util.log.logger;

import android.os.Looper;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.Log;

public class Utils {

    private static Thread mainThread = null;

    /**
     * With no arguments the message is returned untouched, so a literal percent sign is never
     * parsed. A bad pattern, such as "%d" given a String argument, is logged in debuggable builds
     * and the raw message is returned.
     */
    public static String formatMessage(String message, Object... args) {
        try {
            if (args != null && args.length != 0) {
                return String.format(message, args);
            }
        } catch (Exception e) {
            if (BasicConfig.getInstance().isDebuggable())
                logFormatted("E/:", "Utils format error:", e, message);
        }
        return message;
    }

    public static boolean isEqual(String lhs, String rhs) {
        return isEqualMaybeIgnoreCase(lhs, rhs, false);
    }

    public static boolean isEqualMaybeIgnoreCase(String lhs, String rhs, boolean ignoreCase) {
        if (lhs == null || rhs == null) {
            // Two nulls count as equal; one null against any string does not.
            return (lhs == null && rhs == null);
        } else {
            return ignoreCase ? lhs.equalsIgnoreCase(rhs) : lhs.equals(rhs);
        }
    }

    /**
     * The simple name of the class that called the logging facade, for a tag.
     */
    public static String getTag() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Takes the frame four levels up the stack, and a shorter stack falls back to this class's
        // own name. Keeping only the text after the last dot turns "a.b.Foo" into "Foo".
        String name = stack.length > 4 ? stack[4].getClassName() : Utils.class.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static String getThreadName() {
        // The main thread is looked up once and cached; if no main looper exists yet, the lookup
        // is retried on later calls.
        if (mainThread == null) {
            Looper looper = Looper.getMainLooper();
            if (looper != null) {
                mainThread = looper.getThread();
            }
        }
        Thread thread = Thread.currentThread();
        if (mainThread == thread) {
            return "main";
        } else {
            // Threads with a null or empty name are reported by their numeric id instead.
            if (thread.getName() != null && thread.getName().length() != 0) {
                return thread.getName();
            } else {
                return String.valueOf(thread.getId());
            }
        }
    }

    public static Boolean isEmpty(String str) {
        if (str == null || str.equals("")) {
            return true;
        }
        return false;
    }

    private static void logFormatted(String level, String tag, Throwable e, String msg,
        Object... args) {
        // Each level string picks one Log method; a level that matches none of the five logs
        // nothing.
        if (level == "D/:") {
            Log.debug(tag, formatMessage(msg, args), e);
        }
        if (level == "V/:") {
            Log.verbose(tag, formatMessage(msg, args), e);
        }
        if (level == "I/:") {
            Log.info(tag, formatMessage(msg, args), e);
        }
        if (level == "W/:") {
            Log.warn(tag, formatMessage(msg, args), e);
        }
        if (level == "E/:") {
            Log.error(tag, formatMessage(msg, args), e);
        }
    }
}
