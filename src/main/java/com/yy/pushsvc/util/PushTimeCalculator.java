package com.yy.pushsvc.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 使用UTC毫秒时间，基于server同步的本地时间获得当前时间
 *
 */
public class PushTimeCalculator {
    private static PushTimeCalculator mInstance;
    /**
     * Holds the server time minus the SystemClock.elapsedRealtime() reading in ms at sync. Adding
     * the current elapsedRealtime ms gives server-based current time.
     */
    private Long mCalculatedTime = 0L;

    private PushTimeCalculator() {
        // Until the server time is set, the device wall clock serves as the server time.
        setCurrentSrvTime(System.currentTimeMillis());
    }

    public static synchronized PushTimeCalculator getInstance() {
        if (mInstance == null) {
            mInstance = new PushTimeCalculator();
        }
        return mInstance;
    }

    public static long getSystemElapsedSecond() {
        return SystemClock.elapsedRealtime() / 1000;
    }

    public static long getCurrentTimeMillis() {
        return getInstance().currentTimeMillis();
    }

    public static long getCurrentTimeSecond() {
        return getCurrentTimeMillis() / 1000;
    }

    /**
     * 判断两个时间是否相差至少指定的分钟数
     * @param lastTime
     * @param currentTime
     * @param timeInterval 相差多少分钟
     * @return true：大于等于时间 false：不满足
     */
    public static synchronized boolean isLastTime(long lastTime, long currentTime,
            int timeInterval) {
        // Both times are truncated to whole minutes before comparing. Example: 59_999 ms and
        // 60_000 ms become minutes 0 and 1, so an interval of 1 passes although they are 1 ms
        // apart. Argument order does not matter because of abs.
        lastTime = lastTime / 1000 / 60;
        currentTime = currentTime / 1000 / 60;

        return Math.abs(currentTime - lastTime) >= timeInterval;
    }

    /**
     * 基于同步server时间，获取本地当前时间
     */
    private long currentTimeMillis() {
        long time = 0;
        synchronized (this) {
            // This is built on a monotonic clock, so changes to the device clock after a sync do
            // not shift it.
            time = mCalculatedTime + SystemClock.elapsedRealtime();
        }
        return time;
    }

    /**
     * 时间戳获取时间
     *
     * @param millis
     */
    public static String millisToDate(long millis) {
        try {
            // Formats in the default time zone. A new formatter is made per call because
            // SimpleDateFormat is not thread-safe. Failure returns the string "null".
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            return simpleDate.format(new java.util.Date(millis));
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * 时间戳获取时间
     *
     * @param timeSecond
     */
    public static String secondToDate(long timeSecond) {
        try {
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The seconds are multiplied by 1000 before formatting.
            return simpleDate.format(new java.util.Date(timeSecond * 1000));
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * 基于server时间，设置本地计算用时间模型
     *
     * @param srvTime
     */
    public void setCurrentSrvTime(long srvTime) {
        synchronized (this) {
            // Example: srvTime 1_000_000 with elapsedRealtime at 400 ms stores 999_600. Fifty ms
            // later, currentTimeMillis() returns 1_000_050.
            mCalculatedTime = srvTime - SystemClock.elapsedRealtime();
        }
    }
}
