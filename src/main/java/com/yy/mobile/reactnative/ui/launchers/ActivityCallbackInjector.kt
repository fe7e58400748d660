/*
 * Ties a launch Intent to a one-shot callback that receives the CommonRnActivity the Intent
 * starts. register writes a random UUID into the Intent as an extra and adds a lifecycle listener
 * to the Application. When a CommonRnActivity is created carrying that same id, the callback runs
 * and the listener removes itself. If the launching activity resumes first, the listener is
 * removed without calling back. register has to run before the Intent is sent, because the id only
 * exists in that Intent.
 */
package com.yy.mobile.reactnative.ui.launchers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.yy.mobile.reactnative.extends_.getActivity
import com.yy.mobile.reactnative.ui.activity.CommonRnActivity
import java.lang.ref.WeakReference
import java.util.UUID

class ActivityCallbackInjector private constructor(
    private val application: Application,
    private val callbackId: String,
    private val callback: (CommonRnActivity) -> Unit,
    calledActivity: Activity?,
) : Application.ActivityLifecycleCallbacks {

    /**
     * Held weakly so the listener, which the Application keeps alive, does not keep the caller
     * alive; it is null when the context has no activity, and then only a matching launch ends the
     * wait.
     */
    private val activityRef: WeakReference<Activity>? =
        calledActivity?.let { WeakReference(it) }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Comparing the UUID extra keeps other CommonRnActivity instances, including ones started
        // with no id, from triggering this callback.
        if (activity is CommonRnActivity && callbackId == activity.intent?.getStringExtra(callbackIdExtraKey)) {
            callback.invoke(activity)
            application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        if (activity == activityRef?.get()) {
            // The calling activity came back to the foreground, so stop waiting for the CommonRnActivity
            application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    companion object {

        private const val callbackIdExtraKey = "react_commonrn_activity_callbackId"

        fun register(
            context: Context,
            callback: ((CommonRnActivity) -> Unit)?,
            intent: Intent
        ) {
            // With no Application or no callback, the Intent is left without the id and nothing is
            // registered.
            val application = context.applicationContext as? Application ?: return
            callback ?: return
            val callbackId = UUID.randomUUID().toString()
            intent.putExtra(callbackIdExtraKey, callbackId)
            val injector = ActivityCallbackInjector(application, callbackId, callback, context.getActivity())
            application.registerActivityLifecycleCallbacks(injector)
        }

    }

}
