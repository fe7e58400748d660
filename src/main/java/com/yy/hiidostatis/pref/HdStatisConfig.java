package com.yy.hiidostatis.pref;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.inner.AbstractConfig;

/** Gives the settings of an app key: the collector the app's statistics client sends to. */
public final class HdStatisConfig {

    public static AbstractConfig getConfig(String appKey) {
        HiidoSDK.Options o = HiidoSDK.instance().config();
        return new AbstractConfig(appKey, o.serverMode == 0 && o.testServer != null ? o.testServer : HiidoSDK.DEFAULT_SERVER);
    }
}
