/*
 * Adds group Login's two routes: LoginDialogService as a PROVIDER and QrCodeScanActivity as an
 * ACTIVITY. Neither route has an extras map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.yy.dorlania.qrcode.qrscan.QrCodeScanActivity;
import com.yy.mobile.aimr.service.LoginDialogService;

import java.util.Map;

/**
 * Routes of the group "Login" (what ARouter's processor makes from @Route(path = "/Login/...")).
 */
public class ARouter$$Group$$Login implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Both keys keep their capitals, while the paths stored in RouteMeta are lower case, the
        // provider's included.
        atlas.put("/Login/dialog", RouteMeta.build(RouteType.PROVIDER, LoginDialogService.class, "/login/dialog", "Login", null, -1, Integer.MIN_VALUE));
        atlas.put("/Login/ScanQRC", RouteMeta.build(RouteType.ACTIVITY, QrCodeScanActivity.class, "/login/scanqrc", "Login", null, -1, Integer.MIN_VALUE));
    }
}
