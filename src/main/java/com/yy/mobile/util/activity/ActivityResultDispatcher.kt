/*
 * Fans out an activity's result to registered callbacks and to fragments. Whatever is passed to
 * dispatchActivityResult reaches the explicit callbacks first, then every fragment in the support
 * FragmentManager that implements Callback, walking each fragment's child managers depth-first.
 */
package com.yy.mobile.util.activity

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.yy.mobile.util.log.MLog

/**
 * 实现对 Activity.onActivityResult 的访问
 */
class ActivityResultDispatcher(private val activity: FragmentActivity) {

    private val tag = "ActivityResultDispatcher:" + activity.javaClass.simpleName

    /**
     * Kept in insertion order with duplicates allowed: a callback added twice is called twice, and
     * one removal drops only its first occurrence.
     */
    private val callbacks = mutableListOf<Callback>()

    fun addCallback(callback: Callback) {
        callbacks += callback
    }

    fun removeCallback(callback: Callback) {
        callbacks -= callback
    }

    fun dispatchActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        MLog.logPrintFormat(tag, "onActivityResult->requestCode:%d, resultCode:%d", requestCode, resultCode)
        for (callback in callbacks) {
            callback.onResult(requestCode, resultCode, data)
        }
        // A fragment that was also added as a callback receives the same result twice, once above
        // and once here.
        for (fragment in activity.supportFragmentManager.fragments) {
            MLog.logPrintFormat(tag,"activity %s result dispatch fragment: %s, is callback:%b", activity, fragment, fragment is Callback)
            (fragment as? Callback)?.onResult(requestCode, resultCode, data)
            dispatchToChildFragments(fragment, requestCode, resultCode, data)
        }
    }

    /**
     * Pre-order walk: each child fragment is notified before its own children, at any nesting
     * depth.
     */
    private fun dispatchToChildFragments(fragment: Fragment, requestCode:Int, resultCode:Int, data:Intent?) {
        for (childFragment in fragment.childFragmentManager.fragments) {
            MLog.logPrintFormat(tag,"activity %s result dispatch childFragment: %s, is callback:%b", activity, childFragment, childFragment is Callback)
            (childFragment as? Callback)?.onResult(requestCode, resultCode, data)
            dispatchToChildFragments(childFragment, requestCode, resultCode, data)
        }
    }

    fun clearCallbacks() {
        callbacks.clear()
    }

    /**
     * Shared by explicitly added listeners and by fragments that want to receive results.
     */
    interface Callback {
        fun onResult(requestCode: Int, resultCode: Int, data: Intent?)
    }
}
