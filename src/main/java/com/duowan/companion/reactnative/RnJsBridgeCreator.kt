/*
 * Factory that supplies RnCustomJsBridge, built around the given module, as the BaseRnJsBridge
 * implementation.
 */
package com.duowan.companion.reactnative

import com.yy.mobile.reactnative.rnbridge.IRnBridgeCreator
import com.yy.mobile.reactnative.rnbridge.bridges.BaseRnJsBridge
import com.yy.mobile.reactnative.rnbridge.modules.RnJsBridgeModule

class RnJsBridgeCreator: IRnBridgeCreator<BaseRnJsBridge, RnJsBridgeModule> {
    override fun createBridge(module: RnJsBridgeModule): BaseRnJsBridge {
        return RnCustomJsBridge(module)
    }

}
