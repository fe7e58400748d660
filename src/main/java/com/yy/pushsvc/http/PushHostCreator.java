/*
 * Picks server host names for push reporting and template requests from the bound package name and
 * a debug flag. A settable override takes precedence for the report host. Debug builds use fixed
 * test hosts. Release builds look the package up in a per-package map and fall back to a default
 * host when it is absent.
 */
package com.yy.pushsvc.http;

import java.util.HashMap;
import java.util.Map;

public final class PushHostCreator
{

	private static final String default_releaseHost = "short-push.example";
    private static final String default_debugHost_mainland = "test-push.example";
    private static final String default_debugHost_oversea = "test-pushsdk-oversea.example";

    private static final String default_moduleReleaseHost = "push-api.example";
    private static final String default_moduleDebugHost_mainland = "push-api-test.example";
    private static final String default_moduleDebugHost_oversea = "push-api-oversea.example";

    
    /**
     * Release report hosts keyed by package name; packages not listed use default_releaseHost.
     */
    static final Map<String, String> REALEASE_BIND_MAP = new HashMap<String, String>() {
        {
	        put("com.duowan.mobile", "app1-short-push.example");
	        put("com.baidu.baizhan.client", "app2-short-push.example");
	        put("com.bdgame.assist", "app3-short-push.example");
	        put("com.yy.dreamer", "app4-short-push.example");
	        put("com.yy.yomi", "app5-short-push.example");
            put("com.yy.android.udbsec", "app6-short-push.example");
            put("com.sodo.live", "app7-push.example");
            put("com.yy.luoxi", "app8-push.example");
			put("com.yy.yyvoicetool", "app9-short-push.example");
			put("com.yy.dorlania", "app10-short-push.example");
        }
    };
	
	/**
	 * Release template hosts. "com.yy.dorlania" is in the report map but not here, so its template
	 * requests go to default_moduleReleaseHost.
	 */
	static final Map<String, String> REALEASE_TEMPLATE_MAP = new HashMap<String, String>() {
		{
			put("com.duowan.mobile", "app1-push-api.example");
			put("com.baidu.baizhan.client", "app2-push-api.example");
			put("com.bdgame.assist", "app3-push-api.example");
			put("com.yy.dreamer", "app4-push-api.example");
			put("com.yy.yomi", "app5-push-api.example");
			put("com.yy.android.udbsec", "app6-push-api.example");
			put("com.sodo.live", "push-api-oversea.example");
			put("com.yy.luoxi", "app8-push-api.example");
			put("com.yy.yyvoicetool", "app9-push-api.example");
		}
	};
	
	/** A debug setting ("host[:port]"): when set, the report server of every package and environment. */
	private static volatile String reportHostSetting;

	/**
	 * Passing null clears the override and restores the normal choice.
	 */
	public static void setReportHost(String host)
	{
		reportHostSetting = host;
	}

	/**
	 * 获取上报的host
	 * @param bindPackageName -- 中台包名
	 * @param isDebug -- 是否debug
	 */
	public static String getReportHost(String bindPackageName, Boolean isDebug)
	{
		// The override wins over both debug and release selection. isDebug is unboxed, so it must
		// not be null.
		if(reportHostSetting != null)
			return reportHostSetting;
		if(isDebug)
			return default_debugHost_mainland;

		String bindHost = REALEASE_BIND_MAP.get(bindPackageName);
		if(bindHost != null)
			return bindHost;
		else
			return default_releaseHost;
	}
	
	/**
	 * 获取模板请求的host
	 * @param bindPackageName
	 * @param isDebug
	 */
	public static String getTemplateHost(String bindPackageName, Boolean isDebug)
	{
		// isDebug is unboxed here as well, so a null value throws a NullPointerException.
		if(isDebug)
		{
			return default_moduleDebugHost_mainland;
		}
		else
		{
			String bindHost = REALEASE_TEMPLATE_MAP.get(bindPackageName);
			if(bindHost != null)
				return bindHost;
			else
			 return default_moduleReleaseHost;
		}
	}
}
