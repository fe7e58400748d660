/*
 * Keeps at most one ConnectivityManager request open for a cellular network with internet, and
 * publishes the network the system grants through a volatile field any thread may read. init must
 * run first; until then open and close do nothing.
 */
package com.renvaza._internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/**
 * Holds the cellular network that the channel may use beside Wi-Fi, while the app asks for it.
 */
public class NetworkProxy {
    /**
     * The application context, so this static field does not hold on to an Activity.
     */
    private static Context appContext;
    private static ConnectivityManager.NetworkCallback callback;
    private static volatile Network mobileNetwork;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Network getMobileNetwork() {
        return mobileNetwork;
    }

    public static synchronized void openMobileNetwork() {
        // A non-null callback marks a request already open, so a second call keeps the first
        // request instead of registering again.
        if (appContext == null || callback != null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                mobileNetwork = network;
            }

            @Override
            public void onLost(Network network) {
                mobileNetwork = null;
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // requestNetwork asks the system to bring the cellular link up and keep it while the
        // request stands, rather than only watching for it.
        cm.requestNetwork(request, callback);
    }

    public static synchronized void closeMobileNetwork() {
        if (appContext == null || callback == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            cm.unregisterNetworkCallback(callback);
        }
        callback = null;
        mobileNetwork = null;
    }
}
