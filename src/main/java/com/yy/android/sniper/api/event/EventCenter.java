/*
 * Keeps one bus object per plugin code in a process-wide concurrent map, handing back the first
 * bus registered for a code until it is unregistered and returning null for an unknown code.
 */
package com.yy.android.sniper.api.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class EventCenter {
    private static Map<String, Object> rxBusMap = new ConcurrentHashMap<>();

    public static <T> T getPluginBus(String pluginCode) {
        if (rxBusMap.get(pluginCode) != null) {
            return (T) rxBusMap.get(pluginCode);
        }
        return null;
    }

    /**
     * Synchronized so that the check and the put act as one step; a second registration for the
     * same code is silently ignored.
     */
    public static synchronized <T> void registerPluginBus(final String pluginCode, T publishSubject) {
        if (rxBusMap.get(pluginCode) == null) {
            rxBusMap.put(pluginCode, publishSubject);
        }
    }

    public static void unRegisterPluginBus(final String pluginCode) {
        rxBusMap.remove(pluginCode);
    }
}
