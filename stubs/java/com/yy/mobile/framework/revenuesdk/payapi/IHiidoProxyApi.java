// Stand-in for the revenue (billing) SDK: the app's channel for the SDK's statistics events.
package com.yy.mobile.framework.revenuesdk.payapi;

import java.util.Map;

public interface IHiidoProxyApi {
    void reportTimesEvent(long uid, String eventId, String label, Map<String, String> property);
}
