package com.yy.hiidostatis.api;

/** The app's identity in the statistics: app id, app key, channel ("from") and version. */
public class StatisOption {
    private String appId;
    private String appkey;
    private String from;
    private String ver;

    public void setAppId(String appId) { this.appId = appId; }
    public String getAppId() { return appId; }
    public void setAppkey(String appkey) { this.appkey = appkey; }
    public String getAppkey() { return appkey; }
    public void setFrom(String from) { this.from = from; }
    public String getFrom() { return from; }
    public void setVer(String ver) { this.ver = ver; }
    public String getVer() { return ver; }
}
