/*
 * Lazily creates one process-wide wrapper around the GSLB HttpDnsService, configures it once, then
 * pre-resolves a host list chosen by the current network stack on the IO executor. getIpsSync
 * picks getIpsByHost or resolve based on getIpv6AbFlag, and both pass the result through toIpList,
 * which caps and orders addresses by stack. The lookup and setter methods return null or do
 * nothing while httpDnsService is null.
 */
package com.yy.mobile.dns;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.gslbsdk.DnsResultInfo;
import com.yy.gslbsdk.GslbEvent;
import com.yy.gslbsdk.HttpDnsService;
import com.yy.gslbsdk.statistic.StatisticMgr;
import com.yy.mobile.baseapi.AppId;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.CommonUtilsKt;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GslbDns {
    private static final String TAG = "GslbDns";
    public static final String APP_KEY = "YOUR_GSLB_APP_KEY";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully initialized
     * instance.
     */
    private static volatile GslbDns instance = null;
    private GslbDns() {
        MLog.logInfo(TAG, "GslbDns_ init");
    }

    private HttpDnsService httpDnsService = null;


    /**
     * Appends at most max entries from the front of the array; a null or empty array adds nothing.
     */
    private void appendIps(List<String> ipList, String[] ipsNeedAd, int max) {
        if (ipsNeedAd != null && ipsNeedAd.length > 0) {
            if (ipsNeedAd.length > max) {
                String[] ipNeeds = Arrays.copyOf(ipsNeedAd, max);
                Collections.addAll(ipList, ipNeeds);
            } else {
                Collections.addAll(ipList, ipsNeedAd);
            }
        }
    }

    private void appendBizHosts(ArrayList<String> hosts) {
        hosts.add("channel-info.media.example");
        hosts.add("test-channel-info.media.example");
        hosts.add("act-quick-link.media.example");
        MLog.logInfo(TAG, "appendMinBizResolveHost = [" + hosts + "]");
    }

    private void appendSinChannelHosts(ArrayList<String> hosts) {
        hosts.add("aplbs-sinchannel.media.example");
        hosts.add("aplbs-sinchannel-quic.media.example");
    }

    private void appendTransVodHosts(ArrayList<String> hosts) {
        hosts.add("bd-flv.media.example");
        hosts.add("aliyun-flv-ipv6.media.example");
        CommonUtils2.logBuilderMessage(new StringBuilder("appendTransVodPreResolveHost = [").append(hosts), "]", TAG);
    }

    private void appendYydlHosts(ArrayList<String> hosts) {
        hosts.add("dl.media.example");
        hosts.add("repo.media.example");
    }

    private void appendIpv6Hosts(ArrayList<String> hosts) {
        hosts.add("ipv6-dl.media.example");
        hosts.add("ipv6-lxcode.cdn.media.example");
        hosts.add("ipv6-repo.media.example");
        hosts.add("ipv6-emyfs.cdn.media.example");
        hosts.add("ipv6-downhdlogo.media.example");
    }


    /**
     * Caps depend on the stack. IPV6_ONLY takes up to 7 of info.ipv6s, then up to 3 of info.ips; with 9
     * and 4 entries the list is f[0..6] then e[0..2]. IPV4_ONLY takes up to 7 of info.ips. Any other
     * stack takes 5 of each, and the ipv6 flag decides which array comes first. A null info
     * returns null.
     */
    private List<String> toIpList(String hostname, DnsResultInfo info) {
        if (info != null) {
            List<String> IPList = new ArrayList<>();
            CommonUtilsKt.IP stack = NetStackCheck.INSTANCE.getCurrentNetStack();
            switch (stack) {
                case IPV6_ONLY:
                    appendIps(IPList, info.ipv6s, 7);
                    appendIps(IPList, info.ips, 3);
                    break;
                case IPV4_ONLY:
                    appendIps(IPList, info.ips, 7);
                    break;
                default: {
                    if (NetStackCheck.INSTANCE.getIpv6AbFlag()) {
                        appendIps(IPList, info.ipv6s, 5);
                        appendIps(IPList, info.ips, 5);
                    } else {
                        appendIps(IPList, info.ips, 5);
                        appendIps(IPList, info.ipv6s, 5);
                    }
                    break;
                }
            }
            MLog.logInfo(TAG, "getIpsSync hostname:" + hostname + " stack:" + stack +
                    " dataSource:" + info.dataSource + " errorCode:" + info.errorCode
                    + " ipv4:" + Arrays.toString(info.ips) +
                    " ipv6:" + Arrays.toString(info.ipv6s) +
                    " IPList:" + IPList);
            return IPList;
        } else {
            MLog.logDebugMessage(TAG, "getIpsSync hostname:" + hostname + " info is null!");
        }
        return null;
    }


    /**
     * Builds the service with the AppId app key and a GSLBDnsExecutor, then applies the IPv6 flag,
     * debug mode, statistics and event logging, and turns HTTPS off. updateNetworkStatus is posted
     * to the IO executor, so pre-resolution starts after getInstance returns and may still be
     * running during the first lookups.
     */
    private void initHttpDns() {
        BasicConfig config = BasicConfig.getInstance();
        String appId = AppId.INSTANCE.getAppKey();
        GSLBDnsExecutor executor = new GSLBDnsExecutor();
        httpDnsService = HttpDnsService.getInstance(config.getAppContext(), appId, executor, "");
        // This has to come after the assignment above, since setEnableIpv6 does nothing while
        // httpDnsService is null.
        setEnableIpv6(NetStackCheck.INSTANCE.getIpv6AbFlag());
        // debug模式
        httpDnsService.setDebugMode(config.isDebuggable());
        // 监控点监控
        httpDnsService.setGslbStatistic(new StatisticMgr.IGslbStatistic() {
            @Override
            public void a(Map map) {
                MLog.logInfo(TAG, "stat map: " + map);
            }
        });
        httpDnsService.setHttpsEnable(false);
        //日志
        httpDnsService.setGslbEventMessager(new GslbEvent.GslbEventListener() {
            @Override
            public void onMessage(String message) {
                MLog.logInfo(TAG, message);
            }
        });

        YYTaskExecutor.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateNetworkStatus();
            }
        });
    }


    /**
     * Double-checked locking: initHttpDns runs before instance is assigned, so this method never
     * hands out an unconfigured object.
     */
    public static GslbDns getInstance() {
        if (instance == null) {
            synchronized (GslbDns.class) {
                if (instance == null) {
                    GslbDns dns = new GslbDns();
                    dns.initHttpDns();
                    instance = dns;
                }
            }
        }
        return instance;
    }

    public HttpDnsService getHttpDnsService() {
        return httpDnsService;
    }

    /**
     * With the IPv6 flag on, lookup goes through getIpsByHost; otherwise resolve(hostname, true)
     * is used. Both give null when the service is missing or the result info is null.
     */
    public List<String> getIpsSync(String hostname) {
        if (NetStackCheck.INSTANCE.getIpv6AbFlag()) {
            return getIpsByHost(hostname);
        } else {
            if (httpDnsService != null) {
                DnsResultInfo info = httpDnsService.resolve(hostname, true);
                return toIpList(hostname, info);
            }
            return null;
        }
    }

    public List<String> getIpsByHost(String name) {
        if (httpDnsService != null) {
            DnsResultInfo info = null;
            // The elapsed time is only logged and does not affect the result.
            long start = System.currentTimeMillis();
            info = httpDnsService.getIpsByHost(name);
            long end = System.currentTimeMillis();
            long cost = end - start;
            MLog.logInfo(TAG, "sync_getIpsByHost_cost:" + cost);
            return toIpList(name, info);
        } else {
            return null;
        }
    }

    /**
     * Calls made before the service exists are silently ignored.
     */
    public void setEnableIpv6(boolean ipv6) {
        if (httpDnsService != null) {
            httpDnsService.setEnableIpv6(ipv6);
            MLog.logInfo(TAG, "GslbDns_ setEnableIpv6:" + ipv6);
        }
    }

    public void updateNetworkStatus() {
        if (httpDnsService != null) {
            ArrayList<String> minBizHosts = new ArrayList<>();

            // Every stack pre-resolves the TransVod, SinChannel and Biz hosts. The stack then adds
            // the yydl hosts, the IPv6 hosts or both, and picks the code for setNetworkStatus: 3
            // for IPV6_V4, 2 for IPV6_ONLY and 1 otherwise.
            appendTransVodHosts(minBizHosts);
            appendSinChannelHosts(minBizHosts);
            appendBizHosts(minBizHosts);
            final CommonUtilsKt.IP stack = NetStackCheck.INSTANCE.getCurrentNetStack();
            int network;
            if (stack == CommonUtilsKt.IP.IPV6_V4) {
                appendYydlHosts(minBizHosts);
                appendIpv6Hosts(minBizHosts);
                network = 3;
            } else if (stack == CommonUtilsKt.IP.IPV6_ONLY) {
                appendIpv6Hosts(minBizHosts);
                network = 2;
            } else {
                appendYydlHosts(minBizHosts);
                network = 1;
            }
            httpDnsService.setNetworkStatus(network);
            httpDnsService.preResolveHosts(minBizHosts);
            MLog.logInfo(TAG, "GslbDns_ setNetworkStatus:" + network);
        } else {
            MLog.logInfo(TAG, "GslbDns_ setGslbNetStack null");
        }
    }
}
