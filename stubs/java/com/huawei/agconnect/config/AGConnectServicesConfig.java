// Stand-in for the phone maker's push service SDK (outside service, not on this device): Huawei AppGallery Connect config.
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    /** No agconnect config file ships with the app: every key is absent. */
    public String getString(String path) {
        return null;
    }
}
