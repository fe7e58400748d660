/*
 * Forwards Android activity lifecycle events to JavaScript as device events and looks up live
 * activities through IActivityProxy. Created, started, stopped and destroyed callbacks each emit
 * an event carrying the activity's canonical class name. Resumed, paused and save-state callbacks
 * are ignored. Events flow only between register and unregister, which attach and detach the
 * callback on the Application.
 */
package com.yy.mobile.reactnative.rnbridge.viewmonitor

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.yy.mobile.reactnative.manager.config.IActivityProxy
import com.yy.mobile.reactnative.utils.RLog

class ActivityMonitor(context: ReactApplicationContext) {
    companion object {
        private const val TAG = "ActivityMonitor"
        private const val EVENT_VIEW_CONTAINER_CREATE = "onViewContainerCreate"
        private const val EVENT_VIEW_CONTAINER_START = "onViewContainerStart"
        private const val EVENT_VIEW_CONTAINER_STOP = "onViewContainerStop"
        private const val EVENT_VIEW_CONTAINER_DESTROY = "onViewContainerDestroy"
    }

    private val reactContext: ReactApplicationContext = context
    /**
     * Fetched once when the monitor is constructed and reused for every event it emits.
     */
    private val emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)

    private val lifeCycleCallback: Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                RLog.debug(TAG, "onActivityCreated $activity")
                emitter.emit(EVENT_VIEW_CONTAINER_CREATE, Arguments.createMap().apply {
                    // getCanonicalName returns null for anonymous and local classes, so the name
                    // field can be null.
                    putString("name", activity::class.java.canonicalName)
                })
            }

            override fun onActivityStarted(activity: Activity) {
                RLog.debug(TAG, "onActivityStarted $activity")
                emitter.emit(EVENT_VIEW_CONTAINER_START, Arguments.createMap().apply {
                    putString("name", activity::class.java.canonicalName)
                })
            }

            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit

            override fun onActivityStopped(activity: Activity) {
                RLog.debug(TAG, "onActivityStopped $activity")
                emitter.emit(EVENT_VIEW_CONTAINER_STOP, Arguments.createMap().apply {
                    putString("name", activity::class.java.canonicalName)
                })
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

            override fun onActivityDestroyed(activity: Activity) {
                RLog.debug(TAG, "onActivityDestroyed $activity")
                emitter.emit(EVENT_VIEW_CONTAINER_DESTROY, Arguments.createMap().apply {
                    putString("name", activity::class.java.canonicalName)
                })
            }
        }

    /**
     * Matches on canonical class name and returns the first activity of that class in the proxy's
     * list. Returns null when there is no proxy, no list, or no match.
     */
    fun findActivityByName(activityName: String): Activity? {
        // search a snapshot of the activity list
        return IActivityProxy.activityProxy?.activities?.let { ArrayList<Activity>().apply { addAll(it) } }?.find {
            it::class.java.canonicalName == activityName
        }
    }

    val currentActivity: Activity? get() {
        // Takes the last entry of the proxy's activity list, which need not be the same object
        // getForegroundActivity returns. Returns null for an empty list or a missing proxy.
        return IActivityProxy.activityProxy?.activities?.lastOrNull()
    }

    fun getForegroundActivity(): Activity? {
        return IActivityProxy.activityProxy?.activity
    }

    /**
     * The cast throws if applicationContext is not an Application.
     */
    fun unregister() {
        (reactContext.applicationContext as Application).unregisterActivityLifecycleCallbacks(lifeCycleCallback)
    }

    fun register() {
        getForegroundActivity()?.apply {
            val canonicalName = this::class.java.canonicalName
            RLog.info(TAG, "watch current activity is %s", canonicalName)
            // The lifecycle callback only sees transitions that happen after it is registered, so
            // the activity already in front is announced here with a start event.
            emitter.emit(
                EVENT_VIEW_CONTAINER_START, Arguments.createMap().apply {
                    putString("name", canonicalName)
                })
        }
        // Removing the callback first means repeated calls to register leave exactly one
        // registration.
        unregister()
        (reactContext.applicationContext as Application).registerActivityLifecycleCallbacks(lifeCycleCallback)
    }
}
