/*
 * Adds group custom's single PROVIDER route, for OnlineCustomService, with no extras map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.duowan.companion.webview.service.OnlineCustomService;

import java.util.Map;

/**
 * Routes of the group "custom" (what ARouter's processor makes from @Route(path = "/custom/...")).
 */
public class ARouter$$Group$$custom implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The path has three segments, and only the first, custom, names the group, matching the
        // name the webview initializer registers.
        atlas.put("/custom/service/page", RouteMeta.build(RouteType.PROVIDER, OnlineCustomService.class, "/custom/service/page", "custom", null, -1, Integer.MIN_VALUE));
    }
}
