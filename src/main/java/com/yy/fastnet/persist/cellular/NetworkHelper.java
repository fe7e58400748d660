/*
 * Keeps a cellular internet connection available to the caller through the system
 * ConnectivityManager, using static state that every caller shares. init must run first to store
 * the manager; openMobileNetwork then registers a watcher for internet networks, VPNs included,
 * that records each network's blocked status, and requests a cellular internet network whose
 * callback caches the Network and its handle. Availability and loss are passed to the caller's
 * AvailableNetworkCallback, with loss carrying the last recorded not-blocked flag for the cached
 * handle, or false when none was recorded. closeMobileNetwork unregisters both callbacks and
 * clears the cached network so a later open registers afresh.
 */
package com.yy.fastnet.persist.cellular;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.athena.klog.api.KLog;

public class NetworkHelper {

    private static final String TAG = "FastNet-NetworkIdHelper";
    /**
     * Sentinel meaning no handle is cached; networkToNetId returns it until a cellular network has
     * been seen, and onAvailable and onLost skip the caller while it is set.
     */
    public static final long DEFAULT_NETWORK_HANDLE = -1;
    
    private static ConnectivityManager mConnectivityManager;
    private static Network mNetwork;
    /**
     * Filled only while it still equals the sentinel, so a later onAvailable keeps the first
     * handle until clearNetworkStatus resets it.
     */
    private static long mNetworkId = DEFAULT_NETWORK_HANDLE;

    // network handle -> not blocked
    private static HashMap<Long,Boolean> mUnBlockedStatus = new HashMap<Long, Boolean>();

    /**
     * Non-null means the watcher is registered; openMobileNetwork uses this to register it at most
     * once.
     */
    private static ConnectivityManager.NetworkCallback mWatchCallback;
    /**
     * Non-null means the cellular request is active; it also stops the watcher from forwarding
     * losses, since this callback reports them itself.
     */
    private static NetworkCallbackImpl mCellularCallback;



    public interface AvailableNetworkCallback {

        void onAvailable(long netId);

        /**
         * Receives the recorded not-blocked flag for the lost network, or false when no
         * blocked-status change was seen for it.
         */
        void onLost(@NonNull boolean isForeUnSuspend);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
        public AvailableNetworkCallback availableNetworkCallback;
        public final ConnectivityManager connectivityManager;

        /*构造函数*/
        public NetworkCallbackImpl(ConnectivityManager connectivityManager, AvailableNetworkCallback availableNetworkCallback) {
            this.connectivityManager = connectivityManager;
            this.availableNetworkCallback = availableNetworkCallback;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Locks this callback instance, not the class lock that getNetworkToNetId takes.
            synchronized (this) {
                KLog.info(TAG,"Mobile Network Available");
                // The network must be stored before networkToNetId runs, because the handle is
                // read from mNetwork.
                mNetwork = network;
                //初始化mNetworkId
                long netId = networkToNetId();
                if (netId != DEFAULT_NETWORK_HANDLE) {
                    availableNetworkCallback.onAvailable(mNetworkId);
                }
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            synchronized (this) {
                KLog.info(TAG,"Mobile Network onLost");
                // With no cached handle nothing was reported as available, so the loss is not
                // forwarded either.
                if(mNetworkId != DEFAULT_NETWORK_HANDLE) {
                    // The map holds Boolean, so the value is checked for null before being passed
                    // as a boolean, which would otherwise throw on unboxing.
                    if (mUnBlockedStatus.get(mNetworkId) != null) {
                        availableNetworkCallback.onLost(mUnBlockedStatus.get(mNetworkId));
                    } else {
                        availableNetworkCallback.onLost(false);
                    }
                }
            }
        }

    }

    private static long getNetworkId(Network network) {
        return network.getNetworkHandle();
    }


    /**
     * Class-locked lazy fill; with no network stored it returns the sentinel unchanged.
     */
    private static synchronized long getNetworkToNetId() {
        if(mNetworkId == DEFAULT_NETWORK_HANDLE && mNetwork != null) {
            mNetworkId = mNetwork.getNetworkHandle();
        }
        return mNetworkId;
    }

