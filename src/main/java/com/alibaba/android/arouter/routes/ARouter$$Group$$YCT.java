/*
 * Adds the four PROVIDER routes of group YCT, one per service class. None has an extras map, and
 * each stores its key unchanged as its path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.duowan.companion.reactnative.route.CenterPopWindowService;
import com.duowan.companion.reactnative.route.GotoRnActivityService;
import com.duowan.companion.reactnative.route.GotoRnViewService;
import com.duowan.companion.reactnative.route.HalfWindowService;

import java.util.Map;

/**
 * Routes of the group "YCT" (what ARouter's processor makes from @Route(path = "/YCT/...")).
 */
public class ARouter$$Group$$YCT implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The four keys differ only in their last segment, so each put adds a new entry. A key
        // already placed in the atlas from elsewhere would be replaced.
        atlas.put("/YCT/openFullWindow", RouteMeta.build(RouteType.PROVIDER, GotoRnActivityService.class, "/YCT/openFullWindow", "YCT", null, -1, Integer.MIN_VALUE));
        atlas.put("/YCT/openFullView", RouteMeta.build(RouteType.PROVIDER, GotoRnViewService.class, "/YCT/openFullView", "YCT", null, -1, Integer.MIN_VALUE));
        atlas.put("/YCT/openHalfWindow", RouteMeta.build(RouteType.PROVIDER, HalfWindowService.class, "/YCT/openHalfWindow", "YCT", null, -1, Integer.MIN_VALUE));
        atlas.put("/YCT/openCenterPopView", RouteMeta.build(RouteType.PROVIDER, CenterPopWindowService.class, "/YCT/openCenterPopView", "YCT", null, -1, Integer.MIN_VALUE));
    }
}
