// Stand-in for the revenue (billing) SDK: a banner of the pay pages; BannerInfo is one banner a page shows.
package com.yy.mobile.framework.revenuesdk.payapi.bean;

public class BannerConfigItem {
    public static class BannerInfo {
    }
}
