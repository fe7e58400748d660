/*
 * Abstract bridge for RnYYPModule that exchanges byte payloads keyed by a max and min type pair;
 * by default every type is supported and open and close do nothing, while the three suspend send
 * methods must be implemented.
 */
package com.yy.mobile.reactnative.rnbridge.bridges

import com.yy.mobile.reactnative.rnbridge.modules.RnYYPModule

abstract class BaseRnYYPBridge(val module: RnYYPModule) : IRnBridge {
    open fun isSupported(maxType: Int, minType: Int): Boolean {
        return true
    }
    open fun onOpen(maxType: Int, minType: Int) {
    }
    open fun onClose(maxType: Int, minType: Int) {
    }

    abstract suspend fun sendRequest(maxType: Int, minType: Int, retry: Int,
                                    timeout: Int, data: ByteArray): ByteArray?
    abstract suspend fun sendData(maxType: Int, minType: Int, data: ByteArray): ByteArray?
    abstract suspend fun sendMessage(maxType: Int, minType: Int, data: ByteArray): ByteArray?
}
