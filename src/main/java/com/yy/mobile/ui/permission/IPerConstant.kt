/*
 * Holds a single permission tips overlay in a top-level variable shared by all callers.
 * showTipsView first removes any existing overlay. It then adds a new PermissionTipsView to the
 * content view of the given activity, or of the current activity when the given one is finishing.
 * hideTipsView detaches the overlay and drops the reference.
 */
package com.yy.mobile.ui.permission

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

private const val TAG = "IPerConstant"

private var tipsView:PermissionTipsView? = null

fun getTipsView() = tipsView

fun hideTipsView(){
    MLog.logInfo(TAG,"hidePermissionTipsView:${tipsView}")
    tipsView?.visibility = View.GONE
    (tipsView?.parent as? ViewGroup)?.removeView(tipsView)
    // Dropping the reference lets the detached view and the activity context it holds be freed.
    tipsView = null
}

fun setTipsView(view:PermissionTipsView?){
    tipsView = view
}

fun showTipsView(content:String,activity: Activity){
    hideTipsView()
    // A finishing activity can no longer show the tips, fall back to the current one
    val targetActivity = if (activity.isFinishing) {
        MLog.logInfo(TAG, "showPermissionTipsView targetActivity:$activity is finishing")
        YYActivityManager.INSTANCE.currentActivity
    } else {
        activity
    }
    MLog.logInfo(TAG, "showPermissionTipsView targetActivity:$targetActivity")
    // When no activity is available nothing is added and tipsView stays null after the hide above.
    targetActivity?.apply {
        val decorView = window.decorView.findViewById(android.R.id.content) as ViewGroup
        tipsView = PermissionTipsView(this)
        decorView.addView(tipsView)
        tipsView?.initialize()
        tipsView?.setTipsContent(content)
        MLog.logInfo(TAG, "showPermissionTipsView:$tipsView")
    }
}
