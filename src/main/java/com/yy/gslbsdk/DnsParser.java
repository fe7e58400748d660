/*
 * Decides whether a host name may be resolved, using a switch, a black list of exact hosts and a
 * white list of substrings, all held in static state that init sets. Each set is guarded by its
 * own monitor. The switch is volatile, so readers see the latest init value. With the switch on,
 * anything that is not a dotted-digit string is allowed; with it off, only hosts containing a
 * white list entry pass. A black list match always denies.
 */
package com.yy.gslbsdk;

import com.yy.gslbsdk.util.LogTools;

import java.util.ArrayList;
import java.util.HashSet;

public class DnsParser {
    private static String TAG = "DnsParser";
    static private final HashSet<String> whiteList = new HashSet<>();
    static private final HashSet<String> blackList = new HashSet<>();
    /**
     * Within this class, resolvedIps is only touched by init, which clears it when the switch is
     * turned off.
     */
    static private final HashSet<String> resolvedIps = new HashSet<>();
    static private volatile boolean dnsSwitch = true;

    private static void setBlackList(ArrayList<String> list) {
        synchronized (blackList) {
            blackList.clear();
        }
        // A null or empty list leaves the set empty after the clear above.
        if (list == null || list.size() <= 0) {
            return;
        }
        synchronized (blackList) {
            blackList.addAll(list);
        }
    }

    private static void setWhiteList(ArrayList<String> list) {
        synchronized (whiteList) {
            whiteList.clear();
        }
        if (list == null || list.size() <= 0) {
            return;
        }
        synchronized (whiteList) {
            whiteList.addAll(list);
        }
    }

    /**
     * Returns the host unchanged.
     */
    public static String normalize(String hostString) {
        return hostString;
    }

    public static void init(boolean dns, ArrayList<String> white, ArrayList<String> black) {
        StringBuilder logSb = new StringBuilder();
        logSb.append("init dnsSwitch:").append(dns);
        logSb.append(" whiteList:").append(white != null ? white.toString() : "");
        logSb.append(" blackList:").append(black != null ? black.toString() : "");
        LogTools.f(TAG, logSb.toString());
        dnsSwitch = dns;
        setWhiteList(white);
        setBlackList(black);
        if (dnsSwitch == false) {
            synchronized (resolvedIps) {
                resolvedIps.clear();
            }
        }
    }

    static private boolean isNotIpv4(String host) {
        // simple ip v4 check
        if (host.length() < 7 || host.length() > 15 || "".equals(host)) {
            return true;
        }
        boolean isIPAddress = true;
        for (int i = 0; i < host.length(); i++) {
            if (host.charAt(i) != '.' && !Character.isDigit(host.charAt(i))) {
                isIPAddress = false;
                break;
            }
        }
        return isIPAddress == false;
    }

    public static boolean isDnsAllowed(String host) {

        // Null and empty hosts are refused before either list is consulted.
        if (host == null || host.isEmpty()) {
            return false;
        }
        synchronized (blackList) {
            if (blackList.contains(host)) {
                return false;
            }
        }

        if (!dnsSwitch) {
            synchronized (whiteList) {
                for (String n : whiteList) {
                    // Matching is by substring, so an entry "yy.com" admits "api.yy.com" as well
                    // as "xyy.com.cn".
                    if (host.contains(n)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            if (isNotIpv4(host)) {
                return true;
            }
            return false;
        }
    }
}
