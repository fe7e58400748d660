/*
 * Adds group Campro's single Activity route to the atlas. The route declares no extras, so its
 * params map is null.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dorlania.campro.YYCamProPreviewActivity;

import java.util.Map;

/**
 * Routes of the group "Campro" (what ARouter's processor makes from @Route(path = "/Campro/...")).
 */
public class ARouter$$Group$$Campro implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The key and the stored path differ only in case, and a put under a key that is already
        // present replaces that entry.
        atlas.put("/Campro/Preview", RouteMeta.build(RouteType.ACTIVITY, YYCamProPreviewActivity.class, "/campro/preview", "Campro", null, -1, Integer.MIN_VALUE));
    }
}
