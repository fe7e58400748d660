package satellite.yy.com.service;

/**
 * Facts about the device that do not change while the app runs.
 */
public interface EquipmentStaticInfoDelegate {
    String getDeviceModel();

    /** The system: its release and API level. */
    String getStaticInfo();

    /** The hardware: CPU cores and memory. */
    String getStaticSpec();

    String getBrand();

    String getSystemVersion();

    /** The screen size in pixels. */
    String getStaticProperty();
}
