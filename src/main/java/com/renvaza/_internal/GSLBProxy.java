/*
 * Static front for the HttpDnsService resolver: init creates and enables one shared service, and
 * dnsResolve asks it for a host's addresses. Until init has run, dnsResolve returns an empty
 * array. The first resolve call also pre-resolves its host, once per process.
 */
package com.renvaza._internal;

import android.content.Context;

import com.yy.gslbsdk.DnsResultInfo;
import com.yy.gslbsdk.HttpDnsService;

import java.util.ArrayList;
import java.util.Arrays;

public class GSLBProxy {

    private static HttpDnsService gslbService;

    private static boolean sPreResolve = false;

    public static String[] dnsResolve(String host) {
        String[] result = new String[0];

        if (gslbService != null) {

            preResolve(host);

            // Fall back to a second lookup when the first one yields no ips
            DnsResultInfo info = gslbService.resolve(host, true);
            // A null result, null ips or empty ips all count as a miss and trigger the fallback
            // lookup.
            if (info == null || info.ips == null || info.ips.length < 1) {
                info = gslbService.resolveFallback(host);
            }
            if (info == null) {
                return result;
            }

            // Returns ipv6s followed by cnames, without the ips array; for example 2 ipv6s and 1
            // cname give a 3-entry array, which is also written back into info.ipv6s.
            String[] combinedArray = Arrays.copyOf(info.ipv6s, info.ipv6s.length + info.cnames.length);
            System.arraycopy(info.cnames, 0, combinedArray, info.ipv6s.length, info.cnames.length);
            info.ipv6s = combinedArray;
            return info.ipv6s;
        }
        return result;
    }

    public static void init(Context context, String bizId, String lbsUri) {
        // Only the first call creates the service; later calls with other arguments are ignored.
        if (gslbService == null) {
            gslbService = HttpDnsService.getInstance(context, bizId, null, lbsUri);
            gslbService.setLevel(3);
            gslbService.setEnabled(true);
        }
    }

    public static void preResolve(String host) {
        // The flag flips after the first call, so only the first host ever passed in is
        // pre-resolved.
        if (gslbService != null && !sPreResolve) {
            ArrayList<String> hosts = new ArrayList<>(Arrays.asList(host));
            gslbService.preResolveHosts(hosts);
            sPreResolve = true;
        }
    }

}
