/*
 * Maps four group names to the classes whose loadInto fills each group's routes. loadProviders
 * adds nothing to the providers map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IPluginInitalizer;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table of the web module (what ARouter's processor makes from its @Route classes).
 */
public class ARouter$$PluginInitalizer$$webview implements IPluginInitalizer {
    @Override
    public void loadGroups(Map<String, Class<? extends IRouteGroup>> groups) {
        // Each name equals the group string its class passes to RouteMeta.build. A put replaces
        // any class already registered under that name.
        groups.put("Web", ARouter$$Group$$Web.class);
        groups.put("Native", ARouter$$Group$$Native.class);
        groups.put("HalfWindow", ARouter$$Group$$HalfWindow.class);
        groups.put("custom", ARouter$$Group$$custom.class);
    }

    @Override
    public void loadProviders(Map<String, RouteMeta> providers) {
    }
}
