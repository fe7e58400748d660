/*
 * Routes one callback to a static handler picked by `opcode`, casting the three stored slots to
 * the types that handler needs. As an hdid receiver, opcode 2 posts the forced-upgrade check and
 * any other value posts the new-version check with the received hdid. As a permission action,
 * opcode 0 reports a location denial and any other value reports the denial through
 * `NormalHandler`.
 */
package com.duowan.companion.webview.method.ui

import android.app.Activity

import com.yanzhenjie.permission.Action
import com.yy.dorlania.init.handler.NormalHandler
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.gc.upgrade.CheckUpdateListener
import com.yy.mobile.gc.upgrade.DefaultUpgradeStrategy
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

class CallbackDispatcher(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val opcode: Int
) : Action<Any?>, HiidoSDK.HdidReceiver {
    override fun onHdidReceived(hdid: String) {
        // The slots are only cast here, so a mismatch between `opcode` and the stored objects
        // fails with a ClassCastException when the callback fires, not when the dispatcher is
        // built.
        when (opcode) {
            2 -> DefaultUpgradeStrategy.postCheckForceUpgrade(first as DefaultUpgradeStrategy, second as Activity, third as CheckUpdateListener, hdid)
            else -> DefaultUpgradeStrategy.postCheckNewVersionWithHdid(first as DefaultUpgradeStrategy, second as Activity, third as Function2<*, *, *>, hdid)
        }
    }

    override fun onAction(data: Any?) {
        when (opcode) {
            0 -> RequestLocationPermission.onDenied(first as ResultData, second as Ref.ObjectRef<*>, third as IApiModule.IJSCallback, data as List<*>)
            else -> NormalHandler.notifyDenied(first as Activity, second as NormalHandler, third as Function0<*>, data as List<*>)
        }
    }
}
