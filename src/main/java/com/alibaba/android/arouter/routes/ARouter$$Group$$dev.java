/*
 * Adds group dev's single Activity route, EnvSettingActivity under /dev/lab, with no extras map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.yy.luoxi.env.EnvSettingActivity;

import java.util.Map;

/**
 * Routes of the group "dev" (what ARouter's processor makes from @Route(path = "/dev/...")).
 */
public class ARouter$$Group$$dev implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The path is already lower case, so the key and the stored path are the same string.
        atlas.put("/dev/lab", RouteMeta.build(RouteType.ACTIVITY, EnvSettingActivity.class, "/dev/lab", "dev", null, -1, Integer.MIN_VALUE));
    }
}
