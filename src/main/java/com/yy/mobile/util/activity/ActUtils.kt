/*
 * Answers two questions about Android contexts: whether the current activity is the main one
 * according to YYActivityManager, and whether a context is still usable, logging the reason
 * whenever it is not.
 */
package com.yy.mobile.util.activity

import android.app.Activity
import android.content.Context
import com.yy.mobile.util.log.MLog

object ActUtils {
    private val TAG = "ContextUtils"

    /**
     * If YYActivityManager holds neither a current nor a main activity, both sides are null and
     * this is true.
     */
    @JvmStatic
    val isCurrentMainActivity: Boolean
        get() = YYActivityManager.INSTANCE.currentActivity == YYActivityManager.INSTANCE.mainActivity

    /**
     * A null context is dead; any non-Activity context, such as an application context, counts as
     * alive; an activity is checked for finishing first, then destroyed.
     */
    fun isContextAlive(context: Context?): Boolean {
        if (context == null) {
            MLog.logError(TAG, "context:$context is null")
            return false
        }
        if (context is Activity) {
            if (context.isFinishing) {
                MLog.logError(TAG, "activity:$context is finishing")
                return false
            }
            if (context.isDestroyed) {
                MLog.logError(TAG, "activity:$context is isDestroyed")
                return false
            }
        }
        return true
    }
}
