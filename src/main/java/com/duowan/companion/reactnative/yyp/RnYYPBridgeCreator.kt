/*
 * Factory the RN bridge framework uses to obtain a YYP bridge; each createBridge call builds a new
 * RnYYPBridge, whose init starts forwarding Hydra state events.
 */
package com.duowan.companion.reactnative.yyp

import android.annotation.SuppressLint

import com.yy.mobile.reactnative.rnbridge.IRnBridgeCreator
import com.yy.mobile.reactnative.rnbridge.bridges.BaseRnYYPBridge
import com.yy.mobile.reactnative.rnbridge.modules.RnYYPModule

class RnYYPBridgeCreator : IRnBridgeCreator<BaseRnYYPBridge, RnYYPModule> {

    @SuppressLint("CheckResult")
    override fun createBridge(module: RnYYPModule): BaseRnYYPBridge {

        return RnYYPBridge(module)
    }
}
