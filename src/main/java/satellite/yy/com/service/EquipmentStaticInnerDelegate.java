/*
 * Each getter builds its string on every call from Build constants or Machine's stored values.
 * Strings based on Machine read zero until Machine.init has run, giving e.g. "0 cores, 0 MB".
 */
package satellite.yy.com.service;

import android.os.Build;

import satellite.yy.com.utils.Machine;

/**
 * The static facts from android.os.Build and Machine (which Satellite.init fills).
 */
public class EquipmentStaticInnerDelegate implements EquipmentStaticInfoDelegate {

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getStaticInfo() {
        // For example, "Android 13 (API 33)".
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    @Override
    public String getStaticSpec() {
        // Integer division: 8 cores and 3,900,000,000 bytes give "8 cores, 3719 MB".
        return Machine.getCpuCores() + " cores, " + Machine.getTotalMemory() / Machine.MB + " MB";
    }

    @Override
    public String getBrand() {
        return Build.BRAND;
    }

    @Override
    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getStaticProperty() {
        return Machine.getScreenWidth() + "x" + Machine.getScreenHeight();
    }
}
