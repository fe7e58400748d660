package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.duowan.companion.webview.service.WebFeatureService;

import java.util.Map;

/**
 * Routes of the group "Web" (what ARouter's processor makes from @Route(path = "/Web/...")).
 */
public class ARouter$$Group$$Web implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/Web/Features", RouteMeta.build(RouteType.PROVIDER, WebFeatureService.class, "/Web/Features", "Web", null, -1, Integer.MIN_VALUE));
    }
}
