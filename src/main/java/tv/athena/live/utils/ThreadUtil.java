package tv.athena.live.utils;

import android.os.Looper;

/**
 * Which thread the caller is on.
 */
public final class ThreadUtil {
    private ThreadUtil() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
