/*
 * Adds group Native's single PROVIDER route, for NativePopWinService. It has no extras map and
 * uses the same string as both key and stored path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.duowan.companion.webview.service.NativePopWinService;

import java.util.Map;

/**
 * Routes of the group "Native" (what ARouter's processor makes from @Route(path = "/Native/...")).
 */
public class ARouter$$Group$$Native implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The group argument "Native" matches the name under which the webview initializer
        // registers this class.
        atlas.put("/Native/PopWin", RouteMeta.build(RouteType.PROVIDER, NativePopWinService.class, "/Native/PopWin", "Native", null, -1, Integer.MIN_VALUE));
    }
}
