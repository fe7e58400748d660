package com.yy.hiidostatis.inner.util.hdid;

import android.content.Context;

import com.yy.hiidostatis.api.HiidoSDK;

/** The device id (hdid) of the statistics, for the SDKs that report beside it. */
public final class DeviceProxy {

    public static String getHdid(Context context) {
        return HiidoSDK.instance().getHdid(context);
    }
}
