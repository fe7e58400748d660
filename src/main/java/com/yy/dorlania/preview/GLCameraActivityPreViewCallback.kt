/*
 * Relays preview callbacks to the activity. A preview-type request can first remove every fragment
 * in the support fragment manager in one synchronous commit, and then opens the beauty panel with
 * the given type, 0 and "6". When the preview closes, it sets preRnLoaded. After 300 ms it calls
 * checkAndOpenBeautyPanel, but only if the activity type is then Formula.
 */
package com.yy.dorlania.preview

import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor

class GLCameraActivityPreViewCallback(private val activity: GLCameraActivity) : PreViewCallback {

    companion object {
        fun postFormulaRefresh(activity: GLCameraActivity) {
            refreshFormulaIfNeeded(activity)
        }

        private fun refreshFormulaIfNeeded(activity: GLCameraActivity) {
            if (activity.type == "Formula") {
                activity.checkAndOpenBeautyPanel("onRnLoadSuccess")
            }
        }
    }

    override fun onPreviewType(type: String?, closeCur: Boolean) {
        if (closeCur) {
            val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
            for (cur in activity.supportFragmentManager.fragments) {
                MLog.logInfo("GLCameraActivity", "showSecondPanel fragment tag: ${cur.tag}")
                fragmentTransaction.remove(cur)
            }
            // commitNow applies all removals synchronously, so they are complete before
            // openBeautyPanel is called.
            fragmentTransaction.commitNow()
        }
        activity.openBeautyPanel(type, 0, "6")
    }

    override fun onPreviewClosed() {
        activity.preRnLoaded.set(true)
        // The Formula type check runs when the delayed task executes, not at the moment the
        // preview closes.
        YYTaskExecutor.postDelayed({ postFormulaRefresh(activity) }, 300L)
    }
}
