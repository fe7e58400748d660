/*
 * Tracks recent crash timestamps and sets the persisted safe-mode flag when too many crashes fall
 * inside a time window. recordCrash reads the stored times from CrashPref, drops those older than
 * the window, appends the current time, saves the list and recomputes the flag. removeOldestCrash
 * and the flag check go through the same CrashPref singleton, so all state lives in preferences
 * rather than in this object.
 */
package com.yy.mobile.crash;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 崩溃频率检查，默认300秒内发生3次崩溃时标记需要显示安全模式
 */
public class CrashFrequencyChecker {

    public static class Holder {
        public static final CrashFrequencyChecker instance = new CrashFrequencyChecker();
    }

    /**
     * Index 0 is the window length in seconds; index 1 is the crash count that turns safe mode on.
     */
    private int[] getThresholds() {
        return new int[] { 5 * 60, 3 };
    }

    public static CrashFrequencyChecker getInstance() {
        return CrashFrequencyChecker.Holder.instance;
    }

    public void recordCrash() {
        int[] thresholds = getThresholds();
        List<Long> times = CrashPref.getInstance().getCrashTimes();
        long now = System.currentTimeMillis();
        // 移除过期记录
        List<Long> outOfDate = new ArrayList<Long>();
        for (Long time : times) {
            // Example: with a 300-second window, a time 400000 ms old is dropped and one 100000 ms
            // old is kept.
            if (now - time > thresholds[0] * 1000) {
                outOfDate.add(time);
            }
        }
        times.removeAll(outOfDate);

        times.add(now);
        CrashPref.getInstance().saveCrashTimes(times);

        CrashPref.getInstance().setShowSafeMode(times.size() >= thresholds[1]);
    }

    public boolean shouldShowSafeMode() {
        return CrashPref.getInstance().isShowSafeMode();
    }

    public void removeOldestCrash() {
        List<Long> times = CrashPref.getInstance().getCrashTimes();
        if (!times.isEmpty()) {
            // Index 0 is the oldest entry because recordCrash appends at the end; expired entries
            // are not pruned here.
            times.remove(0);
        }
        CrashPref.getInstance().saveCrashTimes(times);
        int[] thresholds = getThresholds();
        CrashPref.getInstance().setShowSafeMode(times.size() >= thresholds[1]);
    }

    public void clearRecords() {
        CrashPref.getInstance().clear();
    }
}
