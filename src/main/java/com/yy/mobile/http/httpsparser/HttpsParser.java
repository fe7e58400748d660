/*
 * Decides, host by host, whether a URL's scheme gets rewritten between "http:" and "https:", using
 * a JSON config kept in the common shared preferences. saveConfig stores the raw string and parses
 * it into two static values: the global forceMode and the per-host specialHosts map.
 * isSwitchEnabled reads the stored config lazily while no map has been parsed, checks the per-host
 * entry first and falls back to forceMode. downgradeToHttp and upgradeToHttps both extract the
 * host and flip the prefix only when isSwitchEnabled returns true for it.
 */
package com.yy.mobile.http.httpsparser;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.perf.CommonPref;
import com.yy.mobile.util.perf.YSharedPref;
import com.yy.mobile.util.utils.StringUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import tv.athena.klog.api.KLog;

/**
 * http / https 切换配置
 */
public class HttpsParser {

    /**
     * Shared-preferences key under which saveConfig stores the raw JSON and from which
     * isSwitchEnabled loads it lazily.
     */
    private static final String configPrefKey = "pref_https_switch_config";
    /**
     * Read only in debuggable builds; a stored value of 1 makes isSwitchEnabled return false for
     * every host.
     */
    public static final String disablePrefKey = "pref_https_switch_disable";
    private static final String logTag = "httpsparser";
    public static final String HTTP_PREFIX = "http:";
    public static final String HTTPS_PREFIX = "https:";

    /**
     * Host to mode map, null until a parse succeeds; it is replaced as a whole and never changed
     * in place.
     */
    private static Map<String, Integer> specialHosts;

    /**
     * Counts lazy loads from preferences; only the first three calls made while specialHosts is
     * null read and parse the stored string.
     */
    private static final AtomicInteger initAttempts = new AtomicInteger(0);
    //default mode
    private static int forceMode = 0;

    /**
     * Expects JSON such as {"force":1,"special":{"a.com":0}}, which yields forceMode 1 and the map
     * {a.com=0}. A missing or non-integer "force" throws before any state changes, and the error
     * is only logged; null or empty input is ignored.
     */
    private static void parseConfig(String configStr) {
        if (configStr != null && !FP.isEmptyText(configStr)) {
            try {
                JSONObject jsonObject = new JSONObject(configStr);
                int wholeConfig = jsonObject.getInt("force");
                Map<String, Integer> tempSpecialHost = new HashMap<>();
                forceMode = wholeConfig;
                //特殊情况
                JSONObject childConfig = jsonObject.optJSONObject("special");
                if (childConfig != null) {
                    Iterator<String> iterator = childConfig.keys();
                    while (iterator.hasNext()) {
                        String hostKey = iterator.next();
                        // An entry whose value does not read as an int falls back to -1 and is
                        // dropped along with negative values.
                        int value = childConfig.optInt(hostKey, -1);
                        if (value > -1) {
                            tempSpecialHost.put(hostKey, value);
                        }
                    }
                }
                // Published in one assignment, so readers never see a half-filled map.
                specialHosts = tempSpecialHost;
            } catch (Throwable t) {
                KLog.e(logTag, "convert error", t);
            }
        }
    }

    public static String downgradeToHttp(String url) {
        if (url == null || url.isEmpty()) return url;
        if (url.startsWith(HTTPS_PREFIX)) {
            String host = extractHost(url);
            // extractHost can hand back the whole URL instead of a host, so the value is checked
            // before it is used as a lookup key.
            if (!(host == null || host.isEmpty() || host.startsWith(HTTP_PREFIX))
                    && isSwitchEnabled(host)) {
                url = url.replaceFirst(HTTPS_PREFIX, HTTP_PREFIX);
            }
        }
        return url;
    }

    public static String upgradeToHttps(String url) {
        if (url == null || url.isEmpty()) return url;
        if (url.startsWith(HTTP_PREFIX)) {
            String host = extractHost(url);
            if (!(host == null || host.isEmpty() || host.startsWith(HTTPS_PREFIX))
                    && isSwitchEnabled(host)) {
                url = url.replaceFirst(HTTP_PREFIX, HTTPS_PREFIX);
            }
        }
        return url;
    }

    public static String extractHost(String url) {
        if (url == null || !url.startsWith("http")) return null;
        try {
            URI uri = new URI(url);
            if (uri.getHost() != null) {
                url = uri.getHost();
            }
        } catch (Throwable ignored) {
        }
        return url;
    }

    /**
     * Checks run in this order: empty host, then debug disable flag, then lazy load, then per-host
     * entry, then forceMode. With forceMode 1 and special {a.com:0}, a.com gives false and b.com
     * gives true.
     */
    public static boolean isSwitchEnabled(String host) {
        if (StringUtils.isEmpty(host)) return false;
        final YSharedPref commonPref = CommonPref.getInstance();
        if (BasicConfig.getInstance().isDebuggable()
                && commonPref.getInt(disablePrefKey) == 1) {
            KLog.debug(logTag, "switch disabled");
            return false;
        }
        if (specialHosts == null && initAttempts.getAndIncrement() < 3) {
            String configs = commonPref.getString(configPrefKey);
            // The counter has already been incremented here, so the first load logs 1.
            KLog.info(logTag, initAttempts + " init config: " + configs);
            parseConfig(configs);
        }
        // Local copy keeps the null check and the lookup on the same map even if saveConfig
        // replaces it meanwhile.
        Map<String, Integer> pendifgSpecialHosts = specialHosts;
        if (pendifgSpecialHosts != null && pendifgSpecialHosts.size() > 0) {
            Integer matchIt = pendifgSpecialHosts.get(host);
            if (matchIt != null) {
                // Any per-host value other than 1 disables that host, overriding forceMode.
                return matchIt == 1;
            }
        }
        return forceMode == 1;
    }

    /**
     * The string is stored before parsing, so it is kept even when it fails to parse.
     */
    public static void saveConfig(String config) {
        final YSharedPref commonPref = CommonPref.getInstance();
        commonPref.putString(configPrefKey, config);
        KLog.info(logTag, "save config: " + config);
        parseConfig(config);
    }

    /**
     * Changes only the in-memory mode; nothing is persisted, and the next successful parse
     * overwrites it.
     */
    public static void setForceMode(int mode) {
        HttpsParser.forceMode = mode;
    }
}
