/*
 * Pins text scaling to the default for activities built on this class. The base context is rebuilt
 * with a font scale of 1, and every resources lookup resets the returned resources to a default
 * configuration before handing them out.
 */
package com.yy.mobile.framework.mvp

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

import com.yy.mobile.framework.immersion.BaseImmersionActivity

abstract class BaseActivityKt: BaseImmersionActivity<MvpPresenter<MvpView>, MvpView>(), MvpView {
    /**
     * 禁用系统字体[fontScale]设置，使用系统默认字体大小
     */
    private fun applyDefaultFontScale(context: Context): Context {
        val configuration = context.resources.configuration
        configuration.fontScale = 1f
        return context.createConfigurationContext(configuration)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(applyDefaultFontScale(newBase))
    }

    override fun getResources(): Resources? {
        val resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        // A fresh default Configuration is applied on each call, so fontScale goes back to 1 even
        // if the system font setting changed after attach.
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }
}
