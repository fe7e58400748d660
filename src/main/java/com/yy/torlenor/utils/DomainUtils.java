/*
 * Picks a five-entry host table for the running app and copies its entries into the static fields
 * of Constant. updateServerHost asks getValueByPackage for a table. That lookup first returns a
 * table cached in sDOMain. Otherwise it picks the Hong Kong table when the SDK option says so,
 * then the table mapped to the package name, and falls back to the default key. Entries are read
 * by position: index 1 is the login host, 2 the business name, 3 the HDID name and 4 the test
 * login host; index 0 is not read, because the risk host is set to a fixed string.
 */
package com.yy.torlenor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.yy.torlenor.YYAuthSDK;

import java.util.HashMap;
import java.util.Map;

import tv.athena.klog.api.KLog;

/**
 * Domain统一处理工具类
 */
public class DomainUtils {

    /**
     * An entry's position in each table fixes its role, so any new table needs the same order and
     * all five entries.
     */
    private final static String[] DEFAULT_DOMAIN = {
            "risk-proxy.example",
            "login.example",
            "luoxi_login_andr",
            "luoxihdid_andr",
            "test-login.example"
    };
    private final static String[] MIAOYAN_DOMAIN = {
            "alt-risk-proxy.example",
            "alt-login.example",
            "miaoyan_login_andr",
            "miaoyanhdid_andr",
            "test-login.example"
    };
    private final static String[] MIAOYAN_MAINLAND_DOMAIN = {
            "mainland-risk-proxy.example",
            "mainland-login.example",
            "miaoyan_login_andr",
            "miaoyanhdid_andr",
            "test-mainland-login.example"
    };
    private final static String[] MIAOYAN_HK_DOMAIN = {
            "hk-risk-proxy.example",
            "hk-login.example",
            "miaoyan_login_andr",
            "miaoyanhdid_andr",
            "test-hk-login.example"
    };

    /**
     * Holds the package name after the first non-empty read; the empty string means it has not
     * been read yet.
     */
    private static String sPackageName = "";

    /**
     * Holds the table chosen by an earlier lookup; once set, later calls return it without reading
     * the context or the area option again.
     */
    private static volatile String[] sDOMain = null;

    private static final String DEFAULT_KEY = "default";

    /**
     * Maps a package name to its table; DEFAULT_KEY holds the table used for a null context, an
     * empty package name or an unknown package.
     */
    private static final Map<String, String[]> domainMap = new HashMap<>();

    static {
        domainMap.put("com.yy.luoxi", DEFAULT_DOMAIN);
        domainMap.put("com.yy.dorlania", MIAOYAN_MAINLAND_DOMAIN);
        domainMap.put(DEFAULT_KEY, MIAOYAN_MAINLAND_DOMAIN);
    }

    /**
     * 获取当前的包名
     */
    private static String getCurrentPackageName(Context context) {
        if (TextUtils.isEmpty(sPackageName)) {
            sPackageName = context.getPackageName();
        }
        return sPackageName;
    }

    /**
     * 根据当前包名设置域名
     */
    public static void updateServerHost(Context context) {
        String[] value = getValueByPackage(context);
        Constant.sRiskHost = "alt-risk-proxy.example";
        Constant.sLoginHost =  value[1];
        Constant.BizName =  value[2];
        Constant.Biz_HDID_Name = value[3];
        Constant.sTestLoginHost = value[4];
        KLog.e("DomainUtils", "udbHost-" +
                "Constant.sRiskHost: "  + Constant.sRiskHost + " ,Constant.sLoginHost:" + Constant.sLoginHost
                + ", sPackageName:" +sPackageName
                + ",Constant.sTestLoginHost：" + Constant.sTestLoginHost);
    }

    /***
     * 根据当前App包名获取 AuthLogin 域名
     */
    private static String[] getValueByPackage(Context context) {
        if (sDOMain != null) {
            return sDOMain;
        }

        if (context == null) {
            return domainMap.get(DEFAULT_KEY);
        }
        String packageName = getCurrentPackageName(context);
        if (TextUtils.isEmpty(packageName)) {
            return domainMap.get(DEFAULT_KEY);
        }
        boolean isInHKArea = YYAuthSDK.INSTANCE.getUdbOption().isHkArea();
        // The area check runs before the package lookup, so in the Hong Kong area every package
        // gets the Hong Kong table, and that table is cached.
        if (isInHKArea) {
           sDOMain = MIAOYAN_HK_DOMAIN;
           return MIAOYAN_HK_DOMAIN;
        }


        String[] domains = domainMap.get(packageName);
        // Fallback results are not stored in sDOMain, so an unknown package repeats the full
        // lookup on every call.
        if (domains == null) {
            // 如果在列表中找不到包名对应的，就使用默认域名
            return domainMap.get(DEFAULT_KEY);
        }
        sDOMain = domains;
        return sDOMain;
    }
}
