// Stand-in for the revenue (billing) SDK: a banner of the pay pages; BannerInfo is one banner a page shows.
package com.yy.mobile.framework.revenuesdk.payapi.bean;

public class BannerConfigItem {
    public static class BannerInfo {
        public String id;
        public String imageUrl;
        public String jumpData;

        @Override
        public String toString() {
            return "BannerInfo{id=" + id + ", imageUrl=" + imageUrl + ", jumpData=" + jumpData + "}";
        }
    }
}
