package satellite.yy.com.service;

/**
 * Gives the process's CPU usage as text, e.g. "12.50%" (the app samples it on its own thread).
 */
public interface EquipmentCPUDelegate {
    String getCPUFrequency();
}
