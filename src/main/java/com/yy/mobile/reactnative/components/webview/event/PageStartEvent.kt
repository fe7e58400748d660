/*
 * Tells React Native that a web view page started loading, as a topPageStarted event carrying only
 * the url. The map is built at dispatch time and sent to the view identified by viewTag.
 */
package com.yy.mobile.reactnative.components.webview.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class PageStartEvent(
    viewTag: Int,
    private val url: String
) : Event<PageStartEvent>(viewTag) {

    private fun buildArguments(): WritableMap {
        return Arguments.createMap().apply {
            putString("url", url)
        }
    }

    /**
     * eventName resolves to getEventName(), so JavaScript receives it under EVENT_NAME.
     */
    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, eventName, buildArguments())
    }

    override fun getEventName(): String = EVENT_NAME

    companion object {
        const val EVENT_NAME = "topPageStarted"
    }
}
