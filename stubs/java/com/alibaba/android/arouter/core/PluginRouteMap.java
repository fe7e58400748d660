package com.alibaba.android.arouter.core;

import com.alibaba.android.arouter.facade.template.IPluginInitalizer;

/**
 * Stand-in for the forked ARouter's plugin route registration (the fork is not served): puts a
 * module's route table in the Warehouse that navigation looks routes and services up in.
 */
public final class PluginRouteMap {
    private PluginRouteMap() {
    }

    public static synchronized void add(IPluginInitalizer plugin) {
        plugin.loadGroups(Warehouse.groupsIndex);
        plugin.loadProviders(Warehouse.providersIndex);
    }
}
