package com.yy.pushsvc.base;

/** Holds the options the app set on the push SDK. */
public final class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();
    private volatile OptionConfig optConfig = new OptionConfig.Builder().build();

    public static AppInfo instance() {
        return INSTANCE;
    }

    public OptionConfig getOptConfig() {
        return optConfig;
    }

    public void setOptConfig(OptionConfig config) {
        if (config != null) optConfig = config;
    }
}
