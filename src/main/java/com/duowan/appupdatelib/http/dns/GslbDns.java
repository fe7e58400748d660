/*
 * Resolves a host name to a list of IP strings through an HttpDnsService that init creates, and
 * OkHttpDns calls it for every lookup. A lazily built singleton holds the service and a DnsType
 * that chooses between two service calls. init must run first: until it succeeds, getIpsByHost
 * returns null. getIpsByHost also returns null when the result is empty or the call throws, so
 * callers must handle null. setDnsType may change the mode between lookups.
 */
package com.duowan.appupdatelib.http.dns;

import android.content.Context;
import android.util.Log;

import com.duowan.appupdatelib.logs.Logger;
import com.duowan.appupdatelib.utils.UriProvider;
import com.yy.gslbsdk.DnsResultInfo;
import com.yy.gslbsdk.HttpDnsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GslbDns {
    private static final String GSLB_KEY = "abtest-gslb-key";
    private static final String TAG = "GslbDns";
    private HttpDnsService httpDnsService = null;
    /**
     * ASYNC takes the same call as the default branch of the switch.
     */
    private DnsType dnsType = DnsType.ASYNC;

    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile GslbDns instance;

    private GslbDns() {

    }

    public static GslbDns getInstance() {
        if (instance == null) {
            synchronized (GslbDns.class) {
                if (instance == null) {
                    instance = new GslbDns();
                }
            }
        }
        return instance;
    }

    public List<String> getIpsByHost(String hostName) {
        if (httpDnsService != null) {
            try {
                long startTime = System.currentTimeMillis();
                DnsResultInfo res;
                // SYNC calls f. ASYNC and any other enum value call k with true. A null dnsType
                // throws here, and the catch below turns that into a null result.
                switch (dnsType) {
                    case SYNC:
                        res = httpDnsService.f(hostName);
                        break;
                    case ASYNC:
                        res = httpDnsService.k(hostName, true);
                        break;
                    default:
                        res = httpDnsService.k(hostName, true);
                        break;
                }
                long stopTime = System.currentTimeMillis();
                long cost = stopTime - startTime;
                Logger.INSTANCE.i(TAG, "gslbdns cost " + String.valueOf(cost));
                // A result counts as a success only when it is non-null and its string array d is
                // non-empty. The array is copied into a new ArrayList.
                if (res != null && res.d != null && res.d.length > 0) {
                    List<String> list = new ArrayList<>();
                    Collections.addAll(list, res.d);
                    Logger.INSTANCE.i(TAG, "hostname:" + hostName + " mDataSource:" + res.b + " mErrorCode:" + res.a + " res.IPList:" + Arrays.asList(res.d));
                    return list;
                } else {
                    // When res is null, the log shows the text null in place of a.
                    String errorCode = (res == null ? "null" : String.valueOf(res.a));
                    String message = "getIpsByHost error.hostname:" + hostName + " mErrorCode:" + errorCode;
                    Logger.INSTANCE.w(TAG, message);
                }
            } catch (Exception e) {
                Logger.INSTANCE.e(TAG, e.getMessage());
            }
        }
        return null;
    }

    public void init(Context context) {
        try {
            // If creation throws, httpDnsService keeps its previous value, which is null on a
            // first call, and lookups keep returning null.
            httpDnsService = HttpDnsService.s(context, GSLB_KEY, null, "");
            // After the service is built, k is called once with false for the host that
            // UriProvider resolves.
            httpDnsService.k(UriProvider.INSTANCE.resolveHost(context), false);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public void setDnsType(DnsType dnsType) {
        this.dnsType = dnsType;
    }
}
