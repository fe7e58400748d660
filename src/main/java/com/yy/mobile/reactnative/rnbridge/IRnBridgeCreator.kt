/*
 * Factory that builds a bridge of type T for a given native module M.
 */
package com.yy.mobile.reactnative.rnbridge

import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.yy.mobile.reactnative.rnbridge.bridges.IRnBridge

fun interface IRnBridgeCreator <T: IRnBridge, M: ReactContextBaseJavaModule> {
    fun createBridge(module: M): T
}
