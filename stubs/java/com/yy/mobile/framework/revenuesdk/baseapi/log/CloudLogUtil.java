// Stand-in for the revenue (billing) SDK: where the SDK would upload its own logs; the stand-in keeps the address and uploads nothing.
package com.yy.mobile.framework.revenuesdk.baseapi.log;

public final class CloudLogUtil {
    private static volatile String uploadUrl;

    private CloudLogUtil() {
    }

    public static void setUploadUrl(String url) {
        uploadUrl = url;
        RLog.info("CloudLogUtil", "log upload url " + url);
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }
}
