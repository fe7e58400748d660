package satellite.yy.com.service;

/**
 * Readings that change while the app runs.
 */
public interface EquipmentDynamicInfoDelegate {
    /** The Java heap in use, in MB. */
    String getDynamicInfo();

    /** The device's free memory, in MB. */
    String getDynamicMetric();

    /** Whether the system counts the device as low on memory. */
    String getDynamicStat();

    /** The process's memory: a share of the device's memory, or MB (Satellite.isEnableMem). */
    String getDynamicUsage();

    /** The process's CPU usage from the CPU delegate, empty without one. */
    String getDynamicLoad();

    void setCpuDelegate(EquipmentCPUDelegate equipmentCPUDelegate);
}
