/*
 * Adds group HalfWindow's single route, a PROVIDER route for OpenHalfWebWindowService, with no
 * extras map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.duowan.companion.webview.service.OpenHalfWebWindowService;

import java.util.Map;

/**
 * Routes of the group "HalfWindow" (what ARouter's processor makes from @Route(path = "/HalfWindow/...")).
 */
public class ARouter$$Group$$HalfWindow implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The atlas key and the stored path are the same string here, case included, unlike the
        // lower-cased paths of the Activity routes.
        atlas.put("/HalfWindow/openHalfWindow", RouteMeta.build(RouteType.PROVIDER, OpenHalfWebWindowService.class, "/HalfWindow/openHalfWindow", "HalfWindow", null, -1, Integer.MIN_VALUE));
    }
}
