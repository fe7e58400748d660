/*
 * Holds an app key and its collector URL; both are fixed at construction and only read afterwards.
 */
package com.yy.hiidostatis.inner;

/** The statistics settings of one app key. */
public class AbstractConfig {
    private final String appKey;
    private final String url;

    public AbstractConfig(String appKey, String url) {
        this.appKey = appKey;
        this.url = url;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUrl() {
        return url;
    }
}
