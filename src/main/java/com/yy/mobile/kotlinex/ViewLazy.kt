/*
 * Implements Kotlin's Lazy for a view found by id, looking in the activity first and otherwise in
 * the fragment's view. The first successful read of value caches the view, and isInitialized
 * reports whether that cache is filled; the cache is unsynchronized.
 */
package com.yy.mobile.kotlinex

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

/**
 * View Lazy initialize
 *
 * - Delegate default is Lazy No Thread Safe
 */
class ViewLazy<VIEW : View> : Lazy<VIEW> {

    @IdRes
    private val resId: Int
    private val activity: Activity?
    private val fragment: Fragment?

    private var cachedView: VIEW? = null

    override val value: VIEW
        get() {
            val cached = cachedView
            if (cached != null) {
                return cached
            }
            val v: VIEW = if (activity != null) {
                activity.findViewById<VIEW>(resId)!!
            } else if (fragment != null) {
                // requireView throws when the fragment has no view yet or any more, a missing id
                // makes the !! throw, and nothing is cached then.
                fragment.requireView().findViewById<VIEW>(resId)!!
            } else {
                throw RuntimeException("View Lazy initialize fail because activity and fragment are null")
            }
            cachedView = v
            return v
        }

    override fun isInitialized(): Boolean = cachedView != null

    constructor(@IdRes resId: Int, activity: Activity? = null, fragment: Fragment? = null) {
        this.resId = resId
        this.activity = activity
        this.fragment = fragment
    }
}
