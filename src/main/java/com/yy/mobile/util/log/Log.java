/*
 * Mirrors android.util.Log. The level methods forward to the platform logger only while enabled is
 * true and otherwise return 0. The other helpers read log.tag.* system properties through
 * SysPropertyUtils to decide the log level, tracing, encryption and time-limited logging.
 */
package com.yy.mobile.util.log;

import android.text.TextUtils;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.SysPropertyUtils;
import com.yy.mobile.util.utils.StringUtils;

/**
 * Mimicking Android.util.Log.
 */
public final class Log {

    private Log() {
        // empty
    }

    /**
     * Read once at class initialization from BasicConfig's debuggable flag. It is public and
     * mutable, so callers can switch every level method on or off at runtime.
     */
    public static boolean enabled = BasicConfig.getInstance().isDebuggable();

    public static int println(int priority, String tag, String msg) {
        return android.util.Log.println(priority, tag, msg);
    }

    public static int getLogLevel() {
        // -1 is the default passed in when log.tag.level is not set.
        return SysPropertyUtils.getInt ( "log.tag.level", -1 );
    }

    /**
     * A log.tag.<tag> value of exactly "TEST" maps to VERBOSE (2). Any other value, or none, gives
     * 0, which is below every android.util.Log level.
     */
    public static int getTestLevel(String tag) {
        final String val = SysPropertyUtils.get ( "log.tag." + tag );
        if (!TextUtils.isEmpty ( val ) && "TEST".equals ( val )) {
            return android.util.Log.VERBOSE;
        }
        return 0;
    }

    @Deprecated
    public static boolean isTimedEnabled(String tag) {
        // Only in debuggable builds: a digits-only log.tag.<tag> value is read as epoch seconds
        // and stays enabled for 1800 seconds after it. A value 600 s in the past gives true and
        // one 2000 s ago gives false. A future value also passes, because the difference is
        // negative.
        if(BasicConfig.getInstance().isDebuggable()){
            final String val = SysPropertyUtils.get ( "log.tag." + tag );
            if (!TextUtils.isDigitsOnly ( val ) || TextUtils.isEmpty ( val )) {
                return false;
            } else {
                try {
                    long timedime = StringUtils.parseLong( val );
                    long current = System.currentTimeMillis () / 1000;
                    if (current - timedime < 1800) {
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean isTraceable() {
        return SysPropertyUtils.getBoolean ( "log.tag.traceable", false );
    }

    public static boolean isEncryptEnabled() {
        // Defaults to true, so encryption stays on unless the property is explicitly false.
        return SysPropertyUtils.getBoolean ( "log.tag.encrypt", true );
    }

    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable ( tag, level );
    }

    public static int verbose(String tag, String msg, Throwable tr) {
        if (enabled) {
            return android.util.Log.v ( tag, msg, tr );
        } else {
            return 0;
        }
    }

    public static int debug(String tag, String msg) {
        if (enabled) {
            return android.util.Log.d ( tag, msg );
        } else {
            return 0;
        }
    }

    public static int debug(String tag, String msg, Throwable tr) {
        if (enabled) {
            return android.util.Log.d ( tag, msg, tr );
        } else {
            return 0;
        }
    }

    public static int verbose(String tag, String msg) {
        if (enabled) {
            return android.util.Log.v ( tag, msg );
        } else {
            return 0;
        }
    }

    public static int info(String tag, String msg) {
        if (enabled) {
            return android.util.Log.i ( tag, msg );
        } else {
            return 0;
        }
    }

    public static int info(String tag, String msg, Throwable tr) {
        if (enabled) {
            return android.util.Log.i ( tag, msg, tr );
        } else {
            return 0;
        }
    }

    public static int warn(String tag, String msg) {
        if (enabled) {
            return android.util.Log.w ( tag, msg );
        } else {
            return 0;
        }
    }

    public static int warn(String tag, String msg, Throwable tr) {
        if (enabled) {
            return android.util.Log.w ( tag, msg, tr );
        } else {
            return 0;
        }
    }

    public static int error(String tag, String msg) {
        if (enabled) {
            return android.util.Log.e ( tag, msg );
        } else {
            return 0;
        }
    }

    public static int error(String tag, String msg, Throwable tr) {
        if (enabled) {
            return android.util.Log.e ( tag, msg, tr );
        } else {
            return 0;
        }
    }

    public static String getStackTrace(Throwable e) {
        return android.util.Log.getStackTraceString ( e );
    }

    /**
     * Message-less overload that logs only the throwable at warn level, and only while enabled.
     */
    public static int warn(String tag, Throwable tr) {
        if (enabled) {
            return android.util.Log.w ( tag, tr );
        } else {
            return 0;
        }
    }
}
