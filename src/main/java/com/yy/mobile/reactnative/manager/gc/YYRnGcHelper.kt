/*
 * Cleans up per-instance React Native state and installs a native error callback, reaching
 * framework members through reflection. The reflective lookups of the exception handler method and
 * the WebSocket connection field each run lazily on first use and are cached. A failed lookup is
 * logged and cached as null. installCxxErrorHandler hands the cached method to
 * ReactCxxErrorHandler. release cancels open sockets of the current context and detaches the dev
 * settings preference listener.
 */
package com.yy.mobile.reactnative.manager.gc

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactCxxErrorHandler
import com.facebook.react.modules.websocket.WebSocketModule
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.exception.YYReactNativeExceptionHandler
import com.yy.mobile.reactnative.utils.RLog

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

import kotlin.Lazy

import okhttp3.WebSocket

object YYRnGcHelper {

    const val TAG = "YYRnGcHelper"

    /**
     * Resolved only when release finds a dev settings listener, so
     * YYReactInstanceManager.application must be set by then.
     */
    private val preferencesDelegate: Lazy<SharedPreferences> = lazy { PreferenceManager.getDefaultSharedPreferences(YYReactInstanceManager.application) }
    private val cxxExceptionHandleMethodDelegate = lazy { loadCxxExceptionHandleMethod() }
    private val webSocketConnectionsFieldDelegate = lazy { loadWebSocketConnectionsField() }

    /**
     * Reading this value is what performs the registration, so it runs at most once per process.
     * If the lookup failed, null is passed as the method.
     */
    private val handleCxxErrorDelegate: Lazy<Unit> = lazy { ReactCxxErrorHandler.setHandleErrorFunc(null, getCxxExceptionHandleMethod()) }

    private fun getCxxExceptionHandleMethod(): Method? = cxxExceptionHandleMethodDelegate.value

    private fun loadCxxExceptionHandleMethod(): Method? {
        return try {
            // getMethod sees only public methods. Any failure is logged and gives null, so later
            // calls skip the reflective work instead of throwing.
            YYReactNativeExceptionHandler::class.java.getMethod("handleCxxException", Exception::class.java)
        } catch (tr: Throwable) {
            RLog.error("YYRnGcHelper", "getCxxExceptionHandlerMethod error", tr)
            null
        }
    }

    private fun getWebSocketConnectionsField(): Field? = webSocketConnectionsFieldDelegate.value

    private fun getPreferences(): SharedPreferences {
        return preferencesDelegate.value
    }

    private fun loadWebSocketConnectionsField(): Field? {
        return try {
            // getDeclaredField searches WebSocketModule itself and not its superclasses.
            WebSocketModule::class.java.getDeclaredField("mWebSocketConnections")
        } catch (tr: Throwable) {
            RLog.error("YYRnGcHelper", "getWebSocketConnectionField error", tr)
            null
        }
    }

    // Cancels every socket held in the module's private connection map, then empties the map
    private fun releaseWebSocketConnections(webSocketModule: WebSocketModule) {
        // With no field found, no socket is cancelled and the map is left untouched.
        val webSocketConnectionField = getWebSocketConnectionsField() ?: return
        try {
            // The field is read from outside its class, so access must be enabled first.
            webSocketConnectionField.isAccessible = true
            // The safe cast yields null for a missing or differently typed map, and the loop is
            // skipped.
            val webSocketConnections = webSocketConnectionField.get(webSocketModule) as? ConcurrentHashMap<*, *>
            if (webSocketConnections != null) {
                val iterator = webSocketConnections.iterator()
                while (iterator.hasNext()) {
                    // Each value is cast to an OkHttp WebSocket and cancelled, so a value of
                    // another type throws and is caught below, leaving the map uncleared.
                    val next = iterator.next() as MutableMap.MutableEntry<*, *>
                    RLog.debug("YYRnGcHelper", "release webSocket->%d, %s", next.key, next.value)
                    (next.value as WebSocket).cancel()
                }
                webSocketConnections.clear()
            }
            RLog.debug("YYRnGcHelper", "release webSocket success")
        } catch (tr: Throwable) {
            RLog.error("YYRnGcHelper", "release WebSocketModule error", tr)
        }
    }

    fun installCxxErrorHandler() {
        handleCxxErrorDelegate.value
    }

    /**
     * Sockets are released only when a current context exists and has a WebSocketModule.
     */
    fun release(reactInstanceManager: ReactInstanceManager) {
        val currentReactContext = reactInstanceManager.currentReactContext
        if (currentReactContext != null) {
            currentReactContext.getNativeModule(WebSocketModule::class.java)?.let {
                releaseWebSocketConnections(it)
            }
        }

        if (reactInstanceManager.devSupportManager != null) {
            val developerSettings = reactInstanceManager.devSupportManager?.devSettings
            // Only a dev settings object that is also a preference listener is unregistered from
            // the default preferences.
            if (developerSettings is SharedPreferences.OnSharedPreferenceChangeListener) {
                getPreferences().unregisterOnSharedPreferenceChangeListener(developerSettings)
            }
        }
    }

}
