/*
 * Gives the React Native layer the host's current activity and activity list, plus a
 * lifecycle-callback interface whose methods default to no-ops so implementers override only what
 * they need. The companion reads the proxy from YYReactInstanceManager.config on every access, so
 * it is null until configured.
 */
package com.yy.mobile.reactnative.manager.config

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.yy.mobile.reactnative.manager.YYReactInstanceManager

interface IActivityProxy {

    val activity: Activity?

    val activities: List<Activity>?

    interface EmptyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityDestroyed(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityResumed(activity: Activity) {}
    }

    fun isCurrentActivity(context: Context): Boolean {
        // Returns false when there is no current activity; otherwise it compares with equality, so
        // a wrapper context around the activity does not match.
        val activity = activity ?: return false
        return activity == context
    }

    companion object {
        val activityProxy: IActivityProxy?
            get() = YYReactInstanceManager.config.activityProxy
    }
}
