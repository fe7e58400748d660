/*
 * Implements every Application.ActivityLifecycleCallbacks method with an empty body, so an object
 * or class registered with Application needs to override only the hooks it uses.
 */
package com.swmansion.rnscreens

import android.app.Activity
import android.app.Application
import android.os.Bundle

// No-op defaults so implementers only override the callbacks they need.
interface SimpleActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    /**
     * outState is non-null here, matching the platform signature, and overrides must keep it
     * non-null.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
