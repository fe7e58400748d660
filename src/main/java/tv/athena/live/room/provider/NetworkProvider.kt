/*
 * Tracks connectivity and forwards each change to subscribed callbacks as a connected flag.
 * onCreate fetches the ConnectivityManager from the SDK config context and registers a network
 * callback, and onDestroy unregisters it, drops the manager and clears subscribers. The object is
 * also a BroadcastReceiver: when registered as one, onReceive reads the active network state and
 * reports it the same way. Subscribers sit in a copy-on-write list created on first subscribe, so
 * system callback threads can iterate it while callers add or remove.
 */
package tv.athena.live.room.provider

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import java.util.concurrent.CopyOnWriteArrayList

import tv.athena.live.LivePlatformSdk
import tv.athena.live.base.arch.ISimpleLifecycle
import tv.athena.live.room.api.INetworkProvider
import tv.athena.live.utils.ALog

/**
 * [INetworkProvider]实现类
 * [Context.CONNECTIVITY_SERVICE]service变化
 *
 */
class NetworkProvider : BroadcastReceiver(), INetworkProvider, ISimpleLifecycle {
    companion object {
        const val logTag = "NetworkProvider"
    }

    private var connectivityManager: ConnectivityManager? = null
    private var callbacks: CopyOnWriteArrayList<INetworkProvider.OnNetworkCallback>? = null
    /**
     * Events arrive per network: onAvailable reports true, onUnavailable reports false, and onLost
     * reports whether another network is still connected. Capability changes are only logged.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network?) {
            ALog.info(logTag, "onAvailable")
            callbacks?.forEach {
                it.onNetChanged(true)
            }
        }

        override fun onCapabilitiesChanged(
            network: Network?,
            networkCapabilities: NetworkCapabilities?
        ) {
            ALog.info(logTag, "onCapabilitiesChanged: $networkCapabilities")
        }

        @SuppressLint("MissingPermission")
        override fun onLost(network: Network?) {
            ALog.info(logTag, "onLost")
            val manager = connectivityManager
            // Asks whether any network other than the lost one still has internet capability; for
            // example, Wi-Fi lost while mobile data is up sends true. A null manager gives false.
            val stillConnected = manager?.allNetworks?.any {
                it != network && manager.getNetworkCapabilities(it)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } == true
            callbacks?.forEach {
                it.onNetChanged(stillConnected)
            }
        }

        override fun onUnavailable() {
            ALog.info(logTag, "onUnavailable")
            callbacks?.forEach {
                it.onNetChanged(false)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun registerNetworkCallback() {
        // The same networkCallback instance is passed to unregisterNetworkCallback, which is how
        // the system matches the registration.
        connectivityManager?.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            networkCallback
        )
    }

    private fun unregisterNetworkCallback() {
        connectivityManager?.unregisterNetworkCallback(networkCallback)
    }

    override fun onCreate() {
        connectivityManager =
            LivePlatformSdk.getInstance().config?.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        registerNetworkCallback()
    }

    override fun onDestroy() {
        unregisterNetworkCallback()
        connectivityManager = null
        callbacks?.clear()
    }

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context?, intent: Intent?) {
        val context = LivePlatformSdk.getInstance().config?.context
        // Before onCreate or after onDestroy there is no manager, so broadcasts are ignored.
        val ctrlManager = connectivityManager ?: return
        // Connected only when an active network exists and reports itself connected; no active
        // network counts as disconnected.
        if (ctrlManager.activeNetworkInfo != null &&
            ctrlManager.activeNetworkInfo!!.isConnected
        ) {
            ALog.info(logTag, "onReceive: net is connected")
            callbacks?.forEach {
                it.onNetChanged(true)
            }
        } else {
            ALog.info(logTag, "onReceive: net is disConnected")
            callbacks?.forEach {
                it.onNetChanged(false)
            }
        }
    }

    override fun subscribeNetworkStatus(callback: INetworkProvider.OnNetworkCallback) {
        if (callbacks == null) {
            callbacks = CopyOnWriteArrayList()
        }
        // Duplicate subscriptions are ignored, so each callback is told once per event.
        if (callbacks?.contains(callback) == false) {
            callbacks?.add(callback)
        }
    }

    override fun unSubscribeNetworkStatus(callback: INetworkProvider.OnNetworkCallback) {
        callbacks?.remove(callback)
    }
}
