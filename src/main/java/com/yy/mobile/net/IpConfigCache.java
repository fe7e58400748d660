/*
 * Keeps a process-wide snapshot of the device's network interfaces and their addresses so that
 * callers can read them through static methods instead of querying the system each time. init
 * fills the snapshot once and registers a network-change listener that reposts the single shared
 * refresh task, which rebuilds everything in updateCache. getNetworkInterfaces serves only the
 * snapshot, getInetAddresses serves the snapshot and falls back to the system on a miss, and
 * getHostAddress memoises address strings up to a fixed limit. Both address lookups return empty
 * results while MiscUtils.isPrivacyAllowed is false.
 */
package com.yy.mobile.net;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.MiscUtils;
import com.yy.mobile.util.NetworkMonitor;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 缓存IP
 */
public class IpConfigCache {
    private static final String TAG = "IpConfigCache";
    private static final String HOOK_ENABLE_KEY = "ip_config_hook_is_enable";
    private static final String CAN_REPORT_IP_KEY = "ip_config_can_report_ip";
    private static final boolean HOOK_IP = true;
    private static final boolean REPORT_IP = false;
    /**
     * Limit on hostAddressCache entries: once 300 are stored, each further new address is resolved
     * on every call and never stored until the next refresh empties the map.
     */
    private static final int MAX_CACHE_SIZE = 300;
    /**
     * Concurrent collections, because a refresh can run on an IO task posted by the listener while
     * readers call in from other threads; updateCache clears and refills these caches together.
     */
    private static final List<NetworkInterface> interfaceCache = new CopyOnWriteArrayList<>();
    /**
     * Holds one address list per interface, only for the interfaces seen during the last refresh.
     */
    private static final Map<NetworkInterface, List<InetAddress>> addressCache = new ConcurrentHashMap<>();
    /**
     * Filled lazily by getHostAddress; updateCache only empties it.
     */
    private static final Map<InetAddress, String> hostAddressCache = new ConcurrentHashMap<>();

