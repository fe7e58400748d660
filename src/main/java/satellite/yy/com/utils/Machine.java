/*
 * Keeps device facts in static fields that init overwrites each time it runs. It reads the
 * context's display metrics, the runtime's processor count and ActivityManager's total memory. The
 * getters return the last stored values, and all read 0 until init has run. The screen size is in
 * pixels for the orientation at init time and is not refreshed on rotation.
 */
package satellite.yy.com.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The device's fixed facts, read once by Satellite.init: screen size, CPU cores, total memory.
 */
public class Machine {
    /**
     * 1,048,576 bytes. The int product fits, and it widens to long when stored.
     */
    public static final long MB = 1024 * 1024;

    private static int screenWidth;
    private static int screenHeight;
    private static int cpuCores;
    private static long totalMemory;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Counts the processors available to the runtime at this moment, which can be fewer than
        // the device has.
        cpuCores = Runtime.getRuntime().availableProcessors();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // totalMem is in bytes.
        totalMemory = memoryInfo.totalMem;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getCpuCores() {
        return cpuCores;
    }

    /** In bytes; 0 before init. */
    public static long getTotalMemory() {
        return totalMemory;
    }
}
