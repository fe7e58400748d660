/*
 * One shared instance is created on first use, and the arguments of getInstance are ignored;
 * lookups run only after setEnabled(true), and before that resolve returns a fresh DnsResultInfo
 * without filling ips or ipv6s.
 */
package com.yy.gslbsdk;

import android.content.Context;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GSLB HTTP-DNS SDK (a vendor DNS service): resolves through the system resolver.
 */
public class HttpDnsService {
    private static HttpDnsService instance;
    private boolean enabled;

    public static synchronized HttpDnsService getInstance(Context context, String bizId, Object monitor, String lbsUri) {
        if (instance == null) {
            instance = new HttpDnsService();
        }
        return instance;
    }

    public static synchronized HttpDnsService getService() {
        if (instance == null) {
            instance = new HttpDnsService();
        }
        return instance;
    }

    public void setLevel(int level) {
    }

    private boolean debug;
    private boolean ipv6;
    private int networkStatus;
    private boolean httpsEnabled;
    private com.yy.gslbsdk.statistic.StatisticMgr.IGslbStatistic statistic;
    private GslbEvent.GslbEventListener eventListener;

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public void setGslbStatistic(com.yy.gslbsdk.statistic.StatisticMgr.IGslbStatistic statistic) {
        this.statistic = statistic;
    }

    public void setHttpsEnable(boolean enable) {
        this.httpsEnabled = enable;
    }

    public void setGslbEventMessager(GslbEvent.GslbEventListener listener) {
        this.eventListener = listener;
    }

    public void setEnableIpv6(boolean ipv6) {
        this.ipv6 = ipv6;
    }

    public void setNetworkStatus(int status) {
        this.networkStatus = status;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DnsResultInfo resolve(String host, boolean async) {
        DnsResultInfo info = new DnsResultInfo();
        if (!enabled) {
            return info;
        }
        List<String> v4 = new ArrayList<>();
        List<String> v6 = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                (address instanceof Inet6Address ? v6 : v4).add(address.getHostAddress());
            }
        } catch (Exception ignored) {
            // unresolved host: empty result
        }
        info.ips = v4.toArray(new String[0]);
        info.ipv6s = v6.toArray(new String[0]);
        return info;
    }

    public DnsResultInfo getIpsByHost(String host) {
        return resolve(host, false);
    }

    public DnsResultInfo resolveFallback(String host) {
        return resolve(host, false);
    }

    /**
     * This does nothing here, where the SDK resolves the hosts ahead of use.
     */
    public void preResolveHosts(ArrayList<String> hosts) {
    }
}
