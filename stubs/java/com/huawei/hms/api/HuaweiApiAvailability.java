// Stand-in for the phone maker's push service SDK (outside service, not on this device): Huawei Mobile Services check.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    /** The code HMS gives when its services are missing (0 means available). */
    public static final int SERVICE_MISSING = 1;

    public static HuaweiApiAvailability getInstance() {
        return new HuaweiApiAvailability();
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
