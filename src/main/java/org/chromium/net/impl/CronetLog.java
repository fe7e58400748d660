/*
 * Static logging facade that prefixes every tag with "crn_" and sends messages to a business log
 * delegate once one is installed, otherwise to android.util.Log. initialization installs the
 * delegate only on the first non-null call; later calls are ignored. Every method logs a warning
 * under its own tag when tag or msg is null. Without a delegate, info, warn and error go to Log,
 * while debug and verbose messages are not written anywhere.
 */
package org.chromium.net.impl;

import android.util.Log;

import androidx.annotation.Nullable;

public final class CronetLog {

    private static String TAG = "CronetLog";
    /**
     * Volatile so the double-checked write in initialization is seen by logging threads without
     * locking.
     */
    private static volatile VersionSafeCallbacks.LogDelegateWrapper mBusinessLog = null;

    /**
     * Example: "CronetHostResolver" becomes "crn_CronetHostResolver".
     */
    private static String cronetTag(String tag) {
        return "crn_" + tag;
    }

    /**
     * The outer check skips the lock once the delegate is set; the inner check makes sure only the
     * first of several concurrent callers installs it. Passing null leaves it unset, so a later
     * call can still install one.
     */
    public static void initialization(VersionSafeCallbacks.LogDelegateWrapper businessLog) {
        if (null == mBusinessLog) {
            synchronized (CronetLog.class) {
                if (null == mBusinessLog) {
                    mBusinessLog = businessLog;
                }
            }
        }
    }

    /**
     * The Throwable overloads pass tr through unchanged, and it may be null.
     */
    public static void debug(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else {
            if (mBusinessLog != null) {
                mBusinessLog.debug(cronetTag(tag), msg, tr);
            } else {
                cronetTag(tag);
            }
        }
    }

    public static void info(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else {
            if (mBusinessLog != null) {
                mBusinessLog.info(cronetTag(tag), msg, tr);
            } else {
                Log.i(cronetTag(tag), msg, tr);
            }
        }
    }

    public static void warn(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else {
            if (mBusinessLog != null) {
                mBusinessLog.warn(cronetTag(tag), msg, tr);
            } else {
                Log.w(cronetTag(tag), msg, tr);
            }
        }
    }

    public static void error(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else {
            if (mBusinessLog != null) {
                mBusinessLog.error(cronetTag(tag), msg, tr);
            } else {
                Log.e(cronetTag(tag), msg, tr);
            }
        }
    }

    public static void verbose(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else {
            if (mBusinessLog != null) {
                mBusinessLog.verbose(cronetTag(tag), msg, tr);
            } else {
                cronetTag(tag);
            }
        }
    }

    /**
     * The two-argument overloads follow the same null check and routing but call the delegate's
     * two-argument methods.
     */
    public static void debug(String tag, String msg) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else {
            if (mBusinessLog != null) {
                mBusinessLog.debug(cronetTag(tag), msg);
            } else {
                cronetTag(tag);
            }
        }
    }

    public static void info(String tag, String msg) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else {
            if (mBusinessLog != null) {
                mBusinessLog.info(cronetTag(tag), msg);
            } else {
                Log.i(cronetTag(tag), msg);
            }
        }
    }

    public static void warn(String tag, String msg) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else {
            if (mBusinessLog != null) {
                mBusinessLog.warn(cronetTag(tag), msg);
            } else {
                Log.w(cronetTag(tag), msg);
            }
        }
    }

    public static void error(String tag, String msg) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else {
            if (mBusinessLog != null) {
                mBusinessLog.error(cronetTag(tag), msg);
            } else {
                Log.e(cronetTag(tag), msg);
            }
        }
    }

    public static void verbose(String tag, String msg) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else {
            if (mBusinessLog != null) {
                mBusinessLog.verbose(cronetTag(tag), msg);
            } else {
                cronetTag(tag);
            }
        }
    }
}
