/*
 * Fills the atlas with the two Activity routes of group Beauty. Each route has its own map from
 * injectable extra names to ARouter type codes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dorlania.rtc.RtcVideoActivity;
import com.yy.dorlania.preview.GLCameraActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes of the group "Beauty" (what ARouter's processor makes from @Route(path = "/Beauty/...")).
 */
public class ARouter$$Group$$Beauty implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // the pages' @Autowired extras and their types (8 string, 3 int, 0 boolean), as the processor writes them
        Map<String, Integer> preview = new HashMap<>();
        // styleId is the only int here, and the other five preview extras are strings.
        preview.put("styleId", 3);
        preview.put("from", 8);
        preview.put("toastText", 8);
        preview.put("startType", 8);
        preview.put("formulaFrom", 8);
        preview.put("beautyType", 8);
        // This map has six extras: four strings and the two boolean camera flags.
        Map<String, Integer> videoChat = new HashMap<>();
        videoChat.put("img", 8);
        videoChat.put("mode", 8);
        videoChat.put("clientVersion", 8);
        videoChat.put("thunderRenderMode", 8);
        videoChat.put("canUseYYCameraPara", 0);
        videoChat.put("isYYCamera", 0);
        // The atlas key keeps the path's capitals, while the path stored in the RouteMeta is all
        // lower case. A put replaces any entry already under the same key.
        atlas.put("/Beauty/Preview", RouteMeta.build(RouteType.ACTIVITY, GLCameraActivity.class, "/beauty/preview", "Beauty", preview, -1, Integer.MIN_VALUE));
        atlas.put("/Beauty/VideoChat", RouteMeta.build(RouteType.ACTIVITY, RtcVideoActivity.class, "/beauty/videochat", "Beauty", videoChat, -1, Integer.MIN_VALUE));
    }
}
