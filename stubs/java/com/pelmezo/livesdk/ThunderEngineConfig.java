package com.pelmezo.livesdk;

import android.content.Context;

/**
 * Stand-in for the Thunder RTC SDK's engine settings (vendor RTC engine).
 */
public class ThunderEngineConfig {
    public Context context;
    public String appId;
    public long sceneId;
    public int serverDomain;
    public ThunderEventHandler handler;
}
