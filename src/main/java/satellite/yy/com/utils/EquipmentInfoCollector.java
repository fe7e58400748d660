/*
 * Serves device information through two delegates, a static one for values such as brand, model
 * and system version, and a dynamic one for usage, load and metrics. The constructor wraps each
 * delegate in a JDK dynamic proxy with an EquipmentInfoProxy handler, and every interface method
 * forwards to one of those two objects. Callers may pass their own delegates or let the
 * constructor fall back to the inner default implementations. getDeviceInfo gathers three static
 * values into a map.
 */
package satellite.yy.com.utils;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import satellite.yy.com.service.EquipmentCPUDelegate;
import satellite.yy.com.service.EquipmentDynamicInfoDelegate;
import satellite.yy.com.service.EquipmentDynamicInnerDelegate;
import satellite.yy.com.service.EquipmentInfoProxy;
import satellite.yy.com.service.EquipmentStaticInfoDelegate;
import satellite.yy.com.service.EquipmentStaticInnerDelegate;

public class EquipmentInfoCollector implements EquipmentDynamicInfoDelegate, EquipmentStaticInfoDelegate {

    private EquipmentDynamicInfoDelegate dynamicDelegate;
    private EquipmentStaticInfoDelegate staticDelegate;

    public EquipmentInfoCollector(Context context) {
        // Passing nulls makes the main constructor choose the inner default delegates for both
        // sides.
        this(context, null, null);
    }

    @Override
    public String getDynamicInfo() {
        return dynamicDelegate.getDynamicInfo();
    }

    @Override
    public String getDynamicMetric() {
        return dynamicDelegate.getDynamicMetric();
    }

    @Override
    public String getDynamicStat() {
        return dynamicDelegate.getDynamicStat();
    }

    /**
     * 硬件型号
     */
    @Override
    public String getDeviceModel() {
        return staticDelegate.getDeviceModel();
    }

    @Override
    public String getStaticInfo() {
        return staticDelegate.getStaticInfo();
    }

    @Override
    public String getStaticSpec() {
        return staticDelegate.getStaticSpec();
    }

    @Override
    public String getDynamicUsage() {
        return dynamicDelegate.getDynamicUsage();
    }

    @Override
    public String getBrand() {
        return staticDelegate.getBrand();
    }

    /**
     * 系统型号
     */
    @Override
    public String getSystemVersion() {
        return staticDelegate.getSystemVersion();
    }

    @Override
    public String getDynamicLoad() {
        return dynamicDelegate.getDynamicLoad();
    }

    @Override
    public void setCpuDelegate(EquipmentCPUDelegate equipmentCPUDelegate) {
        // Goes through the dynamic proxy, so the CPU delegate reaches whatever object that proxy
        // wraps.
        dynamicDelegate.setCpuDelegate(equipmentCPUDelegate);
    }

    @Override
    public String getStaticProperty() {
        return staticDelegate.getStaticProperty();
    }

    public Map<String, String> getDeviceInfo() {
        // Each call builds a new map with the fixed keys "brand", "devicemodel" and "sysver",
        // filled through the static delegate.
        Map<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("brand", getBrand());
        deviceInfo.put("devicemodel", getDeviceModel());
        deviceInfo.put("sysver", getSystemVersion());
        return deviceInfo;
    }

    public void setDynamicDelegate(EquipmentDynamicInfoDelegate delegate) {
        // The delegate is stored as given, without the proxy wrapping the constructor applies;
        // null makes every dynamic getter throw NullPointerException.
        dynamicDelegate = delegate;
    }

    public void setStaticDelegate(EquipmentStaticInfoDelegate delegate) {
        // As with the dynamic setter, no proxy is added, and null makes every static getter throw
        // NullPointerException.
        staticDelegate = delegate;
    }

    public EquipmentInfoCollector(Context context, EquipmentStaticInfoDelegate staticDelegate, EquipmentDynamicInfoDelegate dynamicDelegate) {
        // EquipmentStaticInnerDelegate实现EquipmentStaticInfoDelegate接口
        if (staticDelegate == null) {
            staticDelegate = new EquipmentStaticInnerDelegate();
        }
        // The proxy implements only the interfaces declared directly on the delegate's own class,
        // so the cast throws ClassCastException if EquipmentStaticInfoDelegate is inherited only
        // through a superclass.
        this.staticDelegate = (EquipmentStaticInfoDelegate) Proxy.newProxyInstance(staticDelegate.getClass().getClassLoader(),
                    staticDelegate.getClass().getInterfaces(),
                    new EquipmentInfoProxy(staticDelegate, -1));

        // EquipmentDynamicInnerDelegate实现EquipmentDynamicInfoDelegate接口
        if (dynamicDelegate == null) {
            dynamicDelegate = new EquipmentDynamicInnerDelegate(context);
        }
        // Unlike the static side, this handler is created without the -1 argument, and the same
        // directly-declared-interface rule governs the cast.
        this.dynamicDelegate = (EquipmentDynamicInfoDelegate) Proxy.newProxyInstance(dynamicDelegate.getClass().getClassLoader(),
                    dynamicDelegate.getClass().getInterfaces(),
                    new EquipmentInfoProxy(dynamicDelegate));
    }

}
