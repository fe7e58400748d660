/*
 * Layout shadow node for a popup host: whenever its U hook receives a child, it asks
 * PopupHostHelper for a popup size using the themed context and clippingEnabled.
 */
package com.yy.mobile.reactnativeyyui.popup

import android.view.View

import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.ReactShadowNodeImpl

class PopupHostShadowNode(
    var clippingEnabled: Boolean
) : LayoutShadowNode() {

    init {
        PopupLog.log("PopupHostShadowNode-init: $clippingEnabled")
    }

    override fun U(child: ReactShadowNodeImpl, index: Int) {
        super.U(child, index)
        // Looked up again on every U call, after super.U, so each child gets values from the
        // context as it is at that moment.
        val popup = PopupHostHelper.getPopupSize(themedContext, clippingEnabled)
        themedContext?.currentActivity?.findViewById<View?>(android.R.id.content)?.let {
            PopupLog.log("content-size: ${it.width}, ${it.height}")
        }
        PopupLog.log("popup: $popup")
        child.F0(popup.x.toFloat())
        child.s(popup.y.toFloat())
    }
}
