/*
 * Connects a native resolver to a Java ICronetHostResolverDelegate. The constructor creates the
 * native peer and keeps its pointer. Native code calls nativeLookup, which returns the delegate's
 * address list as a JSON string straight away, while the completion callback sends any success or
 * error back through CronetHostResolverJni using the same pointer. setHostCache sends addresses
 * for a host to native as a success with request id 0.
 */
package org.chromium.net.impl;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.base.annotations.CalledByNative;
import org.chromium.net.HostResolveCompletionCallback;
import org.chromium.net.ICronetHostResolverDelegate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CronetHostResolver {

    private static final String TAG = "CronetHostResolver";
    /**
     * Returned by createCronetHostResolver and passed back on every native call so native code can
     * locate its peer.
     */
    private long mNativePtr = 0;
    /**
     * Null until setResolverDelegate; a lookup made without it throws inside nativeLookup's try
     * block, is logged, and yields "".
     */
    private VersionSafeCallbacks.CronetHostResolverDelegate mResolverDelegate = null;

    /**
     * Carries the request id given to the completion callbacks; nativeLookup creates it with 0 and
     * passes it as the callback context.
     */
    public final class ResolveRequest {
        public long mNativeReqId = 0;
        public ResolveRequest(long reqId) {
            mNativeReqId = reqId;
        }
    }

    public CronetHostResolver(boolean enableIpv6) {
        CronetLog.info(TAG, "CronetHostResolver ctor begin");
        mNativePtr = CronetHostResolverJni.get().createCronetHostResolver(this, enableIpv6);
        CronetLog.info(TAG, "CronetHostResolver ctor end ...");
    }

    @CalledByNative
    private String nativeLookup(final String host, final int port) {
        CronetLog.info(TAG, ".nativeLookup host=" + host);
        final ResolveRequest request = new ResolveRequest(0);

        List<InetAddress> ips = null;
        try {
            // The list the delegate returns becomes nativeLookup's immediate result; the callback,
            // if invoked, reports through native using request.mNativeReqId.
            ips = mResolverDelegate.lookup(host, 0, 0, new HostResolveCompletionCallback(request) {
                @Override
                public void onSucces(List<InetAddress> addresses) {
                    // The port passed to nativeLookup is applied to every address in the result.
                    CronetHostResolverJni.get().onLookupSuccess(mNativePtr, request.mNativeReqId, host, CronetHostResolver.IPAddessArrayToString(addresses, port));
                }

                @Override
                public void onError(int errorCode) {
                    CronetHostResolverJni.get().onLookupError(mNativePtr, request.mNativeReqId, errorCode);
                }
            });
        } catch (Throwable e) {
            CronetLog.error(TAG, ".nativeLookup exception: " + e.toString());
        }

        return CronetHostResolver.IPAddessArrayToString(ips, port);
    }

    public static String IPAddessArrayToString(List<InetAddress> address, int port) {

        CronetLog.debug(TAG, ".IPAddessArrayToString listAddress: " + address + ", " + port);

        // Null and empty input both give "" instead of an empty "results" array.
        if (address == null || address.size() == 0) {
            return "";
        }

        JSONObject jsonObject1 = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (InetAddress inetAddress : address) {
            try {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("ip", inetAddress.getHostAddress());
                jsonObject2.put("port", port);
                jsonArray.put(jsonObject2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            jsonObject1.put("results", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        CronetLog.debug(TAG, ".IPAddessArrayToString json: " + jsonObject1.toString());
        return jsonObject1.toString();
    }


    /**
     * Same JSON shape as the List overload, but each address has its own port, and array order
     * follows the map's iteration order.
     */
    public static String IPAddessArrayToString(Map<InetAddress, Integer> address) {

        CronetLog.debug(TAG, ".IPAddessArrayToString aps: " + address);

        if (address == null || address.size() == 0) {
            return "";
        }

        JSONObject jsonObject1 = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<InetAddress, Integer> entry : address.entrySet()) {
            try {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("ip", entry.getKey().getHostAddress());
                jsonObject2.put("port", entry.getValue());
                jsonArray.put(jsonObject2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            jsonObject1.put("results", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        //返回ip以及端口
        CronetLog.debug(TAG, ".IPAddessArrayToString json: " + jsonObject1.toString());
        return jsonObject1.toString();
    }

    public long getNativePtr() {
        return mNativePtr;
    }

    /**
     * Gives every address the same port; duplicate addresses collapse to one map key. ips must not
     * be null, or the loop throws.
     */
    public void setHostCache(String host, List<InetAddress> ips, int port) {
        CronetLog.debug(TAG, ".setHostCache host: " + host + " ips: " + ips + " port: " + port);
        Map<InetAddress, Integer> aps = new HashMap<InetAddress, Integer>(10);
        for(InetAddress ip : ips) {
            aps.put(ip, port);
        }
        setHostCache(host, aps);
    }

    public void setResolverDelegate(ICronetHostResolverDelegate resolver) {
        // Wraps the delegate in the version-safe wrapper; passing null clears it.
        mResolverDelegate = resolver == null ? null : new VersionSafeCallbacks.CronetHostResolverDelegate(resolver);
    }

    public void setHostCache(String host, Map<InetAddress, Integer> aps) {
        CronetLog.info(TAG, ".setHostCache host: " + host + " aps: " + aps);
        // Reported as a lookup success with request id 0; an empty map sends "".
        CronetHostResolverJni.get().onLookupSuccess(mNativePtr, 0, host, CronetHostResolver.IPAddessArrayToString(aps));
    }

    public interface Natives {
        long createCronetHostResolver(CronetHostResolver resolver, boolean enableIpv6);
        void onLookupSuccess(long nativptr, long reqId, final String host, final String result);
        void onLookupError(long nativptr, long reqId, int errorCode);
    }
}
