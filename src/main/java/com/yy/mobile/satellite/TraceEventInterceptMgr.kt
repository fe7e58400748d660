/*
 * Routes tracking events to the interceptor registered for the foreground activity. Interceptors
 * are stored under their own key, and a same-key registration replaces the earlier one.
 * refreshInterceptor must run before a new registration can take effect. It selects the
 * interceptor whose key equals the activity's canonical class name, and intercept and
 * dispatchEvent then forward only to that one.
 */
package com.yy.mobile.satellite

import android.app.Activity
import com.yy.mobile.util.log.MLog
import satellite.yy.com.data.TrackEvent

object TraceEventInterceptMgr {
    private val TAG = "TraceEventInterceptMgr"
    private val interceptors: MutableMap<String, ISatelliteEventIntercepter> = mutableMapOf()
    private var currentInterceptor: ISatelliteEventIntercepter? = null

    fun intercept(event: TrackEvent):Boolean {
        return currentInterceptor?.shouldIntercept(event) ?: false
    }

    fun refreshInterceptor(activity: Activity) {
        // With no match, the current interceptor becomes null, so intercept returns false and
        // dispatchEvent does nothing.
        currentInterceptor = interceptors.get(activity::class.java.canonicalName)
        MLog.logInfo(TAG, "freshInterceptor = ${currentInterceptor}")
    }

    fun registerInterceptor(interceptor: ISatelliteEventIntercepter) {
        interceptors.put(interceptor.getInterceptorKey(), interceptor)
        MLog.logInfo(TAG, "registerInterceptor =${interceptor}")
    }

    fun dispatchEvent(type: Int, key: String) {
        currentInterceptor?.handleEvent(type, key)
    }
}
