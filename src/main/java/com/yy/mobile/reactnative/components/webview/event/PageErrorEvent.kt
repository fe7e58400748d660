/*
 * Sends a web view load failure to React Native as a topReceivedError event whose payload holds
 * url, code and message. The payload map is built only when dispatch runs, and it is sent to the
 * view identified by viewTag.
 */
package com.yy.mobile.reactnative.components.webview.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class PageErrorEvent(
    viewTag: Int,
    private val url: String,
    private val code: Int,
    private val errMsg: String
) : Event<PageStartEvent>(viewTag) {

    /**
     * Builds a new map on each call, so every dispatch gets its own payload.
     */
    private fun buildArguments(): WritableMap {
        return Arguments.createMap().apply {
            putString("url", url)
            putInt("code", code)
            putString("message", errMsg)
        }

    }

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        // eventName is Kotlin property syntax for getEventName(), so the name sent is EVENT_NAME.
        rctEventEmitter.receiveEvent(viewTag, eventName, buildArguments())
    }

    override fun getEventName(): String = EVENT_NAME

    companion object {
        const val EVENT_NAME = "topReceivedError"
    }
}
