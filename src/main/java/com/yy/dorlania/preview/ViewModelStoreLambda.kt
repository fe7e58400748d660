/*
 * Wraps an activity as a no-argument function that returns its ViewModelStore when invoked.
 */
package com.yy.dorlania.preview

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreLambda(private val activity: FragmentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