    /**
     * A single shared instance, so that removeTask in the network listener can find and cancel a
     * pending refresh before posting a new one.
     */
    private static final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            refreshCache();
        }
    };

    public static Runnable getUpdateTask() {
        return updateTask;
    }


    /**
     * 刷新缓存
     */
    public static void refreshCache() {
        updateCache();
    }


    private static void logDebug(String log) {
        // 调试日志，当前不输出
    }

    /**
     * Returns the textual address, reading the cache first, then asking the InetAddress and
     * storing the result if there is room; with privacy not allowed it returns an empty string
     * without touching the address.
     */
    public static String getHostAddress(InetAddress inetAddress) {
        if (MiscUtils.isPrivacyAllowed()) {
            if (hostAddressCache.containsKey(inetAddress)) {
                String ip = hostAddressCache.get(inetAddress);
                logDebug("getHostAddress from cache inetAddress:" + inetAddress + " ip:" + ip);
                return ip;
            }
            String ip = inetAddress.getHostAddress();
            // With 299 entries the new string is stored, making 300; with 300 entries it is
            // returned but not stored.
            if (hostAddressCache.size() < MAX_CACHE_SIZE) {
                hostAddressCache.put(inetAddress, ip);
                logDebug("getHostAddress put cache inetAddress:" + inetAddress + " ip:" + ip);
                return ip;
            }
            logDebug("getHostAddress oversize from system inetAddress:" + inetAddress + " ip:" + ip);
            return ip;
        }
        logDebug("getHostAddress not allow get ip before privacy, ip:");
        return "";
    }


    /**
     * On a cache hit the enumeration walks the cached list for that interface; callers always get
     * a non-null enumeration, which is empty while privacy is not allowed.
     */
    public static Enumeration<InetAddress> getInetAddresses(NetworkInterface networkInterface) {
        // 不允许获取IP时 替换一个发布空的枚举对象，保证枚举对象不为空
        final Enumeration<InetAddress> ENUMERATION_EMPTY = new Enumeration<InetAddress>() {
            @Override
            public boolean hasMoreElements() {
                return false;
            }

            @Override
            public InetAddress nextElement() {
                return null;
            }
        };
        if (MiscUtils.isPrivacyAllowed()) {
            List<InetAddress> inetAddressList = addressCache.get(networkInterface);
            if (inetAddressList != null) {
                Enumeration<InetAddress> enumeration = Collections.enumeration(inetAddressList);
                logDebug("getInetAddresses from cache inetAddressList:" + inetAddressList);
                return enumeration;
            }
            // A miss, such as an interface not seen during the last refresh, queries the system
            // directly, and the result is not stored.
            Enumeration<InetAddress> enumeration = networkInterface.getInetAddresses();
            logDebug("getInetAddresses from system inetAddresses:" + enumeration);
            return enumeration;
        }
        logDebug("getInetAddresses not allow get before privacy");
        return ENUMERATION_EMPTY;
    }


    /**
     * Reads only the snapshot and does not check privacy; before the first refresh, or while
     * updateCache is rebuilding, callers get an empty enumeration rather than null.
     * Collections.enumeration walks the copy-on-write list's snapshot iterator, so a concurrent
     * refresh does not disturb it.
     */
    public static Enumeration<NetworkInterface> getNetworkInterfaces() {
        // 缓存为空时 返回空的枚举对象，保证枚举对象不为空
        final Enumeration<NetworkInterface> ENUMERATION_EMPTY = new Enumeration<NetworkInterface>() {
            @Override
            public boolean hasMoreElements() {
                return false;
            }

            @Override
            public NetworkInterface nextElement() {
                return null;
            }
        };
        if (!interfaceCache.isEmpty()) {
            Enumeration<NetworkInterface> enumeration = Collections.enumeration(interfaceCache);
            return enumeration;
        }
        return ENUMERATION_EMPTY;
    }


    /**
     * Makes sure NetworkMonitor is initialised, fills the caches synchronously on the calling
     * thread, then subscribes to network changes so that later refreshes run on the IO executor.
     */
    public static void init() {
        if (NetworkMonitor.getInstance().isInitialized()) {
            updateCache();
        } else {
            NetworkMonitor.getInstance().init(BasicConfig.getInstance().getAppContext());
            updateCache();
        }

        NetworkMonitor.getInstance().addListener(new NetworkMonitor.OnNetworkChange() {
            @Override
            public void onDisconnected(int connectionState) {
                MLog.logInfo(TAG, "NetworkMonitor onDisconnected type:" + connectionState);
                // Each callback cancels and reposts the same task, so a burst of events leads to
                // one refresh after the last of them; disconnect and connecting wait 1000 with
                // priority 10, while connected waits only 10.
                YYTaskExecutor.removeTask(getUpdateTask());
                YYTaskExecutor.postWithPriorityAndType(getUpdateTask(), 1000L, 10, YYTaskExecutor.TaskType.IO);
            }

            @Override
            public void onConnected(int connectionState) {
                MLog.logInfo(TAG, "NetworkMonitor onConnected type:" + connectionState);
                YYTaskExecutor.removeTask(getUpdateTask());
                YYTaskExecutor.postDelayedWithType(getUpdateTask(), 10L, YYTaskExecutor.TaskType.IO);
            }

            @Override
            public void onConnecting(int connectionState) {
                MLog.logInfo(TAG, "NetworkMonitor onConnecting type:" + connectionState);
                YYTaskExecutor.removeTask(getUpdateTask());
                YYTaskExecutor.postWithPriorityAndType(getUpdateTask(), 1000L, 10, YYTaskExecutor.TaskType.IO);
            }
        });

        MLog.logInfo(TAG, "init enable hook ip:" + HOOK_IP + " report:" + REPORT_IP);
    }

    /**
     * Rebuilds all caches from the system: each interface is stored with a full copy of its
     * current addresses, and host strings are left to be cached again on demand.
     */
    private static void updateCache() {
        try {
            MLog.logInfo(TAG, "update");
            long startTimemis = System.currentTimeMillis();
            // Because the caches are cleared first, readers during the rebuild see no interfaces
            // and fall back to the system for addresses.
            interfaceCache.clear();
            addressCache.clear();
            hostAddressCache.clear();
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            int invokeIpCount = 0;
            while (enumeration.hasMoreElements()) {
                NetworkInterface network = enumeration.nextElement();
                interfaceCache.add(network);
                Enumeration<InetAddress> inetAddresses = network.getInetAddresses();
                // Counts one per interface, which is one getInetAddresses call each; three
                // interfaces give invokeIpCount 3.
                invokeIpCount += 1;

                List<InetAddress> inetAddressList = new CopyOnWriteArrayList<>();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    inetAddressList.add(inetAddress);
                }
                addressCache.put(network, inetAddressList);
            }
            MLog.logInfo(TAG, "update cost:" + (System.currentTimeMillis() - startTimemis) + " invokeIpCount:" + invokeIpCount);
        } catch (Throwable e) {
            MLog.logExceptionError(TAG, e);
        }
    }

}
