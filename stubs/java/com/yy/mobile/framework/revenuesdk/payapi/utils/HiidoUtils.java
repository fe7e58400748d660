// Stand-in for the revenue (billing) SDK: the device id of the statistics SDK, which the pay pages are given.
package com.yy.mobile.framework.revenuesdk.payapi.utils;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.config.BasicConfig;

public final class HiidoUtils {
    private HiidoUtils() {
    }

    public static String getHdid() {
        try {
            return HiidoSDK.instance().getHdid(BasicConfig.getInstance().getAppContext());
        } catch (Throwable e) {
            return "";
        }
    }
}
