/*
 * Every getter reads fresh values when it is called; nothing is cached here. Memory comes from
 * Runtime, from a new ActivityManager.MemoryInfo and from the native heap, and CPU comes from
 * whichever delegate was set last. Byte counts become MB by integer division, so text readings are
 * truncated. The percent form needs Machine.init to have stored the total memory.
 */
package satellite.yy.com.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.util.Locale;

import satellite.yy.com.Satellite;
import satellite.yy.com.utils.Machine;

/**
 * The changing readings: memory from the runtime and the ActivityManager, CPU from the delegate
 * that the app sets after init.
 */
public class EquipmentDynamicInnerDelegate implements EquipmentDynamicInfoDelegate {
    private final Context context;
    private EquipmentCPUDelegate cpuDelegate;

    public EquipmentDynamicInnerDelegate(Context context) {
        this.context = context;
    }

    private static long javaHeapUsed() {
        Runtime runtime = Runtime.getRuntime();
        // totalMemory minus freeMemory is the heap actually occupied. For example, 64 MB reserved
        // with 24 MB free gives 40 MB.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    private ActivityManager.MemoryInfo systemMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    @Override
    public String getDynamicInfo() {
        // Integer division truncates: 41,943,040 bytes give "40MB", and 5.9 MB would show "5MB".
        return javaHeapUsed() / Machine.MB + "MB";
    }

    @Override
    public String getDynamicMetric() {
        return systemMemory().availMem / Machine.MB + "MB";
    }

    @Override
    public String getDynamicStat() {
        return String.valueOf(systemMemory().lowMemory);
    }

    @Override
    public String getDynamicUsage() {
        // Native heap allocations are added so that memory held outside the Java heap counts too.
        long used = javaHeapUsed() + Debug.getNativeHeapAllocatedSize();
        long total = Machine.getTotalMemory();
        // The percent form is used only when the mem flag is on and the total is nonzero. Before
        // Machine.init the total is 0, so this falls back to MB and never divides by zero. For
        // example, 200 MB of 4096 MB gives "4.88%".
        if (Satellite.INSTANCE.isEnableMem() && total > 0) {
            // Locale.ENGLISH keeps the dot as the decimal separator on every device locale.
            return String.format(Locale.ENGLISH, "%.2f%%", 100f * used / total);
        }
        return String.format(Locale.ENGLISH, "%.2fMB", (float) used / Machine.MB);
    }

    @Override
    public String getDynamicLoad() {
        // Returns an empty string, not null, until setCpuDelegate is called.
        return cpuDelegate != null ? cpuDelegate.getCPUFrequency() : "";
    }

    @Override
    public void setCpuDelegate(EquipmentCPUDelegate equipmentCPUDelegate) {
        cpuDelegate = equipmentCPUDelegate;
    }
}
