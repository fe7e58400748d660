package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IPluginInitalizer;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table of the login module (what ARouter's processor makes from its @Route classes).
 */
public class ARouter$$PluginInitalizer$$login implements IPluginInitalizer {
    @Override
    public void loadGroups(Map<String, Class<? extends IRouteGroup>> groups) {
        groups.put("Login", ARouter$$Group$$Login.class);
    }

    @Override
    public void loadProviders(Map<String, RouteMeta> providers) {
    }
}
