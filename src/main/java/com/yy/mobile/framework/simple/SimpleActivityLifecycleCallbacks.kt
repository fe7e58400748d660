/*
 * Gives every Application.ActivityLifecycleCallbacks method an empty body, so a subclass
 * registered with the Application overrides only the events it needs and inherits no-ops for the
 * rest.
 */
package com.yy.mobile.framework.simple

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * No-op [Application.ActivityLifecycleCallbacks]; override only the callbacks needed.
 */
open class SimpleActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * An override may write into outState here, and this default adds nothing.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
