package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IPluginInitalizer;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table of the app (host) module (what ARouter's processor makes from its @Route classes).
 */
public class ARouter$$PluginInitalizer$$app implements IPluginInitalizer {
    @Override
    public void loadGroups(Map<String, Class<? extends IRouteGroup>> groups) {
        groups.put("Beauty", ARouter$$Group$$Beauty.class);
        groups.put("Campro", ARouter$$Group$$Campro.class);
        groups.put("dev", ARouter$$Group$$dev.class);
        groups.put("Login", ARouter$$Group$$Login.class); // the QR scan screen's route
    }

    @Override
    public void loadProviders(Map<String, RouteMeta> providers) {
    }
}
