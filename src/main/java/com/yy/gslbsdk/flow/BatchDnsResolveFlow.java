/*
 * Collects hostnames into batches and resolves each batch over HTTP DNS by querying several DNS
 * servers in parallel, keeping the first usable answer. addHost enqueues a host through
 * enqueueHost, directly for batch entries or from a pool task otherwise. offerHost rejects hosts
 * already in the shared hostQueue or already held by a pool task. When the queue reaches
 * GlobalTools.BATCH_COUNT it is drained into a separate queue for batchHandleHttpDns, which runs
 * handleDnsSync and then handleHttpDns on a pool thread. handleHttpDns starts one task per chosen
 * server IP and blocks on a shared lock until a success, a failure from every server, or the
 * timeout. Successful responses are saved, reported, and passed to the registered callbacks while
 * the flow is enabled.
 */
package com.yy.gslbsdk.flow;

import android.os.SystemClock;

import com.yy.gslbsdk.DnsResultInfo;
import com.yy.gslbsdk.cache.DataCacheMgr;
import com.yy.gslbsdk.cache.ServerIPInfo;
import com.yy.gslbsdk.control.ActiveRefreshController;
import com.yy.gslbsdk.control.HiidoController;
import com.yy.gslbsdk.control.IpVersionController;
import com.yy.gslbsdk.control.NetworkStatus;
import com.yy.gslbsdk.device.NetStatusInfo;
import com.yy.gslbsdk.protocol.DnsInfo;
import com.yy.gslbsdk.protocol.HttpDNSProtocolMgr;
import com.yy.gslbsdk.protocol.ResInfo;
import com.yy.gslbsdk.statistic.StatisticInfo;
import com.yy.gslbsdk.statistic.StatisticMgr;
import com.yy.gslbsdk.thread.AsynTaskMgr;
import com.yy.gslbsdk.thread.ThreadInfo;
import com.yy.gslbsdk.thread.ThreadNewPoolMgr;
import com.yy.gslbsdk.util.GlobalTools;
import com.yy.gslbsdk.util.LogTools;
import com.yy.hiidostatis.api.StatisContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class BatchDnsResolveFlow {

    public static final String TAG = "BatchDnsResolveFlow";

    /**
     * Appended to every request id; getAndIncrement gives a new value on each call, so ids made in
     * the same millisecond still differ.
     */
    private AtomicInteger requestSequence = new AtomicInteger(1);

    /**
     * Hosts waiting to fill a batch. The contains-then-offer in offerHost and the
     * snapshot-then-remove in enqueueHost both run under the instance lock, so they cannot
     * interleave.
     */
    private volatile ConcurrentLinkedQueue<HostInfo> hostQueue = new ConcurrentLinkedQueue<>();

    private static BatchDnsResolveFlow instance;

    /**
     * Listeners called with each successful batch result while enabled. As a HashSet, it keeps one
     * entry when the same callback object is added twice.
     */
    private HashSet<IBatchDnsResultCallBack> callbacks = new HashSet<>();

    public void addCallback(IBatchDnsResultCallBack callback) {
        callbacks.add(callback);
    }

    /**
     * Decides whether successful responses are turned into DnsResultInfo lists for the callbacks.
     * It is volatile because worker threads read it.
     */
    private volatile boolean enabled = false;

    public void updateHosts(ArrayList<String> hostList, boolean europeDelay) {
        // batchHandleHttpDns calls this after every batch request, with the batch's remaining host
        // names and europeDelay false.
        AsynTaskMgr.INSTANCE.updateHost(hostList, europeDelay);
    }

    /**
     * Returns false without queuing when an equal entry is already queued or the thread pool
     * reports a task for the same hostname. Queued entries are compared by key through
     * HostInfo.equals. The check and the offer share one lock, so two threads cannot both pass the
     * check for the same host.
     */
    private boolean offerHost(HostInfo hostInfo) {
        boolean ret;
        synchronized (this) {
            if (hostQueue.contains(hostInfo) || ThreadNewPoolMgr.getInstance().containsHost(hostInfo.host)) {
                return false;
            }
            ret = hostQueue.offer(hostInfo);
        }
        return ret;
    }

    private boolean isAllowed() {
        boolean res = true;

        return res;
    }

    private void updateSingleHost(String domain, int delaySeconds, int stateFlag) {
        // Only the combination of zero delay and zero state flag triggers an update; any other
        // values do nothing. For example, (domain, 0, 0) sends the one-element list [domain].
        if (delaySeconds == 0 && stateFlag == 0) {
            ArrayList<String> hostList = new ArrayList<>();
            hostList.add(domain);
            updateHosts(hostList, false);
        }
    }

    public void addHost(final HostInfo hostInfo) {
        // Hosts are refused, not deferred, while the network flag is false.
        if (!GlobalTools.NETWORK_AVAILABLE) {
            LogTools.printInfo(TAG, "addHttpDnsHost refuse add host that no network");
            return;
        }
        // Non-batch hosts are enqueued from a pool task instead of the caller's thread. Batch
        // hosts are enqueued inline.
        if (!hostInfo.isBatch) {

            ThreadInfo threadInfo = new ThreadInfo("Batch-HttpDNS-addHost-" + hostInfo.host);
            threadInfo.setMainOper(new ThreadInfo.ThreadMainOper() {
                @Override
                public void handleOper(String s) {
                    enqueueHost(hostInfo);
                }
            });
            ThreadNewPoolMgr.getInstance().addTask(threadInfo);
        } else {
            enqueueHost(hostInfo);
        }
    }

    private void enqueueHost(final HostInfo hostInfo) {
        // The offer result is ignored, so a rejected duplicate still runs the size check below.
        offerHost(hostInfo);
        // Example: with BATCH_COUNT 2, the second distinct host makes the size 2, and both hosts
        // are snapshotted and sent as one batch.
        if (hostQueue.size() >= GlobalTools.BATCH_COUNT) {
            ConcurrentLinkedQueue<HostInfo> sendQueue;
            synchronized (this) {
                // The snapshot and the removal happen under one lock, so a host added after the
                // snapshot stays queued for the next batch.
                sendQueue = new ConcurrentLinkedQueue(hostQueue);
                hostQueue.removeAll(sendQueue);
            }
            // The snapshot can be empty when another thread drained the queue between the size
            // check and the lock.
            if (!sendQueue.isEmpty()) {
                BatchDnsResolveFlow.getInstance().batchHandleHttpDns(sendQueue);
            }
        } else {
            // Below the threshold the host stays queued, and AsynTaskMgr is told that a host was
            // added.
            AsynTaskMgr.INSTANCE.notifyBatchHostAdd();
        }
        LogTools.printInfo(TAG, "addHttpDnsHost batch wait host:" + hostInfo.host + ", mHostList.size: " + hostQueue.size());
    }

    public HostInfo createHostInfo(String domain, String tag, NetStatusInfo netStatusInfo, boolean isHttps, boolean isBatch) {
        HostInfo hostInfo = new HostInfo(domain);
        // The key has the form "HttpDNS-<netName>-<domain>". Equality uses the key, so the same
        // domain seen on different networks counts as separate queue entries.
        hostInfo.key = "HttpDNS-" + netStatusInfo.getNetName() + "-" + domain;
        hostInfo.sourceTag = tag;
        hostInfo.isHttps = isHttps;
        hostInfo.isBatch = isBatch;
        return hostInfo;
    }

    public String generateRequestId() {
        // The id has the form "<identity>_<currentMillis>_<sequence>". It is used to look up the
        // StatisticInfo for the request.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(DataCacheMgr.INSTANCE.getIdentity(GlobalTools.APP_CONTEXT));
        stringBuilder.append("_");
        stringBuilder.append(System.currentTimeMillis());
        stringBuilder.append("_");
        stringBuilder.append(requestSequence.getAndIncrement());

        return stringBuilder.toString();
    }

    public static BatchDnsResolveFlow getInstance() {
        // Creates the shared instance lazily on first use.
        if (null == instance) {
            instance = new BatchDnsResolveFlow();
        }

        return instance;
    }

    public ConcurrentLinkedQueue<HostInfo> getHostList() {
        // Returns the live queue itself, not a copy, so changes made by callers alter the pending
        // batch.
        return hostQueue;
    }

    public void changeBatchParams() {
        // After this call, enqueueHost sends a batch as soon as two hosts are queued.
        GlobalTools.BATCH_COUNT = 2;
        GlobalTools.BATCH_PERIOD_TIME = 100;
        LogTools.printInfo(TAG, "changeBatchParams, BatchCount: " + GlobalTools.BATCH_COUNT + ", BATCH_PERIOD_TIME: " + GlobalTools.BATCH_PERIOD_TIME);
    }

    /**
     * Blocking wrapper that runs handleHttpDns on the calling thread and logs the elapsed time. It
     * returns that method's code: 0 or 6 on success, 8 when no server IP exists, 1 on timeout, and
     * otherwise a failure code from the last failing server.
     */
    public int handleDnsSync(ConcurrentLinkedQueue<HostInfo> hostList, String requestId, NetStatusInfo netStatusInfo) {
        String hostKey = formatHostList(hostList)+netStatusInfo.getNetName();
        LogTools.printInfo(TAG, String.format(Locale.US, "handleDnsSync request start, key: %s, requestId: %s", hostKey, requestId));

        long start = System.currentTimeMillis();

        int resultCode;
        resultCode = handleHttpDns(netStatusInfo, hostList, requestId);

        long handleTime = System.currentTimeMillis() - start;
        LogTools.printInfo(TAG, String.format(Locale.US, "handleDnsSync request end, requestId: %s ,domain : %s, cost: %s ," +
                "codeHttp: %s", requestId, formatHostList(hostList), handleTime, resultCode));

        return resultCode;
    }

    /**
     * Renders the hosts as "[a.com,b.com,]", keeping the trailing comma. A null or empty queue
     * gives "[]".
     */
    private String formatHostList(ConcurrentLinkedQueue<HostInfo> hostList) {
        if (hostList == null || hostList.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        Iterator<HostInfo> iterHost = hostList.iterator();
        while (iterHost.hasNext()) {
            HostInfo hostInfo = iterHost.next();
            sb.append(hostInfo.host);
            sb.append(",");
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Runs after the HTTP request. It stamps each host's end time before reading its fetch cost,
     * so the cost measures the request just made.
     */
    private String buildFetchCostLog(ConcurrentLinkedQueue<HostInfo> hostList) {
        Iterator<HostInfo> iterator = hostList.iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            HostInfo host = iterator.next();
            host.markEnd();
            sb.append(host.host);
            sb.append("-cost:[");
            sb.append(host.getFetchCost());
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Runs before the HTTP request. It tries to set mode 2, which only takes effect while the
     * host's mode is still 0, then stamps the start time and stores the server IP. The cost read
     * here is start minus creation: a host created at 1000 and marked at 1150 logs 150.
     */
    private String buildResolveCostLog(ConcurrentLinkedQueue<HostInfo> hostList, String serverIp) {
        Iterator<HostInfo> iterator = hostList.iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            HostInfo host = iterator.next();
            host.setAnalysisMode(2);
            host.markStart();
            host.setExtra(serverIp);
            sb.append(host.host);
            sb.append("-cost:[");
            sb.append(host.getResolveCost());
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Keeps at most two server IPs, chosen by network status. Statuses 0 and 1 take the first IPv4
     * address, 2 takes the first IPv6 address, and 3 takes one of each. A missing version falls
     * back to serverList.get(0), so serverList must be non-empty; handleHttpDns returns 8 before
     * calling this on an empty list.
     */
    private List<String> filterByIpVersion(List<String> serverList, NetworkStatus netStatus) {
        HashSet<String> list = new HashSet<>();
        ArrayList<String> ipv4List = new ArrayList<>();
        ArrayList<String> ipv6List = new ArrayList<>();
        for (String ip : serverList) {
            int version = IpVersionController.getIpVersion(ip);
            if (version == 4) {
                ipv4List.add(ip);
            }
            if (version == 6) {
                ipv6List.add(ip);
            }
        }

        if (netStatus.getStatus() == 1 || netStatus.getStatus() == 0) {
            list.add(ipv4List.isEmpty() ? serverList.get(0) : ipv4List.get(0));
        }
        if (netStatus.getStatus() == 2) {
            list.add(ipv6List.isEmpty() ? serverList.get(0) : ipv6List.get(0));
        }
        if (netStatus.getStatus() == 3) {
            list.add(ipv4List.isEmpty() ? serverList.get(0) : ipv4List.get(0));
            list.add(ipv6List.isEmpty() ? serverList.get(0) : ipv6List.get(0));
        }

        // The HashSet merges a fallback that picks the same IP twice, and its iteration order
        // replaces the input order. Any other status leaves the set empty, so the full list is
        // returned. Example: [v6a, v4b, v4c] with status 3 yields v4b and v6a.
        return new ArrayList<String>(list.isEmpty() ? serverList : list);
    }

    private ArrayList<String> extractHostNames(ConcurrentLinkedQueue<HostInfo> list) {
        ArrayList<String> ret = new ArrayList<String>();
        for (HostInfo host : list) {
            ret.add(host.host);
        }
        return ret;
    }

    /**
     * Resolves one batch against several servers at once and returns the first conclusive outcome,
     * or 1 after REQUEST_TIMEOUT.
     */
    private int handleHttpDns(NetStatusInfo netStatusInfo, ConcurrentLinkedQueue<HostInfo> hostList, String requestId) {
        NetworkStatus netStatus = netStatusInfo.getNetworkStatus();
        LogTools.printInfo(TAG, String.format(Locale.US, "batch wait handleHttpDNS, start, network: %s, host: %s, requestId: %s", netStatus.toString(), formatHostList(hostList), requestId));
        // both IP versions: at least 3 server IPs, otherwise at least 2
        final int miniMumBackUpIP = netStatus.hasIpv4() ? netStatus.hasIpv6() ? 3 : 2 : 2;
        ArrayList<String> bestIpList = IpVersionController.getInstance().getBestServerIps(netStatus);
        LogTools.printInfo(TAG, "batch wait handleHttpDNS, minSrvIp: " + miniMumBackUpIP + ", best: " + bestIpList.toString());
        // When the preferred list has fewer IPs than the minimum, it is replaced by the
        // ISP-specific list if an ISP is known, otherwise by the general list.
        if (bestIpList.size() < miniMumBackUpIP) {
            if (netStatusInfo.hasIsp()) {
                bestIpList = IpVersionController.getInstance().getServerIpsByIsp(GlobalTools.APP_CONTEXT, netStatusInfo.getIsp(), netStatus);
            } else {
                bestIpList = IpVersionController.getInstance().getServerIps(GlobalTools.APP_CONTEXT, netStatus);
            }
        }
        if (bestIpList.size() == 0) {
            LogTools.printError(TAG, "batch wait request HttpDns no ServerIp");
            return 8;
        }
        LogTools.printInfo(TAG, "batch wait handleHttpDNS, list: " + bestIpList.toString());
        bestIpList = (ArrayList<String>) filterByIpVersion(bestIpList, netStatus);
        LogTools.printInfo(TAG, "batch wait handleHttpDNS, list-after: " + bestIpList.toString());
        StatisticInfo statInfo = StatisticMgr.getInstance().getStatisticInfo(requestId);
        statInfo.setServerIps(bestIpList);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append(netStatusInfo.getNetName());
        stringBuilder.append("] ");
        stringBuilder.append(netStatus.toString());
        statInfo.netInfo = stringBuilder.toString();

        // The value -1 means no outcome yet. compareAndSet from -1 keeps only the first success
        // code or final failure code. mhttpLetter starts at the number of servers and drops only
        // on failures, so it reaches zero only when every server has failed.
        final AtomicInteger response_code = new AtomicInteger(-1);
        final AtomicInteger mhttpLetter = new AtomicInteger(bestIpList.size());
        int httpsLevel = GlobalTools.HTTPS_LEVEL;
        // HTTPS is used only when HTTPS_LEVEL equals 2.
        boolean is_https = httpsLevel == 2;
        // The caller holds this monitor while it submits the tasks and until wait releases it.
        // Workers notify only while holding the same monitor, so no notify can happen before the
        // caller starts waiting.
        synchronized (response_code) {
            for (final String serverIp : bestIpList) {
                final String threadName = new StringBuilder().append("Batch-HttpDNS-").append(netStatusInfo.getNetName()).append("-").append(serverIp).append("-").append(formatHostList(hostList)).toString();
                ThreadInfo threadInfo = new ThreadInfo(threadName);
                final StatisticInfo finalStatInfo = statInfo;
                final boolean finalIs_https = is_https;
                final int finalHttpsLevel = httpsLevel;
                final NetStatusInfo finalNetStatusInfo = netStatusInfo;
                final String finalRequestId = requestId;
                final ConcurrentLinkedQueue<HostInfo> finalHostList = hostList;
                threadInfo.setMainOper(new ThreadInfo.ThreadMainOper() {
                    @Override
                    public void handleOper(String s) {
                        long startQueue = SystemClock.uptimeMillis();
                        final String queueTime = buildResolveCostLog(finalHostList, serverIp);
                        LogTools.printDebug(TAG, String.format(Locale.US, "handleHttpDNS.handleOper, " +
                                "batch wait queue time, serverIp: %s, requestId: %s, queueTime: %s", serverIp, finalRequestId, queueTime));
                        final String[] domainList = extractHostNames(finalHostList).toArray(new String[finalHostList.size()]);
                        final String[] returnRawString = HttpDNSProtocolMgr.requestHttpDns(domainList, serverIp, false, finalIs_https, finalRequestId);
                        final String reqTime = buildFetchCostLog(finalHostList);

                        LogTools.printDebug(TAG, String.format(Locale.US, "handleHttpDNS.handleOper, batch wait req time, " + "serverIp: %s, requestId: %s , reqTime: %s", serverIp, finalRequestId, reqTime));
                        long endQueue = SystemClock.uptimeMillis();
                        long delta = endQueue - startQueue;
                        LogTools.printInfo(TAG, String.format(Locale.US, "batch wait handleHttpDNS.handleOper,start HttpDns thread[%s], serverIp: %s, is_https: %s, httpsLevel: %s, requestId: %s," + " cost : %s", threadName, serverIp, finalIs_https, finalHttpsLevel, finalRequestId, delta));
                        // Success requires a non-null array whose element 0 is "200". Element 1
                        // holds the response body.
                        if (null != returnRawString && "200".equals(returnRawString[0])) {
                            LogTools.printInfo(TAG, String.format(Locale.US, "batch wait HttpDns succeed response serverIp: %s, requestId: %s, res: %s", serverIp, finalRequestId, returnRawString[1]));
                            // Serializes the processing of successful responses, so results are
                            // saved and callbacks run one server at a time.
                            synchronized (response_code) {
                                long serverCost = SystemClock.uptimeMillis() - startQueue;
                                ResInfo resInfo = new ResInfo();
                                resInfo.setNetStatusInfo(finalNetStatusInfo);
                                String response = returnRawString[1];
                                HttpDNSProtocolMgr.parseResponse(response, resInfo, IpVersionController.getIpVersion(serverIp));

                                // codes 0 and 6 count as success
                                if (resInfo.getCode() == 0 || resInfo.getCode() == 6) {
                                    finalStatInfo.resultCode = 0;
                                    finalStatInfo.resultMsg = "success";
                                    response_code.compareAndSet(-1, resInfo.getCode());

                                    // With code 6, each entry that has no IPs gets a TTL of
                                    // 31536000 and status 6 before it is saved.
                                    if (resInfo.getCode() == 6 && null != resInfo.getDnsInfoMap()) {
                                        Collection<DnsInfo> collect = resInfo.getDnsInfoMap().values();
                                        for (DnsInfo info : collect) {
                                            if (!info.getIps().isEmpty()) {
                                                continue;
                                            }
                                            info.setTtl(31536000);
                                            info.setStatus(6);
                                        }
                                    }

                                    IpVersionController.getInstance().saveResult(GlobalTools.APP_CONTEXT, resInfo);
                                    if (isEnabled() && resInfo.getDnsInfoMap() != null) {
                                        ArrayList<DnsResultInfo> dnsResults = new ArrayList<DnsResultInfo>();
                                        Collection<DnsInfo> collect = resInfo.getDnsInfoMap().values();
                                        for (DnsInfo dns : collect) {
                                            // The matched host is removed from the shared batch
                                            // queue, so each host is matched once. The later
                                            // updateHosts call in batchHandleHttpDns then sees
                                            // only hosts that were not matched here.
                                            HostInfo host = pollHostByName(finalHostList, dns.getHost());
                                            DnsResultInfo ret = new DnsResultInfo();
                                            ret.errorCode = dns.getErrorCode();
                                            ret.ttl = dns.getTtl();
                                            ret.ips = dns.getIps().toArray(new String[]{});
                                            ret.host = dns.getHost();
                                            ret.ipv6s = dns.getIpsByVersion(6);
                                            ret.cnames = dns.getIpsByVersion(6);
                                            dnsResults.add(ret);

                                            StatisContent statisticInfo = HiidoController.getInstance().buildStatisContent(host, resInfo);
                                            // Only hosts set to mode 2 by buildResolveCostLog are
                                            // reported.
                                            if (statisticInfo != null && 2 == host.getAnalysisMode()) {
                                                HiidoController.getInstance().report(statisticInfo);
                                            }
                                        }
                                        // Callbacks run on this worker thread while response_code
                                        // is locked, so a slow callback delays the other server
                                        // tasks.
                                        for (IBatchDnsResultCallBack callback : callbacks) {
                                            callback.onResult(dnsResults);
                                        }
                                    }
                                    ServerIPInfo serverInfo = new ServerIPInfo();
                                    serverInfo.setServerIp(serverIp);
                                    serverInfo.setCost(serverCost);
                                    // Records how long this server took, measured from the task
                                    // start to the start of parsing.
                                    IpVersionController.getInstance().addServerIpInfo(serverInfo);
                                    ActiveRefreshController.checkRefresh();
                                    ActiveRefreshController.updateRefresh(resInfo);
                                    LogTools.printInfo(TAG, String.format(Locale.US, "batch wait handleHttpDNS.handleOper result, requestLock notifyAll(2), " + "HttpDns thread[%s], serverIp: %s, requestId: %s", threadName, serverIp, finalRequestId));
                                    response_code.notifyAll();
                                } else if (mhttpLetter.decrementAndGet() == 0) {
                                    response_code.compareAndSet(-1, resInfo.getCode());
                                    LogTools.printInfo(TAG, String.format(Locale.US, "batch wait handleHttpDNS.handleOper result, requestLock notifyAll(3), " + "HttpDns thread[%s], serverIp: %s, requestId: %s", threadName, serverIp, finalRequestId));
                                    response_code.notifyAll();
                                }
                            }
                        } else {
                            LogTools.printInfo(TAG, String.format(Locale.US, "batch wait handleHttpDNS.handleOper,httpdns parse error, HttpDns thread[%s], serverIp: %s, requestId: %s", threadName, serverIp, finalRequestId));
                            if (null != returnRawString) {
                                try {
                                    // A non-numeric status is logged, and resultCode keeps its
                                    // earlier value.
                                    finalStatInfo.resultCode = Integer.parseInt(returnRawString[0]);
                                } catch (Exception e) {
                                    LogTools.printException(TAG, e);
                                }
                                finalStatInfo.resultMsg = returnRawString[1];
                            } else {
                                // -999 marks a request that returned no result array.
                                finalStatInfo.resultCode = -999;
                                finalStatInfo.resultMsg = "result is null";
                            }
                            if (mhttpLetter.decrementAndGet() == 0) {
                                // On the last failure, the stored result code becomes the method's
                                // return value, unless a success arrived first.
                                response_code.compareAndSet(-1, finalStatInfo.resultCode);
                                synchronized (response_code) {
                                    LogTools.printInfo(TAG, String.format(Locale.US, "batch wait handleHttpDNS.handleOper, requestLock notifyAll(1), HttpDns thread[%s], " + "serverIp: %s, requestId: %s", threadName, serverIp, finalRequestId));
                                    response_code.notifyAll();
                                }
                            }
                            // Reports each mode-2 host with a null result after an HTTP-level
                            // failure.
                            for (HostInfo host : finalHostList) {
                                StatisContent statisticInfo = HiidoController.getInstance().buildStatisContent(host, null);
                                if (2 == host.getAnalysisMode()) {
                                    HiidoController.getInstance().report(statisticInfo);
                                }
                            }
                        }
                    }
                });

                ThreadNewPoolMgr.getInstance().addTask(threadInfo);
                LogTools.printInfo(TAG, String.format(Locale.US, "batch wait handleHttpDNS, requestLock addTask, requestId: %s, dump: %s", requestId, ThreadNewPoolMgr.getInstance().dump()));
            }


            try {
                LogTools.printInfo(TAG, String.format(Locale.US, "batch wait handleHttpDNS, requestLock wait, requestId: %s", requestId));
                // Waits at most REQUEST_TIMEOUT and returns earlier when a worker notifies.
                response_code.wait(GlobalTools.REQUEST_TIMEOUT);
            } catch (InterruptedException e) {
                LogTools.printException(TAG, e);
            }

            // A value still at -1 means no server concluded in time, so both the statistic and the
            // return value become 1.
            if (response_code.get() == -1) {
                LogTools.printInfo(TAG, String.format(Locale.US, "batch wait handleHttpDNS, requestLock timeout, requestId: %s", requestId));
                statInfo.resultCode = 1;
                statInfo.resultMsg = "all httpdns request timeout";
                return 1;
            } else {
                return response_code.get();
            }
        }
    }

    /**
     * Removes and returns the first host with a matching name, or null when none matches. The
     * removal changes the queue that the other server tasks and batchHandleHttpDns share.
     */
    private HostInfo pollHostByName(ConcurrentLinkedQueue<HostInfo> queue, String host) {
        Iterator<HostInfo> iterator = queue.iterator();
        while (iterator.hasNext()) {
            HostInfo host1 = iterator.next();
            if (host1.host.equals(host)) {
                iterator.remove();
                return host1;
            }
        }

        return null;
    }

    public void batchHandleHttpDns(final ConcurrentLinkedQueue<HostInfo> mHostList) {
        // The request id and the network status are captured when the batch is submitted, not when
        // the pool task runs.
        final String requestId = generateRequestId();
        LogTools.printInfo(TAG, "batchHandleHttpDns batch wait mHostList.size:" + mHostList.size() + ", requestId:" + requestId);
        final NetStatusInfo netStatusInfo = DataCacheMgr.INSTANCE.getCachedNetStatusInfo();
        ThreadInfo threadInfo = new ThreadInfo(String.format("batch-HttpDNS-%s-%s", netStatusInfo.getNetName(), formatHostList(mHostList)));
        threadInfo.setHostList(extractHostNames(mHostList));
        threadInfo.setMainOper(new ThreadInfo.ThreadMainOper() {
            @Override
            public void handleOper(String s) {
                LogTools.printInfo(TAG, "batchHandleHttpDns handleOper handleDnsSync,batch wait mHostList" + "" + ".size:" + mHostList.size() + ", requestId:" + requestId);
                // Blocks this pool thread until the batch resolves or times out, then hands the
                // remaining host names to AsynTaskMgr.
                handleDnsSync(mHostList, requestId, netStatusInfo);
                new DnsInfo();
                BatchDnsResolveFlow.this.updateHosts(extractHostNames(mHostList), false);

            }
        });
        ThreadNewPoolMgr.getInstance().addTask(threadInfo);
    }

    public boolean isEnabled() {
        // Both the enabled flag and isAllowed must be true.
        return enabled && this.isAllowed();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Receives one list per successful server response, on a worker thread.
     */
    public interface IBatchDnsResultCallBack {
        void onResult(List<DnsResultInfo> resultInfoList);
    }
}
