/*
 * Adapts GslbDns to OkHttp's Dns interface. lookup turns the returned IP strings into InetAddress
 * objects, and it falls back to the system resolver when GslbDns returns null or an empty list.
 */
package com.duowan.appupdatelib.http.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    private static final String TAG = "OkHttpDns";

    private static OkHttpDns instance;

    private OkHttpDns() {
    }

    public static OkHttpDns getInstance() {
        if (instance == null) {
            instance = new OkHttpDns();
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        long startTime = System.currentTimeMillis();
        try {
            List<String> list = GslbDns.getInstance().getIpsByHost(hostname);
            if (list != null && list.size() > 0) {
                ArrayList<InetAddress> listinet = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Each string goes through InetAddress.getByName. An UnknownHostException from
                    // it propagates to OkHttp unchanged.
                    listinet.add(InetAddress.getByName(list.get(i)));
                }
                return listinet;
            } else {
                //返回系统默认dns
                return SYSTEM.lookup(hostname);
            }
        } catch (IllegalArgumentException e) {
            // Rethrown as UnknownHostException, the only checked exception the Dns contract
            // declares, so OkHttp treats it as a failed resolution.
            throw new UnknownHostException(e.getMessage());
        }
    }
}
