package com.alibaba.android.arouter.core;

import com.alibaba.android.arouter.facade.template.IPluginInitalizer;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;

/**
 * Stand-in for the forked ARouter's plugin route registration (the fork is not served): puts a
 * module's route table in the Warehouse that navigation looks routes and services up in.
 */
public final class PluginRouteMap {
    private PluginRouteMap() {
    }

    /** arouter-api's own route tables (its autowired and interceptor services), which the fork's build plugin registers. */
    public static synchronized void addApiRoutes() {
        new ARouter$$Root$$arouterapi().loadInto(Warehouse.groupsIndex);
        new ARouter$$Providers$$arouterapi().loadInto(Warehouse.providersIndex);
    }

    public static synchronized void add(IPluginInitalizer plugin) {
        plugin.loadGroups(Warehouse.groupsIndex);
        plugin.loadProviders(Warehouse.providersIndex);
    }
}
