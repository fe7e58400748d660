/*
 * Adds group Web's four routes: two Activities, a Fragment and a provider. The Fragment and the
 * main web Activity share one base extras map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.duowan.companion.webview.activity.YYKefuWebActivity;
import com.duowan.companion.webview.activity.YYMRWebActivity;
import com.duowan.companion.webview.fragment.WebViewFragment;
import com.duowan.companion.webview.service.WebFeatureService;

import java.util.HashMap;

import java.util.Map;

/**
 * Routes of the group "Web" (what ARouter's processor makes from @Route(path = "/Web/...")).
 */
public class ARouter$$Group$$Web implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // the pages' @Autowired extras and their types (8 string, 0 boolean), as the processor writes them
        Map<String, Integer> page = new HashMap<>();
        // These are the base extras: web_url and webtitle as strings, plus three boolean display
        // flags. The Fragment route gets exactly these five.
        page.put("web_url", 8);
        page.put("webtitle", 8);
        page.put("webshowtitle", 0);
        page.put("usepagetitle", 0);
        page.put("translucent", 0);
        // The map is copied before from is added, so /Web/View ends up with six extras while page,
        // and so /Web/Fragment, keeps five.
        Map<String, Integer> view = new HashMap<>(page);
        view.put("from", 8);
        atlas.put("/Web/View", RouteMeta.build(RouteType.ACTIVITY, YYMRWebActivity.class, "/web/view", "Web", view, -1, Integer.MIN_VALUE));
        // KefuWeb declares no extras, so its params map is null.
        atlas.put("/Web/KefuWeb", RouteMeta.build(RouteType.ACTIVITY, YYKefuWebActivity.class, "/web/kefuweb", "Web", null, -1, Integer.MIN_VALUE));
        atlas.put("/Web/Fragment", RouteMeta.build(RouteType.FRAGMENT, WebViewFragment.class, "/web/fragment", "Web", page, -1, Integer.MIN_VALUE));
        // The provider keeps its mixed-case path, while the three routes above store lower-case
        // paths.
        atlas.put("/Web/Features", RouteMeta.build(RouteType.PROVIDER, WebFeatureService.class, "/Web/Features", "Web", null, -1, Integer.MIN_VALUE));
    }
}
