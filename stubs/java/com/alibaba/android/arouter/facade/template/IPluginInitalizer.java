package com.alibaba.android.arouter.facade.template;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import java.util.Map;

/**
 * Stand-in for the forked ARouter's plugin route table (the fork is not served): a module's
 * ARouter$$PluginInitalizer$$module gives its route groups and services to
 * ARouter.addPluginRouteMap.
 */
public interface IPluginInitalizer {
    /** Puts the module's route groups in, keyed by group name. */
    void loadGroups(Map<String, Class<? extends IRouteGroup>> groups);

    /** Puts the module's services (IProvider) in, keyed by the name of the type they are asked for by. */
    void loadProviders(Map<String, RouteMeta> providers);
}
