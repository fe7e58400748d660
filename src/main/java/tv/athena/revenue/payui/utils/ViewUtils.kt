/*
 * Checks whether a context is an Activity that can still show UI.
 */
package tv.athena.revenue.payui.utils

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog

object ViewUtils {
    private const val TAG = "ViewUtils"

    /**
     * TargetApi only silences lint for isDestroyed, which was added in API 17; it adds no runtime
     * check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun isActivityAlive(mContext: Context?): Boolean {
        // An application or service context returns false.
        return if (mContext == null || mContext !is Activity) {
             RLog.warn(TAG, "mContext is null or not activity")
            false
        } else if (mContext.isFinishing) {
             RLog.warn(TAG, "activity is finishing")
            false
        } else {
            //check DestroyedState
            !mContext.isDestroyed
        }
    }
}
