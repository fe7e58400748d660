/*
 * Obtains the bridge for one native module from YYReactInstanceManager, either at once from a
 * registered creator or later when a creator is registered. getBridge returns a cached bridge,
 * builds one from an existing creator, or subscribes a listener and returns null. When that
 * listener sees a creator for this module's class, it builds and caches the bridge and calls
 * onBridgeReady, which runs the callback and resumes awaitBridge callers. dispose unsubscribes,
 * drops waiters and releases the bridge.
 */
package com.yy.mobile.reactnative.rnbridge.bridges

import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.rnbridge.IRnBridgeCreator
import com.yy.mobile.reactnative.utils.RLog
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 通过YYReactInstanceManager提供的bridgeCreatorListeners，监听创建回调
 */
open class NativeModuleBridgeCreator <T: IRnBridge, M: ReactContextBaseJavaModule>(
    private val nativeModule: M,
    private val onNewBridgeCallback: (() -> Unit)? = null) {

    private val tag = "NativeModuleBridgeCreator"
    private var bridge: T? = null
    /**
     * Lazy so dispose can use isInitialized to tell whether a listener was ever created and
     * subscribed.
     */
    private val bridgeCreateListenerDelegate = lazy { object : YYReactInstanceManager.OnBridgeCreatorRegisterListener{
        override fun onCreatorRegistered(
            moduleClass: Class<out ReactContextBaseJavaModule>,
            creator: IRnBridgeCreator<out IRnBridge, out ReactContextBaseJavaModule>
        ) {
            // Matches on the module's runtime class, so a creator registered for a superclass does
            // not apply.
            if (moduleClass == nativeModule::class.java && creator != null) {
                RLog.info(tag, "obtainBridgeCreator " + creator)
                @Suppress("UNCHECKED_CAST")
                (creator as IRnBridgeCreator<T, M>).createBridge(nativeModule).let {
                    bridge = it
                    onBridgeReady(it)
                }
            }
        }
    } }
    private val bridgeListener by bridgeCreateListenerDelegate
    private val continuations = CopyOnWriteArrayList<Continuation<T>>()

    open fun getBridge(): T? {
        if (bridge != null) {
            return bridge
        }
        @Suppress("UNCHECKED_CAST")
        val bridgeCreator = YYReactInstanceManager.bridgeCreators[nativeModule::class.java] as? IRnBridgeCreator<T, M>
        // 获取元模块的bridge创建器
        if (bridgeCreator == null) {
            val creatorListeners = YYReactInstanceManager.bridgeCreatorListeners
            if (!creatorListeners.contains(bridgeListener)) {
                creatorListeners.add(bridgeListener)
            }
        } else {
            return bridgeCreator.createBridge(nativeModule).also { bridge = it }
        }
        return null
    }

    /**
     * Resumes only when onBridgeReady runs; on cancellation the waiter is removed so it is never
     * resumed afterwards.
     */
    suspend fun awaitBridge(): T = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { continuations.remove(cont) }
        continuations.add(cont)
    }

    open fun onBridgeReady(bridge: T) {
        onNewBridgeCallback?.invoke()
        // Each waiter is removed, then resumed once.
        for (it in continuations) {
            // Iteration runs over a snapshot, so this remove check stops a waiter that
            // cancellation or dispose already removed from being resumed.
            if (continuations.remove(it)) {
                it.resume(bridge)
            }
        }
    }

    fun dispose() {
        if (bridgeCreateListenerDelegate.isInitialized()) {
            YYReactInstanceManager.bridgeCreatorListeners.remove(bridgeListener)
        }
        // Pending awaitBridge callers are dropped without being resumed or cancelled.
        continuations.clear()
        releaseBridge()
    }

    open fun releaseBridge() {
        bridge?.release()
        bridge = null
    }
}