    /**
     * Without this call the manager stays null and openMobileNetwork and closeMobileNetwork do
     * nothing.
     */
    public static void init(Context context) {
        KLog.info(TAG,"init");
        mConnectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * The unsynchronized check skips the lock once a handle is cached.
     */
    public static long networkToNetId() {
        if(mNetworkId == DEFAULT_NETWORK_HANDLE) {
            mNetworkId = getNetworkToNetId();
        }
        KLog.debug(TAG,"cellular networkToNetId mNetworkId: " + mNetworkId);
        return mNetworkId;
    }

    private static void clearNetworkStatus() {
        KLog.debug(TAG,"clearNetworkStatus");
        mNetwork = null;
        mNetworkId = DEFAULT_NETWORK_HANDLE;
    }

    /**
     * The watcher is registered before the cellular request so blocked-status changes are being
     * recorded when losses arrive. If a callback is already registered, the callback passed in a
     * later call is not used for it.
     */
    public static void openMobileNetwork(AvailableNetworkCallback callback) {
        KLog.info(TAG,"openMobileNetwork");
        watchNetworkChannelStatus(callback);
        KLog.debug(TAG, "mConnectivityManager=$" + mConnectivityManager + "mCellularCallback=" + mCellularCallback);
        if (mConnectivityManager != null && mCellularCallback == null) {
            try {
                NetworkRequest request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)/*网络可用*/
                        .build();

                NetworkCallbackImpl networkCallback = new NetworkCallbackImpl(mConnectivityManager, callback);
                mConnectivityManager.requestNetwork(request, networkCallback);
                // Assigned only after requestNetwork returns, so if it throws the field stays null
                // and a later call tries again.
                mCellularCallback = networkCallback;
            } catch (Exception e) {
                KLog.info(TAG, "openMobileNetwork error: " + e.getMessage());
            }
        }
    }

    private static void watchNetworkChannelStatus(AvailableNetworkCallback callback) {
        if (mConnectivityManager != null && mWatchCallback == null) {
            try {
                NetworkRequest request = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                        .build();

                ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        KLog.debug(TAG, "system1 onAvailable network1=" + getNetworkId(network));
                    }

                    @Override
                    public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
                        super.onBlockedStatusChanged(network, blocked);
                        // Stored inverted, as not-blocked, keyed by the network handle that the
                        // onLost paths look up.
                        mUnBlockedStatus.put(getNetworkId(network),!blocked);
                        KLog.info(TAG,"onBlockedStatusChanged network1="+getNetworkId(network)+"blocked="+blocked);
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        super.onLost(network);
                        synchronized (this) {
                            // Only the loss of the cellular network whose handle is cached is
                            // forwarded, and only while no cellular request callback is registered
                            // to report it. Losses of other networks are only logged.
                            if(getNetworkId(network) == getNetworkToNetId() && mCellularCallback == null) {
                                if (mUnBlockedStatus.get(getNetworkToNetId()) != null) {
                                    callback.onLost(mUnBlockedStatus.get(getNetworkToNetId()));
                                } else {
                                    callback.onLost(false);
                                }
                            }
                            KLog.debug(TAG, "system1 onLost network1=" + getNetworkId(network));
                        }
                    }
                };
                mConnectivityManager.registerNetworkCallback(request, networkCallback);
                mWatchCallback = networkCallback;
            } catch (Exception e) {
                KLog.info(TAG, "watchNetworkChannelStatus error: " + e.getMessage());
            }
        }
    }



    /**
     * Both callbacks are unregistered before the cached network is cleared; if an unregister
     * throws, the remaining steps, including the clear, are skipped and only the error is logged.
     */
    public static void closeMobileNetwork() {
        KLog.info(TAG,"closeMobileNetwork");
        if (mConnectivityManager != null) {
            try {
                if (mCellularCallback != null) {
                    mConnectivityManager.unregisterNetworkCallback(mCellularCallback);
                    mCellularCallback = null;
                }
                if (mWatchCallback != null) {
                    mConnectivityManager.unregisterNetworkCallback(mWatchCallback);
                    mWatchCallback = null;
                }
                clearNetworkStatus();
            } catch (Exception e) {
                KLog.info(TAG, "closeMobileNetwork error: " + e.getMessage());
            }
        }
    }

}
