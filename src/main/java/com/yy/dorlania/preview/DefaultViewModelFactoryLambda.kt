/*
 * Hands out the activity's default ViewModel factory each time this no-argument function object is
 * invoked.
 */
package com.yy.dorlania.preview

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryLambda(private val activity: FragmentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
