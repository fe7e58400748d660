/*
 * Connects a React Native YYP module to Hydra. Requests go through pbServiceApi and return the
 * response bytes, or null on any non-success result. onOpen and onClose manage broadcast
 * subscriptions keyed by type pair, and pushed bytes are handed to module.onReceiveEntData. A
 * coroutine started in init forwards each Hydra state change as an RxBus event until release
 * unregisters everything and cancels the scope.
 */
package com.duowan.companion.reactnative.yyp

import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.yy.mobile.hydradelegate.init.HydraDelegate
import com.yy.mobile.hydradelegate.pb.Result
import com.yy.mobile.reactnative.rnbridge.bridges.BaseRnYYPBridge
import com.yy.mobile.reactnative.rnbridge.modules.RnYYPModule
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.log.MLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

class RnYYPBridge(yyRnYYPModule: RnYYPModule) : BaseRnYYPBridge(yyRnYYPModule) {

    companion object {
        private const val tag = "YYPBridgeImpl"
    }

    /**
     * Holds the exact handle given to subscribeRawNotify, because unregisterNotify needs that same
     * object; writes happen inside synchronized blocks on this map.
     */
    private val subscriptions = mutableMapOf<String, RnDefaultBroadcastMessage>()

    //绑定JS的生命周期，退出时触发 cancel
    private val scope: CoroutineScope = MainScope()

    init {
        MLog.logInfo(tag, "$this init")
        // MainScope runs this collection on the main dispatcher, and it keeps running until
        // release cancels the scope.
        scope.launch {
            HydraDelegate.mNotifyHydraState.stateFlow
                .collect { state ->
                    RxBus.getDefault().post(NativeToH5orRNJsEvent().apply {
                        from = "from_rnYYpBridge"
                        extra = "onDataChannelStateChange"
                        // The state is sent as its enum ordinal, so the third constant arrives as
                        // {"state":2}.
                        payload = JSONObject().put("state", state.ordinal).toString()
                    })
                }

        }
    }

    override fun isSupported(maxType: Int, minType: Int): Boolean {
        return true
    }

    override suspend fun sendRequest(maxType: Int, minType: Int, retry: Int, timeout: Int, data: ByteArray): ByteArray? {
        //使用Hydra发送请求
        return when (val result = HydraDelegate.pbServiceApi.sendRetryRequest("", maxType, minType, "0", data, retry, timeout.toLong())) {
            is Result.Success<*> -> {
                //返回数据       result.data 根据预期转换成相应类型
                result.value as ByteArray?
            }
            else -> {
                //异常处理
                null
            }
        }
    }

    override suspend fun sendData(maxType: Int, minType: Int, data: ByteArray): ByteArray? {
        //使用Hydra发送请求
        return when (val result = HydraDelegate.pbServiceApi.sendRequest("", maxType, minType, "0", data)) {
            is Result.Success<*> -> {
                //返回数据       result.data 根据预期转换成相应类型
                result.value as ByteArray?
            }
            else -> {
                //异常处理
                null
            }
        }
    }

    override suspend fun sendMessage(maxType: Int, minType: Int, data: ByteArray): ByteArray? {

        return null
    }

    override fun onOpen(maxType: Int, minType: Int) {
        MLog.logInfo(tag, "subscribe maxType: $maxType, minType: $minType")
        val api = HydraDelegate.pbServiceApi
        val subscription = RnDefaultBroadcastMessage(maxType, minType)
        // put returns the entry already stored for this pair, so reopening a pair replaces it and
        // the old handle is unregistered, leaving one listener per pair.
        val previous = synchronized(subscriptions) {
            subscriptions.put(subscriptionKey(maxType, minType), subscription)
        }
        previous?.let { api.unregisterNotify(it) }
        // Only non-null payloads reach the module; null ones are just logged.
        api.subscribeRawNotify(maxType, minType, subscription) { byteArray ->
            if (byteArray != null) {
                MLog.isDebugMode()
                module.onReceiveEntData(maxType, minType, byteArray)
            } else {
                MLog.logDebugMessage(tag, "receive broadcast with null byteArray!")
            }
        }
    }

    override fun onClose(maxType: Int, minType: Int) {
        MLog.logInfo(tag, "unSubscribe maxType: $maxType, minType: $minType")
        val key = subscriptionKey(maxType, minType)
        val subscription = subscriptions[subscriptionKey(maxType, minType)]

        // Closing a pair that was never opened, or was already closed, only logs the request.
        if (subscription != null) {
            val api = HydraDelegate.pbServiceApi
            api.unregisterNotify(subscription)
            synchronized(subscriptions) {
                subscriptions.remove(key)
            }
            MLog.logInfo(tag, "unSubscribe maxType: $maxType, minType: $minType success!")
        }
    }

    override fun release() {
        MLog.logInfo(tag, "release")
        synchronized(subscriptions) {
            // Unregisters every handle before clearing, so no listener stays registered without an
            // entry in the map.
            for (subscription in subscriptions.values) {
                HydraDelegate.pbServiceApi.unregisterNotify(subscription)
            }
            subscriptions.clear()
        }
        // Stops the state forwarding; a cancelled MainScope starts no new coroutines afterwards.
        scope.cancel()
    }

    private fun subscriptionKey(maxType: Int, minType: Int): String {
        // For example, (3, 5) gives "3-5".
        return "$maxType-$minType"
    }
}
